/*
 * Hosts one ad network's view at a time inside itself. The constructor reads ADSTIR_APP_ID into
 * the static APP_ID and builds a Weights; when the id is non-empty it starts initRunnable on a
 * worker thread. initRunnable sets the spot's sdkSettings flag, builds an InitialSdkSetting,
 * requests weights and posts adHandler to the handler. adHandler runs ChooseSdk, hands the chosen
 * id to AdapterBase and calls start(); the adapter then posts a ViewAdRunnable, which swaps the
 * child in pushSubView and records an impression. The isFirst and isScheduled flags stop
 * visibility changes from starting a second init while one runs, and while the view is attached a
 * one-thread scheduler re-requests weights periodically.
 */
package com.bribefen.adstir;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.bribefen.adstir.adapters.AdapterBase;
import com.bribefen.adstir.logic.ChooseSdk;
import com.bribefen.adstir.logic.DistributionRecord;
import com.bribefen.adstir.logic.InitialSdkSetting;
import com.bribefen.adstir.logic.Weights;
import com.bribefen.adstir.util.AdstirUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * AdstirView<br>
 * Adstirのレイアウトクラス
 * 
 */
public class AdstirView extends RelativeLayout {
	/**
	 * TAG
	 */
	private final String TAG = "AdstirView";
	/**
	 * context
	 */
	private final Context context;
	/**
	 * Adstir Weightの定期更新に用いる Executer
	 */
	public ScheduledExecutorService scheduler;
	/**
	 * Activity Weak参照
	 */
	public WeakReference<Activity> activityReference;
	/**
	 * 親View Weak参照
	 */
	public WeakReference<RelativeLayout> superViewReference;
	/**
	 * Handler
	 */
	public final Handler handler = new Handler();
	/**
	 * Weight
	 */
	private Weights weights;
	/**
	 * APP_ID
	 */
	public static String APP_ID = "";
	/** アクティブなネットワークID */
	private String activeNetworkId = null;
	/** Window がActiveか否か */
	private boolean hasWindow;
	/** はじめてのインスタンス生成か否か */
	private boolean isFirst;
	/** SdkSettingsを開始しているか否か */
	private boolean isScheduled;
	/** sdk reporting id */
	private final Integer spotNo;

	/**
	 * コンストラクタ
	 * 
	 * @param context
	 *            コンテクスト
	 */
	public AdstirView(Activity context) {
		// Passes a null spot number, the same value AdstirTerminate derives from the reporting key
		// "-1".
		this(context, null);
	}

	/**
	 * コストラクタ
	 * 
	 * @param context
	 */
	public AdstirView(Activity context, Integer spotNo) {
		super(context);
		this.context = context;
		this.spotNo = spotNo;
		Log.i("AdstirView", "spotNo = " + this.spotNo);
		// Any failure while reading the metadata or building Weights is only logged. weights stays
		// null if the failure came before it was built.
		try {
			ApplicationInfo info = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			Log.i("AdstirViewinfo", info.toString());
			Object id = info.metaData.get("ADSTIR_APP_ID");
			// Without ADSTIR_APP_ID, get returns null and toString throws. APP_ID is static, so it
			// then keeps the value an earlier view stored.
			APP_ID = id.toString();
			Log.i("AdstirView" + APP_ID, APP_ID);
			/** Weights クラスの initialize */
			weights = new Weights(context);
			weights.setSpotNo(this.spotNo);
			weights.setParams(APP_ID);
			weights.init();
		} catch (Exception e) {
			Log.e("AdstirView", "Exception", e);
		}
		// APP_ID starts as "", so the first view built without the metadata skips _init, and
		// activityReference and superViewReference then stay null.
		if (!"".equals(APP_ID)) { // APP_IDの設定がある場合
			_init(context);
		} else {
			Log.e("AdstirView",
					"you need setting ADSTIR_APP_ID for AndroidManifest.xml.");
		}
	}

	/**
	 * 初期化処理をひとまとめにメソッドに
	 * 
	 * @param context
	 *            Activity context
	 */
	protected void _init(Activity context) {
		/** Activity の WeakReference を用意する。 */
		activityReference = new WeakReference<Activity>(context);
		/** 親View の WeakReference を用意する。 */
		superViewReference = new WeakReference<RelativeLayout>(this);
		// All three flags start true, so the VISIBLE callback that arrives while this first init
		// thread runs does not start a second one.
		isFirst = true;
		hasWindow = true;
		isScheduled = true;

		// Init runs off the calling thread. Its last step posts adHandler back to handler, which
		// is bound to the thread that built this view.
		Thread initialSettings = new Thread(initRunnable);
		initialSettings.start();

		/** スクロールバーは使用しない */
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
	}

	/**
	 * Override onWindowVisibilityChanged<br>
	 * 
	 * @param visibility
	 *            ビジビリティ
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		if (visibility == View.VISIBLE) { /** VISIBLE */
			/** View Window のフラグ */
			setHasWindow(true);
			// Trace: the first VISIBLE finds isFirst true and only leaves hasWindow false. The
			// first INVISIBLE clears isFirst. Once adHandler has cleared isScheduled, the next
			// VISIBLE takes the else branch, sets isScheduled again and reruns the whole init with
			// hasWindow left true.
			if (isScheduled == true || isFirst == true) { /** 実行中または初回 */
				setHasWindow(false);
			} else { /** 2回目以降 */
				/** スケジューラーのフラグ */
				isScheduled = true;
				Thread init = new Thread(initRunnable);
				init.start();
			}
		} else if (visibility == View.INVISIBLE) { /** INVISIBLE */
			// Only the first INVISIBLE changes state; later ones are ignored.
			if (isFirst == true) { /** 初回のタイミング */
				isFirst = false;
			}
		}

	}

	/**
	 * AdstirView#start()<br>
	 * コンストラクター付随のVisibilityを考慮しない、OnWindowVisibilityChanged()<br>
	 */
	public void start() {
		// adHandler calls this while isScheduled is still true. The visibility call therefore only
		// clears hasWindow and never starts another init thread before the adapter runs.
		onWindowVisibilityChanged(VISIBLE);
		adapterBaseRun();
	}

	/**
	 * Adの読み込みを止めます<br>
	 */
	public void stop() {
		// superViewReference points at this view itself, so stop removes the current ad child.
		// Scheduled weight refreshes continue until detach.
		RelativeLayout superView = superViewReference.get();
		if (superView != null) {
			superView.removeAllViews();
		}
	}

	/**
	 * 在庫切れエラーハンドリング
	 * 
	 * @param netWorkSDKID
	 *            SDK ID
	 */
	public void stockOver(String netWorkSDKID) {
		// Marks the network as out of stock in weights, then reruns the whole init on a new thread
		// so that a network is chosen again. The adapters call this from their failure callbacks.
		weights.stockOver(netWorkSDKID);
		Thread thread = new Thread(initRunnable);
		thread.start();
	}

	/**
	 * Adstir ChooseSdkの非同期実行とHandlerへのPost<br>
	 * 
	 */
	private void adHandler() {
		/** 非同期処理実行イメージ */
		ChooseSdk chooseSdk = new ChooseSdk(context, this);
		// The chosen id is read through a static method of ChooseSdk right after execute()
		// returns, not from the ChooseSdk instance.
		chooseSdk.execute();

		/** アクティブなネットワークIDを決める */
		activeNetworkId = ChooseSdk.getChooseSDKId(); // String型
		/** そのアクティブなネットワークIDをログにだす */
		Log.i("AdstirView", activeNetworkId + "");
		// An id of "0" turns the spot's sdkSettings flag off again, undoing the true that
		// initRunnable wrote earlier in the same run.
		if (activeNetworkId.equals("0")) {
			SharedPreferences pref = context.getSharedPreferences(
					AdstirUtil.getPreferenceSettingSdkDataKey(spotNo),
					Context.MODE_PRIVATE);
			pref.edit().putBoolean("sdkSettings", false).commit();
		}
		/** AdapterBase に共通の設定にする */
		AdapterBase.setActiveSDK(activeNetworkId);
		/** アダプター稼働 */
		start();
	}

	/**
	 * Weight に従って選択された Adstir実行アダプターインスタンスのViewを引数とするHandlerの実行タスク
	 * 
	 */
	public static class ViewAdRunnable implements Runnable {
		/** AdstirView Weak参照 */
		private final WeakReference<AdstirView> adstirViewReference;
		/** 引数のView */
		private final ViewGroup nextView;

		/**
		 * コンストラクタ
		 * 
		 * @param adstirView
		 *            AdstirViewインスタンス
		 * @param nextView
		 *            次のView
		 */
		public ViewAdRunnable(AdstirView adstirView, ViewGroup nextView) {
			// Only the view is held weakly, so a queued runnable does not keep a discarded
			// AdstirView alive. nextView is held strongly until the runnable runs.
			this.adstirViewReference = new WeakReference<AdstirView>(adstirView);
			this.nextView = nextView;
		}

		/**
		 * 次のViewを AdstirView に追加する
		 */
		public void run() {
			AdstirView adstirView = adstirViewReference.get();
			// nextView is null when an adapter's reflective setup failed before the view was
			// created, and then nothing changes.
			if (nextView != null && adstirView != null) {
				adstirView.pushSubView(nextView);
			}
		}
	}

	/**
	 * SdkSettings + adHandler を一つの Runnableに<br>
	 * 初期化の完了後に adHandler を Handler へ Post する
	 * 
	 */
	private Runnable initRunnable = new Runnable() {
		public void run() {
			/** SdkSettings */
			SharedPreferences pref = context.getSharedPreferences(
					AdstirUtil.getPreferenceSettingSdkDataKey(spotNo),
					Context.MODE_PRIVATE);
			Log.i("init", "初期化開始");
			SharedPreferences.Editor editor = pref.edit();
			// The flag is written true and committed before InitialSdkSetting is built. adHandler
			// and AdstirTerminate are what set it back to false.
			editor.putBoolean("sdkSettings", true);
			editor.commit();
			new InitialSdkSetting(context, APP_ID, spotNo);
			weights.request();
			/** adHandler */
			handler.post(new Runnable() {
				public void run() {
					adHandler();
					// isScheduled is cleared only after adHandler returns. That ordering is what
					// stops the start() call inside adHandler from triggering another init.
					isScheduled = false;
				}
			});

		}
	};

	/**
	 * Adstir Adapterの実行<br>
	 * 
	 */
	private void adapterBaseRun() {
		// activeNetworkId stays null until the first adHandler, so a start() before then runs no
		// adapter. Throwable is caught, so errors as well as exceptions from an adapter are logged
		// here instead of escaping.
		try {
			/** アクティブなネットワークIDが空か否か */
			if (activeNetworkId != null) {
				/**
				 * アクティブなネットワークIDのアダプターを実行
				 */
				AdapterBase.handle(this, context);
			}
		} catch (Throwable e) {
			Log.e(TAG, "adapterBaseRun Throwable", e);
		}
	}

	/**
	 * Adstir Adapterのwrapper
	 * 
	 * @param nextAd
	 *            ネクストView
	 */
	public void pushSubView(ViewGroup nextAd) {
		/**
		 * WeakReferenceからのスーパーView取得
		 */
		RelativeLayout superView = superViewReference.get();
		if (superView != null) {
			// The previous ad is removed first, so the layout holds at most one ad view.
			superView.removeAllViews();
			RelativeLayout.LayoutParams layoutParams;

			// Network ids 5 and 10 get a fixed height of 50dp, and every other id wraps its
			// content. activeNetworkId must parse as an integer here, or this throws
			// NumberFormatException.
			if (Integer.valueOf(activeNetworkId) != 5
					&& Integer.valueOf(activeNetworkId) != 10) {
				/** view の Parameterの設定 */
				layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
			} else {
				/** view の Parameterの設定 (高さは 50dp 固定) */
				DisplayMetrics displayMetrics = new DisplayMetrics();
				WindowManager wm = (WindowManager) context
						.getSystemService(Context.WINDOW_SERVICE);
				wm.getDefaultDisplay().getMetrics(displayMetrics);
				// ディスプレイ密度を使う
				float metricsDensity = displayMetrics.density;

				// Converts dp to pixels with truncation: density 1.5 gives 75 px, and density 1.33
				// gives 66.5, cut to 66.
				int height = (int) (50 * metricsDensity);
				Log.d(TAG, "Advertising height = " + height);
				Log.d(TAG, "Metrics : density = " + metricsDensity
						+ " , hightPixels = " + displayMetrics.heightPixels
						+ " , widthPixels = " + displayMetrics.widthPixels
						+ " , xdpi = " + displayMetrics.xdpi + " , ydpi = "
						+ displayMetrics.ydpi);
				layoutParams = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT, height);
			}

			/** add view to SuperView */
			superView.addView(nextAd, layoutParams);

			// An impression is recorded only when the ad view was actually added.
			countImp();
		}
	}

	/**
	 * AdView#countImp()<br/>
	 * 広告Viewのインプレッションカウントをするメソッド
	 */
	private void countImp() {
		// The recording happens in the DistributionRecord constructor; the object itself is not
		// kept.
		new DistributionRecord(context, activeNetworkId, spotNo);
	}

	/**
	 * View Window がActiveか否か<br>
	 * 
	 * @return ActiveかInActiveか(boolean)
	 */
	public boolean isHasWindow() {
		return hasWindow;
	}

	/**
	 * View Window をActiveかInActiveにするメソッド<br>
	 * 
	 * @param hasWindow
	 *            ActiveかInActiveか(boolean)
	 */
	public void setHasWindow(boolean hasWindow) {
		this.hasWindow = hasWindow;
	}

	/**
	 * Adstir の APP_ID を返す<br>
	 * 
	 * @return APP_ID
	 */
	public String getAdstirAppId() {
		if (APP_ID == null) {
			Log.e(TAG, "Doesn't setting AdstirAppId.");
		}
		return APP_ID;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A new one-thread scheduler is created on every attach. The first refresh comes after one
		// full UPDATE_WEIGHTS_SECOND period, not immediately.
		scheduler = Executors.newScheduledThreadPool(1);
		scheduler.scheduleAtFixedRate(new WeightRunnable(this),
				AdstirUtil.UPDATE_WEIGHTS_SECOND,
				AdstirUtil.UPDATE_WEIGHTS_SECOND, TimeUnit.SECONDS);
		Log.i(TAG, "onAttachedToWindow");
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// shutdown lets a refresh that is already running finish but stops further periodic runs.
		// Re-attaching creates a fresh scheduler.
		if (scheduler != null && !scheduler.isShutdown()) {
			scheduler.shutdown();
		}
	}

	/**
	 * Weight の定期更新を行う Runnable
	 * 
	 */
	private static class WeightRunnable implements Runnable {
		private final WeakReference<AdstirView> adstirViewReference;

		public WeightRunnable(AdstirView adstirView) {
			this.adstirViewReference = new WeakReference<AdstirView>(adstirView);
		}

		@Override
		public void run() {
			AdstirView adstirView = adstirViewReference.get();
			// Nothing to refresh once the view is gone, or when it never ran its init.
			if (adstirView == null || adstirView.weights == null) {
				return;
			}
			adstirView.weights.request();
		}
	}

	public Integer getSpotNo() {
		return spotNo;
	}
}
