package com.vellafen.solitaire;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.vellafen.solitaire.graphics.DisplayInfo;
import com.vellafen.solitaire.model.CardGame;
import com.vellafen.solitaire.model.Position;
import com.vellafen.solitaire.model.Sequence;
import com.vellafen.solitaire.model.SoundEffect;

/**
 * The game view: its renderer draws the activity's current game, and touches play it.
 */
public class CardGameSurfaceView extends GLSurfaceView {
	/** A second tap within this time and distance (in board units) is a double tap. */
	private static final long DOUBLE_TAP_TIME = 300;
	private static final float DOUBLE_TAP_SCOPE = 0.3f;

	private final MenuActivity activity;
	private final CardGameRenderer renderer;
	private final int touchSlop;

	private Position down;
	private boolean moved;
	private Sequence dragged;
	private long lastTapTime;
	private Position lastTap = new Position(0, 0);

	public CardGameSurfaceView(MenuActivity activity) {
		super(activity);
		this.activity = activity;
		renderer = new CardGameRenderer(activity);
		setRenderer(renderer);
		touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
	}

	public CardGameRenderer getRenderer() {
		return renderer;
	}

	/**
	 * Touches are handed to the game on the thread that delivers them. Board points come from
	 * the adjusted viewport: 80 px of the 480:800 box to a unit, centre 0,0, y up.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		CardGame game = activity.getCardgame();
		if (game == null) {
			return true;
		}
		if (CardGame.result_code == CardGame.RESULT_SUCCESS) {
			CardGame.skipClearEffect = true;
			return true;
		}
		DisplayInfo di = DisplayInfo.getInstance();
		float unit = 80 * di.getScale();
		float x = (e.getX() - di.getX(240)) / unit;
		float y = (di.getY(400) - e.getY()) / unit;
		Position at = new Position(x, y);
		SoundEffect sound = SoundEffect.getInstance();

		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			down = at;
			moved = false;
			dragged = null;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved && down.getMagnitude(at) * unit > touchSlop) {
				moved = true;
				dragged = game.getDraggableSequence(down.getX(), down.getY(), 0);
				if (dragged != null) {
					sound.playDragSound();
				}
			}
			if (dragged != null) {
				dragged.setPosition(at);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragged != null) {
				game.dropSequenceOn(this, dragged, x, y, 0);
				sound.playDropSound();
				dragged = null;
			} else if (!moved) {
				long now = e.getEventTime();
				if (now - lastTapTime < DOUBLE_TAP_TIME && game.inScope(lastTap, at, DOUBLE_TAP_SCOPE)) {
					lastTapTime = 0;
					game.doubletappedCard(this, x, y, 0);
				} else {
					lastTapTime = now;
					lastTap = at;
					game.tappedCard(this, x, y, 0);
				}
				sound.playTapSound();
			}
			break;
		}
		return true;
	}
}
