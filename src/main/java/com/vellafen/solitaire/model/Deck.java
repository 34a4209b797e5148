package com.vellafen.solitaire.model;

import android.util.Log;

import com.vellafen.solitaire.CardGameRenderer;
import com.vellafen.solitaire.MenuActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Class Deck.
 */
public abstract class Deck {

	/** The cards. */
	protected List<Card> cards;

	/**
	 * Gets the cards.
	 *
	 * @return the cards
	 */
	public List<Card> getCards() {
		return cards;
	}

	/**
	 * Sets the cards.
	 *
	 * @param cards the new cards
	 */
	public void setCards(List<Card> cards) {
		this.cards = cards;
	}

	/**
	 * Instantiates a new deck.
	 */
	public Deck() {
		cards = new ArrayList<Card>();
	}

	/**
	 * Shuffle.
	 */
	public void shuffle() {
		synchronized (cards) {
			// Seeded from MenuActivity.seed, so the same seed always gives the same card order.
			Random r = new Random(MenuActivity.seed);
			for (int j, i = cards.size() - 1; i > 0; i--) {
				j = (int) (r.nextDouble() * (double) (i + 1));
				Card temp = cards.get(i);
				cards.set(i, cards.get(j));
				cards.set(j, temp);
			}
		}
	}

	/**
	 * Draw.
	 *
	 * @param gl the gl
	 * @return true, if successful
	 */
	public boolean draw(GL10 gl) {
		Log.d(getClass().getName(), "Can't Draw a deck.");
		return false;
	}

	/**
	 * Draw.
	 *
	 * @param gl the gl
	 * @param renderer the renderer
	 * @return true, if successful
	 */
	public boolean draw(GL10 gl, CardGameRenderer renderer) {
		Log.d(getClass().getName(), "Can't Draw a deck.");
		return false;
	}

	/**
	 * Gets the top card.
	 *
	 * @return the top card
	 */
	public Card getTopCard() {
		// The top card is the last list element; null when empty.
		return cards.size() == 0 ? null : cards.get(cards.size() - 1);
	}

	/**
	 * Gets the bottom card.
	 *
	 * @return the bottom card
	 */
	public Card getBottomCard() {
		return cards.size() > 0 ? cards.get(0) : null;
	}

	/**
	 * Removes the top card.
	 *
	 * @return the card
	 */
	public Card removeTopCard() {
		if (cards.size() > 0) {
			synchronized (cards) {
				return cards.remove(cards.size() - 1);
			}
		} else {
			return null;
		}
	}

	/**
	 * Adds the top card.
	 *
	 * @param card the card
	 * @return the boolean
	 */
	public Boolean addTopCard(Card card) {
		if (card != null) {
			// The card's deck is updated even if it still belongs to another deck's list; callers
			// must remove it there.
			card.setDeck(this);
			synchronized (cards) {
				return cards.add(card);
			}
		} else {
			return false;
		}
	}

	/**
	 * Checks if is namco.
	 *
	 * @return the boolean
	 */
	public Boolean isNamco() {
		// True when the top three ranks, from the top down, are 5, 6 and 7, e.g. [..., 7, 6, 5].
		if (cards.size() < 3) {
			return false;
		}

		if (cards.get(cards.size() - 1).getRank() == 5
				&& cards.get(cards.size() - 2).getRank() == 6
				&& cards.get(cards.size() - 3).getRank() == 7) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Clear.
	 */
	public void clear() {
		synchronized (cards) {
			cards.clear();
		}
	}

	/**
	 * On change.
	 */
	public void onChange() {
	}

}
