package com.vellafen.solitaire.model;

import android.content.Context;
import android.media.MediaPlayer;

import java.io.IOException;

import com.vellafen.solitaire.MenuActivity;
import com.vellafen.solitaire.R;

public class BGM {
	private MediaPlayer player;
	private Context context;

	public BGM(Context c) {
		context = c;
		player = MediaPlayer.create(context, R.raw.bgm);
		player.setLooping(true);
		player.setVolume(1.0f, 1.0f);
	}
	
	public void start() {
		MenuActivity act = (MenuActivity)context;
		// context must be a MenuActivity. With sound off, nothing plays.
		if(!act.sound) return;
		if(!player.isPlaying()){
			player.seekTo(0);
			player.start();
		}
	}
	
	public void stop() {
		if(player.isPlaying()){
			player.stop();
			// A stopped MediaPlayer has to be prepared again before start can play it, and
			// prepared at once, so that a start that follows soon finds it ready.
			try {
				player.prepare();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
