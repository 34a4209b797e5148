/*
 * Axis-aligned box whose upper-left corner has the larger y, so intersect compares the y range
 * from lowerRight up to upperLeft.
 */
package com.vellafen.solitaire.model;

/**
 * 좌상단, 우하단 좌표의 Position 정보를 가지고 있는 사각형 클래스
 */

class Rect {
	private Position upperLeft;
	private Position lowerRight;

	public Rect(Position ul, Position lr) {
		this.upperLeft = ul;
		this.lowerRight = lr;
	}
	
	public boolean intersect(Rect r) {
		return _intersect(this.upperLeft.getX(), this.lowerRight.getX(), r.upperLeft.getX(), r.lowerRight.getX())
			&& _intersect(this.lowerRight.getY(), this.upperLeft.getY(), r.lowerRight.getY(), r.upperLeft.getY());
	}
	
	/**
	 * Ranges [a,b] and [c,d] overlap when any endpoint lies inside the other range; touching ends
	 * count, e.g. [0,1] and [1,2].
	 */
	protected boolean _intersect(float a, float b, float c, float d) {
		return (a <= c && c <= b) || (a <= d && d <= b)
			|| (c <= a && a <= d) || (c <= b && b <= d);
	}
}
