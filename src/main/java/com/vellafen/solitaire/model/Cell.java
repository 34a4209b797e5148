/*
 * Draws a cell pile: after the base pile drawing, a non-empty cell gets a fixed region of the card
 * texture drawn at its position, then its top card over it.
 */
package com.vellafen.solitaire.model;

import com.vellafen.solitaire.CardGameRenderer;
import com.vellafen.solitaire.graphics.Utility;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Class Cell.
 */
public class Cell extends Pile {

	@Override
	public boolean draw(GL10 gl, CardGameRenderer renderer) {
		super.draw(gl, renderer);

		synchronized (cards) {
			if (cards.size() != 0) {
				Utility.drawTexture(gl, position.getX(), position.getY(),
						0.7f, 1.0379311f,
						renderer.cardTexture, 210f / 256f, 45f / 256f,
						14.5f / 256f, 21.5f / 256f, 1f, 1f, 1f, 1f);
				// Only the last card in the list is drawn, so any cards below it stay hidden.
				cards.get(cards.size() - 1).draw(gl, renderer);
			}
		}
		return false;
	}
}
