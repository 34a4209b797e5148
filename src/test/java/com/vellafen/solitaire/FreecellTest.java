package com.vellafen.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.vellafen.solitaire.model.Card;
import com.vellafen.solitaire.model.CardGame;
import com.vellafen.solitaire.model.Deck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FreeCell played by touch on the game view, on seed 24's deal. */
@RunWith(RobolectricTestRunner.class)
public class FreecellTest {
	@Test
	public void playedByTouch() {
		Host host = new Host().toMainMenu();
		CardGame game = host.startGame(3, 24);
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
	}
}
