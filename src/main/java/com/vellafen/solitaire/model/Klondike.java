/*
 * Runs a Klondike solitaire game on top of CardGame: it lays out a talon, a waste, one foundation
 * per suit and seven tableaus, deals from a shuffled hand, and answers touch input with legal
 * moves. Taps go through tappedOrDoubleTappedCard, which either turns cards from the talon or
 * sends a waste or tableau top card to a matching foundation through a registered animation. Drags
 * start in _getDraggableSequence, are checked with isDroppable and land through getDroppedPile.
 * Tap moves and talon deals are pushed onto the inherited movementHistory. redeal replays the hand
 * that deal saved in prevHand, and draw overlays a win or loss banner once result_code leaves
 * RESULT_INCOMPLETE.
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

public class Klondike extends CardGame {
  /**
   * Seven tableaus; since tableau i receives i+1 cards in deal, they take 28 cards together.
   */
  static final int TABLEAUS = 7;
  /**
   * One foundation per Suit value; evaluateCompletion counts the cards on all of them against 52.
   */
  static final int FOUNDATIONS = Suit.values().length;
  /**
   * Reset to zero by both deal and redeal.
   */
  private int countTapTalon;

  /**
   * Start times in milliseconds of the sprites in the win effect; built on the first winning frame
   * in draw and emptied as each sprite finishes.
   */
  ArrayList<Long> clearAnimationList = null;

  /**
   * Cards moved from talon to waste per tap; it also picks the background region, the waste offset
   * and which achievement ids are reported.
   */
  private int numberOfTurns;

  /**
   * Creates no piles and leaves numberOfTurns at zero; the layout is built only by the other
   * constructor.
   */
  public Klondike() {  }
  
  public Klondike(int _numberOfTurns) {
    numberOfTurns = _numberOfTurns;
    
    tableaus = new Tableau[TABLEAUS];
    foundations = new Foundation[FOUNDATIONS];
    
    // The waste moves left by 0.25 per card turned: x is 1.6 for one turn and 1.1 for three,
    // leaving more room left of the talon at x 2.46 as more cards are turned.
    waste.setPosition(new Position(1.85f-_numberOfTurns*0.25f, 3.2f));
    waste.setNumberOfTurns(numberOfTurns);
    talon.setPosition(new Position(2.46f, 3.2f));
    
    for (int i = 0; i < FOUNDATIONS; i++) {
      foundations[i] = new Foundation();
      // Foundations start at x -2.5 and step 0.8 to the right: -2.5, -1.7, -0.9 and so on.
      foundations[i].setPosition(new Position(-2.5f+i*0.8f, 3.2f));
    }
    
    for (int i = 0; i < TABLEAUS; i++) {
      tableaus[i] = new Tableau(1);
      // Tableau centers step 0.8 from -2.4 (i = 0) to 2.4 (i = 6), symmetric about x 0, one row
      // below the top piles.
      tableaus[i].setPosition(new Position(-2.8f+(i+0.5f)*0.8f, 2.0f));
    }
  }
  
  /**
   * Shuffles, saves a clone of the shuffled hand in prevHand so redeal can replay the same layout,
   * then deals; returns false without dealing if cloning fails.
   */
  @Override
  public boolean deal() {
    // Prepare cards
    hand.shuffle();
    
    try {
      // The clone is taken before any card leaves the hand, so it holds the full shuffled order.
      this.prevHand = (Hand) this.hand.clone();
    }
    catch (CloneNotSupportedException e) {
      e.printStackTrace();
      return false;
    }
    
    // Deal
    for (int i = 0; i < TABLEAUS; i++) {
      // Only the last card dealt to each tableau is turned face up.
      dealCard(hand, tableaus[i], i+1);
      tableaus[i].getTopCard().turn();
      tableaus[i].updateSpace();
    }
    // Every card left in the hand goes to the talon, so the hand is empty after dealing.
    dealCard(hand, talon, hand.getCards().size());
    talon.playInitAnimation();

    countTapTalon = 0;
    
    // Cleared so no movement from an earlier game remains.
    movementHistory.clear();
    
    onDeal();
    return true;
  }
  
  /**
   * Restarts with the same shuffle: resets the result and skip flag, clears the piles, replaces
   * hand with a clone of prevHand and deals it as deal does, but without shuffling or calling
   * onDeal.
   */
  @Override
  public boolean redeal() {
    Log.d(this.getClass().getName(), "Redeal hand = " + hand.cards.size());
    
    result_code = RESULT_INCOMPLETE;
    CardGame.skipClearEffect = false;
    clearAllDeck();
    synchronized (hand.cards) {
      try {
        hand = (Hand) prevHand.clone();
      }
      catch (CloneNotSupportedException e) {
        e.printStackTrace();
        return false;
      }
      Log.d(this.getClass().getName(), "Redeal hand = " + hand.cards.size());
    }
      
    // Deal
    for (int i = 0; i < TABLEAUS; i++) {
      dealCard(hand, tableaus[i], i+1);
      tableaus[i].getTopCard().turn();
      tableaus[i].updateSpace();
    }
    waste.resetTop();
    dealCard(hand, talon, hand.getCards().size());
    talon.playInitAnimation();
    
    countTapTalon = 0;
    
    movementHistory.clear();

    return true;
  }

  
  /**
   * Single taps share their handler with double taps.
   */
  @Override
  public Card _tappedCard(CardGameSurfaceView gLSurfaceView, float glX, float glY, float time) {
    return tappedOrDoubleTappedCard(gLSurfaceView, glX, glY, time);
  }
  
  /**
   * Resolves a tap at GL coordinates in a fixed order: a talon hit deals from the talon and
   * returns at once; otherwise a waste hit tries to send the waste top card to a foundation, and
   * then tableau top cards are tried the same way. Returns the card moved or dealt, or null.
   */
  public Card tappedOrDoubleTappedCard(CardGameSurfaceView gLSurfaceView, float glX, float glY, float time) {
    Card return_card = null;
    
    Position position = new Position(glX, glY);
    
    Log.d(this.getClass().getName(), "somewhere is tapped.");
    
    Position pos = talon.getPosition();
    // Hit boxes are 0.7 wide and centered on the pile or card position, with the same half-height
    // used for every box in this class.
    Position ul = new Position(pos.getX()+(-0.7f)/2, pos.getY()+0.51896554f);
    Position lr = new Position(pos.getX()+(0.7f)/2, pos.getY()-0.51896554f);
    if ( inAreaWithVolume(ul, lr, position) ) {
      Log.d(this.getClass().getName(), "talon is tapped.");
      return_card = tapTalon();
      return return_card;
    }
    else { 
      pos = waste.getPositionForIntersect();
      ul = new Position(pos.getX()+(-0.7f)/2, pos.getY()+0.51896554f);
      lr = new Position(pos.getX()+(0.7f)/2, pos.getY()-0.51896554f);
      if ( inAreaWithVolume(ul, lr, position) ) {
        Log.d(this.getClass().getName(), "waste is tapped.");
    
        if ( waste.cards.size() > 0 ) {
          Card card = waste.getTopCard();
      
          // Foundations are scanned in array order: an ace goes to the first empty foundation
          // reached, any other card to the foundation whose top has the same suit and one rank
          // lower, e.g. 4♠ onto 3♠.
          for (Foundation f : foundations) {
            if ( f.getCards().size() > 0 ) {
              Card topcard_of_foundation = f.getTopCard();

              if ( topcard_of_foundation.getSuit() == card.getSuit() && topcard_of_foundation.getRank()+1 == card.getRank() ) {
                Sequence srcSequence = new Sequence();
                srcSequence.addTopCard(card);
                // The card is listed in animatingCards so draw shows it while it still sits in the
                // waste; the movement is pushed now, before the animation ends.
                animatingCards.add(card);
                movementHistory.push(new Movement(MovementType.TAP, waste, f, srcSequence));
                
                return_card = card;
                
                final Position position_of_foundation = f.getPosition();
                final Card topCard = card;
                final Foundation foundation = f;
                
                // Dragging stays off until onFinish, so the card cannot be picked up while it
                // flies.
                disableDragInteraction();
                getAnimationManager().register(new IAnimation(getAnimationDuration()) {
                  void onAnimate() {
                    // Flies from the tap point to the foundation position; pile contents change
                    // only in onFinish.
                    float x = interpolate(glX, position_of_foundation.getX());
                    float y = interpolate(glY, position_of_foundation.getY());
                    topCard.setPosition(new Position(x, y));
                    return ;
                  }
                  // After the flight the card joins the foundation, leaves the waste and stops
                  // being drawn as animating.
                  void onFinish() {
                    topCard.setDeck(foundation);
                    foundation.addTopCard(topCard);
                    waste.removeTopCard();
                    animatingCards.remove(topCard);
                    enableDragInteraction();
                    onChangeGame();
                    return ;
                  }
                });
                break;
              }
            }
            else if ( card.getRank() == 1 ) {
              Sequence srcSequence = new Sequence();
              srcSequence.addTopCard(card);
              animatingCards.add(card);
              movementHistory.push(new Movement(MovementType.TAP, waste, f, srcSequence));
              
              return_card = card;
              
              final Position position_of_foundation = f.getPosition();
              final Card topCard = card;
              final Foundation foundation = f;
              
              disableDragInteraction();
              getAnimationManager().register(new IAnimation(getAnimationDuration()) {
                void onAnimate() {
                  float x = interpolate(glX, position_of_foundation.getX());
                  float y = interpolate(glY, position_of_foundation.getY());
                  topCard.setPosition(new Position(x, y));
                  return ;
                }
                void onFinish() {
                  topCard.setDeck(foundation);
                  foundation.addTopCard(topCard);
                  waste.removeTopCard();
                  animatingCards.remove(topCard);
                  enableDragInteraction();
                  onChangeGame();
                  return ;
                }
              });
              break;
            }
          }
        }
      }
      
      // Set once a tableau card moves, so at most one tableau is acted on per tap; this loop runs
      // even after a waste move, since it sits outside the waste branch.
      Boolean escape_from_loop = false;
      for (final Tableau t : tableaus) {
        if ( escape_from_loop ) break;
        if ( t != null && t.getCards().size() > 0 ) {
          pos = t.getTopCard().getPosition();
          ul = new Position(pos.getX()+(-0.7f)/2, pos.getY()+0.51896554f);
          lr = new Position(pos.getX()+(0.7f)/2, pos.getY()-0.51896554f);

          if ( inAreaWithVolume(ul, lr, position) ) {
            Log.d(this.getClass().getName(), "tableau is tapped.");
            Card card = t.getTopCard();
            
            for (Foundation f : foundations) {
              if ( f.getCards().size() > 0 ) {
                Card topcard_of_foundation = f.getTopCard();

                if ( topcard_of_foundation.getSuit() == card.getSuit() && topcard_of_foundation.getRank()+1 == card.getRank() ) {
                  Sequence srcSequence = new Sequence();
                  srcSequence.addTopCard(card);
                  animatingCards.add(card);
                  // The last Movement argument records whether the card under the moved one is
                  // face down, the case in which onFinish turns it face up.
                  movementHistory.push(new Movement(MovementType.TAP, t, f, srcSequence, t.getCards().size() > 1 && t.getCards().get(t.getCards().size()-2).getFace() == Face.BOTTOM));
                  
                  return_card = card;
                  
                  final Position position_of_foundation = f.getPosition();
                  final Card topCard = card;
                  final Foundation foundation = f;
                  final Tableau tableau = t;
                  
                  disableDragInteraction();
                  getAnimationManager().register(new IAnimation(getAnimationDuration()) {
                    void onAnimate() {
                      float x = interpolate(glX, position_of_foundation.getX());
                      float y = interpolate(glY, position_of_foundation.getY());
                      topCard.setPosition(new Position(x, y));
                      return ;
                    }
                    void onFinish() {
                      topCard.setDeck(foundation);
                      foundation.addTopCard(topCard);
                      tableau.removeTopCard();
                      resizeTableau(tableau);
                      animatingCards.remove(topCard);
                      // Turns the newly exposed top card face up if it was face down.
                      if (tableau.getCards().size() > 0 && tableau.getTopCard().getFace() == Face.BOTTOM) {
                        tableau.getTopCard().turn();
                      }
                      enableDragInteraction();
                      onChangeGame();
                      return ;
                    }
                  });
                  escape_from_loop = true;
                  break;
                }
              }
              else if ( card.getRank() == 1 ) {
                Sequence srcSequence = new Sequence();
                srcSequence.addTopCard(card);
                animatingCards.add(card);
                movementHistory.push(new Movement(MovementType.TAP, t, f, srcSequence, t.getCards().size() > 1 && t.getCards().get(t.getCards().size()-2).getFace() == Face.BOTTOM));
                
                return_card = card;
                
                final Position position_of_foundation = f.getPosition();
                final Card topCard = card;
                final Foundation foundation = f;
                final Tableau tableau = t;
                
                disableDragInteraction();
                getAnimationManager().register(new IAnimation(getAnimationDuration()) {
                  void onAnimate() {
                    float x = interpolate(glX, position_of_foundation.getX());
                    float y = interpolate(glY, position_of_foundation.getY());
                    topCard.setPosition(new Position(x, y));
                    return ;
                  }
                  void onFinish() {
                    topCard.setDeck(foundation);
                    foundation.addTopCard(topCard);
                    tableau.removeTopCard();
                    resizeTableau(tableau);
                    animatingCards.remove(topCard);
                    if (tableau.getTopCard() != null && tableau.getCards().size() > 0 && tableau.getTopCard().getFace() == Face.BOTTOM) {
                      tableau.getTopCard().turn();
                    }
                    enableDragInteraction();
                    onChangeGame();
                    return ;
                  }
                });
                escape_from_loop = true;
                break;
              }
            }
          }
        }
      }
    }
    // Called on every tap, even when nothing moved.
    onChangeGame();
    return return_card;
  }
  
  /**
   * Picks up cards under the touch and removes them from their pile: the waste top card if the
   * waste is hit, otherwise a tableau run or a foundation top card. Returns the sequence, also
   * kept in draggedSequence, or null.
   */
  @Override
  public Sequence _getDraggableSequence(float glX, float glY, float time) {
    Position startPosition = new Position(glX, glY);
    draggedSequence = null;
    tempSequence = null;
    

    // ウェーストから
    Position pos = waste.getPositionForIntersect();
    Position ul = new Position(pos.getX()+(-0.7f)/2, pos.getY()+0.51896554f);
    Position lr = new Position(pos.getX()+(0.7f)/2, pos.getY()-0.51896554f);
    if ( !inAreaWithVolume(ul, lr, startPosition) )
    {
      // テーブローから
      Tableau[] sortedTableaus = (Tableau[]) getSortedPiles(startPosition, tableaus);
        
      for ( Tableau tableau : sortedTableaus ) {
        synchronized (tableau.cards) {
          List<Card> cards = tableau.getCards();

          int count = 0;
          // Walks from the top card down. The first face-up card under the touch starts the
          // sequence along with every card above it; after that, each further face-up card below
          // is added and counted as an extra, and the walk stops as soon as some pile can take the
          // sequence.
          for ( int i=cards.size()-1; i>=0; i-- ) {
            Card card = cards.get(i);
            pos = card.getPosition();
            ul = new Position(pos.getX()+(-0.7f)/2, pos.getY()+0.51896554f);
            lr = new Position(pos.getX()+(0.7f)/2, pos.getY()-0.51896554f);
            if ( draggedSequence==null && card.getFace() == Face.TOP && inAreaWithVolume(ul, lr, startPosition) ) {
              draggedSequence = new Sequence();
              for (int j=cards.size()-1; j>i; j--)
                draggedSequence.addBottomCard(cards.get(j));
              draggedSequence.addBottomCard(card);
              draggedSequence.setPosition( startPosition );
            }
            else if ( draggedSequence!=null && card.getFace() == Face.TOP ) {
              draggedSequence.addBottomCard(card);
              count++;
            }
            
            if (isDroppableSomewhere( draggedSequence) ) {
              break;
            }
          }
          
          
          // If no extension made the run droppable, the counted extras are stripped again.
          // Example: face-up 9♥ 8♠ 7♦ touched on 7♦ with no legal target: 8♠ and 9♥ are added
          // (count 2), nothing fits, both are removed, leaving 7♦.
          if ( draggedSequence != null ) {
            if (!isDroppableSomewhere( draggedSequence) ) {
              for (int i=0; i<count; i++) {
                draggedSequence.removeBottomCard();
              }
            }
            // The picked cards leave the tableau now, and the tableau's spacing info travels with
            // the sequence.
            for ( Card card : draggedSequence.cards )
              tableau.getCards().remove(card);
            draggedSequence.setSpacingInfo(tableau.getSpacingInfo());
            resizeTableau(tableau);
            return draggedSequence;
          }
        }
      }
      

      // 組札から
      Foundation[] sortedFoundations = (Foundation[]) getSortedPiles(startPosition, foundations);
      // Only a foundation's top card can be dragged.
      for ( Foundation foundation : sortedFoundations ) {
        synchronized (foundation.cards) {
          if ( foundation.getCards().size() > 0 ) {
            Card card = foundation.getTopCard();
            pos = card.getPosition();
            ul = new Position(pos.getX()+(-0.7f)/2, pos.getY()+0.51896554f);
            lr = new Position(pos.getX()+(0.7f)/2, pos.getY()-0.51896554f);
            if ( inAreaWithVolume(ul, lr, startPosition) ) {
              draggedSequence = new Sequence();
              draggedSequence.addBottomCard(card);
              draggedSequence.setPosition( startPosition );
              foundation.getCards().remove(card);
              return draggedSequence;
            }
          }
        }
      }
      return null;
    }
    else {
      // Only the top card of the waste is dragged.
      synchronized (waste.cards) {
        if ( waste.cards.size() != 0 ) {
          draggedSequence = new Sequence();
          draggedSequence.addTopCard(waste.getTopCard());
          draggedSequence.setPosition(startPosition);
          waste.removeTopCard();
          return draggedSequence;
        }
      }
      return null;
    }
  }
  
  /**
   * True if any tableau or foundation accepts seq; a null seq is never droppable, because
   * isDroppable rejects it.
   */
  private boolean isDroppableSomewhere(Sequence seq) {
    for (Tableau tableau : tableaus) {
      if (isDroppable(seq, tableau))
        return true;
    }
    
    for (Foundation foundation : foundations) {
      if (isDroppable(seq, foundation))
        return true;
    }
    
    return false;
  }
  
  @Override
  public List<Pile> getDroppablePiles(Sequence seq) {
    List<Pile> droppablePileList = new ArrayList<Pile>();
    
    for (Tableau tableau : tableaus) {
      if (isDroppable(seq, tableau))
        droppablePileList.add(tableau);
    }
    
    for (Foundation foundation : foundations) {
      if (isDroppable(seq, foundation))
        droppablePileList.add(foundation);
    }
    return droppablePileList;
  }
  
  @Override
  public boolean isDroppable(Sequence seq, Pile dropPile) {
    boolean droppable = false;
    if ( dropPile != null && seq != null && seq.getBottomCard() != null) {
      if ( seq.getBottomCard().getDeck() != dropPile ) {
        if ( dropPile instanceof Foundation ) {
          if( seq.getCards().size() == 1 ) {
            if ( dropPile.getCards().size() == 0 && seq.getCards().size() == 1 && seq.getTopCard().getRank() == 1 ) {
              droppable = true;
            }
            else if ( dropPile.getCards().size() != 0 && dropPile.getTopCard().getSuit() == seq.getBottomCard().getSuit()
              && dropPile.getTopCard().getRank()+1 == seq.getBottomCard().getRank() ) {
              droppable = true;
            }
          }
        }
        else if ( dropPile instanceof Tableau ) {
          if ( dropPile.getCards().size() == 0 && seq.getBottomCard().getRank() == 13 ) {
            droppable = true;
          }
          else if ( dropPile.getCards().size() != 0 && dropPile.getTopCard().getRank()-1 == seq.getBottomCard().getRank()
              && dropPile.getTopCard().getColor() != seq.getBottomCard().getColor() ) {
            droppable = true;
          }
        }
      }
    }
    return droppable;
  }
  
  public Card tapTalon() {
    Card posCard = null;
    if ( talon.getCards().size() > 0 ) {
      waste.splitTop();

      // Turns up to numberOfTurns cards: with three turns and two cards left, only two move.
      int num_of_request = Math.min(numberOfTurns, talon.getCards().size());
      Sequence dealedSeq = new Sequence();
      for (int i=0; i<num_of_request; i++) {
        final Card posCard2 = talon.getTopCard();
        posCard = talon.getTopCard();
        dealedSeq.addTopCard( talon.getTopCard() );

        // One history entry is popped per card, and a single DEAL movement for the whole batch is
        // pushed after the loop.
        dealCard(talon, waste, 1);
        waste.getTopCard().turn();
        waste.getTopCard().flag_turn = false;
        
        movementHistory.pop();
        
        final Position from = talon.getPosition();
        final Position to = new Position(posCard2.getPosition());
        // The card is put back at the talon and animated to where dealCard placed it.
        posCard2.setPosition(new Position(from));

        getAnimationManager().register(new IAnimation(0.3f) {
          void onAnimate() {
            float x = interpolate(from.getX(), to.getX());
            float y = interpolate(from.getY(), to.getY());
            final Position p = posCard2.getPosition();
            p.setX(x);
            p.setY(y);
            // The back shows for the first half of the 0.3 animation and the front after, while
            // the x scale runs 1, 0, 1 as |1 → -1|, so the card seems to flip over midway.
            if ( getValue() < 0.5f ) posCard2.setFace(Face.BOTTOM);
            else posCard2.setFace(Face.TOP);
            posCard2.getScale().setX( Math.abs( interpolate(1.0f, -1.0f) ) );
          }
        });
      }

      movementHistory.push(new Movement(MovementType.DEAL, talon, waste, dealedSeq));
    }
    else {
      // With the talon empty, the whole waste goes back to the talon, and the returned card is the
      // new talon top.
      dealCard(waste, talon, waste.getCards().size());
      posCard = talon.getTopCard();
    }
    onChangeGame();
    return posCard;
  }
  
  @Override
  public boolean draw(GL10 gl, CardGameRenderer renderer) {
    renderer.setViewportToFullScreen(gl);
    {
      // Two background regions of one texture, chosen by whether one card is turned per tap.
      if (this.numberOfTurns == 1) {
        Utility.drawTexture(gl,
            0f, 0f, 6f, 10f,
            renderer.backgroundTexture,
            0f, 0f, 80f / 256f, 0.5566406f,
            1f, 1f, 1f, 1f);
      }
      else {
        Utility.drawTexture(gl,
            0f, 0f, 6f, 10f,
            renderer.backgroundTexture,
            80f / 256f, 0f, 80f / 256f, 0.5566406f,
            1f, 1f, 1f, 1f);
      }
    }
    
    // Everything after the background uses the adjusted viewport.
    renderer.setViewportToAdjustedScreen(gl);
    for (int i = 0; i < FOUNDATIONS; i++) {
      foundations[i].draw(gl, renderer);
    }

    for (int i = 0; i < TABLEAUS; i++) {
      tableaus[i].draw(gl, renderer);
    }
    
    talon.draw(gl, renderer);
    waste.draw(gl, renderer);



    if ( draggedSequence != null ) draggedSequence.draw(gl, renderer);

    
    for ( Card card : animatingCards ) {
      card.draw(gl, renderer);
    }

    
    if ( result_code != RESULT_INCOMPLETE) {
      if ( result_code == RESULT_SUCCESS ) {
        long time = System.currentTimeMillis();
        
        // Fifteen sprites, each starting up to 2 seconds after the first winning frame.
        if ( clearAnimationList == null ) {
          clearAnimationList = new ArrayList<Long>();
          Random random = new Random();
          for (int i=0; i<15; i++) {
            clearAnimationList.add(time + random.nextInt(2000));
          }
        }
        
        // The list is walked backwards so that remove(i) does not shift entries that have
        // not been visited yet.
        for (int i=clearAnimationList.size()-1; i>=0; i--) {
          
          gl.glPushMatrix();
          // Time since this sprite's start; a negative value means it has not started and is not
          // drawn.
          long diff = time - clearAnimationList.get(i);
          
          if ( diff >= 0 ) {
    
            // Example at diff 1000 ms: rotated 100 degrees, moved 2 units out along its direction,
            // drawn at half size; full size comes at 2000 ms. The direction is the start time
            // modulo 360, passed to cos and sin as radians.
            float degree = (diff/10) % 360;
            double startx = (clearAnimationList.get(i) % 360);
            float speed = 8.0f*diff/4000.0f;
            float scale = 1.0f*diff/2000.0f;
            gl.glTranslatef((float) (speed*Math.cos(startx)), (float) (speed*Math.sin(startx)), 0);
            gl.glRotatef(degree, 0, 0, 1);
            gl.glScalef(scale, scale, 1);
            
            Utility.drawTexture(gl,
                0 , 0,
                1.2f, 1.1999999f,
                renderer.gameoverTexture,
                0f, 300f/1024f,
                192f/1024f, 192f/1024f,
                1f, 1f, 1f, 1f);
            
            // A sprite ends after 4 seconds, or at once when skipClearEffect is set; when the last
            // one ends, or on skip, the list is cleared and exitGame is called.
            if (diff > 4000 || skipClearEffect) {
              clearAnimationList.remove(i);
              if (clearAnimationList.size() == 0 || skipClearEffect ) {
                clearAnimationList.clear();
                renderer.exitGame();
                // Popped here because the break skips the pop below.
                gl.glPopMatrix();
                break;
              }
            }
          }
          gl.glPopMatrix();
        }
        
        // The win banner is drawn over the sprites on every winning frame.
        Utility.drawTexture(gl,
            0 , 0,
            6f, 6f*0.3125f,
            renderer.gameoverTexture,
            0f, 0f,
            240f/256f, 75f/256f,
            1f, 1f, 1f, 1f);
      }
      else {
        // Any result other than success shows another banner region of the same texture.
        Utility.drawTexture(gl,
            0 , 0,
            6f, 6f*0.3125f,
            renderer.gameoverTexture,
            0f, 123f/256f,
            240f/256f, 75f/256f,
            1f, 1f, 1f, 1f);
      }
    }
    return false;

  }
  
  @Override
  public Pile getDroppedPile(Sequence srcSequence, float glX, float glY) {
    Position position = new Position(glX, glY);
    Pile putPile = null;
    float distance_min = Float.MAX_VALUE;
    
    for (Foundation f : foundations) {
      Position pos = f.getPosition();
      Position ul = new Position(pos.getX()-1.4f, pos.getY()+2.0758622f);
      Position lr = new Position(pos.getX()+1.4f, pos.getY()-2.0758622f);

      if ( inArea(ul, lr, position) ) {
        float distance_between_foundation_and_card = calcDistance(pos, position);
        if ( isDroppable(srcSequence, f) && distance_between_foundation_and_card < distance_min ) {
          distance_min = distance_between_foundation_and_card;
          putPile = f;
        }
      }
    }
    
    for (Tableau l : tableaus) {
      Position pos;
      if ( l.getTopCard() == null )
        pos = l.getPosition();
      else
        pos = l.getTopCard().getPosition();
      Position ul = new Position(pos.getX()-1.4f, pos.getY()+2.0758622f);
      Position lr = new Position(pos.getX()+1.4f, pos.getY()-2.0758622f);

      if ( inArea(ul, lr, position) ) {
        float distance_between_foundation_and_card = calcDistance(pos, position);
        if ( isDroppable(srcSequence, l) && distance_between_foundation_and_card < distance_min ) {
          distance_min = distance_between_foundation_and_card;
          putPile = l;
        }
      }
    }
    return putPile;
  }

  /**
   * Squared distance with no square root, which is enough for comparing: (0,0) to (3,4) gives 25.
   */
  private float calcDistance(Position p1, Position p2) {
    return (float) (Math.pow((p1.getX()-p2.getX()), 2) + Math.pow((p1.getY()-p2.getY()), 2));
  }
  
  @Override
  public ArrayList<Integer> evaluateAchievements(int elapsedTime) {
    int point = 0;
    for ( Foundation foundation : foundations )
      point += foundation.getCards().size();

    ArrayList<Integer> achievements = new ArrayList<Integer>();
    if (point == 52) {
      if (elapsedTime < 12000) {
        achievements.add((numberOfTurns==1)? 7 : 8);
      }
      if (perfectClear)
        achievements.add((numberOfTurns==1)? 4 : 5);
      achievements.add((numberOfTurns==1)? 1 : 2);


    }
    return achievements;
  }
  
  @Override
  public boolean evaluateCompletion() {
    boolean clear =false;
    int point = 0;
    for ( Foundation foundation : foundations )
      point += foundation.getCards().size();
    Log.d(this.getClass().getSimpleName(), "eveluate complettion point = " + point);
    if (point == 52) clear = true;
    return clear;
  }
  
  @Override
  public boolean isAutoPlayable() {
    if ( talon.getCards().size() == 0 && waste.getCards().size() == 0 ) {
      for ( Tableau tableau : tableaus ) {
        if ( tableau.getCards().size() > 0 ) {
          for ( Card card : tableau.getCards() ) {
            if ( card.getFace() == Face.BOTTOM )
              return false;
          }
        }
      }
      return true;
    }
    return false;
  }
  
  @Override
  public boolean isStalemate() {
    // More than one card left in the talon and the waste, which turns back into the talon, is
    // never a stalemate
    if (talon.getCards().size() + waste.getCards().size() > 1) {
      return false;
    }
    
    // Check whether a face-up run of a tableau pile is droppable
    for (Tableau tableau : tableaus) {
      if (tableau.getCards().size() == 0) {
        continue;
      }
      
      Sequence dummySeq = new Sequence();
      // Face-up cards are added one by one from the top, each beneath the last, and every partial
      // run is tested.
      for (int i = tableau.getCards().size() - 1; i >= 0; --i) {
        if (tableau.getCards().get(i).getFace() == Face.TOP) {
          dummySeq.addBottomCard(tableau.getCards().get(i));
          if (isDroppableSomewhere(dummySeq)) {
            return false;
          }
        }
      }
    }
    
    // Check whether a top of a foundation pile is droppable
    for (Foundation foundation : foundations) {
      if (foundation.getTopCard() == null) {
        continue;
      }
      
      Sequence dummySeq = new Sequence();
      dummySeq.addTopCard(foundation.getTopCard());
      if (isDroppableSomewhere(dummySeq)) {
        return false;
      }
    }
    
    // Check whether the lone card left to draw, if any, is droppable
    Sequence loneSeq = new Sequence();
    loneSeq.addTopCard(talon.getCards().size() != 0 ? talon.getTopCard() : waste.getTopCard());
    if (isDroppableSomewhere(loneSeq)) {
      return false;
    }
    
    return true;
  }

  @Override
  public Card _doubletappedCard(CardGameSurfaceView gLSurfaceView, float glX, float glY, float time) {
    this.tappedOrDoubleTappedCard(gLSurfaceView, glX, glY, time);
    return null;
  }
  
  @Override
  public Movement findNextStep() {
    Sequence sequence = new Sequence();
    if ( waste.getCards().size() != 0 ) {
      Card card = waste.getTopCard();
      sequence.addTopCard(card);
      for (Foundation foundation : foundations) {
        if ( isDroppable(sequence, foundation) ) {
          return new Movement(MovementType.AUTO, waste, foundation, sequence);
        }
      }
    }
    
    for (Tableau tableau : tableaus) {
      if ( tableau.getCards().size() == 0 )
        continue;
      
      Card card = tableau.getTopCard();
      // Each candidate is checked on its own as a single card
      sequence = new Sequence();
      sequence.addTopCard(card);
      for (Foundation foundation : foundations) {
        if ( isDroppable(sequence, foundation) ) {
          return new Movement(MovementType.AUTO, tableau, foundation, sequence);
        }
      }
    }
    return null;
  }
  
  @Override
  public ArrayList<Card> getUnsolvedCards() {
    ArrayList<Card> ret = new ArrayList<Card>();
    ret.addAll(waste.getCards());
    
    for ( Tableau t : tableaus )
      ret.addAll(t.getCards());
    
    Collections.sort(ret, new Comparator<Card>(){
      @Override
      public int compare(Card a, Card b) {
          return a.getRank()-b.getRank();
      }
    });
    return ret;
  }

}
