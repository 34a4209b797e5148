/*
 * Holds a run of cards, the unit a Movement records, and draws it fanned downward from one
 * position. The gap after each card depends on its face and comes from spacingInfo. That object
 * starts at the defaults, is replaced by updateSpace and is overwritten in place by
 * setSpacingInfo.
 */
package com.vellafen.solitaire.model;

import com.vellafen.solitaire.CardGameRenderer;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * 두개 장 이상의 카드를 쌓을 수 있는 형태를 구현하기 위한 클래스
 */

public class Sequence extends Pile implements Cloneable{
	VerticalSpacingInfo spacingInfo;
	
	public Sequence(){
		spacingInfo = VerticalSpacing.getDefault();
	}
	
	public Sequence(Position position, List<Card> cards){
		super(position, cards);
		spacingInfo = VerticalSpacing.getDefault();
	}
	
	/**
	 * Copies both values into the current spacingInfo instead of keeping the caller's object, so
	 * later changes to the argument have no effect here.
	 */
	public void setSpacingInfo(VerticalSpacingInfo verticalSpacingInfo) {
		spacingInfo.setBottomSpace(verticalSpacingInfo.getBottomSpace());
		spacingInfo.setTopSpace(verticalSpacingInfo.getTopSpace());
	}

	/**
	 * Unlike Pile.addTopCard, this only appends. The card's position and deck are left untouched,
	 * so building a Sequence does not take cards away from their deck.
	 */
	public Boolean addTopCard(Card card){
		Boolean b = false;
		if(card != null){
			synchronized(cards){
				b = cards.add(card);
			}
		}
		return b;
	}
	
	/* bottom에 한장을 붙인다. */
	public Boolean addBottomCard(Card card) {
		Boolean b = false;
		if (card != null) {
			synchronized (cards) {
				cards.add(0, card);
			}
			b = true;
		}
		return b;
	}

	public void updateSpace() {
		spacingInfo = VerticalSpacing.calculateSpacingInfo(this);
	}
	
	public void removeBottomCard() {
		synchronized(cards){
			cards.remove(0);
		}
	}
	
	/**
	 * Builds a new Sequence holding the same Card objects in the same order; the original's
	 * position and spacing are not carried over.
	 */
	protected Object clone() throws CloneNotSupportedException{
		super.clone();
		Sequence sequence = new Sequence();
		for(Card card : cards){
			sequence.addTopCard(card);
		}
		return sequence;
	}
	
	public boolean draw(GL10 gl, CardGameRenderer renderer) {
		float vOffset = 0.0f;
		synchronized(cards){
			// Every frame repositions each card. With a 0.5 gap, three cards sit at y, y-0.5 and
			// y-1.0.
			for( Card card : cards ) {
				Position s = new Position(getPosition().getX(), getPosition().getY() + vOffset);
				card.setPosition(s);
				card.draw(gl, renderer);
				if (card.getFace() == Face.BOTTOM)
					vOffset -= spacingInfo.getBottomSpace();
				if (card.getFace() == Face.TOP)
					vOffset -= spacingInfo.getTopSpace();
			}
		}
		return false;
	}
}
