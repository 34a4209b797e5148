package com.vellafen.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.vellafen.solitaire.model.Card;
import com.vellafen.solitaire.model.CardGame;
import com.vellafen.solitaire.model.Deck;
import com.vellafen.solitaire.model.Freecell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FreeCell played by touch on the game view, on seed 36's deal. */
@RunWith(RobolectricTestRunner.class)
public class FreecellTest {
	@Test
	public void playedByTouch() {
		Host host = new Host().toMainMenu();
		CardGame game = host.startGame(3, 36);
		Deck[] tableaus = Host.field(game, "tableaus");
		Deck[] foundations = Host.field(game, "foundations");
		Deck[] cells = Host.field(game, "cells");
		for (int i = 0; i < 8; i++) {
			assertEquals(i < 4 ? 7 : 6, tableaus[i].getCards().size());
		}

		Card ace = tableaus[2].getTopCard();
		host.tap(ace);
		assertSame(ace, foundations[0].getTopCard());

		// A double tap moves a tableau's top card to the first free cell.
		Card card = tableaus[0].getTopCard();
		host.tap(card);
		host.tap(card);
		assertSame(card, cells[0].getTopCard());
		assertEquals(6, tableaus[0].getCards().size());

		card = tableaus[1].getTopCard();
		host.drag(card, tableaus[3].getTopCard().getPosition());
		assertSame(card, tableaus[3].getTopCard());

		// Won by auto-play, the clear screen is blue, and New deals another FreeCell game.
		Host.leaveOnlyKings(game);
		host.win(game);
		for (Deck foundation : foundations) {
			assertEquals(13, foundation.getCards().size());
		}
		assertEquals(R.drawable.clear_background_blue,
				shadowOf(host.activity.findViewById(R.id.backgroundscoreLayer).getBackground()).getCreatedFromResId());
		host.activity.findViewById(R.id.newButtonOnClear).performClick();
		assertTrue(host.activity.getCardgame() instanceof Freecell);
		assertNotSame(game, host.activity.getCardgame());
	}
}
