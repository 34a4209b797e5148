/*
 * Checks the splash, the main menu and its popups by running MenuActivity under Host, sending key
 * presses and taps, then reading visibility, popup state, preferences and the sound pool. Each
 * test builds its own Host. The sound test builds a second Host after destroying the first
 * activity, so whatever the second one shows must have outlived the first.
 */
package com.vellafen.solitaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;

/** The splash and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Sends a whole back press, down then up, then lets 100 ms pass so that any popup it opens is
	 * showing before the caller checks.
	 */
	private static void pressBack(Host host) {
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.pass(100);
	}

	@Test
	public void splashLeadsToTheMenuAndBackAsksToQuit() {
		// There is no toMainMenu here, so the first back press lands on the splash, and there it
		// must not finish the activity.
		Host host = new Host();
		pressBack(host);
		assertFalse(host.activity.isFinishing());

		host.toMainMenu();
		View start = host.activity.findViewById(R.id.klondike1Button);
		assertEquals(View.VISIBLE, start.getVisibility());
		assertTrue(start.isEnabled());
		assertTrue(host.music().isPlaying());
		// After this first start, the cardgame preferences hold countAwake as 1.
		assertEquals(1, host.activity.getSharedPreferences("cardgame", Context.MODE_PRIVATE).getInt("countAwake", 0));

		pressBack(host);
		AlertPopupWindow alert = Host.field(host.activity, "alertPopup");
		assertTrue(alert.isShowing());
		// The popup must be of alert type 3, and its OK button finishes the activity.
		assertEquals(3, alert.getAlertype());
		host.tap(alert.getContentView().findViewById(R.id.alertOKButton), 5, 5);
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void helpPagesGoRound() {
		Host host = new Host().toMainMenu();
		// The help popup exists before it is shown, so its page image can be found in its content
		// view in advance.
		HelpPopupWindow help = Host.field(host.activity, "helpPopup");
		ImageView page = help.getContentView().findViewById(R.id.helpImageView);
		View button = host.activity.findViewById(R.id.helpButton2);
		button.performClick();
		host.pass(300);
		assertTrue(help.isShowing());
		// helpButton2 opens the pages in HelpPages[1], starting at index 0.
		assertEquals(help.HelpPages[1][0], shadowOf(page.getDrawable()).getCreatedFromResId());

		// Going left from page 0 wraps to index 5, and two rights from there go 5 to 0 to 1, so
		// this set has six pages and wraps both ways.
		host.tap(help.getContentView().findViewById(R.id.helpLeftButton), 5, 5);
		assertEquals(help.HelpPages[1][5], shadowOf(page.getDrawable()).getCreatedFromResId());
		host.tap(help.getContentView().findViewById(R.id.helpRightButton), 5, 5);
		host.tap(help.getContentView().findViewById(R.id.helpRightButton), 5, 5);
		assertEquals(help.HelpPages[1][1], shadowOf(page.getDrawable()).getCreatedFromResId());

		// A second click on the same button closes the popup. A back press also closes the one
		// that helpButton3 opens.
		button.performClick();
		assertFalse(help.isShowing());
		host.activity.findViewById(R.id.helpButton3).performClick();
		pressBack(host);
		assertFalse(help.isShowing());
	}

	@Test
	public void soundSwitchOutlivesARestart() {
		Host host = new Host().toMainMenu();
		// The pool is taken while sound is on, and the button sound must still play on the click
		// that turns sound off.
		ShadowSoundPool effects = Host.effects();
		host.activity.findViewById(R.id.soundOnButton).performClick();
		assertFalse(host.activity.sound);
		assertFalse(host.music().isPlaying());
		assertTrue(effects.wasResourcePlayed(R.raw.button));
		assertEquals(View.VISIBLE, host.activity.findViewById(R.id.soundOffButton).getVisibility());

		// The first activity is taken through pause, stop and destroy before the second one is
		// built.
		host.controller.pause().stop().destroy();
		Host again = new Host().toMainMenu();
		assertFalse(again.activity.sound);
		assertEquals(View.VISIBLE, again.activity.findViewById(R.id.soundOffButton).getVisibility());
		assertFalse(again.music().isPlaying());

		// The new activity's pool is fetched again, and the click that turns sound back on must
		// not play the button sound on it.
		effects = Host.effects();
		again.activity.findViewById(R.id.soundOffButton).performClick();
		assertTrue(again.activity.sound);
		assertTrue(again.music().isPlaying());
		assertFalse(effects.wasResourcePlayed(R.raw.button));
	}
}
