package com.vellafen.solitaire.model;

/**
 * The Class GameRules.
 */
public abstract class GameRules {

	/**
	 * Checks if is draggable.
	 *
	 * @param card the card
	 * @return the boolean
	 */
	public abstract Boolean isDraggable(Card card);

	/**
	 * Checks if is droppable.
	 *
	 * @param card the card
	 * @param dest the dest
	 * @return the boolean
	 */
	public abstract Boolean isDroppable(Card card, Deck dest);

}
