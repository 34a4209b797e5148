package com.vellafen.solitaire.model;

/**
 *	카드의 무늬에 대한 enum이다.
 */

public enum Suit {
	/**
	 * Declaration order fixes ordinal(): the black suits come first, then the red suits.
	 */
	SPADE,
	CLUB,
	HEART,
	DIAMOND
}
