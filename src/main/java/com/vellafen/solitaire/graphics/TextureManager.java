/*
 * Records which GL texture name was created for each resource id so textures can later be deleted
 * by resource id, singly or all at once; a later addTexture for the same id replaces the earlier
 * name.
 */
package com.vellafen.solitaire.graphics;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

public class TextureManager {

	private static Map<Integer, Integer> textures = new Hashtable<Integer, Integer>();
	
	public static final void addTexture(int resId, int texId) {
		textures.put(resId, texId);
	}

	public static final void deleteTexture(GL10 gl, int resId) {
		if(textures.containsKey(resId)){
			int[] texId = { textures.get(resId).intValue() };
			gl.glDeleteTextures(1, texId, 0);
			textures.remove(resId);
		}
	}

	public static final void deleteAll(GL10 gl) {
		// Keys are copied first because deleteTexture removes entries from the map being walked.
		List<Integer> keys = new ArrayList<Integer>(textures.keySet());
		for( Integer key : keys){
			deleteTexture(gl, key.intValue());
		}
	}

}
