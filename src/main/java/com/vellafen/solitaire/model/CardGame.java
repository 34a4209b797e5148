package com.vellafen.solitaire.model;

import android.util.Log;
import android.widget.ImageView;

import com.vellafen.solitaire.CardGameRenderer;
import com.vellafen.solitaire.CardGameSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.opengles.GL10;

/**
 * The Class CardGame.
 */
public abstract class CardGame {

	/** The Constant QUICKDEBUG. */
	protected static final boolean QUICKDEBUG = false;

	/** The flag_init. */
	public static boolean flag_init;
	
	/** The Constant RESULT_INCOMPLETE. */
	public static final int RESULT_INCOMPLETE = 0x0;
	
	/** The Constant RESULT_SUCCESS. */
	public static final int RESULT_SUCCESS = 0x1;
	
	/** The Constant RESULT_FAILED. */
	public static final int RESULT_FAILED = 0x2;
	
	/** The result_code. */
	public static int result_code;
	
	/** The skip clear effect. */
	public static boolean skipClearEffect = false;
	
	/** The perfect clear. */
	public static boolean perfectClear = true;

	/** The hand. */
	protected Hand hand;
	
	/** The talon. */
	protected Talon talon;
	
	/** The waste. */
	protected Waste waste;
	
	/** The rules. */
	protected GameRules rules;
	
	/** The foundations. */
	protected Foundation[] foundations;
	
	/** The cells. */
	protected Cell[] cells;
	
	/** The tableaus. */
	protected Tableau[] tableaus;
	
	/** The prev hand. */
	protected Hand prevHand;
	
	/** The movement history. */
	protected MovementHistory movementHistory;

	/** The dragged sequence. */
	protected Sequence draggedSequence;
	
	/** The temp sequence. */
	protected Sequence tempSequence;
	
	/** The start time. */
	long startTime;
	
	/** The last time. */
	long lastTime;
	
	/** The paused time. */
	long pausedTime;

	/** The animating cards. */
	protected ArrayList<Card> animatingCards = new ArrayList<Card>();
	
	/** The animation manager. */
	protected AnimationManager animationManager = new AnimationManager();

	/** The auto played. */
	public boolean autoPlayed = false;
	
	/** The finished init animation. */
	public boolean finishedInitAnimation = false;

	/** The paused. */
	boolean paused = false;
	
	/** The time freezed. */
	boolean timeFreezed = false;

	/**
	 * Gets the last time.
	 *
	 * @return the last time
	 */
	protected long getLastTime() {
		// While frozen, the instant captured by freezeTime is returned, so the elapsed time stops
		// growing.
		if (timeFreezed) {
			return lastTime;
		} else {
			return System.currentTimeMillis();
		}
	}

	/**
	 * Pause.
	 */
	public void pause() {
		// Only the pause start is recorded; resume() shifts startTime by the paused span.
		pausedTime = System.currentTimeMillis();
		paused = true;
	}

	/**
	 * Resume.
	 */
	public void resume() {
		// A resume without a prior pause does nothing, so repeated calls cannot shift startTime
		// twice.
		if (paused) {
			// Moving startTime forward keeps the paused span out of the elapsed time, e.g. a 5000
			// ms pause adds 5000 to startTime.
			int pausedDuration = (int) (System.currentTimeMillis() - pausedTime);
			startTime += pausedDuration;
			paused = false;
		}
	}

	/**
	 * Freeze time.
	 */
	protected void freezeTime() {
		timeFreezed = true;
		// Snapshot read back by getLastTime for as long as time stays frozen.
		lastTime = System.currentTimeMillis();
	}

	/**
	 * Gets the elapsed time.
	 *
	 * @return the elapsed time
	 */
	public int getElapsedTime() {
		long now = getLastTime();

		// Milliseconds since startTime, truncated to int; this holds up to 2,147,483,647 ms, about
		// 24.8 days.
		int lapse = (int) (now - startTime);
		return lapse;
	}

	/**
	 * Reset time.
	 */
	public void resetTime() {
		startTime = System.currentTimeMillis();
		// Clears both freeze and pause so a new game starts counting at once.
		timeFreezed = false;
		paused = false;
	}

	/**
	 * Sets the start time.
	 *
	 * @param time the new start time
	 */
	public void setStartTime(long time) {
		startTime = time;
	}

	/** The buttons. */
	ImageView[] buttons;

	/**
	 * Sets the buttons.
	 *
	 * @param buttons the new buttons
	 */
	public void setButtons(ImageView[] buttons) {
		this.buttons = buttons;
		// Buttons start invisible; onDeal fades them in after the deal animation ends.
		setButtonsAlpha(0);
	}

	/**
	 * Sets the buttons alpha.
	 *
	 * @param alpha the new buttons alpha
	 */
	public void setButtonsAlpha(int alpha) {
		// setButtons must have been called first, since reset() and onDeal() reach this loop.
		for (ImageView v : buttons) {
			v.setAlpha(alpha);
		}
	}

	/**
	 * Instantiates a new card game.
	 */
	public CardGame() {
		movementHistory = new MovementHistory();
		hand = new Hand();
		talon = new Talon();
		waste = new Waste();

		startTime = System.currentTimeMillis();

		// These flags are static and shared by every game, so each new game must reset them here.
		flag_init = true;
		result_code = RESULT_INCOMPLETE;
		skipClearEffect = false;
		perfectClear = true;

		// A negative frame count becomes 100; any other value restarts at 0.
		if (CardGameRenderer.cnt_frame < 0) {
			CardGameRenderer.cnt_frame = 100;
		} else {
			CardGameRenderer.cnt_frame = 0;
		}
	}

	/**
	 * Redeal.
	 *
	 * @return true, if successful
	 */
	public abstract boolean redeal();

	/**
	 * On deal.
	 */
	public void onDeal() {
		SoundEffect.getInstance().playDealSound();
		// Daemon timer polling every 100 ms after a 100 ms delay, so it cannot keep the process
		// alive.
		final Timer t = new Timer(true);
		t.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on every tick, so the clock effectively starts on the tick where the deal
				// animation has ended.
				resetTime(); // reset timer on transition end
				for (Tableau t1 : CardGame.this.tableaus) {
					// Tableau cards are also touched from other threads, so the list is read under
					// its own lock.
					synchronized (t1.cards) {
						for (Card c : t1.cards) {
							if (c.isPlayingInitAnimation()) {
								return; // wait for the end of the animation
							}
						}
					}
				}
				// Buttons fade from alpha 0 to 255 over 0.5 s.
				CardGame.this.getAnimationManager().register(new IAnimation(0.5f) {
					@Override
					void onAnimate() {
						CardGame.this.setButtonsAlpha((int) this.interpolate(0, 255));
					}
				});
				// From now on a card turned over animates and plays its sound.
				flag_init = false;
				// Set only after no tableau card is animating; canInteract stays false until then.
				finishedInitAnimation = true;
				t.cancel();
			}
		}, 100, 100);
	}

	/**
	 * Reset.
	 */
	public void reset() {
		// Cleared first so that canInteract() rejects input while the new deal is built.
		finishedInitAnimation = false;
		setButtonsAlpha(0);

		autoPlayed = false;
		flag_init = true;

		resetTime();

		synchronized (this) {
			// Pending animations are finished before redeal so none from the previous game is
			// still running when the new deal starts.
			animationManager.forceFinishAnimations();
		}
		this.redeal();
		onDeal();
	}

	/**
	 * Gets the animation manager.
	 *
	 * @return the animation manager
	 */
	public AnimationManager getAnimationManager() {
		return animationManager;
	}

	/**
	 * Gets the animation duration.
	 *
	 * @return the animation duration
	 */
	public float getAnimationDuration() {
		return 0.3f;
	}

	/**
	 * Forward animation.
	 */
	public void forwardAnimation() {
		animationManager.forward();
	}

	/**
	 * Draw.
	 *
	 * @param gl the gl
	 * @param renderer the renderer
	 * @return true, if successful
	 */
	public abstract boolean draw(GL10 gl, CardGameRenderer renderer);

	/**
	 * Deal.
	 *
	 * @return true, if successful
	 */
	public abstract boolean deal();

	/**
	 * Disable drag interaction.
	 */
	public void disableDragInteraction() {
	};

	/**
	 * Enable drag interaction.
	 */
	public void enableDragInteraction() {
	};

	/**
	 * Checks if is droppable.
	 *
	 * @param sequence the sequence
	 * @param pile the pile
	 * @return true, if is droppable
	 */
	public abstract boolean isDroppable(Sequence sequence, Pile pile);

	/**
	 * Checks if is autoplayable.
	 *
	 * @return true, if is autoplayable
	 */
	public abstract boolean isAutoPlayable();

	/**
	 * Checks if is stalemate.
	 *
	 * @return true, if is stalemate
	 */
	public abstract boolean isStalemate();

	/**
	 * Evaluate completion.
	 *
	 * @return true, if successful
	 */
	public abstract boolean evaluateCompletion();

	/**
	 * Find next step.
	 *
	 * @return the movement
	 */
	public abstract Movement findNextStep();

	/**
	 * Evaluate achievements.
	 *
	 * @param undoCount the undo count
	 * @return the array list
	 */
	public abstract ArrayList<Integer> evaluateAchievements(int undoCount);

	/**
	 * Can interact.
	 *
	 * @return true, if successful
	 */
	public boolean canInteract() {
		// Input is accepted only when no animation is registered and the deal animation has
		// finished.
		return getAnimationManager().getAnimationCount() == 0
				&& finishedInitAnimation;
	}

	/**
	 * Clear all deck.
	 *
	 * @return true, if successful
	 */
	public final boolean clearAllDeck() {
		synchronized (talon.cards) {
			Log.d(getClass().getName(), "Clear talon");
			talon.clear();
		}
		synchronized (waste.cards) {
			Log.d(getClass().getName(), "Clear waste");
			waste.clear();
		}

		for (Foundation f : foundations) {
			synchronized (f.cards) {
				Log.d(getClass().getName(), "Clear foundation");
				f.clear();
			}
		}

		for (Tableau t : tableaus) {
			synchronized (t.cards) {
				Log.d(getClass().getName(), "Clear tableau");
				t.clear();
			}
		}

		// Games without cells may leave the array null or hold null slots; foundations and
		// tableaus must be non-null.
		if (cells != null) {
			for (Cell c : cells) {
				if (c != null) {
					synchronized (c.cards) {
						Log.d(getClass().getName(), "Clear cell");
						c.clear();
					}
				}
			}
		}

		return true;
	}

	/**
	 * In scope.
	 *
	 * @param base the base
	 * @param them the them
	 * @param scope the scope
	 * @return true, if successful
	 */
	public final boolean inScope(Position base, Position them, float scope) {
		return Math.pow(base.getX() - them.getX(), 2)
				+ Math.pow(base.getY() - them.getY(), 2) < Math.pow(
				scope, 2);
	}

	/**
	 * In area.
	 *
	 * @param ulPosition the ul position
	 * @param lrPosition the lr position
	 * @param position the position
	 * @return true, if successful
	 */
	public final boolean inArea(Position ulPosition, Position lrPosition,
			Position position) {
		float _left = ulPosition.getX();
		float _right = lrPosition.getX();
		float _upper = ulPosition.getY();
		float _lower = lrPosition.getY();
		float _x = position.getX();
		float _y = position.getY();
		// The y axis grows upward: ul gives the upper bound and lr the lower one. Bounds are
		// strict, so a point on an edge is outside.
		return (_x > _left && _x < _right && _y > _lower && _y < _upper);
	}

	/**
	 * Gets the volumed touch area.
	 * タッチイベントの有効領域を拡大。
	 *
	 * @param pos the pos
	 * @return the volumed touch area
	 */
	public final Rect getVolumedTouchArea(Position pos) {
		// Widens a touch point into a box 0.25 wide and 0.002 tall, e.g. (1, 2) gives ul (0.875,
		// 2.001) and lr (1.125, 1.999).
		final float halfWidth = 0.125f;
		final float halfHeight = 0.001f;
		Position ul = new Position();
		ul.setX(pos.getX() - halfWidth);
		ul.setY(pos.getY() + halfHeight);

		Position lr = new Position();
		lr.setX(pos.getX() + halfWidth);
		lr.setY(pos.getY() - halfHeight);
		return new Rect(ul, lr);
	}

	/**
	 * In area with volume.
	 *
	 * @param ul the ul
	 * @param lr the lr
	 * @param pos the pos
	 * @return true, if successful
	 */
	public final boolean inAreaWithVolume(Position ul, Position lr, Position pos) {
		Rect rtTouch = getVolumedTouchArea(pos);
		Rect rtPile = new Rect(ul, lr);
		return rtPile.intersect(rtTouch);
	}

	/**
	 * Deal card.
	 *
	 * @param fromDeck the from deck
	 * @param toDeck the to deck
	 * @param n the n
	 */
	protected final void dealCard(Deck fromDeck, Deck toDeck, int n) {
		Card tmpCard = null;
		Sequence dealedSequence = new Sequence();
		for (int i = 0; i < n; i++) {
			// n must not exceed the cards left in fromDeck, because an empty deck returns null
			// here and the next line then fails.
			tmpCard = fromDeck.removeTopCard();
			tmpCard.time_flip_start = 0;

			tmpCard.setDeck(toDeck);
			tmpCard.setFace(Face.BOTTOM);
			// Cards sent to the talon skip the deal animation; onDeal waits only on tableau cards.
			if (toDeck != talon) {
				tmpCard.playInitAnimation();
			}
			toDeck.addTopCard(tmpCard);
			dealedSequence.addTopCard(tmpCard);
		}
		// All n cards are recorded as a single DEAL movement.
		movementHistory.push(new Movement(MovementType.DEAL, fromDeck, toDeck,
				dealedSequence));
	}

	/**
	 * タップした位置をもとに、Tableau, Foundation, Talon
	 * 上のカードを返す。
	 *
	 * @param glv the glv
	 * @param virtualX the virtual x
	 * @param virtualY the virtual y
	 * @param virtualS the virtual s
	 * @return the card
	 */
	public abstract Card _tappedCard(CardGameSurfaceView glv, float virtualX,
			float virtualY, float virtualS);

	/**
	 * Tapped card.
	 *
	 * @param glv the glv
	 * @param virtualX the virtual x
	 * @param virtualY the virtual y
	 * @param virtualS the virtual s
	 * @return the card
	 */
	public Card tappedCard(CardGameSurfaceView glv, float virtualX,
			float virtualY, float virtualS) {
		if (this.canInteract()) {
			return _tappedCard(glv, virtualX, virtualY, virtualS);
		} else {
			return null;
		}
	}

	/**
	 * 二度押しを検知。
	 *
	 * @param glv the glv
	 * @param virtualX the virtual x
	 * @param virtualY the virtual y
	 * @param virtualS the virtual s
	 * @return the card
	 */
	public Card doubletappedCard(CardGameSurfaceView glv, float virtualX,
			float virtualY, float virtualS) {
		if (this.canInteract()) {
			return _doubletappedCard(glv, virtualX, virtualY, virtualS);
		} else {
			return null;
		}
	}

	/**
	 * _doubletapped card.
	 *
	 * @param glv the glv
	 * @param virtualX the virtual x
	 * @param virtualY the virtual y
	 * @param virtualS the virtual s
	 * @return the card
	 */
	public abstract Card _doubletappedCard(CardGameSurfaceView glv,
			float virtualX, float virtualY, float virtualS);

	/**
	 * _get. draggable sequence
	 *
	 * @param virtualX the virtual x
	 * @param virtualY the virtual y
	 * @param virtualS the virtual s
	 * @return the draggable sequence
	 */
	public abstract Sequence _getDraggableSequence(float virtualX,
			float virtualY, float virtualS);

	/**
	 * Gets the draggable sequence.
	 *
	 * @param virtualX the virtual x
	 * @param virtualY the virtual y
	 * @param virtualS the virtual s
	 * @return the draggable sequence
	 */
	public Sequence getDraggableSequence(float virtualX, float virtualY,
			float virtualS) {
		if (canInteract()) {
			Sequence sequence = _getDraggableSequence(virtualX, virtualY, virtualS);
			if (sequence != null) {
				// An empty sequence is turned into null, so callers only need a null check.
				if (sequence.cards.size() == 0) {
					sequence = null;
				}
			}
			return sequence;
		} else {
			return null;
		}
	}

	/**
	 * Gets the dropped pile.
	 *
	 * @param draggedSequence the dragged sequence
	 * @param virtualX the virtual x
	 * @param virtualY the virtual y
	 * @return the dropped pile
	 */
	public abstract Pile getDroppedPile(Sequence draggedSequence,
			float virtualX, float virtualY);

	/**
	 * Gets the droppable piles.
	 *
	 * @param sequence the sequence
	 * @return the droppable piles
	 */
	public abstract List<Pile> getDroppablePiles(Sequence sequence);

	/**
	 * Gets the sorted piles.
	 *
	 * @param pos the pos
	 * @param piles the piles
	 * @return the sorted piles
	 */
	public Pile[] getSortedPiles(final Position pos, Pile[] piles) {
		// Sorting a copy leaves the caller's array in its original order.
		Pile[] target = piles.clone();

		Arrays.sort(target, new Comparator<Pile>() {
			@Override
			public int compare(Pile p1, Pile p2) {
				// Sorts by descending distance from pos, so the farthest pile comes first.
				// Differences below 0.01 truncate to 0 and count as equal.
				return (int) ((p2.getPosition().getMagnitude(pos) - p1
						.getPosition().getMagnitude(pos)) * 100);
			}
		});
		return target;
	}

	/**
	 * Drop sequence on.
	 *
	 * @param glv the glv
	 * @param draggedSequence the dragged sequence
	 * @param virtualX the virtual x
	 * @param virtualY the virtual y
	 * @param virtualS the virtual s
	 * @return true, if successful
	 */
	public final boolean dropSequenceOn(CardGameSurfaceView glv,
			Sequence draggedSequence, final float virtualX,
			final float virtualY, final float virtualS) {

		Pile temp_dest_pile = getDroppedPile(draggedSequence, virtualX, virtualY);
		final Deck dest_pile;

		// With no pile under the drop point, or an illegal pile, the sequence animates back to the
		// deck of its bottom card; draggedSequence must not be empty.
		if (temp_dest_pile == null) {
			dest_pile = draggedSequence.getBottomCard().getDeck();
		} else if (isDroppable(draggedSequence, temp_dest_pile)) {
			// drop pile is ok
			Log.d(getClass().getName(), "Sequence is Droppable");

			dest_pile = temp_dest_pile;
			boolean turnedCard = false;
			// Leaving a tableau exposes its new top card; a face-down one is turned up, and this
			// is recorded in the movement.
			if ((draggedSequence.getBottomCard().getDeck() instanceof Tableau) &&
					(draggedSequence.getBottomCard().getDeck() != dest_pile)) {
				Card tmpCard = draggedSequence.getBottomCard().getDeck()
						.getTopCard();
				if (tmpCard != null) {
					if (tmpCard.getFace() == Face.BOTTOM) {
						turnedCard = true;
						tmpCard.turn();
					}
				}
			}
			// Only legal drops onto another pile are recorded in the history.
			movementHistory.push(new Movement(draggedSequence.getBottomCard()
					.getDeck(), dest_pile, draggedSequence, turnedCard));
		} else {
			// drop pile is ng
			Log.d(getClass().getName(), "Sequence is NOT Droppable");
			dest_pile = draggedSequence.getBottomCard().getDeck();
		}

		synchronized (dest_pile.cards) {
			synchronized (draggedSequence.cards) {
				// The destination must be a Pile, since the drop position is read from it.
				final Position dropPosition = ((Pile) dest_pile).getDropPosition();

				// Dragging stays disabled until the animation's onFinish re-enables it.
				disableDragInteraction();
				getAnimationManager().register(
						new IAnimation(getAnimationDuration()) {
							@Override
							void onAnimate() {
								float x = this.interpolate(virtualX,
										dropPosition.getX());
								float y = this.interpolate(virtualY,
										dropPosition.getY());
								draggedSequence
										.setPosition(new Position(x, y));
							}

							@Override
							void onFinish() {
								draggedSequence.onChange();

								// Cards are moved only when the animation ends, bottom card first,
								// so their order is kept on the destination.
								for (Card c : draggedSequence.getCards()) {
									c.setDeck(dest_pile);
									dest_pile.addTopCard(c);
								}
								draggedSequence.getCards().clear();

								if (dest_pile instanceof Tableau) {
									resizeTableau((Tableau) dest_pile);

								}

								onChangeGame();
								enableDragInteraction();
							}

						});

				
			}
			// Always returns true, whether or not the drop was legal.
			return true;
		}
	}

	/**
	 * Resize tableau.
	 *
	 * @param t the t
	 */
	public void resizeTableau(final Tableau t) {
		// A copy is needed because onAnimate mutates the tableau's own spacing object each frame,
		// and interpolating from it would drift.
		final VerticalSpacingInfo from = new VerticalSpacingInfo(t
				.getSpacingInfo().getBottomSpace(), t.getSpacingInfo()
				.getTopSpace());
		final VerticalSpacingInfo to = VerticalSpacing.calculateSpacingInfo(t);
		getAnimationManager().register(new IAnimation(0.1f) {

			@Override
			void onAnimate() {
				float bottom = interpolate(from.getBottomSpace(),
						to.getBottomSpace());
				float top = interpolate(from.getTopSpace(), to.getTopSpace());
				VerticalSpacingInfo nowInfo = t.getSpacingInfo();
				nowInfo.setBottomSpace(bottom);
				nowInfo.setTopSpace(top);
				t.updateSpace(nowInfo);
			}

		});
	}

	/**
	 * Drop sequence to.
	 *
	 * @param draggedSequence the dragged sequence
	 * @param droppedPile the dropped pile
	 * @return true, if successful
	 */
	public final boolean dropSequenceTo(Sequence draggedSequence,
			Pile droppedPile) {

		Pile tmpPile = droppedPile;
		Deck dest_pile;

		if (tmpPile == null) {
			dest_pile = draggedSequence.getBottomCard().getDeck();
		} else if (isDroppable(draggedSequence, tmpPile)) {
			// drop pile is ok
			Log.d(getClass().getName(), "Sequence is Droppable");
			dest_pile = tmpPile;
			// Unlike dropSequenceOn, this moves the cards at once, with no animation and no
			// history entry.
			if (draggedSequence.getBottomCard().getDeck() instanceof Tableau) {
				Card tmpCard = draggedSequence.getBottomCard().getDeck()
						.getTopCard();
				if (tmpCard != null) {
					if (tmpCard.getFace() == Face.BOTTOM) {
						tmpCard.turn();
					}
				}
			}
		} else {
			// drop pile is ng
			Log.d(getClass().getName(), "Sequence is NOT Droppable");
			dest_pile = draggedSequence.getBottomCard().getDeck();
		}

		synchronized (dest_pile.cards) {
			synchronized (draggedSequence.cards) {
				for (Card c : draggedSequence.getCards()) {
					c.setDeck(dest_pile);
					dest_pile.addTopCard(c);
				}
				draggedSequence.getCards().clear();
				return true;
			}
		}
	}

	/**
	 * Sets the movement history.
	 *
	 * @param mh the new movement history
	 */
	public void setMovementHistory(MovementHistory mh) {
		this.movementHistory = mh;
	}

	/**
	 * Gets the unsolved cards.
	 *
	 * @return the unsolved cards
	 */
	public abstract ArrayList<Card> getUnsolvedCards();


	/**
	 * On change game.
	 */
	public void onChangeGame() {
		if (this.isAutoPlayable() && !this.autoPlayed) {
			// Set before autoPlay because its finish callback calls onChangeGame again; without
			// the flag, auto-play would restart forever.
			autoPlayed = true;
			autoPlay();
		}
		if (this.evaluateCompletion()) {
			// Completion freezes the clock so the final elapsed time stays fixed.
			freezeTime();
			result_code = RESULT_SUCCESS;
		}
	}

	/**
	 * Auto play.
	 */
	public void autoPlay() {
		// clear undo;
		movementHistory.clear();

		// History is cleared first, so undo cannot step back into the auto-played moves.
		ArrayList<Card> cards = this.getUnsolvedCards();

		disableDragInteraction();
		// All unsolved cards are flown to the foundations over 3 seconds.
		AutoPlayAnimation anim = new AutoPlayAnimation(3f, cards, foundations,
				this) {
			@Override
			void onFinishAllCards() {
				onChangeGame();
				enableDragInteraction();
			}
		};
		getAnimationManager().register(anim);
	}
	


	/**
	 * Gets the movement history.
	 *
	 * @return the movement history
	 */
	public MovementHistory getMovementHistory() {
		return this.movementHistory;
	}

	/**
	 * Gets the animating cards.
	 *
	 * @return the animating cards
	 */
	public ArrayList<Card> getAnimatingCards() {
		return this.animatingCards;
	}

}
