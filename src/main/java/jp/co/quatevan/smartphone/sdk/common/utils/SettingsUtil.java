/*
 * Loads settings.properties from this class's package on the first call, keeps it in a static
 * field, and answers each key from it, giving null for an absent key.
 */
package jp.co.quatevan.smartphone.sdk.common.utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The SDK's settings, read once from settings.properties beside this class.
 */
public class SettingsUtil {
	private static Properties settings;

	public static synchronized String get(String key) throws IOException {
		if (settings == null) {
			Properties p = new Properties();
			InputStream in = SettingsUtil.class.getResourceAsStream("settings.properties");
			try {
				p.load(in);
			} finally {
				in.close();
			}
			settings = p;
		}
		return settings.getProperty(key);
	}
}
