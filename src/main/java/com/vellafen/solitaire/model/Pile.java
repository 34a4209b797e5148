/*
 * Base for decks that stack cards at one screen position. addTopCard snaps each card to the pile's
 * position and rebinds it to this pile. getDropPosition gives the spot where a dropped card is
 * laid. draw paints only the empty-slot image and leaves the cards to subclasses.
 */
package com.vellafen.solitaire.model;

import com.vellafen.solitaire.CardGameRenderer;
import com.vellafen.solitaire.graphics.Utility;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Deck중에서도 Talon처럼 한장 이상의 Card를 쌓을수 있는 형태를 구현하기 위한 추상 클래스
 */

public abstract class Pile extends Deck{
	protected Position position;	// position 정보를 가지고 있다.
	
	public Pile(){}
	public Pile(Position position, List<Card> cards){
		this.position = position;
		this.cards = cards;
	}
	
	public Position getPosition() {
		return position;
	}
	
	/**
	 * An empty pile offers its own position; otherwise it offers the top card's, so a dropped card
	 * lands exactly over it.
	 */
	public Position getDropPosition() {
		return getTopCard() != null ? getTopCard().getPosition() : position;
	}
	
	public void setPosition(Position point) {
		this.position = point;
	}

	public Boolean addTopCard(Card card){
		Boolean ret = false;
		if(card != null){
			card.setPosition(position);
			card.setDeck(this);
			ret = cards.add(card);
		}
		return ret;
	}
	
	public Card tapTopCard() {
		return null;
	}

	/**
	 * Returns the last list entry, the top card; on an empty pile, get(-1) throws
	 * IndexOutOfBoundsException.
	 */
	public Card dragTopCard() {
		return cards.get(cards.size() - 1);
	}
	
	public boolean draw(GL10 gl, CardGameRenderer renderer) {
		Utility.drawTexture( gl,
				position.getX(), position.getY(),
				0.7f, 1.0379311f,
				renderer.cardTexture,
				0.8203125f, 0.17578125f,
				0.056640625f, 0.083984375f,
				1.0f, 1.0f, 1.0f, 1.0f);		
		return false;
	}
}
