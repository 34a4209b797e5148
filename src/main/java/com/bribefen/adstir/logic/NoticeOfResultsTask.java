/*
 * Builds one NoticeOfResults on the calling thread and runs its notified() call on the AsyncTask
 * background thread; the task returns nothing.
 */
package com.bribefen.adstir.logic;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Reports a spot's impression counts off the UI thread.
 */
public class NoticeOfResultsTask extends AsyncTask<Void, Void, Void> {
	private final NoticeOfResults noticeOfResults;

	public NoticeOfResultsTask(Context context, String appId, String appVersion, Integer spotNo) {
		noticeOfResults = new NoticeOfResults(context, appId, appVersion, spotNo);
	}

	@Override
	protected Void doInBackground(Void... params) {
		noticeOfResults.notified();
		return null;
	}
}
