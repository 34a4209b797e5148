/*
 * Lays out a column of cards downward from the tableau position, with the gap after each card set
 * by its face through spacingInfo. addTopCard positions a single new card at once. onChange
 * recomputes spacing from the whole column and re-lays every card, which Movement.undo relies on
 * after moving cards back. draw paints the slot, then an empty-column image when there are no
 * cards, then the cards.
 */
package com.vellafen.solitaire.model;

import com.vellafen.solitaire.CardGameRenderer;
import com.vellafen.solitaire.graphics.Utility;

import java.util.List;

import javax.microedition.khronos.opengles.GL10;

/**
 * Pile을 상속받아 여러 장의 카드를 수직 방향으로 펼쳐 쌓는 클래스
 */

public class Tableau extends Pile {
	private int gameType = 1; // 게임 종류, 3일 때 빈 Tableau의 그림이 달라진다
	VerticalSpacingInfo spacingInfo;
	
	public Tableau(){
		gameType = 1;
		spacingInfo = VerticalSpacing.getDefault();
	}
	public Tableau(int gameType)
	{
		this.gameType = gameType;
		spacingInfo = VerticalSpacing.getDefault();
	}
	
	public void setCards(List<Card> cards){
		// Locks the list passed in, not the one being replaced. The first card sits at the tableau
		// position and every later card at that same point plus 0.5 in y, until updateSpace
		// re-lays them. position must already be set.
		synchronized (cards){
			this.cards = cards;
			float diff = 0.0f;
			for( Card c : this.cards ) { 
				c.setPosition( new Position( position.getX(), position.getY() + diff ) );
				diff = 0.5f;
			}
		}
	}

	/* top 에 한장을 붙인다. */
	public Boolean addTopCard(Card card) {
		synchronized (cards) {
			Boolean ret = false;
			if (card != null) {
				Position p;
				// A new card goes one topSpace below the current top card whatever either card's
				// face, e.g. a top card at y 2.0 with gap 0.5 puts it at 1.5. On an empty column
				// it goes topSpace below the tableau position.
				if (cards.size() > 0) {
					Card c = getTopCard();
					p = c.getPosition();
				} else {
					p = getPosition();
				}
				float offset = spacingInfo.getTopSpace();
				card.setPosition(new Position(p.getX(), p.getY()-offset));
				card.setDeck(this);
				ret = cards.add(card);
			}
			return ret;
		}
	}

	public void onChange() {
		updateSpace();
	}

	public VerticalSpacingInfo getSpacingInfo() {
		return spacingInfo;
	}

	public void updateSpace() {
		updateSpace(VerticalSpacing.calculateSpacingInfo(this));
	}
	
	/**
	 * Moves each card's existing Position object in place instead of assigning a new one. The gap
	 * after a card follows its own face: with bottom 0.3, top 0.5 and faces down, down, up from y
	 * 4.0, the cards sit at 4.0, 3.7 and 3.4.
	 */
	public void updateSpace(VerticalSpacingInfo verticalSpacingInfo) {
		spacingInfo = verticalSpacingInfo;
		Position startPos = getPosition();
		float vOffset = 0.0f;

		for (Card c : cards) {
			c.getPosition().setX(startPos.getX());
			c.getPosition().setY(startPos.getY() + vOffset);

			if (c.getFace() == Face.BOTTOM)
				vOffset -= verticalSpacingInfo.getBottomSpace();
			if (c.getFace() == Face.TOP)
				vOffset -= verticalSpacingInfo.getTopSpace();
		}
	}

	public Card tapTopCard() {
		return null;
	}

	public Position getDropPosition() {
		
		Position p;
		
		if ( cards.size() == 0 )
			p = getPosition();
		else {
			Position basePos = getTopCard().getPosition();
			// The next card goes below the top card by the gap its face calls for, matching what
			// updateSpace would give. An empty column returns its own Position object.
			float f = getTopCard().getFace() == Face.TOP? spacingInfo.getTopSpace() : spacingInfo.getBottomSpace();
			p = new Position(basePos.getX(), basePos.getY() - f);
		}

		return p;
	}

	public boolean draw(GL10 gl, CardGameRenderer renderer) {
		super.draw(gl, renderer);
		// The empty-column image depends on gameType and is drawn over the slot image that
		// super.draw already painted.
		if (cards == null || cards.size() == 0) {
			if(gameType != 3)
			{
				Utility.drawTexture(gl,
							position.getX(), position.getY(),
							0.7f, 1.0379311f,
							renderer.cardTexture,
							0.8203125f, 0.0f,
							0.056640625f, 0.083984375f,
							1.0f, 1.0f, 1.0f, 1.0f);
			}
			else
			{
				Utility.drawTexture(gl,
						position.getX(), position.getY(),
						0.7f, 1.0379311f,
						renderer.cardTexture,
						0.8203125f, 0.17578125f,
						0.056640625f, 0.083984375f,
						1.0f, 1.0f, 1.0f, 1.0f);
			}
		}
		if (cards != null) {
			synchronized (cards) {
				// Cards are drawn in list order, so each is painted after the card beneath it in
				// the column.
				for (Card card : cards) {
					if (card != null){
						if (card.flag_turn){
							card.turnDraw(gl, renderer);
						}else{
							card.draw(gl, renderer);
						}
					}
				}
			}
		}
		return false;
	}
}
