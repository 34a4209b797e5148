/*
 * Over its own length, launches one 0.3-second move per card, in list order, each taking the card
 * from its deck to the foundation assigned to its suit. decideFoundations builds that
 * suit-to-foundation table once at construction; onAnimate launches cards as progress grows, and
 * the last card's move ends by calling onFinishAllCards, which subclasses supply.
 */
package com.vellafen.solitaire.model;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 *	This class moves all the Cards to the correct Foundation... 
 */
public abstract class AutoPlayAnimation extends IAnimation {
	/**
	 * Index of the next card to launch; it only grows, so each card is launched once.
	 */
	int current = 0;

	public AutoPlayAnimation(float length, ArrayList<Card> cards,
			Foundation[] foundations, CardGame game) {
		super(length, 0);
		this.cards = cards;
		this.foundations = foundations;
		this.game = game;
		decideFoundations();
	}


	protected CardGame game;
	protected ArrayList<Card> cards;
	protected Foundation[] foundations;
	
	/**
	 * Foundation index for each suit value, -1 until decideFoundations assigns it.
	 */
	int[] suits = {-1,-1,-1,-1};
	
	public void decideFoundations(){
		LinkedList<Integer> unused = new LinkedList<Integer>();
		for(int i=0;i<4;i++){
			unused.add(i);
		}
		// Foundations already holding cards keep the suit of their top card; the rest go to
		// unassigned suits in order: if only foundation 0 has cards, topped by suit 3, suits
		// becomes {1, 2, 3, 0}.
		for(int i=0;i<4;i++){
			Foundation f = foundations[i];
			synchronized(f.cards){
				if(f.cards.size() > 0){
					int s = f.getTopCard().getSuitValue();
					suits[s] = i;
					unused.remove(new Integer(i));
				}
			}
		}
		for(int i=0;i<4;i++){
			Foundation f = foundations[i];
			synchronized(f.cards){
				if(suits[i] == -1)
					suits[i] = unused.poll();
			}
		}
	}
	
	public Foundation getFoundation(Card card){
		return foundations[suits[card.getSuitValue()]];
	}
	
	@Override
	void onFinish() {
		// With no cards there is no last move to report completion, so it is reported here.
		if(cards.size() == 0)
			onFinishAllCards();
	}

	abstract void onFinishAllCards();

	@Override
	public void onAnimate() {
		// Cards launched so far track progress: with 10 cards and getValue() at 0.35, end is 3, so
		// cards 0 to 2 are started.
		int end = (int) (getValue() * cards.size());
		while(current < end){
			final Card card = cards.get(current);
			final Foundation f = getFoundation(card);
			final Position startPos = card.getPosition();
			
			// True only for the last card of all.
			final boolean isLast = (current == cards.size() - 1);
			// Move this Card to its Foundation.
			game.getAnimatingCards().add(card);
			game.getAnimationManager().register(new IAnimation(0.3f) {
				@Override void onAnimate(){
					// The start point is fixed at launch, while the foundation's position is read
					// on each frame.
					float x = interpolate(startPos.getX(), f.getPosition().getX());
					float y = interpolate(startPos.getY(), f.getPosition().getY());
					card.setPosition(new Position(x, y));
				}
				@Override void onFinish() {
					// The card is taken off the top of its current deck, so it must still be that
					// deck's top card when the move ends.
					card.getDeck().removeTopCard();
					card.setDeck(f);
					f.addTopCard(card);
					AutoPlayAnimation.this.game.getAnimatingCards().remove(card);
					if(isLast){
						AutoPlayAnimation.this.onFinishAllCards();
					}
				}
			});

			current++;
		}
	}
	
}
