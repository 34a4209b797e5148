/*
 * Creates a random UUID once, stores it as UTF-8 in the app's files directory, and returns that
 * file's text, which is cached in a static field after the first call.
 */
package com.bribefen.adserver;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * An id made once per installation and kept in the app's files.
 */
public class Installation {
	private static final String INSTALLATION = "INSTALLATION";
	private static String sID = null;

	public synchronized static String id(Context context) throws IOException {
		if (sID == null) {
			File installation = new File(context.getFilesDir(), INSTALLATION);
			// Only a missing file gets a new id, so the same value comes back on later runs.
			if (!installation.exists()) {
				FileOutputStream out = new FileOutputStream(installation);
				out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				out.close();
			}
			RandomAccessFile f = new RandomAccessFile(installation, "r");
			byte[] bytes = new byte[(int) f.length()];
			f.readFully(bytes);
			f.close();
			sID = new String(bytes, "UTF-8");
		}
		return sID;
	}
}
