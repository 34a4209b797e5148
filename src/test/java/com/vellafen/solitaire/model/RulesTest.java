/*
 * Tests the game models directly, without the game view: Klondike and Freecell drop and drag rules
 * on piles built by hand, undo, hints, stalemate, achievements, shuffling and auto-play. Seeded
 * deals set the static MenuActivity.seed right before they deal, so each layout repeats exactly.
 * The constructor gives the SoundEffect singleton a fresh activity as its context and initializes
 * it before any test touches a model.
 */
package com.vellafen.solitaire.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vellafen.solitaire.Host;
import com.vellafen.solitaire.MenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The games' rules, on piles laid out by hand or on seeded deals. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	public RulesTest() {
		SoundEffect effects = SoundEffect.getInstance();
		effects.setContext(new Host().activity);
		effects.initialize();
	}

	/**
	 * Makes a face-up card whose color follows its suit: hearts and diamonds are red, spades and
	 * clubs are black.
	 */
	private static Card card(Suit suit, int rank) {
		Color color = suit == Suit.HEART || suit == Suit.DIAMOND ? Color.RED : Color.BLACK;
		return new Card(suit, color, Face.TOP, rank);
	}

	/**
	 * Stacks the cards in argument order, so the last card given becomes the top card.
	 */
	private static Sequence run(Card... cards) {
		Sequence seq = new Sequence();
		for (Card c : cards) {
			seq.addTopCard(c);
		}
		return seq;
	}

	@Test
	public void klondikeDropRules() {
		// The game is built but never dealt, so each case lays out only the cards it needs.
		Klondike game = new Klondike(1);
		Tableau empty = game.tableaus[0];
		Tableau nine = game.tableaus[1];
		nine.addTopCard(card(Suit.HEART, 9));
		// A run fits on the red nine only when its first card is one rank lower and black. The
		// black 8 with a red 7 fits, but the red 8 and the black 7 don't. An empty tableau takes a
		// king and nothing else, and the nine is refused on its own pile.
		assertTrue(game.isDroppable(run(card(Suit.SPADE, 8), card(Suit.HEART, 7)), nine));
		assertFalse(game.isDroppable(run(card(Suit.DIAMOND, 8)), nine));
		assertFalse(game.isDroppable(run(card(Suit.CLUB, 7)), nine));
		assertTrue(game.isDroppable(run(card(Suit.CLUB, 13)), empty));
		assertFalse(game.isDroppable(run(card(Suit.CLUB, 12)), empty));
		assertFalse(game.isDroppable(run(nine.getTopCard()), nine));

		Foundation home = game.foundations[0];
		// A foundation takes an ace first, then the next rank of the same suit, and only as a
		// single card, so a two with a card on it is refused.
		assertFalse(game.isDroppable(run(card(Suit.HEART, 2)), home));
		home.addTopCard(card(Suit.HEART, 1));
		assertTrue(game.isDroppable(run(card(Suit.HEART, 2)), home));
		assertFalse(game.isDroppable(run(card(Suit.DIAMOND, 2)), home));
		assertFalse(game.isDroppable(run(card(Suit.HEART, 2), card(Suit.SPADE, 1)), home));
	}

	@Test
	public void freecellDropRulesAndDragLimit() {
		Freecell game = new Freecell();
		// A free cell takes one lone card: a run of two is refused, and so is any card once the
		// cell holds one. getDroppedPile doesn't return the full cell even at the cell's exact
		// position.
		assertTrue(game.isDroppable(run(card(Suit.HEART, 9)), game.cells[0]));
		assertFalse(game.isDroppable(run(card(Suit.HEART, 9), card(Suit.SPADE, 8)), game.cells[0]));
		game.cells[0].addTopCard(card(Suit.CLUB, 2));
		assertFalse(game.isDroppable(run(card(Suit.HEART, 9)), game.cells[0]));
		Position cell = game.cells[0].getPosition();
		assertNotSame(game.cells[0], game.getDroppedPile(run(card(Suit.HEART, 9)), cell.getX(), cell.getY()));

		// A run of five on tableau 0, one card on each other tableau, one cell taken: the limit is
		// (3 free cells + 1) = 4, so the run can't be picked up whole, but four of it can.
		int[] ranks = { 9, 8, 7, 6, 5 };
		// Alternating spade and heart gives 9, 8, 7, 6, 5 in alternating colors.
		for (int i = 0; i < ranks.length; i++) {
			game.tableaus[0].addTopCard(card(i % 2 == 0 ? Suit.SPADE : Suit.HEART, ranks[i]));
		}
		// Kings on tableaus 1 to 7 leave no empty tableau to add to the limit.
		for (int i = 1; i < 8; i++) {
			game.tableaus[i].addTopCard(card(Suit.DIAMOND, 13));
		}
		Position nine = game.tableaus[0].getCards().get(0).getPosition();
		Position eight = game.tableaus[0].getCards().get(1).getPosition();
		// Each touch is 0.3 above a card's position in y. From the nine the run would be five
		// cards, over the limit, so the result is null. From the eight, four cards are lifted off,
		// leaving only the nine.
		assertNull(game._getDraggableSequence(nine.getX(), nine.getY() + 0.3f, 0));
		Sequence four = game._getDraggableSequence(eight.getX(), eight.getY() + 0.3f, 0);
		assertEquals(4, four.getCards().size());
		assertEquals(1, game.tableaus[0].getCards().size());

		// Onto an empty tableau, which can't count itself: (3 + 1) * 2^(1 - 1) = 4 with it empty,
		// (2 + 1) = 3 once another cell is taken. A touch on no card counts the space anew.
		game.tableaus[7].clear();
		// The point 0, -4.5 hits no card, so the result is null, but the free space is counted
		// again with tableau 7 now empty. isDroppable then uses that count, which is why the call
		// is repeated after a second cell fills.
		assertNull(game._getDraggableSequence(0, -4.5f, 0));
		assertTrue(game.isDroppable(four, game.tableaus[7]));
		game.cells[1].addTopCard(card(Suit.CLUB, 3));
		game._getDraggableSequence(0, -4.5f, 0);
		assertFalse(game.isDroppable(four, game.tableaus[7]));
	}

	@Test
	public void undoPutsCardsBackAndTurnsTheExposedCardDown() {
		// Seed 133 gives the same deal as the touch tests: an ace on top of tableau 2, with a
		// face-down card just under it.
		MenuActivity.seed = 133;
		Klondike game = new Klondike(1);
		game.deal();
		Card ace = game.tableaus[2].getTopCard();
		Card below = game.tableaus[2].getCards().get(1);
		// Calls the tap handler directly with no view, then forces the animations to finish so the
		// move has landed without any frames being drawn.
		game.tappedOrDoubleTappedCard(null, ace.getPosition().getX(), ace.getPosition().getY(), 0);
		game.getAnimationManager().forceFinishAnimations();
		assertSame(ace, game.foundations[0].getTopCard());
		assertEquals(Face.TOP, below.getFace());

		// Undoing the last recorded movement brings the ace back and turns the uncovered card face
		// down again.
		game.getMovementHistory().pop().undo();
		assertSame(ace, game.tableaus[2].getTopCard());
		assertEquals(Face.BOTTOM, below.getFace());
		assertEquals(0, game.foundations[0].getCards().size());
	}

	@Test
	public void ruleQueries() {
		// On Freecell seed 36, the first hint moves an ace from tableau 2 to foundation 0, and the
		// game is not stuck.
		MenuActivity.seed = 36;
		Freecell freecell = new Freecell();
		freecell.deal();
		Movement next = freecell.findNextStep();
		assertEquals(1, (int) next.getSequence().getTopCard().getRank());
		assertSame(freecell.foundations[0], next.getTo());
		assertSame(freecell.tableaus[2], next.getFrom());
		assertFalse(freecell.isStalemate());

		MenuActivity.seed = 133;
		Klondike klondike = new Klondike(1);
		klondike.deal();
		assertSame(klondike.tableaus[2], klondike.findNextStep().getFrom());
		// The fresh deal reports 28 unsolved cards, the number the seven tableaus hold, and they
		// come sorted by ascending rank.
		List<Card> unsolved = klondike.getUnsolvedCards();
		assertEquals(28, unsolved.size());
		for (int i = 1; i < unsolved.size(); i++) {
			assertTrue(unsolved.get(i - 1).getRank() <= unsolved.get(i).getRank());
		}
		assertFalse(klondike.isStalemate());

		// Nothing left to draw and a lone five that fits nowhere: stalemate.
		Klondike stuck = new Klondike(1);
		stuck.tableaus[0].addTopCard(card(Suit.SPADE, 5));
		assertTrue(stuck.isStalemate());
		// A lone card to draw that can go home, or two to turn over, is no stalemate.
		stuck.waste.addTopCard(card(Suit.HEART, 1));
		assertFalse(stuck.isStalemate());
		stuck.waste.addTopCard(card(Suit.CLUB, 9));
		assertFalse(stuck.isStalemate());
		stuck.waste.clear();
		// Nor is a run of two that can move whole.
		stuck.tableaus[2].addTopCard(card(Suit.HEART, 9));
		stuck.tableaus[3].addTopCard(card(Suit.SPADE, 8));
		stuck.tableaus[3].addTopCard(card(Suit.HEART, 7));
		assertFalse(stuck.isStalemate());
		stuck.tableaus[2].clear();
		stuck.tableaus[3].clear();
		// With those cleared, a red 6 on tableau 1 can take the black 5 from tableau 0.
		stuck.tableaus[1].addTopCard(card(Suit.HEART, 6));
		assertFalse(stuck.isStalemate());

		// Klondike type 3 earns nothing with empty foundations; with all 52 cards home at time
		// 5000, it returns 8, 5 and 2, in that order.
		Klondike won = new Klondike(3);
		assertTrue(won.evaluateAchievements(5000).isEmpty());
		for (Suit s : Suit.values()) {
			for (int r = 1; r <= 13; r++) {
				won.foundations[s.ordinal()].addTopCard(card(s, r));
			}
		}
		assertEquals(List.of(8, 5, 2), won.evaluateAchievements(5000));
		// With the static perfectClear flag cleared and the time raised to 12000, only 2 remains.
		CardGame.perfectClear = false;
		assertEquals(List.of(2), won.evaluateAchievements(12000));

		Tableau pile = new Tableau();
		pile.setPosition(new Position(0, 0));
		// A club 7 and 6 give false, and the club 5 added on them gives true.
		for (int r : new int[] { 7, 6 }) {
			pile.addTopCard(card(Suit.CLUB, r));
		}
		assertFalse(pile.isNamco());
		pile.addTopCard(card(Suit.CLUB, 5));
		assertTrue(pile.isNamco());
	}

	@Test
	public void shuffleCanLeaveACardInPlace() {
		// Any order can come out, so a card may stay where it was: seed 1 leaves three of thirteen.
		MenuActivity.seed = 1;
		Sequence clubs = new Sequence();
		for (int r = 1; r <= 13; r++) {
			clubs.addTopCard(card(Suit.CLUB, r));
		}
		// The shuffle follows MenuActivity.seed, so seed 1 always gives the same order and the
		// same count below.
		clubs.shuffle();
		int kept = 0;
		for (int i = 0; i < 13; i++) {
			// Counts the cards still at their starting index, where rank r sat at index r - 1.
			kept += clubs.getCards().get(i).getRank() == i + 1 ? 1 : 0;
		}
		assertEquals(3, kept);
	}

	@Test
	public void autoPlayFinishesOnceForAllItsCards() {
		Klondike game = new Klondike(1);
		ArrayList<Card> cards = new ArrayList<Card>();
		for (int r = 1; r <= 3; r++) {
			cards.add(card(Suit.HEART, r));
			game.tableaus[r].addTopCard(cards.get(r - 1));
		}
		// A one-slot array lets the anonymous subclass count calls, because it can only capture
		// effectively final locals.
		final int[] finished = { 0 };
		// Hearts 1 to 3 lie one each on tableaus 1 to 3, and the override counts every call to
		// onFinishAllCards.
		AutoPlayAnimation anim = new AutoPlayAnimation(3f, cards, game.foundations, game) {
			@Override
			void onFinishAllCards() {
				finished[0]++;
			}
		};
		// One long frame launches all three cards at once.
		anim.forward(3f);
		game.getAnimationManager().forceFinishAnimations();
		// All three hearts end on the foundation found for the ace, and the finish callback runs
		// once for the group rather than once per card.
		assertEquals(3, anim.getFoundation(cards.get(0)).getCards().size());
		assertEquals(1, finished[0]);
	}
}
