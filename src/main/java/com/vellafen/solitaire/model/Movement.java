/*
 * Records one card move (its kind, source deck, target deck, a copy of the moved cards and whether
 * a card was flipped) so that undo can put the cards back. Each constructor stores the result of
 * Sequence.clone, which holds the same Card objects as the caller's sequence. undo locks the
 * source deck's list before the target's, then calls onChange on both so each can re-lay its
 * cards.
 */
package com.vellafen.solitaire.model;

/**
 * 사용자의 Movement를 기록한다. Undo 기능이 이 Movement를 통해 구현되었다.
 */

public class Movement {
	private MovementType type;
	private Deck from;
	private Deck to;
	private Sequence sequence;		// Single Card를 Drag할 경우도 Sequence를 이용해 구현하고 있다.
	private boolean isCardTurned;
	
	public Movement(){}
	public Movement(MovementType type, Deck from, Deck to, Sequence sequence){
		this.type = type;
		this.from = from;
		this.to = to;
		// If cloning throws, only the stack trace is printed and sequence stays null.
		try {
			this.sequence = (Sequence)sequence.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		isCardTurned = false;
	}
	
	public Movement(Deck from, Deck to, Sequence sequence){
		this.type = MovementType.DRAG;
		this.from = from;
		this.to = to;
		try {
			this.sequence = (Sequence) sequence.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		isCardTurned = false;
	}
	
	public Movement(Deck from, Deck to, Sequence sequence, boolean isCardTurned){
		this.type = MovementType.DRAG;
		this.from = from;
		this.to = to;
		try {
			this.sequence = (Sequence) sequence.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		this.isCardTurned = isCardTurned;
	}

	public Movement(MovementType type, Deck from, Deck to, Sequence sequence, boolean isCardTurned){
		this.type = type;
		this.from = from;
		this.to = to;
		try {
			this.sequence = (Sequence)sequence.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		this.isCardTurned = isCardTurned;
	}

	
	public Deck getFrom() {
		return from;
	}

	public void setFrom(Deck from) {
		this.from = from;
	}

	public Deck getTo() {
		return to;
	}

	public void setTo(Deck to) {
		this.to = to;
	}

	public Sequence getSequence() {
		return sequence;
	}

	public void setSequence(Sequence sequence) {
		this.sequence = sequence;
	}

	boolean redo(){
		return false;
	}
	
	/**
	 * Moves the recorded cards back and returns false in every case; AUTO moves are left as they
	 * are.
	 */
	public boolean undo() {
		switch(type){
		case DRAG:
		case TAP:
		case DOUBLETAP:
			synchronized (from.cards) {
				// The flip back must happen before the cards return, while from's top card is
				// still the one that lay under the moved cards.
				if(isCardTurned) from.getTopCard().turn();
				synchronized (to.cards) {
					// Cards go back in sequence order, so the first card of the sequence lands
					// lowest on the source and their relative order is kept.
					for(Card c : sequence.getCards()){
						c.setDeck(from);
						from.addTopCard(c);
						to.getCards().remove(c);
					}
					from.onChange();
					to.onChange();
				}
			}
			break;
		case DEAL:
			synchronized (from.cards) {
				synchronized (to.cards) {
					// Runs once per recorded card, each time taking the target's top card, turning
					// it and laying it on the source's top. Cards A, B, C with C on top of the
					// target come back as C, B, A, leaving A on top.
					for(int i=0; i<sequence.getCards().size();i++){
						Card c = to.removeTopCard();
						to.getCards().remove(c);
						c.turn();
						c.setDeck(from);
						from.addTopCard(c);
					}
					from.onChange();
					to.onChange();
				}
			}
			break;
		case AUTO:
			break;
		}
		return false;
	}
}
