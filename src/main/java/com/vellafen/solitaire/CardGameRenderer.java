package com.vellafen.solitaire;

import android.content.res.Resources;
import android.opengl.GLSurfaceView;

import com.vellafen.solitaire.graphics.DisplayInfo;
import com.vellafen.solitaire.graphics.Utility;
import com.vellafen.solitaire.model.CardGame;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the activity's current game on a board 6 units wide and 10 high, centred on 0,0 with y
 * up, and shows its clock.
 */
public class CardGameRenderer implements GLSurfaceView.Renderer {
	/** Frames drawn since the current game was made. */
	public static int cnt_frame = 0;

	public int cardTexture;
	public int backgroundTexture;
	public int gameoverTexture;

	private final MenuActivity activity;
	private int width;
	private int height;
	private String shownTime;

	public CardGameRenderer(MenuActivity activity) {
		this.activity = activity;
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Utility.initialize();
		Resources resources = activity.getResources();
		cardTexture = Utility.loadTexture(gl, resources, R.drawable.cards);
		backgroundTexture = Utility.loadTexture(gl, resources, R.drawable.background);
		gameoverTexture = Utility.loadTexture(gl, resources, R.drawable.gameover);
	}

	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void onDrawFrame(GL10 gl) {
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
		cnt_frame++;
		CardGame game = activity.getCardgame();
		if (game != null) {
			game.forwardAnimation();
			game.draw(gl, this);
			showTime(game.getElapsedTime() / 10);
		}
	}

	/** Shows a time in hundredths of a second as mm:ss.hh, on the UI thread. */
	private void showTime(int time) {
		final String text = String.format(Locale.US, "%02d:%02d.%02d", time / 6000, time % 6000 / 100, time % 100);
		if (!text.equals(shownTime)) {
			shownTime = text;
			activity.runOnUiThread(new Runnable() {
				public void run() {
					activity.setTime(text);
				}
			});
		}
	}

	/** Maps the board to the whole surface. */
	public void setViewportToFullScreen(GL10 gl) {
		setViewport(gl, 0, 0, width, height);
	}

	/** Maps the board to the 480:800 box that DisplayInfo places on the screen. */
	public void setViewportToAdjustedScreen(GL10 gl) {
		DisplayInfo di = DisplayInfo.getInstance();
		setViewport(gl, di.getX(0), di.getY(0), di.getWidth(480), di.getHeight(800));
	}

	private void setViewport(GL10 gl, int x, int y, int w, int h) {
		gl.glViewport(x, y, w, h);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		gl.glOrthof(-3f, 3f, -5f, 5f, -1f, 1f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
	}

	public void pauseTimer() {
		CardGame game = activity.getCardgame();
		if (game != null) {
			game.pause();
		}
	}

	public void resumeTimer() {
		CardGame game = activity.getCardgame();
		if (game != null) {
			game.resume();
		}
	}

	/** Ends the completed game and shows the clear screen with its time in hundredths. */
	public void exitGame() {
		final int time = activity.getCardgame().getElapsedTime() / 10;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				activity.stopGame();
				activity.showClearMenu(time);
			}
		});
	}
}
