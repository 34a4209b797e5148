package com.vellafen.solitaire;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.vellafen.solitaire.graphics.DisplayInfo;
import com.vellafen.solitaire.model.Card;
import com.vellafen.solitaire.model.CardGame;
import com.vellafen.solitaire.model.Deck;
import com.vellafen.solitaire.model.Face;
import com.vellafen.solitaire.model.Position;
import com.vellafen.solitaire.model.SoundEffect;
import com.vellafen.solitaire.model.Waste;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

/**
 * Plays Android's part for MenuActivity under Robolectric: media info for MediaPlayer, a GL10
 * that draws nothing, the GL thread's calls to the renderer, time passing on the UI thread, and
 * a player's fingers.
 */
public class Host {
	public final ActivityController<MenuActivity> controller;
	public final MenuActivity activity;
	private CardGameSurfaceView surface;
	private int textures;

	private final GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(),
			new Class<?>[] { GL10.class }, (proxy, method, args) -> {
				if (method.getName().equals("glGenTextures")) {
					((int[]) args[1])[(Integer) args[2]] = ++textures;
				}
				return null;
			});

	public Host() {
		ShadowMediaPlayer.setMediaInfoProvider(
				(DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		activity = controller.get();
	}

	/** Lets the given time pass: the UI thread's clock and, once there, the game view's frames. */
	public void pass(long millis) {
		for (long t = 0; t < millis; t += 20) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			if (content instanceof CardGameSurfaceView) {
				if (surface != content) {
					surface = (CardGameSurfaceView) content;
					surface.getRenderer().onSurfaceCreated(gl, null);
					surface.getRenderer().onSurfaceChanged(gl, surface.getWidth(), surface.getHeight());
				}
				surface.getRenderer().onDrawFrame(gl);
			}
		}
	}

	/** Touches the splash once it may be skipped and waits for the main menu to fade in. */
	public Host toMainMenu() {
		pass(1400);
		tap(activity.getWindow().getDecorView(), 10, 10);
		pass(700);
		return this;
	}

	/** Deals a game of the type on the seed, as the start buttons do, and waits until it plays. */
	public CardGame startGame(int gametype, long seed) {
		set(activity, "gametype", gametype);
		MenuActivity.seed = seed;
		activity.startgame(gametype);
		return settle();
	}

	/** Lets time pass until the condition holds, for at most the given time. */
	public void passUntil(BooleanSupplier condition, long millis) {
		for (long t = 0; t < millis && !condition.getAsBoolean(); t += 20) {
			pass(20);
		}
	}

	/** Waits until the current game takes input again. */
	public CardGame settle() {
		CardGame game = activity.getCardgame();
		passUntil(game::canInteract, 6000);
		return game;
	}

	/** A press and release on a view at x, y of the view. */
	public void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	public void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(e);
		e.recycle();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A touch on the game view at a point of the board. */
	public void touch(int action, Position p) {
		DisplayInfo di = DisplayInfo.getInstance();
		float unit = 80 * di.getScale();
		touch(surface, action, di.getX(240) + p.getX() * unit, di.getY(400) - p.getY() * unit);
	}

	public void tap(Card card) {
		touch(MotionEvent.ACTION_DOWN, card.getPosition());
		touch(MotionEvent.ACTION_UP, card.getPosition());
		settle();
	}

	/** Drags the card (and the cards on it) to a point and lets go. */
	public void drag(Card card, Position to) {
		Position from = new Position(card.getPosition());
		touch(MotionEvent.ACTION_DOWN, from);
		touch(MotionEvent.ACTION_MOVE, new Position((from.getX() + to.getX()) / 2, (from.getY() + to.getY()) / 2));
		touch(MotionEvent.ACTION_MOVE, to);
		touch(MotionEvent.ACTION_UP, to);
		settle();
	}

	/**
	 * Readies a game to be won: every card goes home but the kings, which lie face up on the
	 * first tableaus; the talon and the waste are empty.
	 */
	public static void leaveOnlyKings(CardGame game) {
		List<Card> all = new ArrayList<Card>();
		for (String name : new String[] { "tableaus", "foundations", "cells" }) {
			Deck[] piles = field(game, name);
			for (int i = 0; piles != null && i < piles.length; i++) {
				all.addAll(piles[i].getCards());
				piles[i].clear();
			}
		}
		for (String name : new String[] { "talon", "waste" }) {
			Deck pile = field(game, name);
			all.addAll(pile.getCards());
			pile.clear();
		}
		((Waste) field(game, "waste")).resetTop();
		all.sort((a, b) -> a.getRank() - b.getRank());
		Deck[] tableaus = field(game, "tableaus");
		Deck[] foundations = field(game, "foundations");
		for (Card c : all) {
			c.setFace(Face.TOP);
			(c.getRank() == 13 ? tableaus : foundations)[c.getSuit().ordinal()].addTopCard(c);
		}
	}

	/** Wins a game readied by leaveOnlyKings by a tap, and skips the clear effect by a touch. */
	public void win(CardGame game) {
		tap(((Deck[]) field(game, "tableaus"))[0].getTopCard());
		passUntil(() -> CardGame.result_code == CardGame.RESULT_SUCCESS, 6000);
		touch(MotionEvent.ACTION_DOWN, new Position(0, 0));
		passUntil(() -> activity.getCardgame() == null, 3000);
	}

	/** The activity's music player. */
	public MediaPlayer music() {
		return field(field(activity, "bgm"), "player");
	}

	/** What the sound effects' current pool has played. */
	public static ShadowSoundPool effects() {
		return shadowOf((SoundPool) field(SoundEffect.getInstance(), "soundPool"));
	}

	/** A field of an object's, whatever its access. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		try {
			return (T) find(o, name).get(o);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public static void set(Object o, String name, Object value) {
		try {
			find(o, name).set(o, value);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	private static Field find(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new IllegalArgumentException(name);
	}
}
