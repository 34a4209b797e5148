/*
 * Drives Klondike deals through Host, which builds MenuActivity, gets past the splash and turns
 * board positions into touches on the game view. Each test then checks the piles, faces, sounds
 * and saved scores that result. Every game starts on a fixed seed, so the deal, and with it which
 * card lies where, is the same on every run. Pile state is read by reflection through Host.field,
 * so these tests depend on CardGame keeping fields named tableaus, foundations, talon and waste.
 */
package com.vellafen.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.vellafen.solitaire.model.Card;
import com.vellafen.solitaire.model.CardGame;
import com.vellafen.solitaire.model.Deck;
import com.vellafen.solitaire.model.Face;
import com.vellafen.solitaire.model.Position;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** Klondike played by touch on the game view, on seed 133's deal. */
@RunWith(RobolectricTestRunner.class)
public class KlondikeTest {
	/**
	 * JUnit makes one instance per test method, so every test gets its own freshly set-up activity
	 * that is already past the splash.
	 */
	private final Host host = new Host().toMainMenu();

	@Test
	public void drawOnePlayedByTouch() {
		// Seed 133 fixes the deal that the later asserts rely on, such as an ace on top of tableau
		// 2; type 1 draws one card per talon tap, as the 24 to 23 check below shows.
		CardGame game = host.startGame(1, 133);
		Deck[] tableaus = Host.field(game, "tableaus");
		Deck[] foundations = Host.field(game, "foundations");
		Deck talon = Host.field(game, "talon");
		Deck waste = Host.field(game, "waste");
		// Tableau i holds i + 1 cards, 28 in all across the seven; with the 24 in the talon that
		// makes 52.
		for (int i = 0; i < 7; i++) {
			assertEquals(i + 1, tableaus[i].getCards().size());
		}
		assertEquals(24, talon.getCards().size());

		// A tap sends the ace on tableau 2 home and turns up the card it covered, with its sound.
		ShadowSoundPool effects = Host.effects();
		// The deal sound has already played by the time startGame returns, while the turn sound
		// must not have, so the later check shows that the tap caused it.
		assertTrue(effects.wasResourcePlayed(R.raw.deal));
		assertFalse(effects.wasResourcePlayed(R.raw.turn));
		Card ace = tableaus[2].getTopCard();
		// Host.tap presses and releases on the card's own board position, then settles until the
		// game takes input again, so the move's animation has ended before the asserts run.
		host.tap(ace);
		assertSame(ace, foundations[0].getTopCard());
		// Tableau 2 held three cards, so two remain, and the one the ace uncovered must now be
		// face up.
		assertEquals(2, tableaus[2].getCards().size());
		assertEquals(Face.TOP, tableaus[2].getTopCard().getFace());
		assertTrue(effects.wasResourcePlayed(R.raw.turn));

		// Tableau 1's top goes onto tableau 0's by a drag; a drop on tableau 4 goes back.
		Card card = tableaus[1].getTopCard();
		// The rules refuse this drop on this deal, so the card returns to tableau 1; the same card
		// is then dragged onto tableau 0.
		host.drag(card, tableaus[4].getTopCard().getPosition());
		assertSame(card, tableaus[1].getTopCard());
		host.drag(card, tableaus[0].getTopCard().getPosition());
		assertSame(card, tableaus[0].getTopCard());
		// Tableau 1 started with two cards, so moving its top leaves one, which gets turned face
		// up.
		assertEquals(Face.TOP, tableaus[1].getTopCard().getFace());

		// A tap on the talon draws one card face up to the waste; undo puts it back.
		host.touch(MotionEvent.ACTION_DOWN, new Position(2.46f, 3.2f));
		host.touch(MotionEvent.ACTION_UP, new Position(2.46f, 3.2f));
		host.settle();
		assertEquals(23, talon.getCards().size());
		assertEquals(Face.TOP, waste.getTopCard().getFace());
		// The undo button is an ordinary view, so it is tapped at 5, 5 in its own coordinates
		// rather than at a board position.
		host.tap(host.activity.findViewById(R.id.undoButton), 5, 5);
		assertEquals(24, talon.getCards().size());
		assertEquals(0, waste.getCards().size());
	}

	@Test
	public void drawThreeFansThreeCards() {
		// Type 2 on the same seed turns three cards per talon tap.
		CardGame game = host.startGame(2, 133);
		Deck waste = Host.field(game, "waste");
		host.touch(MotionEvent.ACTION_DOWN, new Position(2.46f, 3.2f));
		host.touch(MotionEvent.ACTION_UP, new Position(2.46f, 3.2f));
		host.settle();
		assertEquals(3, waste.getCards().size());
		// The bottom and top waste cards must lie at least 0.1 apart in x, which shows the three
		// are fanned out rather than stacked.
		assertNotEquals(waste.getCards().get(0).getPosition().getX(), waste.getTopCard().getPosition().getX(), 0.1f);
		assertTrue(waste.getTopCard().getFace() == Face.TOP);
	}

	/**
	 * Writes every tableau card as suit then rank, in pile order, so two deals give the same
	 * string only if they put the same cards in the same places.
	 */
	private static String deal(CardGame game) {
		StringBuilder sb = new StringBuilder();
		for (Deck pile : (Deck[]) Host.field(game, "tableaus")) {
			for (Card c : pile.getCards()) {
				sb.append(c.getSuit()).append(c.getRank()).append(' ');
			}
		}
		return sb.toString();
	}

	/**
	 * Reads the drawable resource id that an ImageView's image was created from, which tells which
	 * digit image a score slot shows.
	 */
	private static int shownDigit(MenuActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void wonGameShowsItsTimeAndKeepsTheBest() {
		// Best times are kept in the cardgame preferences under highscore followed by the game
		// type, so highscore1 here.
		SharedPreferences prefs = host.activity.getSharedPreferences("cardgame", Context.MODE_PRIVATE);
		CardGame game = host.startGame(1, 5);
		// The layout is recorded before leaveOnlyKings rearranges the piles, so that the retry
		// below can be compared with the original deal.
		String dealt = deal(game);
		Host.leaveOnlyKings(game);
		// Host.win taps the first king, waits for RESULT_SUCCESS, touches to skip the clear effect
		// and waits until the activity no longer holds a game.
		host.win(game);
		assertNull(host.activity.getCardgame());
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.titleButton).getVisibility());
		// The stored best is the elapsed time divided by 10. For example, an elapsed time of 12345
		// gives 1234, and its hundreds digit 2 must be the white digit image in the sec01 slot,
		// counting up from the white 0 image.
		int time = game.getElapsedTime() / 10;
		assertEquals(time, prefs.getInt("highscore1", 0));
		assertEquals(R.drawable.result_number_texture_white_0 + time / 100 % 10, shownDigit(host.activity, R.id.result_img_score_sec01));
		assertEquals(R.drawable.clear_background_green,
				shadowOf(host.activity.findViewById(R.id.backgroundscoreLayer).getBackground()).getCreatedFromResId());

		// Retry deals the same cards again; a slower win keeps the best time.
		host.activity.findViewById(R.id.retryButtonOnClear).performClick();
		game = host.settle();
		assertEquals(dealt, deal(game));
		// Storing 1 as the best time means this second win is slower, so 1 must stay stored and be
		// shown as an orange 1 in the best-time slot.
		prefs.edit().putInt("highscore1", 1).commit();
		Host.leaveOnlyKings(game);
		host.win(game);
		assertEquals(1, prefs.getInt("highscore1", 0));
		assertEquals(R.drawable.result_number_texture_orange_1, shownDigit(host.activity, R.id.result_img_hscore_msec01));

		host.activity.findViewById(R.id.titleButton).performClick();
		// After 600 ms on the title screen, isMainMenu is set and the draw-three start button is
		// visible.
		host.pass(600);
		assertTrue(MenuActivity.isMainMenu);
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.klondike3Button).getVisibility());
	}
}
