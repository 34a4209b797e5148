/*
 * Steps every registered animation by the wall-clock seconds since the previous step, calls
 * onFinish on those that report finished and drops them. forceFinishAnimations steps by 100000
 * seconds, so any animation shorter than that ends at once.
 */
package com.vellafen.solitaire.model;

import java.util.ArrayList;

class AnimationManager {
	
	ArrayList<IAnimation> mAnimations;

	long lastTime;
	
	public AnimationManager(){
		mAnimations = new ArrayList<IAnimation>();
		lastTime = System.currentTimeMillis();
	}
	
	public void register(IAnimation a){
		mAnimations.add(a);
	}
	
	public void forward(){
		float sec = ((float)(System.currentTimeMillis() - lastTime)/1000.0f);
		_forward(sec);
	}
	
	public void _forward(float sec){
		lastTime = System.currentTimeMillis();
		if(mAnimations.size() == 0) return;
		ArrayList<IAnimation> deletions = new ArrayList<IAnimation>();
		// An index loop that rereads the size each pass lets animations registered while the loop
		// runs be stepped in the same pass without breaking the iteration.
		for(int i=0;i<mAnimations.size();i++){
			IAnimation a = mAnimations.get(i);
			a.forward(sec);
			if(a.isFinished()) {
				a.onFinish();
				deletions.add(a);
			}
		}
		
		// Finished ones are removed only after the loop, so indices do not shift mid-pass.
		for(int i=0;i<deletions.size();i++){
			mAnimations.remove(deletions.get(i));
		}
	}
	
	public int getAnimationCount(){
		return mAnimations.size();
	}

	public void forceFinishAnimations() {
		_forward(100000f);
	}
}
