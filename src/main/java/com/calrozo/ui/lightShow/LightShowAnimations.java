/*
 * Produces light-show step sequences for 24 pads numbered 0 to 23. The public entry takes a pad
 * index and looks up which pattern types animationTypesForPadWithIndex allows for that pad. It
 * picks one of them at random through getRandomFactor and passes the type and pad to
 * padsIndexesToAnimateWithAnimationType, which returns hard-coded steps as an int[][] where each
 * inner array holds the pads of one step. The tables treat the pads as two blocks of twelve, each
 * three columns wide and four rows tall, so pad = 12 * block + 3 * row + column, and every
 * sequence stays inside the start pad's block. No field changes after class load, so results
 * differ between calls only through Math.random, and the welcome sequence is fixed.
 */
package com.calrozo.ui.lightShow;

/**
 * Every member is static, so callers use the class directly without creating an instance, and the
 * only thing shared between calls is the JVM-wide random source behind Math.random.
 */
public class LightShowAnimations {

	/**
	 * Pattern type identifiers 0 to 14. They serve both as entries in the per-pad lists and as
	 * case labels in the pattern switch, so each must stay a distinct compile-time constant. A new
	 * type needs a case there and a place in the lists of the pads it supports.
	 */
	private static final int	LDPPadsAnimationTypeColumn             	 = 0;
	private static final int	LDPPadsAnimationTypeSnake              	 = 1;
	private static final int	LDPPadsAnimationTypeNearbyFour         	 = 2;
	private static final int	LDPPadsAnimationTypeTwoCorners         	 = 3;
	private static final int	LDPPadsAnimationTypeHorizontalSolidLine	 = 4;
	private static final int	LDPPadsAnimationTypeVerticalSolidLine  	 = 5;
	private static final int	LDPPadsAnimationTypeTwoDiagonalLines   	 = 6;
	private static final int	LDPPadsAnimationTypeNormalEvolution		 = 7;
	private static final int	LDPPadsAnimationTypeInverseEvolution	 = 8;
	private static final int	LDPPadsAnimationTypeFromFiveToFour		 = 9;
	private static final int	LDPPadsAnimationTypeFromFourToFive		 = 10;
	private static final int	LDPPadsAnimationTypeArrow	 			 = 11;
	private static final int	LDPPadsAnimationTypeParallelLines		 = 12;
	private static final int	LDPPadsAnimationTypeFillingWithLines	 = 13;
	private static final int	LDPPadsAnimationTypeCircleAndLines		 = 14;


	/**
	 * Returns the pattern types a pad may use, or null for any index outside 0 to 23. Each call
	 * allocates a new array. For every type listed for a pad,
	 * padsIndexesToAnimateWithAnimationType has an entry for that same pad, so the chosen type
	 * never leads to null for a pad in range. Adding a type to a list without adding its table
	 * entry would break that.
	 */
	private static int[] animationTypesForPadWithIndex(int padIndex){
		int[] animationTypes = null;

		// The cases fall into four groups by position in a 3×4 block: corners (0, 2, 9, 11 and
		// +12), top and bottom middles (1, 10, 13, 22), left and right pads of the two middle rows
		// (3, 5, 6, 8 and +12), and the centre pads (4, 7, 16, 19). Pads in the same group get
		// identical lists.
		switch (padIndex) {
			// Corner pad: twelve types, the only group offering TwoCorners and TwoDiagonalLines,
			// whose tables exist only for corners. It also gets VerticalSolidLine,
			// HorizontalSolidLine and the five/four checkerboard pair.
			case  0:
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeTwoCorners,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeTwoDiagonalLines,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive,
							LDPPadsAnimationTypeParallelLines	 };
				break;
			// Top or bottom middle pad: eleven types, the only group with FillingWithLines, plus
			// Arrow and HorizontalSolidLine. VerticalSolidLine is left out because that table has
			// no middle-column entries.
			case  1:
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeFillingWithLines };
				break;
			case  2:
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeTwoCorners,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeTwoDiagonalLines,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive ,
							LDPPadsAnimationTypeParallelLines	 };
				break;
			// Side pad of a middle row: nine types, including VerticalSolidLine, Arrow and
			// CircleAndLines, whose tables cover these pads.
			case  3:
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			// Centre pad: seven types. Of the shape-specific patterns, only CircleAndLines is
			// offered, because the line, corner, arrow and checkerboard tables have no entry for
			// the centre column's middle rows.
			case  4:
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			case  5:
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			case  6:
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			case  7:
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			case  8:
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			case  9:
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeTwoCorners,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeTwoDiagonalLines,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive ,
							LDPPadsAnimationTypeParallelLines	 };
				break;
			case  10:
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeFillingWithLines };
				break;
			case 11 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeTwoCorners,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeTwoDiagonalLines,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive ,
							LDPPadsAnimationTypeParallelLines	 };
				break;
			case 12 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeTwoCorners,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeTwoDiagonalLines,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive ,
							LDPPadsAnimationTypeParallelLines	 };
				break;
			case 13 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeFillingWithLines };
				break;
			case 14 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeTwoCorners,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeTwoDiagonalLines,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive ,
							LDPPadsAnimationTypeParallelLines	 };
				break;
			case 15 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			case 16 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			case 17 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			case 18 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			case 19 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			case 20 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeCircleAndLines };
				break;
			case 21 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeTwoCorners,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeTwoDiagonalLines,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive ,
							LDPPadsAnimationTypeParallelLines	 };
				break;
			case 22 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive,
							LDPPadsAnimationTypeArrow,
							LDPPadsAnimationTypeParallelLines,
							LDPPadsAnimationTypeFillingWithLines };
				break;
			case 23 :
				animationTypes = new int[]
						{	LDPPadsAnimationTypeColumn,
							LDPPadsAnimationTypeSnake,
							LDPPadsAnimationTypeNearbyFour,
							LDPPadsAnimationTypeTwoCorners,
							LDPPadsAnimationTypeHorizontalSolidLine,
							LDPPadsAnimationTypeVerticalSolidLine,
							LDPPadsAnimationTypeTwoDiagonalLines,
							LDPPadsAnimationTypeNormalEvolution,
							LDPPadsAnimationTypeInverseEvolution,
							LDPPadsAnimationTypeFromFiveToFour,
							LDPPadsAnimationTypeFromFourToFive ,
							LDPPadsAnimationTypeParallelLines	 };
				break;
			// Any other index leaves animationTypes null. getAnimationSequenceForPadIndex checks
			// for this before indexing.
			default:
				break;
		}
		// The array is freshly allocated here, so the caller may keep or modify it without
		// affecting later calls.
		return animationTypes;
	}

	// Returns the animation steps (each step is a group of pads lit together) for the given
	// animation type started from the given pad, or null if there is none for that pair.
	private static int[][] padsIndexesToAnimateWithAnimationType(int animationType, int padIndex){
		// Stays null when the inner switch has no case for the pad, for example TwoCorners asked
		// for pad 1, or when the type is not one of the constants.
		int[][] padsIndexesToAnimate = null;
		// Outer switch on the pattern type, inner switch on the start pad. Every case allocates
		// new arrays, so a returned sequence is never shared between calls.
		switch (animationType)
		{
			// Moves away from the start pad along its column, one pad per step, towards the
			// farther end. Pads in rows 0 and 1 go down, and pads in rows 2 and 3 go up. The start
			// pad itself is not part of any step.
			case LDPPadsAnimationTypeColumn :
			{
				switch (padIndex) {
					// Pad 0 is row 0, column 0, so the walk goes down through 3, 6 and 9, three
					// steps to the bottom row.
					case 0:
						padsIndexesToAnimate			= new int[][]{{3},{6},{9}};
						break;
					case 1:
						padsIndexesToAnimate			= new int[][]{{4},{7},{10}};
						break;
					case 2:
						padsIndexesToAnimate			= new int[][]{{5},{8},{11}};
						break;
					// Pad 3 is row 1, with two rows below and one above, so it walks down to 6 and
					// 9 rather than up to 0.
					case 3:
						padsIndexesToAnimate			= new int[][]{{6},{9}};
						break;
					case 4:
						padsIndexesToAnimate			= new int[][]{{7},{10}};
						break;
					case 5:
						padsIndexesToAnimate			= new int[][]{{8},{11}};
						break;
					// Pad 6 is row 2, with two rows above and one below, so the direction flips
					// and it walks up to 3 and then 0.
					case 6:
						padsIndexesToAnimate			= new int[][]{{3},{0}};
						break;
					case 7:
						padsIndexesToAnimate			= new int[][]{{4},{1}};
						break;
					case 8:
						padsIndexesToAnimate			= new int[][]{{5},{2}};
						break;
					case 9:
						padsIndexesToAnimate			= new int[][]{{6},{3},{0}};
						break;
					case 10:
						padsIndexesToAnimate			= new int[][]{{7},{4},{1}};
						break;
					case 11:
						padsIndexesToAnimate			= new int[][]{{8},{5},{2}};
						break;
					// The upper block repeats the lower block's pattern with every index raised by
					// 12. Pad 12 behaves like pad 0 and walks 15, 18, 21.
					case 12:
						padsIndexesToAnimate			= new int[][]{{15},{18},{21}};
						break;
					case 13:
						padsIndexesToAnimate			= new int[][]{{16},{19},{22}};
						break;
					case 14:
						padsIndexesToAnimate			= new int[][]{{17},{20},{23}};
						break;
					case 15:
						padsIndexesToAnimate			= new int[][]{{18},{21}};
						break;
					case 16:
						padsIndexesToAnimate			= new int[][]{{19},{22}};
						break;
					case 17:
						padsIndexesToAnimate			= new int[][]{{20},{23}};
						break;
					case 18:
						padsIndexesToAnimate			= new int[][]{{15},{12}};
						break;
					case 19:
						padsIndexesToAnimate			= new int[][]{{16},{13}};
						break;
					case 20:
						padsIndexesToAnimate			= new int[][]{{17},{14}};
						break;
					case 21:
						padsIndexesToAnimate			= new int[][]{{18},{15},{12}};
						break;
					case 22:
						padsIndexesToAnimate			= new int[][]{{19},{16},{13}};
						break;
					case 23:
						padsIndexesToAnimate			= new int[][]{{20},{17},{14}};
						break;
					default:
						break;
				}
				break;
			}
			// Visits single pads along a path in which each step is orthogonally next to the
			// previous one. Some paths pass the same pad twice.
			case LDPPadsAnimationTypeSnake : {
				// Math.random() is in [0, 1), so seed is 0 or 1. Only the centre-column pads (1,
				// 4, 7, 10 and +12) use it, to choose between two mirrored paths. The other pads
				// ignore it.
				int seed = (int) (Math.random() * 2);
				switch (padIndex) {
					// From pad 0 the path goes down the left column (3, 6, 9), across the bottom
					// (10, 11), up the right column (8, 5), then back down the middle (4, 7, 10),
					// so pad 10 appears twice.
					case 0:
						padsIndexesToAnimate			= new int[][]{{3},{6},{9},{10},{11},{8},{5},{4},{7},{10}};
						break;
					case 1:
						// Seed 1 turns left after reaching 10 (9, 6, 3) and seed 0 turns right
						// (11, 8, 5). Each then covers the other side column, giving ten steps
						// either way.
						padsIndexesToAnimate			= seed > 0? new int[][]{{4},{7},{10},{9},{6},{3},{4},{5},{8},{11}} :
								new int[][]{{4},{7},{10},{11},{8},{5},{4},{3},{6},{9}};
						break;
					case 2:
						padsIndexesToAnimate			= new int[][]{{5},{8},{11},{10},{9},{6},{3},{4},{7},{10}};
						break;
					// Pad 3 zig-zags through rows 1 to 3 only: 4, 5 across, 8, 7, 6 back, then 9,
					// 10, 11. That gives eight steps and never enters row 0.
					case 3:
						padsIndexesToAnimate			= new int[][]{{4},{5},{8},{7},{6},{9},{10},{11}};
						break;
					case 4:
						// From the centre pad 4 the path steps up to 1, circles the outer ring of
						// the block in either direction, and ends on 1 again. That is eleven
						// steps.
						padsIndexesToAnimate			= seed > 0 ? new int[][]{{1},{2},{5},{8},{11},{10},{9},{6},{3},{0},{1}} :
								new int[][]{{1},{0},{3},{6},{9},{10},{11},{8},{5},{2},{1}};
						break;
					case 5:
						padsIndexesToAnimate			= new int[][]{{4},{3},{6},{7},{8},{11},{10},{9}};
						break;
					case 6:
						padsIndexesToAnimate			= new int[][]{{7},{8},{5},{4},{3},{0},{1},{2}};
						break;
					case 7:
						padsIndexesToAnimate			= seed > 0 ? new int[][]{{10},{9},{6},{3},{0},{1},{2},{5},{8},{11},{10}} :
								new int[][]{{10},{11},{8},{5},{2},{1},{0},{3},{6},{9},{10}};
						break;
					case 8:
						padsIndexesToAnimate			= new int[][]{{7},{6},{3},{4},{5},{2},{1},{0}};
						break;
					case 9:
						padsIndexesToAnimate			= new int[][]{{6},{3},{0},{1},{2},{5},{8},{7},{4},{1}};
						break;
					case 10:
						padsIndexesToAnimate			= seed > 0 ? new int[][]{{7},{4},{1},{0},{3},{6},{7},{8},{5},{2}} :
								new int[][]{{7},{4},{1},{2},{5},{8},{7},{6},{3},{0}};
						break;
					// Pad 11 gives the longest path, twelve steps: up the right column, along the
					// top, down the left, then 10, 7, 4, 1. Pad 1 is visited twice.
					case 11:
						padsIndexesToAnimate			= new int[][]{{8},{5},{2},{1},{0},{3},{6},{9},{10},{7},{4},{1}};
						break;
					// Upper-block cases are the lower-block paths with 12 added to each index,
					// including the two seeded variants for 13, 16, 19 and 22.
					case 12:
						padsIndexesToAnimate			= new int[][]{{15},{18},{21},{22},{23},{20},{17},{16},{19},{22}};
						break;
					case 13:
						padsIndexesToAnimate			= seed > 0 ? new int[][]{{16},{19},{22},{21},{18},{15},{16},{17},{20},{23}} :
								new int[][]{{16},{19},{22},{23},{20},{17},{16},{15},{18},{21}};
						break;
					case 14:
						padsIndexesToAnimate			= new int[][]{{17},{20},{23},{22},{21},{18},{15},{16},{19},{22}};
						break;
					case 15:
						padsIndexesToAnimate			= new int[][]{{16},{17},{20},{19},{18},{21},{22},{23}};
						break;
					case 16:
						padsIndexesToAnimate			= seed > 0 ? new int[][]{{13},{14},{17},{20},{23},{22},{21},{18},{15},{12},{13}} :
								new int[][]{{13},{12},{15},{18},{21},{22},{23},{20},{17},{14},{13}};
						break;
					case 17:
						padsIndexesToAnimate			= new int[][]{{16},{15},{18},{19},{20},{23},{22},{21}};
						break;
					case 18:
						padsIndexesToAnimate			= new int[][]{{19},{20},{17},{16},{15},{12},{13},{14}};
						break;
					case 19:
						padsIndexesToAnimate			= seed > 0 ? new int[][]{{22},{21},{18},{15},{12},{13},{14},{17},{20},{23},{22}} :
								new int[][]{{22},{23},{20},{17},{14},{13},{12},{15},{18},{21},{22}};
						break;
					case 20:
						padsIndexesToAnimate			= new int[][]{{19},{18},{15},{16},{17},{14},{13},{12}};
						break;
					case 21:
						padsIndexesToAnimate			= new int[][]{{18},{15},{12},{13},{14},{17},{20},{19},{16},{13}};
						break;
					case 22:
						padsIndexesToAnimate			= seed > 0 ? new int[][]{{19},{16},{13},{12},{15},{18},{19},{20},{17},{14}} :
								new int[][]{{19},{16},{13},{14},{17},{20},{19},{18},{15},{12}};
						break;
					case 23:
						padsIndexesToAnimate			= new int[][]{{20},{17},{14},{13},{12},{15},{18},{21},{22},{19},{16},{13}};
						break;
					default:
						break;
				}
				break;
			}
			// A single step holding the start pad's orthogonal neighbours inside its block: two
			// for a corner, three for an edge pad, four for a centre pad.
			case LDPPadsAnimationTypeNearbyFour :
			{
				switch (padIndex) {
					// Pad 0 sits at row 0, column 0, so only the pad to its right (1) and the pad
					// below (3) exist.
					case 0:
						padsIndexesToAnimate			= new int[][]{{1,3}};
						break;
					case 1:
						padsIndexesToAnimate			= new int[][]{{0,4,2}};
						break;
					case 2:
						padsIndexesToAnimate			= new int[][]{{1,5}};
						break;
					case 3:
						padsIndexesToAnimate			= new int[][]{{0,4,6}};
						break;
					// Pad 4 is row 1, column 1: up 1, left 3, right 5, down 7.
					case 4:
						padsIndexesToAnimate			= new int[][]{{1,3,5,7}};
						break;
					case 5:
						padsIndexesToAnimate			= new int[][]{{2,4,8}};
						break;
					case 6:
						padsIndexesToAnimate			= new int[][]{{3,7,9}};
						break;
					case 7:
						padsIndexesToAnimate			= new int[][]{{4,6,8,10}};
						break;
					case 8:
						padsIndexesToAnimate			= new int[][]{{5,7,11}};
						break;
					case 9:
						padsIndexesToAnimate			= new int[][]{{6,10}};
						break;
					case 10:
						padsIndexesToAnimate			= new int[][]{{7,9,11}};
						break;
					case 11:
						padsIndexesToAnimate			= new int[][]{{8,10}};
						break;
					case 12:
						padsIndexesToAnimate			= new int[][]{{13,15}};
						break;
					case 13:
						padsIndexesToAnimate			= new int[][]{{12,16,14}};
						break;
					case 14:
						padsIndexesToAnimate			= new int[][]{{13,17}};
						break;
					case 15:
						padsIndexesToAnimate			= new int[][]{{12,16,18}};
						break;
					case 16:
						padsIndexesToAnimate			= new int[][]{{13,15,17,19}};
						break;
					case 17:
						padsIndexesToAnimate			= new int[][]{{14,16,20}};
						break;
					case 18:
						padsIndexesToAnimate			= new int[][]{{15,19,21}};
						break;
					case 19:
						padsIndexesToAnimate			= new int[][]{{16,18,20,22}};
						break;
					case 20:
						padsIndexesToAnimate			= new int[][]{{17,19,23}};
						break;
					case 21:
						padsIndexesToAnimate			= new int[][]{{18,22}};
						break;
					case 22:
						padsIndexesToAnimate			= new int[][]{{19,21,23}};
						break;
					case 23:
						padsIndexesToAnimate			= new int[][]{{20,22}};
						break;
					default:
						break;
				}
				break;
			}
			// Defined only for the eight corner pads. It lights, one at a time, the other eight
			// pads of the 3×3 square at that corner's end of the block, so the bottom corners
			// cover rows 1 to 3 instead of 0 to 2.
			case LDPPadsAnimationTypeTwoCorners :
			{
				switch (padIndex) {
					// Pad 0 covers rows 0 to 2: 1, then 4 and 3, then 2, 5, 8, 7, 6. Its own pad
					// is not included.
					case 0:
						padsIndexesToAnimate			= new int[][]{{1},{4},{3},{2},{5},{8},{7},{6}};
						break;
					case 2:
						padsIndexesToAnimate			= new int[][]{{1},{4},{5},{0},{3},{6},{7},{8}};
						break;
					// Pad 9 is at the bottom, so its square spans rows 1 to 3 and begins with 6
					// directly above it.
					case 9:
						padsIndexesToAnimate			= new int[][]{{6},{7},{10},{3},{4},{5},{8},{11}};
						break;
					case 11:
						padsIndexesToAnimate			= new int[][]{{8},{7},{10},{5},{4},{3},{6},{9}};
						break;
					case 12:
						padsIndexesToAnimate			= new int[][]{{13},{16},{15},{14},{17},{20},{19},{18}};
						break;
					case 14:
						padsIndexesToAnimate			= new int[][]{{13},{16},{17},{12},{15},{18},{19},{20}};
						break;
					case 21:
						padsIndexesToAnimate			= new int[][]{{18},{19},{22},{15},{16},{17},{20},{23}};
						break;
					case 23:
						padsIndexesToAnimate			= new int[][]{{20},{19},{22},{17},{16},{15},{18},{21}};
						break;
					// Non-corner pads end here with null. animationTypesForPadWithIndex lists this
					// type only for corners, so the public method does not reach this default.
					default:
						break;
				}
				break;
			}
			// Lights whole rows of three, one row per step, starting with the start pad's own row
			// and sweeping to the other end of the block. It is defined only for the top and
			// bottom rows.
			case LDPPadsAnimationTypeHorizontalSolidLine :
			{
				switch (padIndex) {
					// Cases 0 to 2 fall through to share one table, so any top-row pad gives the
					// same downward sweep, 0-1-2 to 9-10-11.
					case 0:
					case 1:
					case 2:
						padsIndexesToAnimate			= new int[][]{{0,1,2},{3,4,5},{6,7,8},{9,10,11}};
						break;
					// Bottom-row pads sweep the same rows in reverse order, from row 3 up to row
					// 0.
					case 9:
					case 10:
					case 11:
						padsIndexesToAnimate			= new int[][]{{9,10,11},{6,7,8},{3,4,5},{0,1,2}};
						break;
					case 12:
					case 13:
					case 14:
						padsIndexesToAnimate			= new int[][]{{12,13,14},{15,16,17},{18,19,20},{21,22,23}};
						break;
					case 21:
					case 22:
					case 23:
						padsIndexesToAnimate			= new int[][]{{21,22,23},{18,19,20},{15,16,17},{12,13,14}};
						break;
					default:
						break;
				}
				break;
			}
			// Lights whole columns of four, one column per step, including the start pad's column.
			// Left-column pads sweep left to right, right-column pads sweep right to left, and
			// middle-column pads have no entry.
			case LDPPadsAnimationTypeVerticalSolidLine :
			{
				switch (padIndex) {
					// Pads 0, 3, 6 and 9 are all in the left column, so they return the same
					// left-to-right table. Pads 2, 5, 8 and 11 all use the reverse.
					case 0:
						padsIndexesToAnimate			= new int[][]{{0,3,6,9},{1,4,7,10},{2,5,8,11}};
						break;
					case 2:
						padsIndexesToAnimate			= new int[][]{{2,5,8,11},{1,4,7,10},{0,3,6,9}};
						break;
					case 3:
						padsIndexesToAnimate			= new int[][]{{0,3,6,9},{1,4,7,10},{2,5,8,11}};
						break;
					case 5:
						padsIndexesToAnimate			= new int[][]{{2,5,8,11},{1,4,7,10},{0,3,6,9}};
						break;
					case 6:
						padsIndexesToAnimate			= new int[][]{{0,3,6,9},{1,4,7,10},{2,5,8,11}};
						break;
					case 8:
						padsIndexesToAnimate			= new int[][]{{2,5,8,11},{1,4,7,10},{0,3,6,9}};
						break;
					case 9:
						padsIndexesToAnimate			= new int[][]{{0,3,6,9},{1,4,7,10},{2,5,8,11}};
						break;
					case 11:
						padsIndexesToAnimate			= new int[][]{{2,5,8,11},{1,4,7,10},{0,3,6,9}};
						break;
					case 12:
						padsIndexesToAnimate			= new int[][]{{12,15,18,21},{13,16,19,22},{14,17,20,23}};
						break;
					case 14:
						padsIndexesToAnimate			= new int[][]{{14,17,20,23},{13,16,19,22},{12,15,18,21}};
						break;
					case 15:
						padsIndexesToAnimate			= new int[][]{{12,15,18,21},{13,16,19,22},{14,17,20,23}};
						break;
					case 17:
						padsIndexesToAnimate			= new int[][]{{14,17,20,23},{13,16,19,22},{12,15,18,21}};
						break;
					case 18:
						padsIndexesToAnimate			= new int[][]{{12,15,18,21},{13,16,19,22},{14,17,20,23}};
						break;
					case 20:
						padsIndexesToAnimate			= new int[][]{{14,17,20,23},{13,16,19,22},{12,15,18,21}};
						break;
					case 21:
						padsIndexesToAnimate			= new int[][]{{12,15,18,21},{13,16,19,22},{14,17,20,23}};
						break;
					case 23:
						padsIndexesToAnimate			= new int[][]{{14,17,20,23},{13,16,19,22},{12,15,18,21}};
						break;
					default:
						break;
				}
				break;
			}
			// Corner-only pattern with two diagonal waves, each lighting pads that share a
			// diagonal, separated by a step with no pads.
			case LDPPadsAnimationTypeTwoDiagonalLines :
			{
				switch (padIndex) {
					// For pad 0 the first wave covers pads where row + column is 1, 2, 3, 4, 5
					// ({1,3} then {2,4,6} and so on) and ends at the opposite corner, 11. The
					// second wave runs from 9 to 2 along the other diagonal direction.
					case 0:
						// new int[0] is the sixth step and holds no pad indexes, so any consumer
						// that loops over a step must accept a zero-length array.
						padsIndexesToAnimate			= new int[][]{{1,3},{2,4,6},{5,7,9},{8,10},{11},new int[0],{9},{6,10},{3,7,11},{0,4,8},{1,5},{2}};
						break;
					case 2:
						padsIndexesToAnimate			= new int[][]{{1,5},{0,4,8},{3,7,11},{6,10},{9},new int[0],{11},{8,10},{5,7,9},{2,4,6},{1,3},{0}};
						break;
					case 9:
						padsIndexesToAnimate			= new int[][]{{6,10},{3,7,11},{0,4,8},{1,5},{2},new int[0],{0},{1,3},{2,4,6},{5,7,9},{8,10},{11}};
						break;
					case 11:
						padsIndexesToAnimate			= new int[][]{{8,10},{5,7,9},{2,4,6},{1,3},{0},new int[0],{2},{1,5},{0,4,8},{3,7,11},{6,10},{9}};
						break;
					case 12:
						padsIndexesToAnimate			= new int[][]{{13,15},{14,16,18},{17,19,21},{20,22},{23},new int[0],{21},{18,22},{15,19,23},{12,16,20},{13,17},{14}};
						break;
					case 14:
						padsIndexesToAnimate			= new int[][]{{13,17},{12,16,20},{15,19,23},{18,22},{21},new int[0],{23},{20,22},{17,19,21},{14,16,18},{13,15},{12}};
						break;
					case 21:
						padsIndexesToAnimate			= new int[][]{{18,22},{15,19,23},{12,16,20},{13,17},{14},new int[0],{12},{13,15},{14,16,18},{17,19,21},{20,22},{23}};
						break;
					case 23:
						padsIndexesToAnimate			= new int[][]{{20,22},{17,19,21},{14,16,18},{13,15},{12},new int[0],{14},{13,17},{12,16,20},{15,19,23},{18,22},{21}};
						break;
					default:
						break;
				}
				break;
			}
			// Two steps: first the orthogonal neighbours (the same set NearbyFour gives), then the
			// diagonal neighbours. The start pad itself is not lit.
			case LDPPadsAnimationTypeNormalEvolution :
			{
				switch (padIndex) {
					// A corner has two orthogonal neighbours and one diagonal neighbour, so pad 0
					// gives {1,3} then {4}.
					case 0:
						padsIndexesToAnimate			= new int[][]{{1,3},{4}};
						break;
					case 1:
						padsIndexesToAnimate			= new int[][]{{0,4,2},{3,5}};
						break;
					case 2:
						padsIndexesToAnimate			= new int[][]{{1,5},{4}};
						break;
					case 3:
						padsIndexesToAnimate			= new int[][]{{0,4,6},{1,7}};
						break;
					// Pad 4: step one is 1, 3, 5, 7 (up, left, right, down), and step two is the
					// four corners 0, 2, 6, 8.
					case 4:
						padsIndexesToAnimate			= new int[][]{{1,3,5,7},{0,2,6,8}};
						break;
					case 5:
						padsIndexesToAnimate			= new int[][]{{2,4,8},{1,7}};
						break;
					case 6:
						padsIndexesToAnimate			= new int[][]{{3,7,9},{4,10}};
						break;
					case 7:
						padsIndexesToAnimate			= new int[][]{{4,6,8,10},{3,5,9,11}};
						break;
					case 8:
						padsIndexesToAnimate			= new int[][]{{5,7,11},{4,10}};
						break;
					case 9:
						padsIndexesToAnimate			= new int[][]{{6,10},{7}};
						break;
					case 10:
						padsIndexesToAnimate			= new int[][]{{7,9,11},{6,8}};
						break;
					case 11:
						padsIndexesToAnimate			= new int[][]{{8,10},{7}};
						break;
					case 12:
						padsIndexesToAnimate			= new int[][]{{13,15},{16}};
						break;
					case 13:
						padsIndexesToAnimate			= new int[][]{{12,16,14},{15,17}};
						break;
					case 14:
						padsIndexesToAnimate			= new int[][]{{13,17},{16}};
						break;
					case 15:
						padsIndexesToAnimate			= new int[][]{{12,16,18},{13,19}};
						break;
					case 16:
						padsIndexesToAnimate			= new int[][]{{13,15,17,19},{12,14,18,20}};
						break;
					case 17:
						padsIndexesToAnimate			= new int[][]{{14,16,20},{13,19}};
						break;
					case 18:
						padsIndexesToAnimate			= new int[][]{{15,19,21},{16,22}};
						break;
					case 19:
						padsIndexesToAnimate			= new int[][]{{16,18,20,22},{15,17,21,23}};
						break;
					case 20:
						padsIndexesToAnimate			= new int[][]{{17,19,23},{16,22}};
						break;
					case 21:
						padsIndexesToAnimate			= new int[][]{{18,22},{19}};
						break;
					case 22:
						padsIndexesToAnimate			= new int[][]{{19,21,23},{18,20}};
						break;
					case 23:
						padsIndexesToAnimate			= new int[][]{{20,22},{19}};
						break;
					default:
						break;
				}
				break;
			}
			// Same two groups per pad as NormalEvolution but in reverse order, so the diagonals
			// light first. Keeping the two tables in step means editing both.
			case LDPPadsAnimationTypeInverseEvolution :
			{
				switch (padIndex) {
					case 0:
						padsIndexesToAnimate			= new int[][]{{4},{1,3}};
						break;
					case 1:
						// Pad 1: diagonals 3 and 5 first, then orthogonal neighbours 0, 4, 2. This
						// is the NormalEvolution pair for pad 1 swapped.
						padsIndexesToAnimate			= new int[][]{{3,5},{0,4,2}};
						break;
					case 2:
						padsIndexesToAnimate			= new int[][]{{4},{1,5}};
						break;
					case 3:
						padsIndexesToAnimate			= new int[][]{{1,7},{0,4,6}};
						break;
					case 4:
						padsIndexesToAnimate			= new int[][]{{0,2,6,8},{1,3,5,7}};
						break;
					case 5:
						padsIndexesToAnimate			= new int[][]{{1,7},{2,4,8}};
						break;
					case 6:
						padsIndexesToAnimate			= new int[][]{{4,10},{3,7,9}};
						break;
					case 7:
						padsIndexesToAnimate			= new int[][]{{3,5,9,11},{4,6,8,10}};
						break;
					case 8:
						padsIndexesToAnimate			= new int[][]{{4,10},{5,7,11}};
						break;
					case 9:
						padsIndexesToAnimate			= new int[][]{{7},{6,10}};
						break;
					case 10:
						padsIndexesToAnimate			= new int[][]{{6,8},{7,9,11}};
						break;
					case 11:
						padsIndexesToAnimate			= new int[][]{{7},{8,10}};
						break;
					case 12:
						padsIndexesToAnimate			= new int[][]{{16},{13,15}};
						break;
					case 13:
						padsIndexesToAnimate			= new int[][]{{15,17},{12,16,14}};
						break;
					case 14:
						padsIndexesToAnimate			= new int[][]{{16},{13,17}};
						break;
					case 15:
						padsIndexesToAnimate			= new int[][]{{13,19},{12,16,18}};
						break;
					case 16:
						padsIndexesToAnimate			= new int[][]{{12,14,18,20},{13,15,17,19}};
						break;
					case 17:
						padsIndexesToAnimate			= new int[][]{{13,19},{14,16,20}};
						break;
					case 18:
						padsIndexesToAnimate			= new int[][]{{16,22},{15,19,21}};
						break;
					case 19:
						padsIndexesToAnimate			= new int[][]{{15,17,21,23},{16,18,20,22}};
						break;
					case 20:
						padsIndexesToAnimate			= new int[][]{{16,22},{17,19,23}};
						break;
					case 21:
						padsIndexesToAnimate			= new int[][]{{19},{18,22}};
						break;
					case 22:
						padsIndexesToAnimate			= new int[][]{{18,20},{19,21,23}};
						break;
					case 23:
						padsIndexesToAnimate			= new int[][]{{19},{20,22}};
						break;
					default:
						break;
				}
				break;
			}
			// Defined only for top and bottom rows. It lights the three rows away from the start
			// pad as two complementary checkerboard steps, the second step holding the squares the
			// first left dark.
			case LDPPadsAnimationTypeFromFiveToFour :
			{
				switch (padIndex) {
					// Corner pads use only the two columns nearest them, so the counts are three
					// and three: pad 0 gives {4,6,10} then {3,7,9} within columns 0 and 1.
					case 0:
						padsIndexesToAnimate			= new int[][]{{4,6,10},{3,7,9}};
						break;
					// Middle pad 1 spans all three columns of rows 1 to 3: first five squares (3,
					// 5, 7, 9, 11), then the remaining four (4, 6, 8, 10), matching the type's
					// name.
					case 1:
						padsIndexesToAnimate			= new int[][]{{3,5,7,9,11},{4,6,8,10}};
						break;
					case 2:
						padsIndexesToAnimate			= new int[][]{{4,8,10},{5,7,11}};
						break;
					case 9:
						padsIndexesToAnimate			= new int[][]{{1,3,7},{0,4,6}};
						break;
					case 10:
						padsIndexesToAnimate			= new int[][]{{0,2,4,6,8},{1,3,5,7}};
						break;
					case 11:
						padsIndexesToAnimate			= new int[][]{{1,5,7},{2,4,8}};
						break;
					case 12:
						padsIndexesToAnimate			= new int[][]{{16,18,22},{15,19,21}};
						break;
					case 13:
						padsIndexesToAnimate			= new int[][]{{15,17,19,21,23},{16,18,20,22}};
						break;
					case 14:
						padsIndexesToAnimate			= new int[][]{{16,20,22},{17,19,23}};
						break;
					case 21:
						padsIndexesToAnimate			= new int[][]{{13,15,19},{12,16,18}};
						break;
					case 22:
						padsIndexesToAnimate			= new int[][]{{12,14,16,18,20},{13,15,17,19}};
						break;
					case 23:
						padsIndexesToAnimate			= new int[][]{{13,17,19},{14,16,20}};
						break;
					default:
						break;
				}
				break;
			}
			// The same checkerboard pairs as FromFiveToFour with the two steps swapped. For pad 1
			// the four-square set 4, 6, 8, 10 comes first, then the five.
			case LDPPadsAnimationTypeFromFourToFive :
			{
				switch (padIndex) {
					case 0:
						padsIndexesToAnimate			= new int[][]{{3,7,9},{4,6,10}};
						break;
					case 1:
						padsIndexesToAnimate			= new int[][]{{4,6,8,10},{3,5,7,9,11}};
						break;
					case 2:
						padsIndexesToAnimate			= new int[][]{{5,7,11},{4,8,10}};
						break;
					case 9:
						padsIndexesToAnimate			= new int[][]{{0,4,6},{1,3,7}};
						break;
					case 10:
						padsIndexesToAnimate			= new int[][]{{1,3,5,7},{0,2,4,6,8}};
						break;
					case 11:
						padsIndexesToAnimate			= new int[][]{{2,4,8},{1,5,7}};
						break;
					case 12:
						padsIndexesToAnimate			= new int[][]{{15,19,21},{16,18,22}};
						break;
					case 13:
						padsIndexesToAnimate			= new int[][]{{16,18,20,22},{15,17,19,21,23}};
						break;
					case 14:
						padsIndexesToAnimate			= new int[][]{{17,19,23},{16,20,22}};
						break;
					case 21:
						padsIndexesToAnimate			= new int[][]{{12,16,18},{13,15,19}};
						break;
					case 22:
						padsIndexesToAnimate			= new int[][]{{13,15,17,19},{12,14,16,18,20}};
						break;
					case 23:
						padsIndexesToAnimate			= new int[][]{{14,16,20},{13,17,19}};
						break;
					default:
						break;
				}
				break;
			}
			// Defined for the middle pads of each edge. Each step is a chevron pointing away from
			// the start pad and moving one row or column further per step, with the last step
			// keeping only the chevron's two arms that remain.
			case LDPPadsAnimationTypeArrow :
			{
				switch (padIndex) {
					// From top-middle pad 1: {0,2,4} is a V with its tip at 4, and it moves down a
					// row each step until only 9 and 11 remain in row 3.
					case 1:
						padsIndexesToAnimate			= new int[][]{{0,2,4},{3,5,7},{6,8,10},{9,11}};
						break;
					// Left pad 3 points right within rows 0 to 2: {0,4,6} has its tip at 4, then
					// {1,5,7}, then the far column {2,8}. Pad 6 does the same in rows 1 to 3.
					case 3:
						padsIndexesToAnimate			= new int[][]{{0,4,6},{1,5,7},{2,8}};
						break;
					case 5:
						padsIndexesToAnimate			= new int[][]{{2,4,8},{1,3,7},{0,6}};
						break;
					case 6:
						padsIndexesToAnimate			= new int[][]{{3,7,9},{4,8,10},{5,11}};
						break;
					case 8:
						padsIndexesToAnimate			= new int[][]{{5,7,11},{4,6,10},{3,9}};
						break;
					// Bottom-middle pad 10 mirrors pad 1, with the V opening downward and moving
					// up to {0,2} in row 0.
					case 10:
						padsIndexesToAnimate			= new int[][]{{7,9,11},{4,6,8},{1,3,5},{0,2}};
						break;
					case 13:
						padsIndexesToAnimate			= new int[][]{{12,14,16},{15,17,19},{18,20,22},{21,23}};
						break;
					case 15:
						padsIndexesToAnimate			= new int[][]{{12,16,18},{13,17,19},{14,20}};
						break;
					case 17:
						padsIndexesToAnimate			= new int[][]{{14,16,20},{13,15,19},{12,18}};
						break;
					case 18:
						padsIndexesToAnimate			= new int[][]{{15,19,21},{16,20,22},{17,23}};
						break;
					case 20:
						padsIndexesToAnimate			= new int[][]{{17,19,23},{16,18,22},{15,21}};
						break;
					case 22:
						padsIndexesToAnimate			= new int[][]{{19,21,23},{16,18,20},{13,15,17},{12,14}};
						break;
					default:
						break;
				}
				break;
			}
			// Starts in the start pad's own row by lighting its row neighbours, then the start pad
			// itself, and then spreads into the adjacent row or rows. Unlike most patterns, the
			// start pad appears as a step.
			case LDPPadsAnimationTypeParallelLines :
			{
				switch (padIndex) {
					// Pad 0: neighbour 1, then 0, then row 1 one pad at a time from left to right
					// (3, 4, 5). Top and bottom pads have only one adjacent row to move into.
					case 0:
						padsIndexesToAnimate			= new int[][]{{1},{0},{3},{4},{5}};
						break;
					case 1:
						padsIndexesToAnimate			= new int[][]{{0,2},{1},{4},{3,5}};
						break;
					case 2:
						padsIndexesToAnimate			= new int[][]{{1},{2},{5},{4},{3}};
						break;
					// Pad 3 is in a middle row, so after 4 and 3 it lights rows 0 and 2 together,
					// column by column: {0,6}, {1,7}, {2,8}.
					case 3:
						padsIndexesToAnimate			= new int[][]{{4},{3},{0,6},{1,7},{2,8}};
						break;
					// Centre pad 4 spreads symmetrically: {3,5}, {4}, then {1,7} above and below,
					// then the four corners {0,2,6,8}.
					case 4:
						padsIndexesToAnimate			= new int[][]{{3,5},{4},{1,7},{0,2,6,8}};
						break;
					case 5:
						padsIndexesToAnimate			= new int[][]{{4},{5},{2,8},{1,7},{0,6}};
						break;
					case 6:
						padsIndexesToAnimate			= new int[][]{{7},{6},{3,9},{4,10},{5,11}};
						break;
					case 7:
						padsIndexesToAnimate			= new int[][]{{6,8},{7},{4,10},{3,5,9,11}};
						break;
					case 8:
						padsIndexesToAnimate			= new int[][]{{7},{8},{5,11},{4,10},{3,9}};
						break;
					case 9:
						padsIndexesToAnimate			= new int[][]{{10},{9},{6},{7},{8}};
						break;
					case 10:
						padsIndexesToAnimate			= new int[][]{{9,11},{10},{7},{6,8}};
						break;
					case 11:
						padsIndexesToAnimate			= new int[][]{{10},{11},{8},{7},{6}};
						break;
					case 12:
						padsIndexesToAnimate			= new int[][]{{13},{12},{15},{16},{17}};
						break;
					case 13:
						padsIndexesToAnimate			= new int[][]{{12,14},{13},{16},{15,17}};
						break;
					case 14:
						padsIndexesToAnimate			= new int[][]{{13},{14},{17},{16},{15}};
						break;
					case 15:
						padsIndexesToAnimate			= new int[][]{{16},{15},{12,18},{13,19},{14,20}};
						break;
					case 16:
						padsIndexesToAnimate			= new int[][]{{15,17},{16},{13,19},{12,14,18,20}};
						break;
					case 17:
						padsIndexesToAnimate			= new int[][]{{16},{17},{14,20},{13,19},{12,18}};
						break;
					case 18:
						padsIndexesToAnimate			= new int[][]{{19},{18},{15,21},{16,22},{17,23}};
						break;
					case 19:
						padsIndexesToAnimate			= new int[][]{{18,20},{19},{16,22},{15,17,21,23}};
						break;
					case 20:
						padsIndexesToAnimate			= new int[][]{{19},{20},{17,23},{16,22},{15,21}};
						break;
					case 21:
						padsIndexesToAnimate			= new int[][]{{22},{21},{18},{19},{20}};
						break;
					case 22:
						padsIndexesToAnimate			= new int[][]{{21,23},{22},{19},{18,20}};
						break;
					case 23:
						padsIndexesToAnimate			= new int[][]{{22},{23},{20},{19},{18}};
						break;
					default:
						break;
				}
				break;
			}
			// Top and bottom middle pads only. It lights single pads in index order across the
			// three rows other than the start row, nine steps in all.
			case LDPPadsAnimationTypeFillingWithLines :
				switch (padIndex) {
					// Pad 1 counts upward from 3 to 11, skipping row 0, which holds 0, 1 and 2.
					case 1:
						padsIndexesToAnimate			= new int[][]{{3},{4},{5},{6},{7},{8},{9},{10},{11}};
						break;
					// Pad 10 counts downward from 8 to 0, skipping row 3 (9, 10, 11).
					case 10:
						padsIndexesToAnimate			= new int[][]{{8},{7},{6},{5},{4},{3},{2},{1},{0}};
						break;
					case 13:
						padsIndexesToAnimate			= new int[][]{{15},{16},{17},{18},{19},{20},{21},{22},{23}};
						break;
					case 22:
						padsIndexesToAnimate			= new int[][]{{20},{19},{18},{17},{16},{15},{14},{13},{12}};
						break;
					default:
						break;
				}
				break;
			case LDPPadsAnimationTypeCircleAndLines :
			{
				// getRandomFactor(2) yields 0 or 1, the same range as the Snake seed. Only the
				// centre pads (4, 7, 16, 19) use it, to pick the direction around the loop.
				int seed = getRandomFactor(2);
				switch (padIndex) {
					// Pad 3 first circles the two middle rows (4, 5, 8, 7, 6) and then lights rows
					// 0 and 3 as column pairs from its own side: {0,9}, {1,10}, {2,11}.
					case 3:
						padsIndexesToAnimate			= new int[][]{{4},{5},{8},{7},{6},{0,9},{1,10},{2,11}};
						break;
					case 4:
						// Centre pad 4 loops around rows 1 and 2 and passes through 4 back to its
						// first pad, then pairs rows 0 and 2 instead of rows 0 and 3. Seed 1
						// starts at 3 and lines sweep left to right, and seed 0 starts at 5 and
						// sweeps right to left.
						padsIndexesToAnimate			= seed > 0 ? new int[][]{{3},{6},{7},{8},{5},{4},{3},{0,6},{1,7},{2,8}} :
								new int[][]{{5},{8},{7},{6},{3},{4},{5},{2,8},{1,7},{0,6}};
						break;
					// Right-side pad 5 circles the other way and runs the column pairs from right
					// to left, starting with {2,11}.
					case 5:
						padsIndexesToAnimate			= new int[][]{{4},{3},{6},{7},{8},{2,11},{1,10},{0,9}};
						break;
					case 6:
						padsIndexesToAnimate			= new int[][]{{7},{8},{5},{4},{3},{0,9},{1,10},{2,11}};
						break;
					case 7:
						// Pad 7 is in row 2, so after its loop the column pairs use rows 1 and 3:
						// {3,9}, {4,10}, {5,11}, or the reverse order when the seed is 0.
						padsIndexesToAnimate			= seed > 0 ? new int[][]{{6},{3},{4},{5},{8},{7},{6},{3,9},{4,10},{5,11}} :
								new int[][]{{8},{5},{4},{3},{6},{7},{8},{5,11},{4,10},{3,9}};
						break;
					case 8:
						padsIndexesToAnimate			= new int[][]{{7},{6},{3},{4},{5},{2,11},{1,10},{0,9}};
						break;
					// Upper-block cases are the lower-block tables shifted by 12.
					case 15:
						padsIndexesToAnimate			= new int[][]{{16},{17},{20},{19},{18},{12,21},{13,22},{14,23}};
						break;
					case 16:
						padsIndexesToAnimate			= seed > 0 ? new int[][]{{15},{18},{19},{20},{17},{16},{15},{12,18},{13,19},{14,20}} :
								new int[][]{{17},{20},{19},{18},{15},{16},{17},{14,20},{13,19},{12,18}};
						break;
					case 17:
						padsIndexesToAnimate			= new int[][]{{16},{15},{18},{19},{20},{14,23},{13,22},{12,21}};
						break;
					case 18:
						padsIndexesToAnimate			= new int[][]{{19},{20},{17},{16},{15},{12,21},{13,22},{14,23}};
						break;
					case 19:
						padsIndexesToAnimate			= seed > 0 ? new int[][]{{18},{15},{16},{17},{20},{19},{18},{15,21},{16,22},{17,23}} :
								new int[][]{{20},{17},{16},{15},{18},{19},{20},{17,23},{16,22},{15,21}};
						break;
					case 20:
						padsIndexesToAnimate			= new int[][]{{19},{18},{15},{16},{17},{14,23},{13,22},{12,21}};
						break;
					default:
						break;
				}
				break;
			}
			// A type value outside 0 to 14 matches no case and the method returns null.
			default:
				break;
		}
		return padsIndexesToAnimate;
	}

	/**
	 * Returns an int in 0 to capacity − 1 for a positive capacity, because Math.random() is in [0,
	 * 1) and the cast truncates. For example, 0.93 * 12 = 11.16 gives 11. A capacity of 0 returns
	 * 0.
	 */
	private static int getRandomFactor(int capacity){
		return (int) (Math.random()*capacity);
	}

	/**
	 * Picks a random pattern allowed for padIndex and returns its steps, or null when the pad is
	 * outside 0 to 23. Successive calls for the same pad can return different patterns and, for
	 * seeded types, different paths.
	 */
	public static int[][] getAnimationSequenceForPadIndex(int padIndex){

		int[] animationTypes = animationTypesForPadWithIndex(padIndex);
		// Out-of-range pads stop here. Without this check, animationTypes.length would throw a
		// NullPointerException.
		if (animationTypes==null)
			return null;
		// Each allowed type has an equal chance. For corner pad 0 the list has 12 entries, so
		// index 6 selects TwoDiagonalLines.
		int animationType = animationTypes[getRandomFactor(animationTypes.length)];
		return padsIndexesToAnimateWithAnimationType(animationType, padIndex);
	}

	/**
	 * Returns the fixed corner sequence of TwoDiagonalLines from pad 0, which involves no
	 * randomness. It is twelve steps inside pads 0 to 11, with the empty step sixth.
	 */
	public static int[][] getAnimationSequenceForWelcomeAnimation(){
		int padIndex = 0;
		int animationType = LDPPadsAnimationTypeTwoDiagonalLines;
		return padsIndexesToAnimateWithAnimationType(animationType, padIndex);
	}

}
