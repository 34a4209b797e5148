/*
 * A banner view that, while it is attached to a window, runs a background loop: it fetches an ad
 * description over HTTP every adInterval seconds, builds a bitmap from it and flips that bitmap
 * into a two-slot ViewFlipper. Settings come from manifest meta-data in _init, and setParam can
 * override them. onAttachedToWindow starts the worker thread and onDetachedFromWindow stops it,
 * both through the shared isRunning flag and thread field. View changes and listener callbacks are
 * posted to a Handler created on the constructing thread. Images are shared across all instances
 * through a static 20-entry least-recently-used cache, and a tap opens the last ad's link with the
 * uid appended.
 */
package com.bribefen.adserver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* アドサーバービュー
* @hide
*/
public class AdServerView extends RelativeLayout {
	private static final String TEXT_BANNER_URL = "http://ad-stir.com/images/sdkimg/txt_bg_2.gif";
	private static final int READ_TIMEOUT = 10*1000;	// 10秒
	private static final int CONN_TIMEOUT = 7*1000;		// 7秒
	/**
	 * The four %s slots are filled in order with mediaId, uid, ipAddress and json_ua; the spot
	 * number is appended separately when set.
	 */
	private static final String JSON_URL = "http://dist.ad-stir.com/ad?app_id=%s&uid=%s&ip=%s&enc=utf8&ua=%s";
	/**
	 * Filled with the URL-encoded device model and the SDK level as an integer.
	 */
	private static final String JSON_UA = "Android_app_%s_%d";
	private static final String LOG_TAG = "adserver";
	
	private boolean debug = false;
	private boolean testMode = false;
	/**
	 * Applied to both flipper images; meta-data values below 128 are replaced by 255 in _init.
	 */
	private int alpha = 255;
	
	/**
	 * Seconds between fetches, slept one second at a time so a stop is noticed within about a
	 * second.
	 */
	private int adInterval = 30;		// 広告更新間隔
	private String mediaId = "test";		// アプリID
	private String uid = "test";			// ユーザーID
	private String ipAddress = "";		// ユーザーIP
	private Handler mHandler;			// ハンドラ
	/**
	 * Background for text ads, loaded once on the first type-2 ad and reused by copying.
	 */
	private Bitmap bmp = null;
	private Paint text;
	/**
	 * Identity of the current worker; a running loop exits as soon as this no longer refers to
	 * itself.
	 */
	private volatile Thread thread;
	private String json_ua = "Android_app";			// ユーザーエージェント

	private ViewFlipper adFlipper;

	// バナーイメージとクリックする際のリンクアドレス
	private String link_url = "";

	/**
	 * Bitmap currently shown in each flipper child, indexed like the children, so the one being
	 * replaced can be recycled.
	 */
	private Bitmap[] recycle = new Bitmap[2];
	
	/**
	 * ネットワークステータスを管理するコンテキスト
	 */
	private ConnectivityManager cm;
	
	private AdServerListener adListener = null;

	/**
	 * 画像キャッシュ
	 */
	private static Map<String, Bitmap> imageCache = Collections.synchronizedMap(new ImageCacheHash());

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 */
	public AdServerView(Context context) {
		super(context);
		_init(context);
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs アトリビュート
	 */
	public AdServerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		_init(context);
	}

	/**
	 * コンストラクタ
	 * @param context コンテキスト
	 * @param attrs アトリビュート
	 */
	public AdServerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		_init(context);
	}
	
	public void init(Activity activity) {
	}
	
	private Integer spotNo = null;
	private volatile boolean isRunning = false;

	/**
	 * Overrides the meta-data app ID; spotNo null means no ad_spot_no parameter is sent. The
	 * worker reads these on each pass.
	 */
	public void setParam(String mediaId, Integer spotNo, boolean debugFlag) {
		this.mediaId = mediaId;
		this.spotNo = spotNo;
		//ログチェックをするか否か
		this.debug = debugFlag;
	}

	/**
	 * 初期化
	 * このクラスのすべてのコンストラクタによって呼び出されます
	 */
	private void _init(Context context) {
		// Any failure in this block, including missing meta-data, leaves the field defaults in
		// place.
		try {
			this.cm = (ConnectivityManager)getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			try {
				// The ID is tried as an integer first; if it is stored as a string, the cast
				// throws and the string getter is used instead, and null falls back to "test".
				mediaId = "" + (int) (Integer) ai.metaData.get("ADSERVER_APP_ID");
			} catch (Exception e) {
				mediaId = ai.metaData.getString("ADSERVER_APP_ID");
			}
			if (mediaId == null) mediaId = "test";
			try {
				alpha = ai.metaData.getInt("ADSERVER_IMAGE_ALPHA", 255);
			} catch (Exception e) {
			}
			if (alpha < 128) alpha = 255;
			try {
				int tmp = ai.metaData.getInt("ADSERVER_DEBUG_OUTPUT", 0);
				debug = (tmp != 0);
			} catch (Exception e) {
			}
			try {
				int tmp = ai.metaData.getInt("ADSERVER_TEST_MODE", 0);
				testMode = (tmp != 0);
			} catch (Exception e) {
			}
		} catch (Exception e) {
		}
		// If any step fails, the later values keep their defaults ("test", "Android_app", "").
		try {
			uid = Installation.id(context);
			json_ua = String.format(JSON_UA, URLEncoder.encode(Build.MODEL, "UTF-8"), Build.VERSION.SDK_INT);
			ipAddress = getIPAddress();
		} catch (Exception e) {
		}

		// ディスプレイの短辺を320としたときの高さ50を基準に大きさを計算
		WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		// Scales a 50-pixel banner height to the short side of the screen, e.g. a 720-pixel short
		// side gives 50*720/320 = 112.
		int height = (int) (50L * Math.min(disp.getWidth(), disp.getHeight()) / 320L); 
		mHandler = new Handler();
		adFlipper = new ViewFlipper(context);
		addView(adFlipper, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		adFlipper.setInAnimation(context, android.R.anim.fade_in);
		adFlipper.setOutAnimation(context, android.R.anim.fade_out);
		
		// Two 1x1 placeholders, one per flipper child, are recorded in recycle so that the first
		// real swap has something to recycle.
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
		ImageView iv = new ImageView(context);
		iv.setImageBitmap(b);
		iv.setScaleType(ScaleType.FIT_CENTER); 
		iv.setAlpha(alpha);
		iv.setMinimumHeight(height);
		adFlipper.addView(iv, 0, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		recycle[0] = b;

		b = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_4444);
		iv = new ImageView(context);
		iv.setImageBitmap(b);
		iv.setScaleType(ScaleType.FIT_CENTER);
		iv.setAlpha(alpha);
		iv.setMinimumHeight(height);
		adFlipper.addView(iv, 1, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		recycle[1] = b;

		text = new Paint();
		text.setColor(Color.WHITE);
		text.setAntiAlias(true);
		text.setTextSize(15);
	}
	
	/**
 	 * 更新開始
	 */
	private void startTimers() {
		// Each attach starts a new thread; an older worker still running sees that thread has
		// changed and quits.
		isRunning = true;
		thread = new Thread(rotateAdsTask);
		thread.start();
	}

	/**
	 * 更新停止
	 */
	private void stopTimers() {
		// Only clears the flag and the reference; the worker exits at its next isRunning check,
		// which may come after a blocking network call returns.
		if (this.thread != null) {
			isRunning = false;
			this.thread = null;
		}
	}

	/**
	 * 背景画像データの取得
	 */
	private void getBackGround() {
		// If the load fails, bmp stays null and is retried on the next text ad.
		if(bmp == null) {
			bmp = loadImageFromUrl(TEXT_BANNER_URL);
		}
	}

	/**
	 * アドロードタスク
	 */
	private Runnable rotateAdsTask = new Runnable() {
		public void run() {
			// A worker left over from an earlier attach stops once another has started.
			while(isRunning && thread == Thread.currentThread()) {
				Bitmap b = null;
				// Becomes true only when a new bitmap has been posted, and decides which listener
				// callback fires below.
				boolean result = false;
				if (isConnected()) {
					try {
						int adType = 0;
						String image_url = "";
						String link_url_ = "";
						String fulltext = "";
						try {
							StringBuilder urlSb = new StringBuilder(String.format(JSON_URL, mediaId, uid, ipAddress, json_ua));
							if (spotNo != null) {
								urlSb.append("&ad_spot_no=").append(spotNo);
							}
							String url = urlSb.toString();
							String resp = null;
							// Test mode cycles through two fixed type-2 responses using idx and
							// makes no network request.
							if (testMode) {
								String json_test [] = {
										"{\"type\": 2, \"image_url\": \"\", \"link_url\": \"http://admin.adsta.jp/\", \"text\": \"[TEST]\"}",
										"{\"type\": 2, \"image_url\": \"\", \"link_url\": \"http://admin.adsta.jp/\", \"text\": \"[TEST]原稿です\"}",
								};
								resp = json_test[idx++%json_test.length];
							} else {
								Log.i("AdServer", "requestURL = " + url);
								resp = loadStringFromUrl(url);
								// Checked right after the blocking fetch, so a detach during the
								// request ends the thread without touching the view.
								if (!isRunning) return;
							}
							debug(url);
							debug(resp);
							// The parse is textual: the response is split on a comma followed by a
							// quote, braces and quotes are stripped, and the value starts two
							// characters after the colon; e.g. "type": 2 becomes type: 2, the
							// colon is at 4 and the value is "2". A null response or a non-numeric
							// type throws and is caught below, leaving adType 0, so no banner is
							// built.
							String [] pairs = resp.split(", \"", 10);
							// { "type": 2, "text": "消費を整理して\n手元にパワーをキープ", "image_url": "http:\/\/dist.ad-stir.com\/images\/xxx.png", "link_url": "http:\/\/example.com\/xxx.html" }
							for (String rawPair : pairs) {
								String pair = rawPair.replaceAll("[{}\"]", "").trim();
								// ':' とその後の空白を読み飛ばす
								int colon = pair.indexOf(':');
								String value;
								if (colon+2 < pair.length()) {
									value = pair.substring(colon+2);
								} else {
									value = "";
								}
								debug(value);
								if (pair.startsWith("type")) {
									adType = Integer.parseInt(value);
								} else if (pair.startsWith("image_url")) {
									image_url = jsonUnescape(value);
								} else if (pair.startsWith("link_url")) {
									link_url_ = jsonUnescape(value);
								} else if (pair.startsWith("text")) {
									fulltext = jsonUnescape(value);
								}
							}
							debug(String.format("type=[%d], image_url=[%s], link_url=[%s], fulltext=[%s]",
									adType, image_url, link_url_, fulltext));
						} catch (Exception e) {
							debug("JSON parse error!!");
							debug(e);
						}
						// Type 1 shows a downloaded image. A copy is displayed, so later recycling
						// of that slot never touches the bitmap held in imageCache.
						switch (adType) {
						case 1:
							{
								Bitmap t = loadImageFromUrl(image_url);
								if (t != null) {
									b = t.copy(Config.ARGB_8888, true);
								}
							}
							break;
						// Type 2 draws the text onto a mutable copy of the shared background, with
						// an optional icon at (4,4) and the text starting at x = 48.
						case 2:
							getBackGround();
							if(bmp != null) {
								b = bmp.copy(Config.ARGB_8888, true);
								if(b != null){
									Bitmap b2 = null;
									if(image_url != null && image_url.compareTo("") != 0) {
										b2 = loadImageFromUrl(image_url);
									}
									Canvas c = new Canvas(b);
									if(b2 != null) {
										c.drawBitmap(b2, 4f, 4f, null);
									}
									String [] lines = fulltext.split("\n");
									// With one line, the baseline is -ascent + 12; with two lines,
									// the first sits at -ascent and the second 17 pixels lower.
									// Any lines after the second are not drawn.
									float f = -text.getFontMetrics().ascent;
									f += (lines.length > 1) ? 0 : 12;
									c.drawText(lines[0], 48, f, text);
									if (lines.length > 1) {
										f = 17 - text.getFontMetrics().ascent;
										c.drawText(lines[1], 48, f, text);
									}
								}else{
									b = null;
								}
							}
							break;
						}
						if (!isRunning) return;
						if (b != null) {
							// Written here on the worker thread and read by onTouchEvent on the UI
							// thread.
							link_url = link_url_;	// リンクアドレス
							final Bitmap bb = b;		// 内部クラスから参照する為にfinalが必要
							mHandler.post(new Runnable() {
								public void run() {
									// Fills the hidden child: if child 0 is showing, pos is 1, so
									// child 1 gets bb and its old bitmap is recycled, and then
									// showNext fades to it.
									int pos = 1 - adFlipper.getDisplayedChild();
									ImageView iv = (ImageView)adFlipper.getChildAt(pos);
									iv.setImageBitmap(bb);
									recycle[pos].recycle();
									recycle[pos] = bb;
									adFlipper.showNext();
									adFlipper.setVisibility(View.VISIBLE);
								}
							});
							result = true;
						}
						Log.i("AdServerView", "AdServerResult = " + result);
					} catch (OutOfMemoryError e) {
						// メモリ不足の場合は、バナーは出さない（スキップさせる＝本件はOOM対策の為）
					}
				} else {
					debug("inactive network!!");
				}
				// A detach during the pass ends the loop before any listener callback.
				if (!isRunning) break;
				// The listener is called once per pass on the handler's thread; it is checked
				// again inside the posted runnable because setListener(null) may run before the
				// runnable does.
				if (adListener != null){
					Log.i("AdServerView", "adListener = " + adListener);
					if (result) {
						mHandler.post(new Runnable() {
							public void run() {
								if (adListener != null) {
									adListener.onReceived();
								}
							}
						});
					} else {
						Log.i("AdServerView", "adListener Faile");
						mHandler.post(new Runnable() {
							public void run() {
								if (adListener != null) {
									Log.i("AdServerView", "adListner = Failed");
									adListener.onFailed();
								}
							}
						});
					}
				}
				for (int i = 0; i < adInterval && isRunning; i++) {
					try {
						Thread.sleep(1 * 1000);
					} catch (Exception e) {}
				}
			}
		}
	};

	/**
	 * ローカルキャッシュを利用した画像読み込み
	 * @param url 画像のURL
	 * @return 読み込まれた画像データ
	 */
	private Bitmap loadImageFromUrl(String url) {
		Bitmap b;
		debug("loadImageFromUrl: "+url);
		try {
			// The cache is keyed by the URL string, and get refreshes the entry's access order.
			// Failed or undecodable downloads are not cached, so they are retried.
			if (imageCache.containsKey(url)) {
				debug("use cache:"+url);
				b = imageCache.get(url);
			} else {
				URL url_value = new URL(url);
				URLConnection conn = url_value.openConnection();
				conn.setConnectTimeout(CONN_TIMEOUT);
				conn.setReadTimeout(READ_TIMEOUT);
				InputStream in = conn.getInputStream();
				b = BitmapFactory.decodeStream(in);
				in.close();
				if (b != null) {
					imageCache.put(url, b);
					debug("set cache("+imageCache.size()+"):"+url);
				}
			}
		} catch (Exception e) {
			debug(e);
			b = null;
		}
		return b;
	}
	
	/**
	 * 
	 * @param url 文字列を読み込むURL
	 * @return 読み込まれた文字列データ
	 */
	private String loadStringFromUrl(String url) {
		// Lines are rejoined with "\n", so the result ends with a newline; any failure returns
		// null.
		try {
			URL url_value = new URL(url);
			URLConnection conn = url_value.openConnection();
			conn.setConnectTimeout(CONN_TIMEOUT);
			conn.setReadTimeout(READ_TIMEOUT);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			StringBuffer buf = new StringBuffer();
			for (;;) {
				String str = reader.readLine();
				if (str == null) {
					break;
				}
				buf.append(str);
				buf.append("\n");
			}
			reader.close();
			return buf.toString();
		} catch (Exception e) {
			debug(e);
		}
		return null;
	}

	/**
	 * ネットワークの接続有無を取得
	 * @return 繋がっているか否か
	 */
	private boolean isConnected() {
		// Returns false when there is no ConnectivityManager or no active network, and true if the
		// check itself throws.
		boolean result = true;
		try {
			if (this.cm != null) {
				NetworkInfo ni = this.cm.getActiveNetworkInfo();
				if (ni != null) {
					result = ni.isConnected();
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
			result = true;	// 例外の場合は接続ありとみなす
		}
		return result;
	}

	/* (非 Javadoc)
	 * @see android.view.View#onAttachedToWindow()
	 */
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		this.startTimers();
	}

	/* (非 Javadoc)
	 * @see android.view.View#onDetachedFromWindow()
	 */
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		this.stopTimers();
	}

	/**
	 * タッチ時の処理
	 */
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for ACTION_DOWN is what makes the view receive the later ACTION_UP. On
		// ACTION_UP, link_url plus "?uid=..." is opened only for http or https. With an empty
		// link_url, the result "?uid=x" has no scheme and goes to super.
		boolean result = true;
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
		} else if(event.getAction() == MotionEvent.ACTION_UP) {
			try {
				String url = String.format("%s?uid=%s", link_url, uid);
				debug("click:"+url);
				Uri uri = Uri.parse(url);
				String scheme = uri.getScheme();
				if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
					Intent i = new Intent(Intent.ACTION_VIEW, uri); 
					this.getContext().startActivity(i);
				} else {
					result = super.onTouchEvent(event);
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = super.onTouchEvent(event);
			}
		} else {
			result = super.onTouchEvent(event);
		}
		return result;
	}

	/**
	 * Rotation counter for the test-mode responses.
	 */
	private int idx = 0;

	/**
	 * JSON用文字列アンエスケープ
	 * @param str
	 * @return
	 */
	private String jsonUnescape(String str) {
		// Escaped \n becomes a real newline; \b, \f, \r and \t are dropped; escaped quote, slash
		// and backslash are restored.
		return str
		.replaceAll("\\\\b", "")
		.replaceAll("\\\\f", "")
		.replaceAll("\\\\n", "\n")
		.replaceAll("\\\\r", "")
		.replaceAll("\\\\t", "")
		.replaceAll("\\\\\"", "\"")
		.replaceAll("\\\\/", "/")
		.replaceAll("\\\\\\\\", "\\\\");
	}

	/**
	 * IPアドレス取得
	 * @return
	 */
	private String getIPAddress() {
		try {
			for (Enumeration<NetworkInterface> list = NetworkInterface.getNetworkInterfaces();
					list.hasMoreElements();) {
				NetworkInterface iface = list.nextElement();

				for (Enumeration<InetAddress> addrs = iface.getInetAddresses();
						addrs.hasMoreElements();) {
					InetAddress addr = addrs.nextElement();
					String sAddr = addr.getHostAddress();
					String regex = "^(((\\d)|([1-9]\\d)|(1\\d{1,2})|(2[0-4]\\d)|(25[0-5]))\\.){3}((\\d)|([1-9]\\d)|(1\\d{1,2})|(2[0-4]\\d)|(25[0-5]))";
					Pattern p = Pattern.compile(regex);
					Matcher m = p.matcher(sAddr);
					if ("127.0.0.1".equals(sAddr) || "0.0.0.0".equals(sAddr) || !m.matches()) continue;
					return sAddr;
				}
			}
		} catch (Exception e) {
			debug(e);
			e.printStackTrace();
		}
		return "127.0.0.1";
	}
	
	/**
	 * デバッグ時の出力
	 * @param msg
	 */
	private void debug(String msg) {
		// Logs only when the debug flag is set from meta-data or setParam.
		if (debug && msg != null) {
			Log.d(LOG_TAG, msg);
		}
	}
	private void debug(Throwable ex) {
		if (debug && ex != null) {
			ex.printStackTrace();
		}
	}
	
	public void setListener(AdServerListener listener){
		adListener = listener;
	}

	// LRU Cache
	private static class ImageCacheHash extends LinkedHashMap<String, Bitmap> {

		private static final int MAX_ENTRIES = 20;
		private static final long serialVersionUID = -5692689780981368986L;

		ImageCacheHash() {
			// The true argument makes iteration follow access order, so the eldest entry is the
			// least recently used one.
			super(MAX_ENTRIES, 0.75f, true);
		}

		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			// Evicts after each insert once there are more than 20 entries, e.g. the 21st put
			// drops the entry untouched longest.
			return size() > MAX_ENTRIES;
		}
	}
}
