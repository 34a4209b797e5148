/*
 * Draws a foundation pile: an empty pile shows a fixed region of the card texture at its position,
 * and a non-empty pile shows only its top card.
 */
package com.vellafen.solitaire.model;

import com.vellafen.solitaire.CardGameRenderer;
import com.vellafen.solitaire.graphics.Utility;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Class Foundation.
 */
public class Foundation extends Pile {

	@Override
	public boolean draw(GL10 gl, CardGameRenderer renderer) {
		synchronized (cards) {
			if (cards != null) {
				if (cards.size() == 0) {
					Utility.drawTexture(gl, position.getX(), position.getY(),
							0.7f, 1.0379311f,
							renderer.cardTexture, 210f / 256f, 22.5f / 256f,
							14.5f / 256f, 21.5f / 256f, 1f, 1f, 1f, 1f);
				}
				if (cards.size() != 0) {
					getTopCard().draw(gl, renderer);
				}
			}
		}
		// Returns false whether or not a card was drawn, as Cell.draw does.
		return false;
	}

}
