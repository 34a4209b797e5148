/*
 * Plays the game's sound effects through one shared SoundPool; all state lives in static fields
 * behind a single instance. setContext must come first: initialize loads every clip with that
 * context, and each play method casts it to MenuActivity to read its sound flag. initialize must
 * run before any play call because the pool is created only there. Each play method does nothing
 * while the flag is off.
 */
package com.vellafen.solitaire.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import com.vellafen.solitaire.MenuActivity;
import com.vellafen.solitaire.R;

/**
 * 게임에서 사용되는 효과음을 재생하는 싱글톤 클래스
 */

public class SoundEffect {

	private SoundEffect() {
 	}
	
	private static final SoundEffect instance = new SoundEffect();
	private static SoundPool soundPool;
	private static int buttonSound;
	private static int tapSound;
	private static int dragSound;
	private static int dealSound;
	private static int dropSound;
	private static int highScoreSound;
	private static int clearSound;
	private static int failSound;
	private static int turnSound;
	
	private static Context context;
	
	public void initialize() {
		// Up to nine streams can play at once on the music stream. SoundPool loads clips in the
		// background, so a play issued right after this may find its clip not yet ready.
		soundPool = new SoundPool(9, AudioManager.STREAM_MUSIC, 0);
		// Each load returns the ID that the matching play method later passes to SoundPool.play.
		buttonSound = soundPool.load(context, R.raw.button, 1);
		tapSound = soundPool.load(context, R.raw.tap, 1);
		dragSound = soundPool.load(context, R.raw.drag, 1);
		dropSound = soundPool.load(context, R.raw.drop, 1);
		dealSound = soundPool.load(context, R.raw.deal, 1);
		highScoreSound = soundPool.load(context, R.raw.highscore, 1);
		clearSound = soundPool.load(context, R.raw.clear, 1);
		failSound = soundPool.load(context, R.raw.fail, 1);
		turnSound = soundPool.load(context, R.raw.turn, 1);
	
	}

	
	 	
 	public static SoundEffect getInstance() {
 		return instance;
 	}
 	

 	
 	public void playButtonSound(){
		if(((MenuActivity)context).sound) {
			// Plays at full volume on both channels, priority 1, no looping (0) and normal rate
			// (1.0); every play method uses these same values.
			soundPool.play(buttonSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
 	}
 	
 	public void playTapSound(){
		if(((MenuActivity)context).sound) {
 		soundPool.play(tapSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
 	}
 	
 	public void playDragSound(){
		if(((MenuActivity)context).sound) {
 		soundPool.play(dragSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
 	}
	
 	public void playDropSound(){
		if(((MenuActivity)context).sound) {
 		soundPool.play(dropSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
 	}
 	
 	public void playDealSound(){
		if(((MenuActivity)context).sound) {
 		soundPool.play(dealSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
 	}
 	
 	public void playHiScoreSound(){
		if(((MenuActivity)context).sound) {
 		soundPool.play(highScoreSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
 	}
 	
 	public void playClearSound(){
		if(((MenuActivity)context).sound) {
 		soundPool.play(clearSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
 	}
 	
 	public void playFailSound(){
		if(((MenuActivity)context).sound) {
 		soundPool.play(failSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
 	}
 	
 	public void playTurnSound(){
		if(((MenuActivity)context).sound) {
 		soundPool.play(turnSound, 1.0f, 1.0f, 1, 0, 1.0f);
		}
 	}
 	
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		SoundEffect.context = context;
	}
	
}
