/*
 * Mutable pair of gaps for laying out a column: bottomSpace follows a face-down card and topSpace
 * a face-up one. Both are set by VerticalSpacing and read when cards are positioned.
 */
package com.vellafen.solitaire.model;

/**
 * 수직 방향의 간격을 구하기 위한 클래스
 * @see VerticalSpacing
 */

class VerticalSpacingInfo {
	float bottomSpace = 0;
	float topSpace = 0;
	
	public VerticalSpacingInfo(float bottomSpace, float topSpace) {
		this.bottomSpace = bottomSpace;
		this.topSpace = topSpace;
	}
	
	public void setTopSpace(float topSpace) {
		this.topSpace = topSpace;
	}
	
	public void setBottomSpace(float bottomSpace) {
		this.bottomSpace = bottomSpace;
	}
	
	public float getTopSpace() {
		return this.topSpace;
	}
	
	public float getBottomSpace() {
		return this.bottomSpace;
	}
}
