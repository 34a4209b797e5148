/*
 * Integer codes for twelve achievements, numbered 1 to 12 without gaps: a clear, a perfect clear
 * and a master award for each of three game variants, plus three others.
 */
package com.vellafen.solitaire.model;

public final class AchivementId {
	public static final int KLONDIKE_1_CLEAR  = 1;
	public static final int KLONDIKE_3_CLEAR  = 2;
	public static final int FREECELL_CLEAR  = 3;
	
	public static final int KLONDIKE_1_PERFECT_CLEAR = 4;
	public static final int KLONDIKE_3_PERFECT_CLEAR = 5;
	public static final int FREECELL_PERFECT_CLEAR = 6;
	
	public static final int KLONDIKE_1_MASTER = 7;
	public static final int KLONDIKE_3_MASTER = 8;
	public static final int FREECELL_MASTER = 9;

	public static final int TOO_MANY_FLIPS = 10;
	public static final int LOVE_SOLITAIRE = 11;
	
	public static final int NAMCO = 12;
}
