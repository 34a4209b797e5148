package com.vellafen.solitaire;

import android.content.Context;
import android.widget.PopupWindow;

/**
 * The help window: six pages for each of the three game types.
 */
public class HelpPopupWindow extends PopupWindow {
	/** Page images, indexed by game type minus one and page. */
	public final int[][] HelpPages = {
			{ R.drawable.help_1_1, R.drawable.help_1_2, R.drawable.help_1_3,
					R.drawable.help_1_4, R.drawable.help_1_5, R.drawable.help_1_6 },
			{ R.drawable.help_2_1, R.drawable.help_2_2, R.drawable.help_2_3,
					R.drawable.help_2_4, R.drawable.help_2_5, R.drawable.help_2_6 },
			{ R.drawable.help_3_1, R.drawable.help_3_2, R.drawable.help_3_3,
					R.drawable.help_3_4, R.drawable.help_3_5, R.drawable.help_3_6 } };

	private int gametype;
	private int page;

	public HelpPopupWindow(Context context) {
		super(context);
	}

	public int getGametype() {
		return gametype;
	}

	public void setGametype(int gametype) {
		this.gametype = gametype;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}
}
