/*
 * Draws the face-down stock: one card-back image while it holds cards, a different image when
 * empty, and nothing when the list is null. playInitAnimation switches draw into an opening
 * animation in which 23 backs slide in one after another. draw builds their timeline on the next
 * frame and clears flag_init once every entry has expired.
 */
package com.vellafen.solitaire.model;

import com.vellafen.solitaire.CardGameRenderer;
import com.vellafen.solitaire.graphics.Utility;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

/**
 * 뒷면으로 쌓여 있는 카드 더미. 초기화 시에는 카드가 날아와 쌓이는 애니메이션을 그린다.
 */

public class Talon extends Pile {
	ArrayList<Long> moveAnimationList = null;
	private boolean flag_init = false;
	
	/**
	 * Dropping the timeline makes the next draw build a fresh one from the current time.
	 */
	public void playInitAnimation(){
		flag_init = true;
		if(moveAnimationList != null) {
			moveAnimationList.clear();
		}
		moveAnimationList = null;
	}
	
	public boolean draw(GL10 gl, CardGameRenderer renderer) {
		if (cards != null) {
			synchronized (cards) {
				if(cards.size() != 0){
					if(!flag_init){
						Utility.drawTexture(gl,
								position.getX(), position.getY(),
								0.7f, 1.0379311f,
								renderer.cardTexture,
								0.76171875f, 0.0f,
								0.056640625f, 0.083984375f,
								1.0f, 1.0f, 1.0f, 1.0f);
					}
					else{
						long t = System.currentTimeMillis();
						if(moveAnimationList == null){
							moveAnimationList = new ArrayList<Long>();
							// Start times run t+300, t+350 up to t+1400. Inserting at index 0
							// keeps the latest at the front, so the loop below, walking from the
							// end, draws the earliest card first.
							for(int i =0 ; i< 23 ; i++){
								moveAnimationList.add(0,300+t+i*50);
							}
						}
						
						for(int no=moveAnimationList.size()-1; no >= 0; no--) {
							float x0 = position.getX();
							float y0 = position.getY();
							long dt = t - moveAnimationList.get(no);
							// r rises from 0 to 1 over the 150 ms after a card's start and stays 0
							// before it; 75 ms in gives 0.5. At r 0 the translation puts the card
							// at (4, 2); at r 1 it sits on the pile.
							float r = Math.max(0,Math.min((float) dt / 150.f, 1));
							float tx = x0-4;
							float ty = y0-2;
							gl.glPushMatrix();
							gl.glTranslatef(-tx*(1-r), -ty*(1-r), 0);
						
							Utility.drawTexture(gl,
									position.getX(), position.getY(),
									0.7f, 1.0379311f,
									renderer.cardTexture,
									0.76171875f, 0.0f,
									0.056640625f, 0.083984375f,
									1.0f, 1.0f, 1.0f, 1.0f);
							gl.glPopMatrix();
						
							// Entries are dropped 4 s after their start, so the last, starting at
							// t+1400, ends the animation after t+5400. Walking backward keeps a
							// removal from skipping an entry.
							if( dt > 4000 ) {
								moveAnimationList.remove(no);
								if(moveAnimationList.size() == 0){
									flag_init = false;
								}
							}
						}
					}
				}
				else{
					Utility.drawTexture(gl,
							position.getX(), position.getY(),
							0.7f, 1.0379311f,
							renderer.cardTexture,
							0.8203125f, 0.26367188f,
							0.056640625f, 0.083984375f,
							1.0f, 1.0f, 1.0f, 1.0f);		
				}
			}
		}
		return false;
	}
}
