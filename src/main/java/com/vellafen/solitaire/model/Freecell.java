/*
 * Runs a game of FreeCell on top of CardGame. It deals a shuffled hand round-robin into eight
 * tableaus, draws every pile and the win or loss overlay with OpenGL, and turns drags, taps and
 * double-taps into moves. A drag starts in _getDraggableSequence, which counts empty cells and
 * tableaus to set how many cards may move. It also stores a smaller limit in movable2, which
 * isDroppable later checks for drops onto an empty tableau. Tap moves push a Movement onto
 * movementHistory first and only change the piles in the animation's onFinish callback. The game
 * counts as complete when the foundations hold 52 cards.
 */
package com.vellafen.solitaire.model;

import android.util.Log;

import com.vellafen.solitaire.CardGameRenderer;
import com.vellafen.solitaire.CardGameSurfaceView;
import com.vellafen.solitaire.graphics.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

public class Freecell extends CardGame {
	static final int TABLEAUS = 8;
	static final int FOUNDATIONS = Suit.values().length;
	static final int CELLS = 4;
	/**
	 * Run-length limit for dropping onto an empty tableau. Each call to _getDraggableSequence
	 * rewrites it, and isDroppable reads it. It stays 0 until the first drag, so until then no
	 * sequence fits an empty tableau.
	 */
	private int movable2;
	
	public Freecell() {
		tableaus = new Tableau[TABLEAUS];
		foundations = new Foundation[FOUNDATIONS];
		cells = new Cell[CELLS];
		// Splits the 3 units left of centre into a 0.7-wide slot per foundation plus FOUNDATIONS+1
		// equal gaps. With four foundations, for example, (3 - 2.8) / 5 = 0.04. Foundations are
		// laid out from x = -3 and cells from x = 0, both on the y = 3.2 row, each centred at gap
		// + 0.35 + i*(gap + 0.7).
		float space = (3f - 0.7f*FOUNDATIONS) / (FOUNDATIONS+1);
		Log.d(this.getClass().getName(), "Slit = " + space);
		for(int i=0; i<FOUNDATIONS; i++) {
			foundations[i] = new Foundation();
			foundations[i].setPosition(new Position(-3 + space + 0.35f + i*(space+0.7f),3.2f));
		}
		for(int i=0; i<CELLS; i++) {
			cells[i] = new Cell();
			cells[i].setPosition(new Position(0 + space + 0.35f + (space+0.7f)*i ,3.2f));
		}
		// Fixed gap for the eight tableaus: 8*0.7 + 9*0.0444 ≈ 6.0, which fills the full width
		// from -3 to 3.
		space = 0.044444457f;
		for(int i=0; i<TABLEAUS; i++) {
			tableaus[i] = new Tableau(3);
		tableaus[i].setPosition(new Position(-3 + space + 0.35f + i*(space+0.7f),2.0f));
		}
	}	
	
	@Override
	public boolean deal() {
		// The shuffled hand is cloned into prevHand before any card leaves it, so redeal can
		// replay the same layout. If cloning fails, dealing stops before any card moves.
		hand.shuffle();
		try {
			prevHand = (Hand)hand.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
			return false;
		}
		// Card k goes to tableau k % 8, so with 52 cards the first four tableaus get seven cards
		// and the other four get six.
		int k=0;
		while (hand.getCards().size() > 0) {  /////카드를 뒤집어 넣는과정
			dealCard(hand, tableaus[k%TABLEAUS], 1);
			tableaus[k%TABLEAUS].getTopCard().turn();
			k++;
		}
		// Spacing is recomputed only after every card has landed, because each tableau's final
		// size is unknown until then.
		for (int i=0; i<TABLEAUS; i++)
			tableaus[i].updateSpace();

		// Clearing the history keeps undo from reaching back into the previous game.
		movementHistory.clear();
		
		onDeal();
		
		return true;
	}
	
	@Override
	public boolean redeal() {
		// Resetting the result code stops draw from showing the end overlay for the replayed deal.
		result_code = RESULT_INCOMPLETE;
		skipClearEffect = false;
		// Remove all cards on card deck
		clearAllDeck();
		
		// Swaps in a fresh clone rather than prevHand itself, so prevHand stays whole for any
		// later redeal.
		synchronized (hand.cards) {
			try {
				hand = (Hand)prevHand.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
				return false;
			}
			Log.d(this.getClass().getName(), "Redeal hand = " + hand.cards.size());
		}
			  
		int k=0;
		while (hand.getCards().size() > 0) {
			dealCard(hand, tableaus[k%TABLEAUS], 1);
			tableaus[k%TABLEAUS].getTopCard().turn();
			k++;
		}
		
		for (int i=0; i<TABLEAUS; i++)
			tableaus[i].updateSpace();

		movementHistory.clear();
		
		return false;
	}
	
	@Override
	public boolean draw(GL10 gl, CardGameRenderer renderer) {
		// The background is drawn over the whole screen, then the viewport shrinks to the play
		// area. Piles are drawn next, with the dragged sequence and animating cards last so they
		// appear on top.
		renderer.setViewportToFullScreen(gl);
		Utility.drawTexture(gl, 0, 0, 3*2f, 5*2f, renderer.backgroundTexture, 0.625f, 0f, 0.3125f, 0.556640625f, 1f, 1f, 1f, 1f);
		renderer.setViewportToAdjustedScreen(gl);
		for(int i=0; i<FOUNDATIONS; i++)
			foundations[i].draw(gl, renderer);
		for(int i=0; i<CELLS; i++)
			cells[i].draw(gl, renderer);
		for(int i=0; i<TABLEAUS; i++)
			tableaus[i].draw(gl, renderer);

		if(draggedSequence != null)
			draggedSequence.draw(gl, renderer);
		for (Card card : animatingCards)
			card.draw(gl, renderer);

		if (result_code != RESULT_INCOMPLETE) {
			float xoffset = 0;
			float yoffset = 0;
			if (result_code == RESULT_SUCCESS) {				
				long curr_time = System.currentTimeMillis();
				// On the first winning frame, creates 15 sprite start times spread randomly over
				// the next 2000 ms. Later frames reuse the same list.
				if (clearAnimationList == null) {
					clearAnimationList = new ArrayList<Long>();
					Random r = new Random();
					for (int i=0; i<15; i++)
						clearAnimationList.add(curr_time + r.nextInt(2000));
				}
				// Walks the list backwards so that remove(j) never skips the next entry.
				for (int j=clearAnimationList.size()-1; j>=0; j--) {
					gl.glPushMatrix();
					long disappear_time = curr_time - clearAnimationList.get(j);
					// This sprite's start time hasn't arrived yet. The matrix is still popped to
					// keep the push/pop stack balanced.
					if (disappear_time < 0) {
						gl.glPopMatrix();
						continue;
					}
					
					// Worked trace at 2000 ms elapsed: rot = 200 degrees, dis = 4, scale = 1.
					// theta is the start time mod 360, passed to cos and sin as radians, which
					// gives each sprite its own direction.
					float rot = (disappear_time / 10 ) % 360;				
					double theta = clearAnimationList.get(j) % 360;
					float dis = 8f * disappear_time / 4000f;
					float scale = disappear_time / 2000f;
					xoffset = (float)(dis*Math.cos(theta));
					yoffset = (float)(dis*Math.sin(theta));
					
					gl.glTranslatef(xoffset, yoffset, 0);
					gl.glRotatef(rot, 0, 0, 1);
					gl.glScalef(scale, scale, 1f);
					Utility.drawTexture(gl, 0, 0, 1.2f, 1.1999999f, renderer.gameoverTexture, 0f, 0.29296875f, 0.1875f, 0.1875f, 1f, 1f, 1f, 1f);
					
					// A sprite is dropped after 4000 ms, or at once when skipping. When none
					// remain, or on a skip, the game exits. The pop comes before break so the
					// stack stays balanced.
					if (disappear_time > 4000 || skipClearEffect) {
						clearAnimationList.remove(j);
						if (clearAnimationList.size() == 0 || skipClearEffect) {
							clearAnimationList.clear();
							renderer.exitGame();
							gl.glPopMatrix();
							break;
						}
					}
					gl.glPopMatrix();
				}
				// Drawn every frame after the sprites, so the success banner sits on top of them.
				// The else branch draws a different region of the same texture for a failed game.
				Utility.drawTexture(gl, 0, 0, 3*2f, 0.625f*3f, renderer.gameoverTexture, 0, 0, 0.9375f, 0.29296875f, 1, 1, 1, 1);
							
			} else {
				Utility.drawTexture(gl, 0, 0, 3*2f, 0.625f*3f, renderer.gameoverTexture, 0, 0.48046875f, 0.9375f, 0.29296875f, 1, 1, 1, 1);
			}
		}

		return false;
	}
	
	@Override
	public Sequence _getDraggableSequence(float x, float y, float deltaZ) {
		Position p = new Position(x,y);
		int free_cells = 0;
		int free_tabs = 0;
		for (Cell cell : cells) {
			if (cell.getCards().size() == 0) free_cells++;
		}
		for (Tableau tab : tableaus) {
			if (tab.getCards().size() == 0) free_tabs++;
		}
		// Example with 2 free cells and 1 empty tableau: movable = 3 * 2 = 6. movable2 = 3 * 1 =
		// 3, because the target tableau itself cannot serve as a holding spot. With no empty
		// tableau, the power is 0.5, so 2 cells give (int)1.5 = 1 and 0 cells give 0.
		int movable = (int)((free_cells+1) * Math.pow(2, free_tabs)); 
		movable2 = (int)((free_cells+1) * Math.pow(2, free_tabs-1));
		Log.d(this.getClass().getName(), "Movable = " + movable);
		
		draggedSequence = null;
		// Cells are checked before tableaus, in the order getSortedPiles returns. The hit box is
		// 0.7 wide and about 1.04 tall around the card centre. A cell card is lifted alone and
		// removed from its cell at once.
		for (Cell cell : (Cell[]) getSortedPiles(p, cells)) {
			synchronized(cell.cards) {
				Card card = cell.getTopCard();
				if (card != null) {
					Position pos = card.getPosition();
					Position upper = new Position(pos.getX() - 0.35f, pos.getY() + 0.51896554f);
					Position down = new Position(pos.getX() + 0.35f, pos.getY() - 0.51896554f);
					if (draggedSequence == null && inAreaWithVolume(upper, down, p)) {
						draggedSequence = new Sequence();
						synchronized (draggedSequence.cards) {
							draggedSequence.addTopCard(card);
							draggedSequence.setPosition(p);
							// Remove from deck
							for (Card cd : draggedSequence.cards)
								cell.getCards().remove(cd);
							return draggedSequence;
						}
					}
				}
			}
		}
		
		for (Tableau tab : (Tableau[]) getSortedPiles(p, tableaus)) {
			Log.d(this.getClass().getName(), "Check tableaus");
			
			synchronized (tab.cards) {
				List<Card> allcards= tab.getCards();
				int validPos = -1;
				// Scans from the top card down, so the touch picks the uppermost of the
				// overlapping tableau cards under it.
				for (int j=allcards.size()-1; j>=0; j--) {				
				Position pos = tab.getCards().get(j).getPosition();
				Position upper = new Position(pos.getX() - 0.35f, pos.getY() + 0.51896554f);
				Position down = new Position(pos.getX() + 0.35f, pos.getY() - 0.51896554f);
				if (inAreaWithVolume(upper, down, p)) {
					validPos = j;
					break;
				}
			}
	
			if (validPos >= 0) {
				// Refuses a run longer than movable.
				if (allcards.size() - validPos > movable) 
					return null;
						
				draggedSequence = new Sequence();
				synchronized (draggedSequence.cards) {
					
					draggedSequence.setPosition(p);
					draggedSequence.addTopCard(allcards.get(validPos));
					// Every card from the touched one up to the top must continue an
					// alternating-colour run that drops by one rank each step. Any break cancels
					// the drag entirely.
					for (int j=validPos+1; j<allcards.size(); j++) {
						Card tmpCard = draggedSequence.getTopCard();
						Card anotherCard = allcards.get(j);
						if (tmpCard.getColor() != anotherCard.getColor() && 
								tmpCard.getRank() - 1 == anotherCard.getRank()) {
							draggedSequence.addTopCard(allcards.get(j));
						} else {
							draggedSequence = null;
							return null;
						}
					}
					// While the run has no legal target, extend it downward with cards that keep
					// the run going, never reaching below size - movable. k counts the cards
					// added. Example: touching 5♥ with 6♠ and then 7♥ beneath it adds 6♠ first and
					// stops as soon as some pile accepts the longer run.
					int k =0;
					for (int j=validPos-1; j>=0 && !isDroppableSomewhere(draggedSequence) && j>= allcards.size()-movable; j--, k++) {
						Card anotherCard = allcards.get(j);
						Card tmpCard = draggedSequence.getBottomCard();
						if (tmpCard.getColor() != anotherCard.getColor() && 
								tmpCard.getRank() + 1 == anotherCard.getRank()) {
							draggedSequence.addBottomCard(allcards.get(j));
						} else {
							break;
						}
					}
					// If even the longest extension fits nowhere, the added cards are trimmed
					// away, leaving the run as first touched.
					if (!isDroppableSomewhere(draggedSequence)) {
						for (int i=0; i<k; i++) {
							draggedSequence.removeBottomCard();
						}
					} 
					// Remove from deck
					for (Card cd : draggedSequence.cards) //탭에서 seq로 카드를 이동시키는 부분 있네.
						tab.getCards().remove(cd);
					draggedSequence.setSpacingInfo(tab.getSpacingInfo());
					resizeTableau(tab);
					
					return draggedSequence;
				}
			}
			}
		}
		draggedSequence = null;
		return null;
	}

	@Override
	public Pile getDroppedPile(Sequence seq, float x, float y) {
		Position p = new Position(x,y);

		float min_dis = Float.MAX_VALUE;
		Pile ret = null;
		for (Foundation f : foundations) {
			Position pos = f.getPosition();
			
			Position upperLeft = new Position(pos.getX() - 1.4f, pos.getY() + 2.0758622f);
			Position downRight = new Position(pos.getX() + 1.4f, pos.getY() - 2.0758622f);
			
			if (isDroppable(seq, f) && inArea(upperLeft, downRight, p)) {
				float dis = calcDistance(pos, p);
				if (dis < min_dis) {
					min_dis = dis;
					ret = f;
				}
			}
		}
		
		for (Cell c : cells) {
			Position pos = c.getPosition();
			Position upperLeft = new Position(pos.getX() - 1.4f, pos.getY() + 2.0758622f);
			Position downRight = new Position(pos.getX() + 1.4f, pos.getY() - 2.0758622f);
			if (isDroppable(seq, c) && inArea(upperLeft, downRight, p)) {
				float dis = calcDistance(pos, p);
				if (dis < min_dis) {
					min_dis = dis;
					ret = c;
				}
			}
		}
		
		for (Tableau tab : tableaus) {
			Position pos=null;

			// An empty tableau is measured from its base position, otherwise from its top card.
			if(tab.getTopCard() ==null)
				pos = tab.getPosition();
			else
				pos = tab.getTopCard().getPosition(); 
					
			Position upperLeft = new Position(pos.getX() - 1.4f, pos.getY() + 2.0758622f);
			Position downRight = new Position(pos.getX() + 1.4f, pos.getY() - 2.0758622f);
			if (inArea(upperLeft, downRight, p)) {
				float dis = calcDistance(pos, p);
				if (!isDroppable(seq, tab)) continue;
				if (dis < min_dis) {
					min_dis = dis;
					ret = tab;
				}
			}
		}
		
		return ret; 
	}
	/**
	 * Returns the squared distance without a square root. It is used only to compare distances,
	 * and squaring keeps their order.
	 */
	private float calcDistance(Position p1, Position p2) {
		return 	(float)(Math.pow(p1.getX() - p2.getX(), 2) +
				Math.pow(p1.getY() - p2.getY(), 2));
	}
	
	@Override
	public ArrayList<Integer> evaluateAchievements(int playtime) {
		ArrayList<Integer> ret = new ArrayList<Integer>();
		
		int count = 0;
		for (Foundation pile : foundations) {
			count += pile.getCards().size();
		}
		if (count == 52) {
			if (playtime < 12000)
				ret.add(9);
			if (perfectClear)
				ret.add(6);
			ret.add(3);
		}		
		return ret;
	}

	@Override
	public boolean evaluateCompletion() {
		int count = 0;
		for (Foundation pile : foundations) {
			count += pile.getCards().size();
		}
		if (count == 52) {
			return true;
		}
		return false;
	}

	/**
	 * Used while a drag extends a run, to stop adding cards once some tableau, foundation or cell
	 * would accept it.
	 */
	private boolean isDroppableSomewhere(Sequence seq) {
		for (Tableau tab : tableaus) {
			if (isDroppable(seq, tab)) return true;
		}
		for (Foundation fdn : foundations) {
			if (isDroppable(seq, fdn)) return true;
		}
		for (Cell cell : cells) {
			if (isDroppable(seq, cell)) return true;
		}
		return false;
	}

	@Override
	public List<Pile> getDroppablePiles(Sequence seq) {
		List<Pile> ret = new ArrayList<Pile>();
		for (Tableau tab : tableaus) {
			if (isDroppable(seq, tab)) ret.add(tab);
		}
		for (Foundation fdn : foundations) {
			if (isDroppable(seq, fdn)) ret.add(fdn);
		}
		for (Cell cell : cells) {
			if (isDroppable(seq, cell)) ret.add(cell);
		}
		return ret;
	}
	@Override
	public boolean isDroppable(Sequence seq, Pile p) {
		if (p == null || seq == null || seq.getBottomCard() == null
				|| seq.getBottomCard().getDeck() == p)
			return false;
		
		if (p instanceof Foundation) {
			if (seq.getCards().size() != 1) return false;
			if (p.getCards().size() == 0 && seq.getCards().size() == 1 &&
					seq.getTopCard().getRank() == 1) {
				return true;
			} else if (p.getCards().size() != 0 && seq.getCards().size() == 1 &&
					p.getTopCard().getSuit() == seq.getBottomCard().getSuit() &&
					p.getTopCard().getRank() + 1 == seq.getBottomCard().getRank()){
				return true;
			}
		} else if (p instanceof Tableau){
			if (p.getCards().size() == 0) {
				if (seq.getCards().size() <= movable2)
					return true;
			} else if (p.getCards().size() != 0 && p.getTopCard().getRank() - 1 == seq.getBottomCard().getRank() &&
					p.getTopCard().getColor() != seq.getBottomCard().getColor()) {
				return true;
			}
		} else if (p instanceof Cell) {
			if (p.getCards().size() == 0 && seq.getCards().size() == 1) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public Card _tappedCard(CardGameSurfaceView v, final float x, final float y, float deltaZ) {
		Card ret = null;
		Position p = new Position(x,y);
		Log.d(this.getClass().getName(), "somewhere is tapped.");
		Boolean tapped = false;
		for (final Tableau tab : tableaus) {

			if (tapped) break;
			synchronized (tab.cards) {
				if (tab != null && tab.getCards().size() > 0) {
					Position pos = tab.getTopCard().getPosition();
					Position upperLeft = new Position(pos.getX() - 0.35f, pos.getY() + 0.51896554f);
					Position downRight = new Position(pos.getX() + 0.35f, pos.getY() - 0.51896554f);
					if (inAreaWithVolume(upperLeft, downRight, p)) {
						Log.d(this.getClass().getName(), "tableau is tapped.");

						final Card topCard = tab.getTopCard();

						for (final Foundation fdn : foundations) {
							if (fdn.getCards().size() > 0) {
								Card topcard = fdn.getTopCard();
								if (topcard.getSuit() == topCard.getSuit() && 
										topcard.getRank() + 1 == topCard.getRank()) {
									Sequence seq = new Sequence();
									seq.addTopCard(topCard);
									// History is recorded and dragging is disabled before the
									// animation starts. The piles themselves don't change until
									// onFinish.
									movementHistory.push(new Movement(MovementType.TAP, tab, fdn, seq));
									final Position position = fdn.getPosition();
									disableDragInteraction();
									
									animatingCards.add(topCard);
									ret = topCard;
									getAnimationManager().register(new IAnimation(getAnimationDuration()) {

										@Override
										void onAnimate() {
											// The card slides from the tap point, captured as the
											// final parameters x and y, to the foundation
											// position.
											float x2 = interpolate(x, position.getX());
											float y2 = interpolate(y, position.getY());
											topCard.setPosition(new Position(x2, y2));
										}

										@Override
										void onFinish() {
											// Order matters here: the card is re-parented and
											// added to the foundation before it leaves the
											// tableau. The tableau is then resized, and any
											// face-down card now on top is turned.
											topCard.setDeck(fdn);
											fdn.addTopCard(topCard);
											tab.removeTopCard();
											resizeTableau(tab);
											animatingCards.remove(topCard);
											if (tab.getTopCard() != null && tab.getTopCard().getFace() == Face.BOTTOM)
												tab.getTopCard().turn();
											enableDragInteraction();
											onChangeGame();
										}}
										);
									tapped = true;
									break;
								}
							} else {
								if (topCard.getRank() == 1) {
									Sequence seq = new Sequence();
									seq.addTopCard(topCard);
									movementHistory.push(new Movement(MovementType.TAP, tab, fdn, seq));
									final Position position = fdn.getPosition();
									disableDragInteraction();

									animatingCards.add(topCard);
									ret = topCard;
									getAnimationManager().register(new IAnimation(getAnimationDuration()) {

										@Override
										void onAnimate() {
											float x2 = interpolate(x, position.getX());
											float y2 = interpolate(y, position.getY());
											topCard.setPosition(new Position(x2, y2));
										}

										@Override
										void onFinish() {
											topCard.setDeck(fdn);
											fdn.addTopCard(topCard);
											tab.removeTopCard();
											resizeTableau(tab);
											animatingCards.remove(topCard);
											if (tab.getTopCard() != null && tab.getTopCard().getFace() == Face.BOTTOM)
												tab.getTopCard().turn();
											enableDragInteraction();

											onChangeGame();

										}}
									);
									tapped = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		tapped = false;
		for (final Cell tab : cells) {

			if (tapped) break;
			synchronized (tab.cards) {
				if (tab != null && tab.getCards().size() > 0) {
					Position pos = tab.getTopCard().getPosition();
					Position upperLeft = new Position(pos.getX() - 0.35f, pos.getY() + 0.51896554f);
					Position downRight = new Position(pos.getX() + 0.35f, pos.getY() - 0.51896554f);
					if (inAreaWithVolume(upperLeft, downRight, p)) {
						Log.d(this.getClass().getName(), "cell is tapped.");

						final Card topCard = tab.getTopCard();

						for (final Foundation fdn : foundations) {
							if (fdn.getCards().size() > 0) {
								Card topcard = fdn.getTopCard();
								if (topcard.getSuit() == topCard.getSuit() && 
										topcard.getRank() + 1 == topCard.getRank()) {
									Sequence seq = new Sequence();
									seq.addTopCard(topCard);
									// Cells need no resize or turn, so the cell branch's onFinish
									// skips those steps.
									movementHistory.push(new Movement(MovementType.TAP, tab, fdn, seq));
									animatingCards.add(topCard);
									ret = topCard;
									final Position position = fdn.getPosition();
									disableDragInteraction();
									getAnimationManager().register(new IAnimation(getAnimationDuration()) {

										@Override
										void onAnimate() {
											float x2 = interpolate(x, position.getX());
											float y2 = interpolate(y, position.getY());
											topCard.setPosition(new Position(x2, y2));
										}

										@Override
										void onFinish() {
											topCard.setDeck(fdn);
											fdn.addTopCard(topCard);
											tab.removeTopCard();
											animatingCards.remove(topCard);
											enableDragInteraction();
											onChangeGame();											
										}}
									);
									tapped = true;
									break;
								}
							} else {
								if (topCard.getRank() == 1) {
									Sequence seq = new Sequence();
									seq.addTopCard(topCard);
									movementHistory.push(new Movement(MovementType.TAP, tab, fdn, seq));
									animatingCards.add(topCard);
									ret = topCard;
									final Position position = fdn.getPosition();
									disableDragInteraction();
									getAnimationManager().register(new IAnimation(getAnimationDuration()) {

										@Override
										void onAnimate() {
											float x2 = interpolate(x, position.getX());
											float y2 = interpolate(y, position.getY());
											topCard.setPosition(new Position(x2, y2));
										}

										@Override
										void onFinish() {
											topCard.setDeck(fdn);
											fdn.addTopCard(topCard);
											tab.removeTopCard();
											animatingCards.remove(topCard);
											enableDragInteraction();
											onChangeGame();
										}}
									);
									tapped = true;
									break;
								}
							}
						}
					}
				}
			}
		}
		// Notifies the game right away, whether or not a move was made, and again when any
		// animation finishes.
		onChangeGame();
		return ret;
	}
	
	@Override
	public Card _doubletappedCard(CardGameSurfaceView v, final float x, final float y, float deltaZ) {
		Position p = new Position(x,y);
		Log.d(this.getClass().getName(), "somewhere is doubletapped.");
		for (final Tableau tab : tableaus) {
			synchronized (tab.cards) {
				if (tab != null && tab.getCards().size() > 0) {
					Position pos = tab.getTopCard().getPosition();
					Position upperLeft = new Position(pos.getX() - 0.35f, pos.getY() + 0.51896554f);
					Position downRight = new Position(pos.getX() + 0.35f, pos.getY() - 0.51896554f);
					if (inAreaWithVolume(upperLeft, downRight, p)) {
						Log.d(this.getClass().getName(), "tableau is tapped.");
						final Card topCard = tab.getTopCard();
						// Move the top card to the first empty cell
						for (final Cell cell : cells) {
							if (cell.getCards().size() == 0) {
								Sequence seq = new Sequence();
								seq.addTopCard(topCard);
								movementHistory.push(new Movement(MovementType.DOUBLETAP, tab, cell, seq));

								animatingCards.add(topCard);
								final Position position = cell.getPosition();
								final Card card = topCard;
								disableDragInteraction();
								getAnimationManager().register(new IAnimation(getAnimationDuration()) {

									@Override
									void onAnimate() {
										float x2 = interpolate(x, position.getX());
										float y2 = interpolate(y, position.getY());

										card.setPosition(new Position(x2, y2));
									}

									@Override
									void onFinish() {
										card.setDeck(cell);
										cell.addTopCard(card);
										tab.removeTopCard();
										animatingCards.remove(card);
										resizeTableau(tab);
										onChangeGame();
										enableDragInteraction();										
									}}
								);
								return topCard;
							}
						}

					}
				}
			}
		}
		return null;
	}
	@Override
	public boolean isAutoPlayable() {
		for (Tableau tab : tableaus) {
			int size = tab.getCards().size();
			if (size != 0 && size !=1) {
				if (size > 1) {
					for (int i=0; i<size-1; i++) {
						Card cur = tab.getCards().get(i);
						Card next = tab.getCards().get(i+1);
						if (cur.getColor() != next.getColor() &&
								cur.getRank() == next.getRank() + 1) {
							// okay
						} else {
							return false;
						}
					}
				}
			}
		} 
		return true;
	}
	
	@Override
	public boolean isStalemate() {
		return false;
	}
	
	@Override
	public Movement findNextStep() {
		for (Tableau tab : tableaus) {
			if (tab.getCards().size() == 0) continue;
			Card card = tab.getTopCard();
			Sequence sequence = new Sequence();
			sequence.addTopCard(card);
			for (Foundation f : foundations) {
				if (isDroppable(sequence, f)) {
					return new Movement(MovementType.AUTO, tab, f, sequence);
				}
			}		
		}
		return null;
	}	
	
	@Override
	public ArrayList<Card> getUnsolvedCards() {
		ArrayList<Card> ret = new ArrayList<Card>();
		for (Cell c : cells) {
			ret.addAll(c.getCards());
		}
		for (Tableau t : tableaus) {
			ret.addAll(t.getCards());
		}
		Collections.sort(ret, new Comparator<Card>() {

			@Override
			public int compare(Card lhs, Card rhs) {
				return lhs.getRank() - rhs.getRank();
			}
		});
		return ret;
	} 

	/**
	 * Start times, in milliseconds, for the win-animation sprites. The list is null until the
	 * first winning frame and is emptied when the animation ends.
	 */
	ArrayList<Long> clearAnimationList = null;
}
