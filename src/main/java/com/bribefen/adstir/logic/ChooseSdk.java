/*
 * Picks one ad network id for an ad spot and publishes it through the static CHOOSE_ID, which
 * getChooseSDKId() reads back. execute() keeps only the stored ids that
 * AdapterBase.getAdapterExist flags 1 and that the status store marks in stock. It then draws one
 * of them at random, with odds set by weight. Only when no positive weight qualifies does it fall
 * back to weight-zero ids ranked by their stored priority.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bribefen.adstir.AdstirView;
import com.bribefen.adstir.adapters.AdapterBase;
import com.bribefen.adstir.util.AdstirUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

public class ChooseSdk extends Base {
	private static final String TAG = ChooseSdk.class.getSimpleName();
	private String selectionSDK = "0";

	/**
	 * Static, so it holds the last choice made by any instance for any spot.
	 */
	public static String CHOOSE_ID = null;

	private AdstirView view = null;

	public ChooseSdk(Context context, AdstirView view) {
		this.context = context;
		this.view = view;
	}

	public void execute() {
		Map<Integer, Integer> existMap = AdapterBase.getAdapterExist(this.view);

		SharedPreferences pref = context.getSharedPreferences(AdstirUtil
				.getPreferenceWeightKey(this.view.getSpotNo()), 0);
		SharedPreferences pPref = context.getSharedPreferences(AdstirUtil
				.getPreferencePriorityKey(this.view.getSpotNo()), 0);
		Map<String, ?> prefWeights = pref.getAll();
		Map<String, String> weights = new HashMap<String, String>();

		ArrayList<String> sdkIds = new ArrayList<String>();
		TreeMap<Integer, String> selectWithPriorityMap = new TreeMap<Integer, String>();

		SharedPreferences ssPref = context.getSharedPreferences(AdstirUtil
				.getPreferenceWeightStatusKey(this.view.getSpotNo()),
				0);

		Log.i(TAG, "preferencesKey = " + AdstirUtil.getPreferenceWeightStatusKey(this.view.getSpotNo()));
		Log.i(TAG, "SpotNo = " + this.view.getSpotNo());
		for (String sdkId : prefWeights.keySet()) {
			Log.i(TAG, "StockOverCheck " + sdkId + " = "
					+ ssPref.getBoolean(sdkId, true));
		}

		// sdk_id毎の重みと優先度を集計
		for (String sdkId : prefWeights.keySet()) {
			// Keys must parse as integers, or parsing throws. Only SDKs whose flag is 1 are
			// considered; an id missing from existMap is passed over.
			if (existMap != null && Integer.valueOf(1).equals(existMap.get(Integer.valueOf(sdkId)))) {
				String weight = prefWeights.get(sdkId).toString();
				int weightValue = Integer.valueOf(weight);

				if (ssPref.getBoolean(sdkId, true)) {
					if ((100 >= weightValue) && (weightValue >= 0)) {
						// A zero weight keeps the id out of the random draw; it competes only by
						// priority, and only when that priority is neither "0" nor "null".
						if (weightValue == 0) {
							String priority = pPref.getString(sdkId,
									"0");
							Log.i(TAG, "priority = " + priority);
							if (ssPref.getBoolean(sdkId, false)) {
								if (!priority.equals("0")
										&& !priority.equals("null")) {
									// Ids that share a priority overwrite each other here, so the
									// one iterated last keeps the slot.
									selectWithPriorityMap.put(Integer.valueOf(priority),
											sdkId);
								}
							}
						} else {
							// Each id fills as many slots as its weight, so a uniform draw gives
							// odds of weight over total; weights 30 and 10 fill 40 slots and the
							// first wins 3 times in 4.
							for (int i = 0; i < weightValue; i++) {
								sdkIds.add(sdkId);
							}
							weights.put(sdkId, weight);
						}
					}
				} else {
					Log.i(TAG, "StockOverCheck");
				}
			}
		}

		// ランダムで使用するsdk_idを決定
		int cnt = sdkIds.size();

		if (cnt == 0) {
			if (!selectWithPriorityMap.isEmpty()) {
				Log.d(TAG, "select with priority.");
				SharedPreferences.Editor piEditor = pPref.edit();
				// The clear applies at commit before the puts, so the priority store ends up
				// holding only the ids in the priority map.
				piEditor.clear();
				int counter = 0;
				// TreeMap orders priorities as numbers, so the lowest one is picked.
				for (Integer sPriority : selectWithPriorityMap.keySet()) {
					String sdkId = selectWithPriorityMap.get(sPriority);
					if (counter == 0
							&& existMap.get(Integer.valueOf(sdkId)) == 1) {
						this.selectionSDK = sdkId;
						counter++;
					}
					piEditor.putString(sdkId, sPriority.toString());
				}
				piEditor.commit();
			}
		} else if (cnt > 0) {
			Log.d(TAG, "select with weight.");
			Random rand = new Random();
			this.selectionSDK = sdkIds.get(rand.nextInt(cnt));
			Log.d(TAG, "selected sdk=" + this.selectionSDK);
		} else {
			Log.d(TAG, "select target sdk is none.");
		}
		// selectionSDK is not reset, so a later execute() on this instance that finds nothing
		// republishes the earlier choice.
		CHOOSE_ID = this.selectionSDK;
	}

	public static String getChooseSDKId() {
		return CHOOSE_ID;
	}
}
