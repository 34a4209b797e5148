/*
 * Shrinks the gaps between a column's cards so the column stays within 5.0 units tall, reducing
 * face-down gaps first and face-up gaps only if that is not enough.
 */
package com.vellafen.solitaire.model;

/**
 * 수직 방향의 간격을 구하기 위한 계산 클래스, 카드들이 어느 정도의 간격으로 쌓여야 하는지 계산해내야 하는 클래스 이다.
 */

public class VerticalSpacing {

	static final float TABLEAUS_MAX_HEIGHT = 5.0f;
	static final float TOP_MAX_SPACE = 0.5f;
	static final float BOTTOM_MAX_SPACE = 0.5f;
	static final float TOP_MIN_SPACE = 0.05f;
	static final float BOTTOM_MIN_SPACE = 0.05f;
	
	public static VerticalSpacingInfo getDefault() {
		return new VerticalSpacingInfo(BOTTOM_MAX_SPACE, TOP_MAX_SPACE);
	}
	
	public static VerticalSpacingInfo calculateSpacingInfo( Deck deck ) {
		
		int numOfBottom = 0, numOfTop = 0;
		float currentBottom = BOTTOM_MAX_SPACE, currentTop = TOP_MAX_SPACE;
		
		// The last card is left out of the count because no gap follows it.
		for ( int i = 0; i < deck.getCards().size() - 1; i++ ) {
			Card c = deck.getCards().get(i);
			if ( c.getFace() == Face.TOP ) numOfTop++;
			if ( c.getFace() == Face.BOTTOM ) numOfBottom++;
		}
		
		float sumOfHeight = numOfBottom * currentBottom + numOfTop * currentTop;
		if ( sumOfHeight > TABLEAUS_MAX_HEIGHT ) {
			
			float over = sumOfHeight - TABLEAUS_MAX_HEIGHT;
			// With 12 face-down and 3 face-up cards counted, the total 7.5 is 2.5 over, so the
			// down gap becomes 0.5 - 2.5/12 ≈ 0.29 and the total is 5.0. With no face-down cards,
			// the float division gives infinity and the 0.05 floor applies. The floors can leave
			// the total above 5.0.
			currentBottom -= over / numOfBottom;
			
			if ( currentBottom < BOTTOM_MIN_SPACE )  currentBottom = BOTTOM_MIN_SPACE;
		}

		sumOfHeight = numOfBottom * currentBottom + numOfTop * currentTop;
		if ( sumOfHeight > TABLEAUS_MAX_HEIGHT ) {
			
			float over = sumOfHeight - TABLEAUS_MAX_HEIGHT;
			currentTop -= over / numOfTop;
			
			if ( currentTop < TOP_MIN_SPACE ) currentTop = TOP_MIN_SPACE;
		}
		
		return new VerticalSpacingInfo(currentBottom, currentTop);
	}
}
