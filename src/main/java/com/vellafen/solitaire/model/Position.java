package com.vellafen.solitaire.model;

/**
 * A point on the board, in board units with y growing upward.
 */
public class Position {
	private float x;
	private float y;

	public Position() {
	}

	public Position(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Position(Position position) {
		this(position.x, position.y);
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	/**
	 * The distance from this point to the other one.
	 */
	public float getMagnitude(Position other) {
		return (float) Math.hypot(x - other.x, y - other.y);
	}
}
