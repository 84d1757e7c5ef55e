/*
 * Gathers the game's fixed numbers in one place: the match results, a time and a good score for
 * each of three difficulty levels, three model sizes, a list of food image ids, and the nine cells
 * of a 3×3 grid with their corner, edge and centre groupings.
 */
package com.lanvenia.cupcake2.util;

public class Const {
	/**
	 * ImageViewEx returns these values from isOverlap and shows them as "Miss" or "Good" in
	 * startAnim.
	 */
	public static final int MATCH_NOT = 0;
	public static final int MATCH_GOOD = 2;

	/**
	 * Each level has one time value and one good-score value; the easy, medium and hard pairs are
	 * matched by the EASY_LEVEL, MEDIUM_LEVEL and HARD_LEVEL numbers below.
	 */
	public static final int EASY_TIME = 40;
	public static final int EASY_GOOD_SCORE = 50;
	public static final int MEDIUM_TIME = 30;
	public static final int MEDIUM_GOOD_SCORE = 75;
	public static final int HARD_TIME = 20;
	public static final int HARD_GOOD_SCORE = 100;

	public static final int EASY_LEVEL = 1;
	public static final int MEDIUM_LEVEL = 2;
	public static final int HARD_LEVEL = 3;

	public static final int MODEL_SIZE_LARGE = 55;
	public static final int MODEL_SIZE_MEDIUM = 40;
	public static final int MODEL_SIZE_SMALL = 30;

	// drawable resource ids of the food images
	public static final int FOOD[] = { 2130837556,
			2130837560, 2130837561,
			2130837562, 2130837563,
			2130837564, 2130837565,
			2130837566, 2130837567,
			2130837557, 2130837558,
			2130837559 };
	
	/**
	 * Cells are numbered row by row, so index = row * 3 + column; for example, MIDDLE_RIGHT is 1 *
	 * 3 + 2 = 5.
	 */
	public static final int TOP_LEFT = 0;
	public static final int TOP_CENTER = 1;
	public static final int TOP_RIGHT = 2;
	public static final int MIDDLE_LEFT = 3;
	public static final int MIDDLE_CENTER = 4;
	public static final int MIDDLE_RIGHT = 5;
	public static final int BOTTOM_LEFT = 6;
	public static final int BOTTOM_CENTER = 7;
	public static final int BOTTOM_RIGHT = 8;
	
	/**
	 * The three groups split the nine cells with no overlap: 4 corners, 4 edges and 1 centre.
	 */
	public static final int[] CORNER_CELLS = {TOP_LEFT,TOP_RIGHT,BOTTOM_LEFT,BOTTOM_RIGHT};
	public static final int[] EDGE_CELLS = {TOP_CENTER,MIDDLE_LEFT,MIDDLE_RIGHT,BOTTOM_CENTER};
	public static final int[] CENTER_CELLS = {MIDDLE_CENTER};

}
