/*
 * A playing card that holds its suit, color, face, rank and table position, and draws itself with
 * OpenGL ES from one shared card atlas texture. draw renders the card still, or plays a timed deal
 * animation while playInitAnimation's flag is set. flipDraw and turnDraw animate the card
 * shrinking to zero width or height and growing back, showing the back for the first half and the
 * front for the second. Each animation stores its own start time, records it on the first frame
 * drawn and works from elapsed wall-clock milliseconds. turn toggles the face and, unless
 * CardGame.flag_init is set, marks the card for the turn animation and plays a sound.
 */
package com.vellafen.solitaire.model;

import com.vellafen.solitaire.CardGameRenderer;
import com.vellafen.solitaire.graphics.Utility;

import javax.microedition.khronos.opengles.GL10;

public class Card implements Cloneable {
	
	/**
	 * Atlas sizes as fractions of the 1024-pixel texture: a card cell is 58 by 86 pixels, and
	 * cells are spaced 60 and 90 pixels apart.
	 */
	public static final float CARD_WIDTH = 0.056640625f;
	public static final float CARD_HEIGHT = 0.083984375f;
	public static final float CARD_H_INTERVAL = 0.05859375f;
	public static final float CARD_V_INTERVAL = 0.087890625f;
	public static final float TEX_WIDTH = 1024.0f;
	public static final float TEX_HEIGHT = 1024.0f;
	
	/**
	 * Atlas position of the card back, 780 pixels from the left edge.
	 */
	public static final float BOTTOM_CARD_U = 0.76171875f;
	public static final float BOTTOM_CARD_V = 0.0f;
	
	public static final float K_TRAY_U = 0.8203125f;
	public static final float K_TRAY_V = 0.0f;

	public static final float TAP_TRAY_U = 0.8203125f;
	public static final float TAP_TRAY_V = 0.26367188f;
	
	public static final float EMPTY_TRAY_U = 0.8203125f;
	public static final float EMPTY_TRAY_V = 0.17578125f;

	public static final float A_TRAY_U = 0.8203125f;
	public static final float A_TRAY_V = 0.087890625f;

	/**
	 * Card size in world units, passed as the drawn width and height; the atlas values above pick
	 * only which texels are used.
	 */
	public static final float CARD_VIRTUAL_WIDTH = 0.7f;
	public static final float CARD_VIRTUAL_HEIGHT = 1.0379311f;

	public static final float H_SENSITIVENESS = 4.0f;
	public static final float V_SENSITIVENESS = 4.0f;
	
	private Suit suit;
	private Color color;
	private Face face;
	private Integer rank;
	
	private Position position;
	private Position oldPosition;
	private Deck deck;
	
	
	/**
	 * Multiplies the drawn size only in draw's non-animated path.
	 */
	private Position scale = new Position(1.0f, 1.0f);
	
	/**
	 * Set by turn and cleared by turnDraw once its animation has run to the end.
	 */
	boolean flag_turn = false;
	long time_start = 0;

	/**
	 * super.clone copies every field, so the clone shares the position, oldPosition, deck and
	 * scale objects with the original; it returns null only if cloning throws.
	 */
	@Override
	protected Card clone() {
		Card cloned_card = null;
		
		try {
			cloned_card = (Card) super.clone();
			cloned_card.suit = suit;
			cloned_card.color = color;
			cloned_card.face = face;
			cloned_card.rank = rank;
		} catch (CloneNotSupportedException e) {}
		
		return cloned_card;
	}
	
	public Card() { }
	
	public Card(Suit suit, Color color, Face face, Integer rank) {
		this.suit = suit;
		this.color = color;
		this.face = face;
		this.rank = rank;
	}
	

	public Suit getSuit() {
		return suit;
	}
	public void setSuit(Suit suit) {
		this.suit = suit;
	}

	/**
	 * CLUB gives 1, HEART 2 and DIAMOND 3; any other suit gives 0. A null suit throws
	 * NullPointerException in the switch.
	 */
	public int getSuitValue() {
		int value = 0;
		switch (suit) {
		case CLUB:
			value = 1;
			break;
		case HEART:
			value = 2;
			break;
		case DIAMOND:
			value = 3;
			break;
		}
		return value;
	}
	
	public Color getColor() {
		return color;
	}
	public void setColor(Color color) {
		this.color = color;
	}
	public Face getFace() {
		return face;
	}
	public void setFace(Face face) {
		this.face = face;
	}
	public Integer getRank() {
		return rank;
	}
	public void setRank(Integer rank) {
		this.rank = rank;
	}


	public Position getPosition() {
		return position;
	}

	public Position getScale() {
		return scale;
	}

	public void setPosition(Position position) {
		this.position = position;
	}
	
	public Position getOldPosition() {
		return oldPosition;
	}
	public void setOldPosition(Position oldPosition) {
		this.oldPosition = oldPosition;
	}

	public Deck getDeck() {
		return deck;
	}

	public void setDeck(Deck deck) {
		this.deck = deck;
	}	

	public boolean turn() {
		// Also cancels this card's deal animation. The method always returns true.
		if (!CardGame.flag_init) {
			flag_turn = true;
			flag_init = false;
			SoundEffect.getInstance().playTurnSound();
		}
		if (getFace() == Face.TOP) {
			setFace(Face.BOTTOM);
		} else {
			setFace(Face.TOP);
		}
		
		return true;
	}
	
	/**
	 * Per-card deal animation flag, separate from the static CardGame.flag_init.
	 */
	private boolean flag_init = false;
	public boolean isPlayingInitAnimation() {
		return flag_init;
	}
	public void playInitAnimation() {
		flag_init = true;
		// Zeroing the start time makes draw record a fresh start on the next frame.
		time_start = 0;
	}
	public void cancelInitAnimation() {
		flag_init = false;
	}
	
	public boolean draw(GL10 g, CardGameRenderer renderer) {
		if (flag_init) {
			if (time_start == 0) {
				time_start = System.currentTimeMillis();
			}
			long time = System.currentTimeMillis();
			float new_x = position.getX();
			float new_y = position.getY();
			
			// Cards start moving one after another, depending on their place on the table
			long delay = 2000 + (long)(200.0f * (3.0f + new_x) - 300.0f * (4.0f + new_y));
			// Example: a card at (0, 0) waits 2000 + 600 - 1200 = 1400 ms, then moves for 300 ms.
			long duration = 300;
			long check = time - (time_start + delay);
			// Before the delay has passed, check is negative and percent clamps to 0, so the card
			// stays at the start point.
			float percent = Math.max(0.0f, Math.min(check / (float)duration, 1.0f));
			
			// Offset from the point (2, -6). The translation scales it by 1 - percent, so the card
			// is drawn at (2, -6) when percent is 0 and at its own position when percent is 1.
			float dx = new_x - (-1f + 3f);
			float dy = new_y - (-1f - 5f);
			
			
			g.glPushMatrix();
			g.glTranslatef(-dx * (1f - percent), -dy * (1f - percent), 0);
			if (getFace() == Face.BOTTOM) {
				Utility.drawTexture(g, position.getX(), position.getY(), CARD_VIRTUAL_WIDTH, CARD_VIRTUAL_HEIGHT, renderer.cardTexture, BOTTOM_CARD_U, BOTTOM_CARD_V, CARD_WIDTH, CARD_HEIGHT, 1f, 1f, 1f, 1f);
			} else {
				// The face-up cell is column rank - 1 and row suit.ordinal(); an ace of the first
				// suit uses cell (0, 0).
				Utility.drawTexture(g, position.getX(), position.getY(), CARD_VIRTUAL_WIDTH, CARD_VIRTUAL_HEIGHT, renderer.cardTexture, CARD_H_INTERVAL * (rank - 1), CARD_V_INTERVAL * suit.ordinal(), CARD_WIDTH, CARD_HEIGHT, 1f, 1f, 1f, 1f);
			}
			g.glPopMatrix();
			
			// Clearing the flag sends later frames through the static path below.
			if (percent >= 1.0f) {
				flag_init = false;
				time_start = 0;
			}
		} else {
			if (getFace() == Face.BOTTOM) {
				Utility.drawTexture(g, position.getX(), position.getY(), CARD_VIRTUAL_WIDTH * scale.getX(), CARD_VIRTUAL_HEIGHT * scale.getY(), renderer.cardTexture, BOTTOM_CARD_U, BOTTOM_CARD_V, CARD_WIDTH, CARD_HEIGHT, 1f, 1f, 1f, 1f);
			} else {
				Utility.drawTexture(g, position.getX(), position.getY(), CARD_VIRTUAL_WIDTH * scale.getX(), CARD_VIRTUAL_HEIGHT * scale.getY(), renderer.cardTexture, CARD_H_INTERVAL * (rank - 1), CARD_V_INTERVAL * suit.ordinal(), CARD_WIDTH, CARD_HEIGHT, 1f, 1f, 1f, 1f);
			}
		}
		
		return true;
	}

	long time_flip_start = 0;
	
	public void finishFlipping() {
		// Backdating the start by 10 s makes d at least 40000, so flipDraw draws the card at full
		// size, face up, with no slide.
		time_flip_start = System.currentTimeMillis() - 10000;
	}

	public boolean flipDraw(GL10 g, CardGameRenderer renderer) {
		if (time_flip_start == 0) {
			time_flip_start = System.currentTimeMillis();
		}
		long time = System.currentTimeMillis();
		// Scaling by 4 makes each half of the flip last 250 ms. Example: after 100 ms d is 400 and
		// the back shows at 0.6 width; after 375 ms d is 1500 and the front shows at 0.5 width.
		long d = (time - time_flip_start) * 4;
		float sizeRatio = d / 1000.0f;
		if (d < 1000) {
			sizeRatio = 1 - sizeRatio;
		} else if (d < 2000) {
			sizeRatio = sizeRatio - 1;
		} else {
			sizeRatio = 1.0f;
		}
		
		g.glPushMatrix();
		float delta_dx = 0;
		// The translation of -0.8 * d / 2000 is offset by drawing at x + 0.8, so the card slides
		// from x + 0.8 back to x as d reaches 2000.
		if (d < 2000) {
			delta_dx = -0.8f;
			g.glTranslatef(delta_dx * d / 2000.0f, 0, 0);
		}
		if (d < 1000) {
			Utility.drawTexture(g, position.getX() - delta_dx, position.getY(), CARD_VIRTUAL_WIDTH * sizeRatio, CARD_VIRTUAL_HEIGHT, renderer.cardTexture, BOTTOM_CARD_U, BOTTOM_CARD_V, CARD_WIDTH, CARD_HEIGHT, 1f, 1f, 1f, 1f);
		} else {
			Utility.drawTexture(g, position.getX() - delta_dx, position.getY(), CARD_VIRTUAL_WIDTH * sizeRatio, CARD_VIRTUAL_HEIGHT, renderer.cardTexture, CARD_H_INTERVAL * (rank - 1), CARD_V_INTERVAL * suit.ordinal(), CARD_WIDTH, CARD_HEIGHT, 1f, 1f, 1f, 1f);
		}
		g.glPopMatrix();
		
		return true;
	}
	
	long time_turn_start = 0;
	public boolean turnDraw(GL10 g, CardGameRenderer renderer) {
		if (time_turn_start == 0) {
			time_turn_start = System.currentTimeMillis();
		}
		long time = System.currentTimeMillis();
		// Same timing as flipDraw, but the height shrinks instead of the width. When d reaches
		// 2000 the state is reset, so that frame is drawn at full size and the next call starts a
		// new animation.
		long d = (time - time_turn_start) * 4;
		float sizeRatio = d / 1000.0f;
		if (d < 1000) {
			sizeRatio = 1 - sizeRatio;
		} else if (d < 2000) {
			sizeRatio = sizeRatio - 1;
		} else {
			sizeRatio = 1.0f;
			flag_turn = false;
			time_turn_start = 0;
		}
		
		g.glPushMatrix();
		if (d < 1000) {
			Utility.drawTexture(g, position.getX(), position.getY(), CARD_VIRTUAL_WIDTH, CARD_VIRTUAL_HEIGHT * sizeRatio, renderer.cardTexture, BOTTOM_CARD_U, BOTTOM_CARD_V, CARD_WIDTH, CARD_HEIGHT, 1f, 1f, 1f, 1f);
		} else {
			Utility.drawTexture(g, position.getX(), position.getY(), CARD_VIRTUAL_WIDTH, CARD_VIRTUAL_HEIGHT * sizeRatio, renderer.cardTexture, CARD_H_INTERVAL * (rank - 1), CARD_V_INTERVAL * suit.ordinal(), CARD_WIDTH, CARD_HEIGHT, 1f, 1f, 1f, 1f);
		}
		g.glPopMatrix();
		
		return true;
	}
}
