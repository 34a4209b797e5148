package com.bribefen.adstir.util;

/**
 * Constants and per-spot preference names shared by the ad mediation code.
 */
public class AdstirUtil {
	/** Base URL of the ad API; initial/, weight/ and report/ follow it. */
	public static final String ADSTIR_API_DOMAIN = "http://ad-stir.com/api/";
	/** Joins and splits the parts of one network's initial settings. */
	public static final String DELIMITER = ",";
	/** Seconds between two weight refreshes. */
	public static final int UPDATE_WEIGHTS_SECOND = 300;

	/** A spot's part of a preference name; a null spot stands as "-1". */
	public static String getSpotKey(Integer spotNo) {
		return spotNo == null ? "-1" : spotNo.toString();
	}

	public static String getPreferenceSettingSdkDataKey(Integer spotNo) {
		return "adstir_setting_sdk_data_" + getSpotKey(spotNo);
	}

	public static String getPreferenceSdkInitialKey(Integer spotNo) {
		return "adstir_sdk_initial_" + getSpotKey(spotNo);
	}

	public static String getPreferenceWeightKey(Integer spotNo) {
		return "adstir_weight_" + getSpotKey(spotNo);
	}

	public static String getPreferenceWeightStatusKey(Integer spotNo) {
		return "adstir_weight_status_" + getSpotKey(spotNo);
	}

	public static String getPreferencePriorityKey(Integer spotNo) {
		return "adstir_priority_" + getSpotKey(spotNo);
	}

	public static String getPreferenceDistributionResultKey(Integer spotNo) {
		return "adstir_distribution_result_" + getSpotKey(spotNo);
	}
}
