package com.vellafen.solitaire.model;

/**
 * Hand is a Deck in which the Cards have not been Dealt yet and all Cards are
 * hidden face-down.
 */
public class Hand extends Deck implements Cloneable {

	/**
	 * Instantiates a new hand.
	 */
	public Hand() {
		this(false);
	}

	/**
	 * Instantiates a new hand.
	 *
	 * @param isClone the is clone
	 */
	public Hand(boolean isClone) {

		// A clone starts empty and is filled by clone(); otherwise 13 face-down cards, ranks 1 to
		// 13, are built per suit.
		if (!isClone) {
			for (Suit s : Suit.values()) {
				Color c = (s == Suit.HEART || s == Suit.DIAMOND) ? Color.RED
						: Color.BLACK;

				synchronized (cards) {
					for (int i = 1; i <= 13; i++) {
						cards.add(new Card(s, c, Face.BOTTOM, i));
					}
				}
			}
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		super.clone();

		Hand ret = new Hand(true);
		synchronized (cards) {
			for (Card c : cards) {
				ret.addTopCard((Card) c.clone());
			}
		}

		return ret;
	}

}
