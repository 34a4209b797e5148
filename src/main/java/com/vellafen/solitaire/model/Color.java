package com.vellafen.solitaire.model;

/**
 * The Enum Color.
 */
public enum Color {

	/** The red. */
	RED,

	/** The black. */
	BLACK;

}
