package com.vellafen.solitaire.model;

/**
 * The Enum Face.
 */
public enum Face {

	/** The top. */
	TOP,

	/** The bottom. */
	BOTTOM
};
