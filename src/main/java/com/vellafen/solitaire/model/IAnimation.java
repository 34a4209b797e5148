package com.vellafen.solitaire.model;

/**
 * The Class IAnimation.
 */
public abstract class IAnimation {
	
	/** The m current. */
	protected float mCurrent = 0;
	
	/** The m length. */
	protected float mLength = 0;
	
	/** The m func. */
	protected int mFunc;

	/**
	 * Instantiates a new i animation.
	 *
	 * @param length the length
	 */
	public IAnimation(float length) {
		mLength = length;
		mFunc = Func.Circular;
	}

	/**
	 * Instantiates a new i animation.
	 *
	 * @param length the length
	 * @param func the func
	 */
	public IAnimation(float length, int func) {
		mLength = length;
		mFunc = func;
	}

	/**
	 * Interpolate.
	 *
	 * @param from the from
	 * @param to the to
	 * @return the float
	 */
	public float interpolate(float from, float to) {
		// At start the value is 0 and from is returned; at the end it is 1 and to is returned.
		return getReverseValue() * from + getValue() * to;
	}

	/**
	 * On finish.
	 */
	void onFinish() {
	}

	/**
	 * On animate.
	 */
	abstract void onAnimate();

	/**
	 * Forward.
	 *
	 * @param delta the delta
	 */
	public void forward(float delta) {
		mCurrent += delta;
		// Clamping lets isFinished's exact equality test become true.
		if (mCurrent > mLength) {
			mCurrent = mLength;
		}
		onAnimate();
	}

	/**
	 * Checks if is finished.
	 *
	 * @return the boolean
	 */
	public Boolean isFinished() {
		return mCurrent == mLength ? true : false;
	}

	/**
	 * Gets the value.
	 *
	 * @return the value
	 */
	protected float getValue() {

		float result = 0;
		switch (mFunc) {
		case Func.Linear:
			result = mCurrent / mLength;
			break;
		case Func.Circular:
			// Eases out: at half time, sin(pi/4) gives about 0.707.
			result = (float) Math.sin(mCurrent / mLength * Math.PI * 0.5);
			break;
		case Func.ReverseCircular:
			// Eases in: at half time, 1 - sin(pi/4) gives about 0.293.
			result = 1.0f - (float) Math.sin((1.0f - mCurrent / mLength)
					* Math.PI * 0.5);
			break;
		}

		// An unknown func yields 0, so interpolate stays at from.
		return result;
	}

	/**
	 * Gets the reverse value.
	 *
	 * @return the reverse value
	 */
	protected float getReverseValue() {
		return 1.0f - getValue();
	}

	/**
	 * The Interface Func.
	 */
	public interface Func {
		
		/** The linear. */
		public static int Linear = 0;
		
		/** The circular. */
		public static int Circular = 1;
		
		/** The reverse circular. */
		public static int ReverseCircular = 2;
	}	
}
