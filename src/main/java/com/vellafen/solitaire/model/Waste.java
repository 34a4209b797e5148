/*
 * A solitaire waste pile that keeps, beside the Pile's own card list, groups of numberOfTurns
 * slots in tops, so each card gets a horizontal offset from its slot in the current draw. Adding
 * fills the first empty slot of the last group and opens a new group once that group is full;
 * removing clears the last filled slot and first drops an empty trailing group. currentPosition is
 * recomputed after each change to where the next card would land, and getPosition returns it
 * instead of the pile's base position. Changing numberOfTurns discards all groups.
 */
package com.vellafen.solitaire.model;

import com.vellafen.solitaire.CardGameRenderer;

import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.khronos.opengles.GL10;

public class Waste extends Pile {
	/**
	 * Number of slots in each group in tops.
	 */
	int numberOfTurns = 1;
	
	
	// Devo tenere traccia di dove ho messo le mie carte.
	// Lista di riga/colonna (per ogni set di carte).
	ArrayList<Card []> tops;
	Position currentPosition = new Position(0,0);
	
	public Waste() {
		super();
		resetTop();
	}
	
	public void setNumberOfTurns(int n) {
		numberOfTurns = n;
		recalculateTop();
	}
	
	protected synchronized void recalculateTop() {
		tops = new ArrayList<Card[]>();
		tops.add(new Card[numberOfTurns]);
		if (super.getPosition() != null)
			recalculatePosition();
	}
	
	public void resetTop() {
		recalculateTop();
	}
	
	public float getYOffset(int ndx) {
		float f = 0;
		if (numberOfTurns == 1)
			f = 0;
		else {
			// Slot index is spread over 0..0.55; with 3 turns, slot 1 gives 0.275 and slot 2 gives
			// 0.55. A single turn gives 0.
			f = (float)ndx / (numberOfTurns - 1);
			f = f * 0.0f;
		}
		return f;
	}
	
	public float getXOffset(int ndx) {
		float f = 0;
		if (numberOfTurns == 1)
			f = 0;
		else {
			f = (float)ndx / (numberOfTurns - 1);
			f = f * 0.55f;
		}
		return f;
	}
	
	synchronized void recalculatePosition() {
		Position pos = super.getPosition();
		// In basa alle tops determino a quanto e' il nuovo indice.
		Card [] top = tops.get(tops.size()-1);
		// Index of the first empty slot in the last group, which is where the next card goes.
		int ndx = Arrays.asList(top).indexOf(null);
		currentPosition.setX(pos.getX() + getXOffset(ndx));
		currentPosition.setY(pos.getY() + getYOffset(ndx));
	}
	
	@Override
	public synchronized Card removeTopCard() {
		Card c = super.removeTopCard();
		Card [] top = tops.get(tops.size()-1);
		// If the last group is already empty, it is discarded and the last filled slot of the
		// previous group is cleared instead.
		if (top[0] == null) {
			tops.remove(top);
			top = tops.get(tops.size()-1);
		}
		for (int i = numberOfTurns - 1; i >= 0; i--)
			if (top[i] != null) {
				top[i] = null;
				break;
			}
		recalculatePosition();
		return c;
	}
	
	public synchronized void splitTop() {
		Card [] top = tops.get(tops.size()-1);
		// Only a group that already holds a card is closed, so repeated calls do not stack empty
		// groups.
		if (top[0] != null)
			tops.add(new Card[numberOfTurns]);
	}
	
	// Una carta e' stata aggiunta nella waste.
	@Override
	public synchronized Boolean addTopCard(Card c) {
		boolean ret = super.addTopCard(c);
		if (tops.size() == 0 || tops.get(tops.size()-1)[numberOfTurns-1] != null)
			tops.add(new Card[numberOfTurns]);
		Card [] top = tops.get(tops.size()-1);
		int ndx = Arrays.asList(top).indexOf(null);
		top[ndx] = c;
		// Filling the last slot opens a fresh group, so currentPosition moves back to slot 0.
		if (ndx == numberOfTurns - 1)
			tops.add(new Card[numberOfTurns]);
		// La posizione dipende dall'indice nella top corrente.
		Position pos = new Position();
		pos.setX(super.getPosition().getX() + getXOffset(ndx));
		pos.setY(super.getPosition().getY() + getYOffset(ndx));
		c.setPosition(pos);
		recalculatePosition();
		return ret;
	}

	public synchronized Position getPositionForIntersect() {
		// Uses the top card's own position when there is one, since grouped cards are offset from
		// the base.
		return cards.size() == 0 ? super.getPosition() : getTopCard().getPosition();
	}
	
	@Override
	public Position getDropPosition() {
		Card [] top = tops.get(tops.size()-1);
		int ndx = Arrays.asList(top).indexOf(null);
		Position pos = new Position();
		pos.setX(super.getPosition().getX() + getXOffset(ndx));
		pos.setY(super.getPosition().getY() + getYOffset(ndx));
		return pos;
	}
	@Override
	public Position getPosition() {
		return currentPosition;
	}
	@Override
	public synchronized boolean draw(GL10 gl, CardGameRenderer renderer) {
		super.draw(gl, renderer);
		for (Card [] top : tops) {
			for (int i = 0; i < numberOfTurns; i++) {
				if (top[i] != null) {
					// The initial animation is cancelled before each grouped card is drawn at its
					// slot position.
					top[i].cancelInitAnimation();
					top[i].draw(gl, renderer);
				}
			}
		}
		return false;
	}
	@Override
	public Card tapTopCard() {
		// Returns null, so tapping the waste yields no card.
		return null;
	}
}
