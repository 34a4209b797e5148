package com.bribefen.adstir.logic;

import android.content.Context;

/**
 * Holds the context that the ad logic classes read their preferences from.
 */
public class Base {
	protected Context context;
}
