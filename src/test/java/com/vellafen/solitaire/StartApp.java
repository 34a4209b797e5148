/*
 * Starts the app with native graphics and real draw traversals on a 480 by 800 dp screen, and lets
 * 9000 ms pass so the splash gives way to the main menu with no input. It then copies the window
 * into a bitmap and writes it as a PNG under target. The ad server is stopped in finally, so it
 * goes down even when the run fails.
 */
package com.vellafen.solitaire;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowView;

import java.io.File;
import java.io.FileOutputStream;

import standin.AdServer;

/**
 * Starts the app as Android would, with the stand-in ad server, lets the splash run its course
 * and saves a picture of the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class StartApp {
	@Test
	public void start() throws Exception {
		AdServer server = AdServer.start("stubs/adserver/networks.txt");
		try {
			ShadowView.setUseRealDrawTraversals(true);
			Host host = new Host();
			host.pass(9000);
			View root = host.activity.getWindow().getDecorView();
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// PixelCopy reports on the main looper, so the pass that follows lets the copy finish
			// before the bitmap is written; the result code itself is ignored.
			PixelCopy.request(host.activity.getWindow(), picture, result -> { }, new Handler(Looper.getMainLooper()));
			host.pass(100);
			File file = new File("target/main-menu.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Main menu: " + file);
		} finally {
			server.stop();
		}
	}
}
