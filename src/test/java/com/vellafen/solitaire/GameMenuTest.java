/*
 * Drives the menu activity through Host. Each test instance gets its own host already at the main
 * menu, and the alert popup is read from the activity's private field. One test checks that retry,
 * new and back open alerts of types 1, 0 and 2 and act only on OK, while cancel and the dimmed
 * screen leave the game unchanged. The other checks that pausing the activity stops the music and
 * holds the game clock.
 */
package com.vellafen.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.View;

import com.vellafen.solitaire.model.Card;
import com.vellafen.solitaire.model.CardGame;
import com.vellafen.solitaire.model.Deck;
import com.vellafen.solitaire.model.Freecell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The in-game buttons and their alerts, and the pause. */
@RunWith(RobolectricTestRunner.class)
public class GameMenuTest {
	private final Host host = new Host().toMainMenu();
	private final AlertPopupWindow alert = Host.field(host.activity, "alertPopup");

	/** Taps a game button and answers its alert with OK. */
	private void confirm(int button, int alertType) {
		host.tap(host.activity.findViewById(button), 5, 5);
		// The 300 ms pass gives the alert time to appear before its state is checked.
		host.pass(300);
		assertTrue(alert.isShowing());
		assertEquals(alertType, alert.getAlertype());
		host.tap(alert.getContentView().findViewById(R.id.alertOKButton), 5, 5);
		assertFalse(alert.isShowing());
	}

	@Test
	public void buttonsAskThenAct() {
		CardGame game = host.startGame(1, 1);
		Deck[] tableaus = Host.field(game, "tableaus");
		Card ace = tableaus[2].getTopCard();
		host.tap(ace);

		// Retry deals the same cards again.
		confirm(R.id.retryButton, 1);
		// Retry keeps the same game object. After the ace went to a foundation, the redeal puts
		// tableau 2 back at three cards with a card of the ace's suit on top.
		assertSame(game, host.settle());
		assertEquals(ace.getSuit(), tableaus[2].getTopCard().getSuit());
		assertEquals(3, tableaus[2].getCards().size());

		// Cancel and a tap on the dimmed screen close an alert and change nothing.
		host.tap(host.activity.findViewById(R.id.newButton), 5, 5);
		host.pass(300);
		host.tap(alert.getContentView().findViewById(R.id.alertCancelButton), 5, 5);
		assertFalse(alert.isShowing());
		host.tap(host.activity.findViewById(R.id.newButton), 5, 5);
		// This time the alert is closed through the dimmed screen's click handler rather than a
		// button.
		host.activity.findViewById(R.id.blackScreen).performClick();
		assertFalse(alert.isShowing());
		assertSame(game, host.activity.getCardgame());

		confirm(R.id.newButton, 0);
		assertNotSame(game, host.settle());

		// Back asks to exit; OK leaves for the main menu.
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.pass(300);
		assertEquals(2, alert.getAlertype());
		host.tap(alert.getContentView().findViewById(R.id.alertOKButton), 5, 5);
		// 600 ms pass before the game is expected to be null and the menu buttons visible again.
		host.pass(600);
		assertNull(host.activity.getCardgame());
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.freecellButton).getVisibility());
	}

	@Test
	public void leavingPausesTheClockAndTheMusic() throws InterruptedException {
		host.tap(host.activity.findViewById(R.id.freecellButton), 5, 5);
		CardGame game = host.settle();
		assertTrue(game instanceof Freecell);
		MediaPlayer music = host.music();
		int before = game.getElapsedTime();
		host.controller.pause();
		assertFalse(music.isPlaying());
		Thread.sleep(1500);
		host.controller.resume();
		host.controller.windowFocusChanged(true);
		// Elapsed time is in milliseconds, since the renderer divides it by ten for hundredths. A
		// gain under 500 after a 1.5 s sleep shows that the clock was held while paused.
		assertTrue(game.getElapsedTime() - before < 500);
		assertTrue(music.isPlaying());
	}
}
