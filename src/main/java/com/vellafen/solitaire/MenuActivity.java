/*
 * Runs the app shell for a set of solitaire games: a two-logo splash, then a card-table surface
 * view with a menu overlay laid on top of it through addContentView. The overlay holds three
 * screens whose views are shown and hidden by visibility rather than replaced: the main menu
 * (start and help buttons per game, sound toggle, ad slot), the in-game bar (new, retry, exit,
 * undo, timer) and the clear screen with the run time and the best time for that game type. A
 * start button sets game type 1, 2 or 3 and calls startgame, which builds the CardGame, deals, and
 * hands it the bar buttons. New, Retry, Exit and the back key all go through one alert popup, and
 * the type stored when it opens decides what its OK button does. Lifecycle and focus callbacks
 * pause and resume the renderer timer, the music and the ad view, and the isRestarted and
 * passBgmStart flags keep those calls paired.
 */
package com.vellafen.solitaire;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vellafen.solitaire.graphics.DisplayInfo;
import com.vellafen.solitaire.model.BGM;
import com.vellafen.solitaire.model.CardGame;
import com.vellafen.solitaire.model.Freecell;
import com.vellafen.solitaire.model.Klondike;
import com.vellafen.solitaire.model.Movement;
import com.vellafen.solitaire.model.SoundEffect;
import com.bribefen.adstir.AdstirTerminate;
import com.bribefen.adstir.AdstirView;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Activity that owns every view, popup and game object; it is also the AnimationListener for the
 * main-menu fade, whose start and end callbacks lock and unlock the menu controls.
 */
public class MenuActivity extends Activity implements AnimationListener {
	/**
	 * Current game, or null before the first start and after stopGame; the in-game button handlers
	 * and the alert OK handler call into it.
	 */
	private CardGame cardgame;
	/**
	 * Game chosen on the main menu: 1 builds Klondike(1), 2 Klondike(3), 3 Freecell. It is kept
	 * after a game ends so the clear-screen buttons restart the same kind and showClearMenu can
	 * pick its best-time key and background.
	 */
	private int gametype;
	
	private FrameLayout layout;						//Whole layout
	private FrameLayout backgroundscore;					//Background view
	private FrameLayout background;
	/**
	 * Full-screen dimming view shown while a popup is up; tapping it closes the alert and
	 * re-enables both menus.
	 */
	private ImageView blackScreen;
	private FrameLayout resultScoreLayout;
	private ImageView titleView;					//Title
	private ImageView titleButton;						//Title
	private ImageView startGameButton1;				//Start Klondike Button
	private ImageView startGameButton2;				//Start Klondike3 Button
	private ImageView startGameButton3;				//Start FreeCell Button
	private TextView timetext;
	
	private ImageView helpButton1;					//Help Button
	private ImageView helpButton2;					//Help Button
	private ImageView helpButton3;					//Help Button
	private HelpPopupWindow helpPopup;	//Help Window
	private AlertPopupWindow alertPopup;	//Alert Window
	private View menuView;
	private LinearLayout helplayout;
	private LinearLayout alertlayout;
	private ImageView newButton;
	private ImageView retryButton;
	private ImageView exitButton;
	private ImageView undoButton;
	private ImageView timeDisplay;
	
	private ImageView clearBackground;
	private ImageView clearLogo;
	private ImageView newButtonOnClear;
	private ImageView retryButtonOnClear;
	
	
	private ImageView soundOnButton;					//Sound ON Button
	private ImageView soundOffButton;					//Sound OFF Button
	
	private final String PankiaGameKey = "YOUR_PANKIA_GAME_KEY";
	private final String PankiaGameSecret = "YOUR_PANKIA_GAME_SECRET";
	private final String PankiaGameTitle = "solitaire";
	private final String PankiaPlistPath = "PNOfflineSettings.plist";
	private final String CLIENT_ID = "YOUR_CLIENT_ID";
	private final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";
	
	/**
	 * Set when the window loses focus so onResume does not start the music again; cleared when
	 * focus returns, at which point onWindowFocusChanged starts the music itself.
	 */
	private boolean passBgmStart = false;
	
	private BGM bgm;
	public SoundEffect soundEffect;
	/**
	 * Guards the one-time BGM creation in onAnimationEnd, so later main-menu fades reuse the same
	 * player.
	 */
	private boolean gameViewInitialized = false;
	
	private SharedPreferences preference;
	/**
	 * Sound preference, read from the cardgame preferences with a default of true and written back
	 * by soundOn and soundOff; showSoundButtons uses it to choose which toggle image is visible.
	 */
	public boolean sound;
	/**
	 * True from the start of the main-menu fade until hideMainMenu; dispatchKeyEvent uses it to
	 * choose between the quit alert (type 3) and the exit-to-menu alert (type 2).
	 */
	public static boolean isMainMenu = false;
	private boolean needLoginState = false;
	/**
	 * Set to the current time whenever a fresh deal is requested; the retry paths leave it
	 * unchanged.
	 */
	public static long seed;
	
	private LinearLayout adLayout;
	private AdstirView adstirView;
	
	/**
	 * Starts true so the first onPause pauses the renderer timer; onPause clears it and only
	 * regained window focus sets it again, so several pauses with no focus in between pause the
	 * timer once.
	 */
	private boolean isRestarted = true;
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = true;
		
		if(splashFinished)
		{
			int action = event.getAction();
	        int keyCode = event.getKeyCode();
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK:
	                if (action == KeyEvent.ACTION_DOWN) {
	                    // On the main menu an open help popup takes priority over the quit alert,
	                    // and enableMainMenu undoes the lock that opening help applied.
	                    if(isMainMenu)
	            		{
	                    	if(!alertPopup.isShowing())
	                    	{
	                    		if(helpPopup.isShowing())
	                			{
	                				blackScreen.setVisibility(View.GONE);
	                				helpPopup.dismiss();
	                				enableMainMenu();
	                			}
	                			else
	                			{
			                    	showAlertPopup(3);
			            		}	                    	
	            			}
	                    	
	            		}
	                    else
	                	{
	                    	if(!alertPopup.isShowing())
	                    	{
	                    		// Type 2 is the same exit alert the in-game Exit button opens.
	                    		showAlertPopup(2);
	                    	}
	                	}
	            		ret = true;
	                } 
	                else
	                {
	                	ret = super.dispatchKeyEvent(event);
	                }
	                break;
	            default:
	            	ret = super.dispatchKeyEvent(event);
	        }
		}
		else
		{
			// Back is consumed while the splash runs, so the only way past the splash early is the
			// touch skip.
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                return true;
            }
			else
			{
				ret = super.dispatchKeyEvent(event);
			}
		}
		
		return ret;
	}
	
	/**
	 * Opens the alert popup with a given type, which selects both the image from AlertPages and
	 * the action the OK button takes later: 0 new deal, 1 retry, 2 back to menu, 3 quit. The
	 * in-game buttons are locked and the dimming screen shown first, so nothing behind the popup
	 * reacts while it is open.
	 */
	public void showAlertPopup(int type)
	{
		disableGameMenu();
		
		alertPopup.setAlertype(type);
		alertPopup.showAtLocation(menuView, Gravity.CENTER, 0, 0);
		ImageView alertPage = (ImageView) alertlayout.findViewById(R.id.alertImageView);
        alertPage.setImageResource(alertPopup.AlertPages[type]);
	}
	
	/**
	 * Closes the alert and removes the dimming screen, but leaves the buttons' enabled states as
	 * they are.
	 */
	public void dismissAlertPopup()
	{
		blackScreen.setVisibility(View.GONE);
		alertPopup.dismiss();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    // Only the sound flag is needed this early; onCreateFunc opens the same preferences again
	    // later.
	    preference = getSharedPreferences("cardgame", MODE_PRIVATE);
	    sound = preference.getBoolean("sound", true);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
		// requestWindowFeature has to run before any content is added, which showSplashWindow does
		// next.
		requestWindowFeature (Window.FEATURE_NO_TITLE);
		// Makes the hardware volume keys adjust the music stream while this activity is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		showSplashWindow();
	}
	
	/**
     * on Touch
     * 
     * @param e
     */
    public boolean onTouchEvent(MotionEvent e) {
    	if(allowSkipSplash)
    		OnFinishSplashAnimation();
    	return super.onTouchEvent(e);
    }
	/**
	 * Set from a Timer thread 1300 ms into the splash; before that, touches cannot skip it.
	 */
	boolean allowSkipSplash = false;
	/**
	 * Set once the splash ends by either path; it gates key handling and makes
	 * OnFinishSplashAnimation do its work only once.
	 */
	boolean splashFinished = false;
	View splashView;
    /**
     * Fade the two splash logos in and out one after the other
     */
    public void showSplashWindow() {
        splashView = View.inflate(this, R.layout.splash, null);
        // The splash is added over the current content; awakePankia later swaps it out with
        // setContentView.
        addContentView(splashView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
        		LayoutParams.FILL_PARENT));
        
        final ImageView imageViewNamco = (ImageView) splashView.findViewById(R.id.splash_img_namco);
        final ImageView imageViewBandai = (ImageView) splashView.findViewById(R.id.splash_img_bandai);
        
        // Each new Timer(false) starts its own non-daemon timer thread for a single scheduled
        // task.
        new Timer(false).schedule(new TimerTask() {
        	public void run() {
        		allowSkipSplash = true;
        	}
        }, 1300);
        new Timer(false).schedule(new TimerTask() {
            public void run() {
        		// setFillAfter keeps the final alpha after the animation, so a faded-out logo
        		// stays invisible until a later step changes its visibility.
        		final AlphaAnimation animation2 = new AlphaAnimation(0.0f, 1.0f);
        		animation2.setDuration(750);
        		animation2.setFillAfter(true);
        		
        		animation2.setAnimationListener(new AnimationListener() {
        			public void onAnimationStart(Animation animation) {}
        			
        			public void onAnimationRepeat(Animation animation) {}
        			
        			public void onAnimationEnd(Animation animation) {
        				// Hold the first logo at full opacity for 1500 ms before fading it out.
        				new Timer(false).schedule(new TimerTask() {
        							public void run() {
        								final AlphaAnimation animation3 = new AlphaAnimation(1.0f, 0.0f);
        								animation3.setDuration(750);
        								animation3.setFillAfter(true);
        								
        								animation3.setAnimationListener(new AnimationListener() {
        				        			public void onAnimationStart(Animation animation) {}
        				        			
        				        			public void onAnimationRepeat(Animation animation) {}
        				        			
        				        			public void onAnimationEnd(Animation animation) {
        				        				final AlphaAnimation animation4 = new AlphaAnimation(0.0f, 1.0f);
                				        		animation4.setDuration(750);
                				        		animation4.setFillAfter(true);
                				        		
                				        		animation4.setAnimationListener(new AnimationListener() {
                				        			public void onAnimationStart(Animation animation) {}
                				        			
                				        			public void onAnimationRepeat(Animation animation) {}
                				        			
                				        			public void onAnimationEnd(Animation animation) {
                				        				// Hold the second logo for 1500 ms before its
                				        				// fade-out.
                				        				new Timer(false).schedule(new TimerTask() {
            										        		public void run() {
            										        			final AlphaAnimation animation5 = new AlphaAnimation(1.0f, 0.0f);
                	            								        animation5.setDuration(750);
                	            								        animation5.setFillAfter(true);
                	            								        
                	            								        animation5.setAnimationListener(new AnimationListener() {
                	            								        			public void onAnimationStart(Animation animation) {}
                	            								        			
                	            								        			public void onAnimationRepeat(Animation animation) {}
                	            								        			
                	            								        			public void onAnimationEnd(Animation animation) {
                	            								        				// Timed end of the splash; if a touch has already
                	            								        				// finished it, the call does nothing.
                	            								        				OnFinishSplashAnimation();
                	            								        			}
                	            								        		});

                	            								        runOnUiThread(new Runnable(){
                		            											      public void run() {
                		            											    	  imageViewBandai.startAnimation(animation5);
                		            											      }
                		            									});
            										        		};
            										        }, 1500);
                				        			}

                				        		});
                				        		
                				        		runOnUiThread(new Runnable(){
            												      public void run() {
            												    	  // The first logo is set GONE before the second is
            												    	  // shown, so the two never overlap.
            												    	  imageViewNamco.setVisibility(View.GONE);
            												    	  imageViewBandai.setVisibility(View.VISIBLE);
            												    	  imageViewBandai.startAnimation(animation4);
            												      }
            										});
        				        			}
        				        		});
        								
        								runOnUiThread(new Runnable(){
													      public void run() {
													    	  imageViewNamco.startAnimation(animation3);
													      }
											});
        							};
        				        }, 1500);
        			}
        		});
        		
        		runOnUiThread(new Runnable(){
							      public void run() {
							    	  imageViewNamco.setVisibility(View.VISIBLE);
							    	  imageViewNamco.startAnimation(animation2);
							      }
					});
            }
        }, 1000);        
        
        
    }
    /**
     * Visible the main view, hide the splash
     */
    public void OnFinishSplashAnimation() {
    	if(!splashFinished)
    	{
	    	ImageView imageViewNamco = (ImageView) splashView.findViewById(R.id.splash_img_namco);
	        ImageView imageViewBandai = (ImageView) splashView.findViewById(R.id.splash_img_bandai);
	        imageViewNamco.clearAnimation();
	        imageViewBandai.clearAnimation();
	        imageViewNamco.setVisibility(View.GONE);
	        imageViewBandai.setVisibility(View.GONE);
	        
	        splashFinished = true;
	
	        awakePankia();
    	}
    }
	
	
	/**
	 * Replaces the splash with the card-table surface view as the activity content, then lays the
	 * menu overlay on top through onCreateFunc; that order matters because setContentView discards
	 * anything added earlier.
	 */
	public void awakePankia() {
		needLoginState = true;
        surfaceView = new CardGameSurfaceView(this);
        setContentView(surfaceView);
		onCreateFunc();
	}
	
	/**
	 * Builds every overlay view once: records the display size in DisplayInfo, bumps the stored
	 * launch counter, inflates the main layout over the surface view, then places and wires each
	 * control using sizes and positions passed through DisplayInfo. Every control starts
	 * INVISIBLE, and the showMainMenu call at the end reveals the main-menu set.
	 */
	public void onCreateFunc() {
		WindowManager wm = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        Display dis = wm.getDefaultDisplay();
		
		
		android.util.Log.d("display","w:"+dis.getWidth());
		android.util.Log.d("display","h:"+dis.getHeight());
		
		DisplayInfo di = DisplayInfo.getInstance();
		
		// Must come before the DisplayInfo getWidth, getHeight, getX and getY calls below, which
		// size and place every control.
		di.setSize(dis.getWidth(), dis.getHeight());
		
		preference = getSharedPreferences("cardgame", MODE_PRIVATE);
		// Counts how many times the game screen has been built, stored under countAwake; a first
		// run reads 0 and stores 1.
		countAwake = preference.getInt("countAwake", 0);
		countAwake++;
		Editor e = preference.edit();
		e.putInt("countAwake", countAwake);
		e.commit();
		
		
		menuView = View.inflate(this, R.layout.main,null);

        // addContentView stacks the menu on top of the surface view instead of replacing it.
        addContentView(menuView, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
        		LayoutParams.FILL_PARENT));
		
		
		layout = (FrameLayout) findViewById(R.id.main_layout);
		
		// Locale.JAPAN matches only the exact ja_JP locale, so a plain ja locale takes the else
		// branch; each branch pairs its ad variant with its own layout slot.
		if(Locale.JAPAN.equals(Locale.getDefault())){
			adstirView = new AdstirView(MenuActivity.this, 1);
			adLayout = (LinearLayout) findViewById(R.id.ad_layout1);
		}else{
			adstirView = new AdstirView(MenuActivity.this, 2);
			adLayout = (LinearLayout) findViewById(R.id.ad_layout2);
		}
		
		// The ad slot stays hidden until showMainMenu or showClearMenu reveals it.
		adLayout.setVisibility(View.INVISIBLE);
		if (adLayout != null && adstirView != null) {
			Log.d(getClass().getName(), "Add adstirView******************");
			adLayout.addView(adstirView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		} else {
			Log.d(getClass().getName(), "layout or adstirView is null");
		}	
		
		// Init background view
		background = (FrameLayout) findViewById(R.id.backgroundLayer);
		background.setVisibility(View.INVISIBLE);
		background.setEnabled(false);
		// Tapping the background layer re-enables both menus.
		background.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				enableMainMenu();
				enableGameMenu();
			}
		});
		
		// Init background view
		backgroundscore = (FrameLayout) findViewById(R.id.backgroundscoreLayer);
		backgroundscore.setVisibility(View.INVISIBLE);
		backgroundscore.setEnabled(false);
		
		// Init black screen
		blackScreen = (ImageView) findViewById(R.id.blackScreen);
		blackScreen.setVisibility(View.GONE);
		blackScreen.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				if(alertPopup.isShowing())
				{
					alertPopup.dismiss();
				}
				enableMainMenu();
				enableGameMenu();
			}
		});

	    // Init title
		titleView = (ImageView) findViewById(R.id.titleLogo);
		titleView.setImageDrawable(getResources().getDrawable(R.drawable.solitaire_titlelogo_slice));
		// x is (480-420)/2 = 30, which leaves equal margins for a 420-wide logo across a width of
		// 480; y is 40+40 = 80.
		titleView.setLayoutParams(new AbsoluteLayout.LayoutParams(di.getWidth(420), di.getHeight(350), di.getX((480-420)/2), di.getY(40+40)));
		titleView.setVisibility(View.INVISIBLE);
		
		// Init Start Game Button
		startGameButton1 = (ImageView) findViewById(R.id.klondike1Button);
		startGameButton1.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(336),di.getHeight(101),
				di.getX(108), di.getY(400+10)));
		startGameButton1.setVisibility(View.INVISIBLE);
		// Press pattern shared by the start and in-game buttons: ACTION_DOWN shows the pressed
		// image, and ACTION_UP restores it and acts only if the release point, in the view's own
		// coordinates, is inside its bounds, so dragging off the button cancels. Returning true
		// claims the gesture so that ACTION_UP is delivered here.
		startGameButton1.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{ 
					startGameButton1.setImageResource(R.drawable.button_slice_21_on);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{ 
					startGameButton1.setImageResource(R.drawable.button_slice_21);
					if(event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()){
						
					}else{
						SoundEffect.getInstance().playButtonSound();
						hideMainMenu();
						
						gametype = 1;
						// A start from the main menu always takes a fresh seed.
						seed = System.currentTimeMillis();
						startgame(gametype);
					}
				}
				return true;
			}
		});
		
		// Init Help Window
		helpPopup = createHelpPopUpWindow();
		helpPopup.setOutsideTouchable(true);
        helpPopup.setHeight(LayoutParams.WRAP_CONTENT);
        helpPopup.setWidth(LayoutParams.WRAP_CONTENT);
        
        // Init Alert Window
        alertPopup = createAlertPopUpWindow();
		alertPopup.setOutsideTouchable(true);
		alertPopup.setHeight(LayoutParams.WRAP_CONTENT);
		alertPopup.setWidth(LayoutParams.WRAP_CONTENT);
        
		// Init Help Button
		helpButton1 = (ImageView) findViewById(R.id.helpButton1);
		helpButton1.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(76),di.getHeight(76),
				di.getX(30+6), di.getY(430)));
		helpButton1.setVisibility(View.INVISIBLE);
		// Toggles help, so a tap while it is open closes it. Opening it locks the main menu,
		// resets to page 0 and shows HelpPages[0][0]; the second and third help buttons use rows 1
		// and 2, matching the gametype-1 row index the page arrows use.
		helpButton1.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				SoundEffect.getInstance().playButtonSound();
				
				if(helpPopup.isShowing())
				{
					helpPopup.dismiss();
				}
				else
				{
					disableMainMenu();
					// The game type is stored on the popup so the page arrows know which row of
					// HelpPages to step through.
					helpPopup.setGametype(1);
					helpPopup.setPage(0);
					helpPopup.showAtLocation(menuView, Gravity.CENTER, 0, 0);
					ImageView helpPage = (ImageView) helplayout.findViewById(R.id.helpImageView);
	                helpPage.setImageResource(helpPopup.HelpPages[0][0]);
				}
			}
		});

		// Init Start Game Button
		startGameButton2 = (ImageView) findViewById(R.id.klondike3Button);
		startGameButton2.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(336),di.getHeight(101),
				di.getX(108), di.getY(480+30)));
		startGameButton2.setVisibility(View.INVISIBLE);
		startGameButton2.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{ 
					startGameButton2.setImageResource(R.drawable.button_slice_28_on);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{ 
					startGameButton2.setImageResource(R.drawable.button_slice_28);
					if(event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()){
						
					}else{
						SoundEffect.getInstance().playButtonSound();
						hideMainMenu();
						
						gametype = 2;
						seed = System.currentTimeMillis();
						startgame(gametype);
					}
				}
				return true;
			}
		});
		
		// Init Help Button
		helpButton2 = (ImageView) findViewById(R.id.helpButton2);
		helpButton2.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(76),di.getHeight(76),
				di.getX(30+6), di.getY(530)));
		helpButton2.setVisibility(View.INVISIBLE);
		helpButton2.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				SoundEffect.getInstance().playButtonSound();
				
				if(helpPopup.isShowing())
				{
					helpPopup.dismiss();
				}
				else
				{
					disableMainMenu();
					helpPopup.setGametype(2);
					helpPopup.setPage(0);
					helpPopup.showAtLocation(menuView, Gravity.CENTER, 0, 0);
					ImageView helpPage = (ImageView) helplayout.findViewById(R.id.helpImageView);
	                helpPage.setImageResource(helpPopup.HelpPages[1][0]);
				}
			}
		});
		
		// Init Start Game Button
		startGameButton3 = (ImageView) findViewById(R.id.freecellButton);
		startGameButton3.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(336),di.getHeight(101),di.getX(108), di.getY(610)));
		startGameButton3.setVisibility(View.INVISIBLE);
		startGameButton3.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{ 
					startGameButton3.setImageResource(R.drawable.button_slice_34_on);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{ 
					startGameButton3.setImageResource(R.drawable.button_slice_34);
					if(event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()){
						
					}else{
						SoundEffect.getInstance().playButtonSound();
						hideMainMenu();
						
						gametype = 3;
						seed = System.currentTimeMillis();
						startgame(gametype);
					}
				}
				return true;
			}
		});
		
		// Init Help Button
		helpButton3 = (ImageView) findViewById(R.id.helpButton3);
		helpButton3.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(76),di.getHeight(76),
				di.getX(30+6), di.getY(630)));
		helpButton3.setVisibility(View.INVISIBLE);
		helpButton3.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				SoundEffect.getInstance().playButtonSound();
				
				if(helpPopup.isShowing())
				{
					helpPopup.dismiss();
				}
				else
				{
					disableMainMenu();
					helpPopup.setGametype(3);
					helpPopup.setPage(0);
					helpPopup.showAtLocation(menuView, Gravity.CENTER, 0, 0);
					ImageView helpPage = (ImageView) helplayout.findViewById(R.id.helpImageView);
	                helpPage.setImageResource(helpPopup.HelpPages[2][0]);
				}
			}
		});
		
		// Init Sound on Button
		soundOnButton = (ImageView) findViewById(R.id.soundOnButton);
		// The on and off toggles share one position; showSoundButtons shows only the one that
		// matches the sound flag.
		soundOnButton.setLayoutParams(new AbsoluteLayout.LayoutParams(di.getWidth(88), di.getHeight(87), di.getX(0), di.getY(713)));
		soundOnButton.setVisibility(View.INVISIBLE);
		// The on image is visible while sound is on, so tapping it turns sound off.
		soundOnButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundEffect.getInstance().playButtonSound();
				soundOff();
			}
		});
		
		// Init Sound off Button
		soundOffButton = (ImageView) findViewById(R.id.soundOffButton);
		soundOffButton.setLayoutParams(new AbsoluteLayout.LayoutParams(di.getWidth(88), di.getHeight(87), di.getX(0), di.getY(713)));
		soundOffButton.setVisibility(View.INVISIBLE);
		soundOffButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SoundEffect.getInstance().playButtonSound();
				soundOn();
			}
		});
		
		
		newButton = (ImageView) findViewById(R.id.newButton);
		newButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(120),di.getHeight(62),
				di.getX(30+10), di.getY(708)));
		newButton.setVisibility(View.INVISIBLE);
		// Acts only when the release is inside the button and the game reports it can take input;
		// otherwise the tap is dropped. It opens the type 0 alert, whose OK starts a fresh deal.
		newButton.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{ 
					newButton.setImageResource(R.drawable.button_slice_46_on);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{ 
					newButton.setImageResource(R.drawable.button_slice_46);
					if(event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()){
						
					}else if(!cardgame.canInteract()){
						
					}else{
						SoundEffect.getInstance().playButtonSound();
						
						// A tap while the alert is already open closes it rather than opening
						// another.
						if(alertPopup.isShowing())
						{
							alertPopup.dismiss();
						}
						else
						{
							disableGameMenu();
							alertPopup.setAlertype(0);
							alertPopup.showAtLocation(menuView, Gravity.CENTER, 0, 0);
							ImageView alertPage = (ImageView) alertlayout.findViewById(R.id.alertImageView);
			                alertPage.setImageResource(alertPopup.AlertPages[0]);
						}
					}
				}
				return true;
			}
		});
		retryButton = (ImageView) findViewById(R.id.retryButton);
		retryButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(120),di.getHeight(62),
				di.getX(30+70+80), di.getY(708)));
		retryButton.setVisibility(View.INVISIBLE);
		// Same flow as New but with alert type 1, whose OK resets the current deal instead of
		// dealing a new one.
		retryButton.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{ 
					retryButton.setImageResource(R.drawable.button_slice_47_on);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{ 
					retryButton.setImageResource(R.drawable.button_slice_47);
					if(event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()){
						
					}else if(!cardgame.canInteract()){
						
					}else{
						SoundEffect.getInstance().playButtonSound();
						
						if(alertPopup.isShowing())
						{
							alertPopup.dismiss();
						}
						else
						{
							disableGameMenu();
							alertPopup.setAlertype(1);
							alertPopup.showAtLocation(menuView, Gravity.CENTER, 0, 0);
							ImageView alertPage = (ImageView) alertlayout.findViewById(R.id.alertImageView);
			                alertPage.setImageResource(alertPopup.AlertPages[1]);
						}
					}
				}
				return true;
			}
		});
		exitButton = (ImageView) findViewById(R.id.exitButton);
		exitButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(120),di.getHeight(62),
				di.getX(10+10), di.getY(10+10)));
		exitButton.setVisibility(View.INVISIBLE);
		// Alert type 2; its OK stops the game and returns to the main menu.
		exitButton.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{ 
					exitButton.setImageResource(R.drawable.button_slice_48_on);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{ 
					exitButton.setImageResource(R.drawable.button_slice_48);
					if(event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()){
						
					}else if(!cardgame.canInteract()){
						
					}else{
						SoundEffect.getInstance().playButtonSound();
						
						if(alertPopup.isShowing())
						{
							alertPopup.dismiss();
						}
						else
						{
							disableGameMenu();
							alertPopup.setAlertype(2);
							alertPopup.showAtLocation(menuView, Gravity.CENTER, 0, 0);
							ImageView alertPage = (ImageView) alertlayout.findViewById(R.id.alertImageView);
			                alertPage.setImageResource(alertPopup.AlertPages[2]);
						}
					}
				}
				return true;
			}
		});
		undoButton = (ImageView) findViewById(R.id.undoButton);
		undoButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(120),di.getHeight(62),
				di.getX(320), di.getY(708)));
		undoButton.setVisibility(View.INVISIBLE);
		// Undoes the latest move at once, with no confirmation popup.
		undoButton.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN)
				{ 
					undoButton.setImageResource(R.drawable.button_slice_49_on);
				}
				else if(event.getAction() == MotionEvent.ACTION_UP)
				{ 
					undoButton.setImageResource(R.drawable.button_slice_49);
					if(event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()){
						
					}else if(!cardgame.canInteract()){
						
					}else{
						SoundEffect.getInstance().playButtonSound();
						// Popping removes the move from the history, so each tap undoes one more
						// step back; a null result is only logged.
						Movement lastMovement = cardgame.getMovementHistory().pop();
						if(lastMovement != null)
						{
							lastMovement.undo();
							// Any undo clears CardGame.perfectClear.
							CardGame.perfectClear = false;
						}
						else
						{
							Log.d(getClass().getSimpleName(), "Last movement is null");
						}
					}
				}
				return true;
			}
		});
		
		timeDisplay = (ImageView) findViewById(R.id.time);
		timeDisplay.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(184),di.getHeight(73),di.getX(480-160-34), di.getY(10)));
		timeDisplay.setVisibility(View.INVISIBLE);
		
		timetext = (TextView) findViewById(R.id.timeText);
		timetext.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(192),di.getHeight(40),di.getX(30), di.getY(720-20)));
		timetext.setVisibility(View.INVISIBLE);
		
		clearBackground = (ImageView) findViewById(R.id.clearbackground);
		clearBackground.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(430),di.getHeight(280),di.getX((480-430)/2), di.getY(120+30)));
		clearBackground.setVisibility(View.INVISIBLE);
		
		clearLogo = (ImageView) findViewById(R.id.clearlogo);
		clearLogo.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(385),di.getHeight(48),di.getX((480-385)/2), di.getY(150+20)));
		clearLogo.setVisibility(View.INVISIBLE);
		
		
		// The clear-screen buttons use plain click listeners, unlike the press-pattern buttons of
		// the in-game bar.
		newButtonOnClear = (ImageView) findViewById(R.id.newButtonOnClear);
		newButtonOnClear.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(336),di.getHeight(86),di.getX((480-336)/2), di.getY(450)));
		newButtonOnClear.setVisibility(View.INVISIBLE);
		newButtonOnClear.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				SoundEffect.getInstance().playButtonSound();
				
				hideClearMenu();
				showGameMenu();
				
				// New on the clear screen takes a fresh seed; the retry button below does not.
				seed = System.currentTimeMillis();
				startgame(gametype);
			}
		});
		retryButtonOnClear = (ImageView) findViewById(R.id.retryButtonOnClear);
		retryButtonOnClear.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(336),di.getHeight(86),di.getX((480-336)/2), di.getY(550)));
		retryButtonOnClear.setVisibility(View.INVISIBLE);
		retryButtonOnClear.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				SoundEffect.getInstance().playButtonSound();
				
				hideClearMenu();
				showGameMenu();
				
				// seed is left as it was, so startgame runs with the previous value.
				startgame(gametype);
			}
		});
		
		titleButton = (ImageView) findViewById(R.id.titleButton);
		titleButton.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(336),di.getHeight(86),di.getX((480-336)/2), di.getY(650)));
		titleButton.setVisibility(View.INVISIBLE);
		titleButton.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				SoundEffect.getInstance().playButtonSound();
				
				hideClearMenu();
				// Unlike the Exit alert, this path does not call stopGame, so cardgame still
				// refers to the finished game.
				showMainMenu();
			}
		});
		
		// Init result_score_layout
		resultScoreLayout = (FrameLayout) findViewById(R.id.result_score_layout);
		resultScoreLayout.setLayoutParams(new AbsoluteLayout.LayoutParams(
				di.getWidth(400),di.getHeight(300),di.getX(40), di.getY(70+80)));
		resultScoreLayout.setVisibility(View.INVISIBLE);
		
		// Init SoundEffect
		SoundEffect soundEffect = SoundEffect.getInstance();
		soundEffect.setContext(this);
		soundEffect.initialize();
		
		showMainMenu();
	}
	
	/**
     * Create help pop up window
     * @return HelpPopupWindow
     */
    private HelpPopupWindow createHelpPopUpWindow()
	{
    	helplayout = (LinearLayout) getLayoutInflater().inflate(R.layout.help, null);
        final HelpPopupWindow helpPopupWindow = new HelpPopupWindow(MenuActivity.this);	
        
        helpPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        helpPopupWindow.setContentView(helplayout);
        
        final ImageView helpLeftButton = (ImageView) helplayout.findViewById(R.id.helpLeftButton);
        helpLeftButton.setVisibility(View.VISIBLE);
        helpLeftButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent event) {
	        	 if(event.getAction() == MotionEvent.ACTION_DOWN)
				 { 
	        		 helpLeftButton.setImageResource(R.drawable.btn_left);
				 }
				 else if(event.getAction() == MotionEvent.ACTION_UP)
				 { 
					 helpLeftButton.setImageResource(R.drawable.btn_left_on);
					//check if touch is inside button
					 if(event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()){
						
					 }else{
						 SoundEffect.getInstance().playButtonSound();
						 // Adding 6 before subtracting keeps the value non-negative for the
						 // modulo: page 0 becomes (0+6-1)%6 = 5, page 3 becomes 2.
						 helpPopup.setPage((helpPopup.getPage()+6-1)%6);
						 ImageView helpPage = (ImageView) helplayout.findViewById(R.id.helpImageView);
			             // HelpPages rows are indexed by gametype-1 and columns by page, so
			             // gametype has to be 1 to 3 and each row needs at least six entries.
			             helpPage.setImageResource(helpPopup.HelpPages[helpPopup.getGametype()-1][helpPopup.getPage()]);
					 }
				 }        
				 return true;
	         }
	    });
        final ImageView helpRightButton = (ImageView) helplayout.findViewById(R.id.helpRightButton);
        helpRightButton.setVisibility(View.VISIBLE);
        helpRightButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent event) {
	        	 if(event.getAction() == MotionEvent.ACTION_DOWN)
				 { 
	        		 helpRightButton.setImageResource(R.drawable.btn_right);
				 }
				 else if(event.getAction() == MotionEvent.ACTION_UP)
				 { 
					 helpRightButton.setImageResource(R.drawable.btn_right_on);
					//check if touch is inside button
					 if(event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()){
						
					 }else{
						 SoundEffect.getInstance().playButtonSound();
						 // The +6 changes nothing when stepping forward; (5+6+1)%6 = 0 wraps the
						 // last page back to the first.
						 helpPopup.setPage((helpPopup.getPage()+6+1)%6);
						 ImageView helpPage = (ImageView) helplayout.findViewById(R.id.helpImageView);
			             helpPage.setImageResource(helpPopup.HelpPages[helpPopup.getGametype()-1][helpPopup.getPage()]);
					 }
				 }        
				 return true;
	         }
	    });
        
        return helpPopupWindow;
	}

    /**
     * Create alert pop up window
     * @return AlertPopupWindow
     */
    private AlertPopupWindow createAlertPopUpWindow()
	{
    	alertlayout = (LinearLayout) getLayoutInflater().inflate(R.layout.alert, null);
        final AlertPopupWindow alertPopupWindow = new AlertPopupWindow(background);	
        
        alertPopupWindow.setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        alertPopupWindow.setContentView(alertlayout);
   
        final ImageView alertOKButton = (ImageView) alertlayout.findViewById(R.id.alertOKButton);
        alertOKButton.setVisibility(View.VISIBLE);
        alertOKButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent event) {
	        	 if(event.getAction() == MotionEvent.ACTION_DOWN)
				 { 
	        		 alertOKButton.setImageResource(R.drawable.btn_ok);
				 }
				 else if(event.getAction() == MotionEvent.ACTION_UP)
				 { 
					 alertOKButton.setImageResource(R.drawable.btn_ok_on);
					//check if touch is inside button
					 if(event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()){
						
					 }else{
						 // The popup is closed and the buttons unlocked before the action runs, so
						 // startgame or showMainMenu start from an unlocked state.
						 alertPopup.dismiss();
						 enableGameMenu();
						 blackScreen.setVisibility(View.GONE);
						 
						 switch(alertPopup.getAlertype())
						 {
							case 0: // New 	
								// Type 0 also resets the renderer's static cnt_frame to -1 before
								// dealing again with a new seed.
								CardGameRenderer.cnt_frame = -1;
								seed = System.currentTimeMillis();
								startgame(gametype);
								break;
							case 1: // Retry 
								// Retry reuses the current CardGame object through reset instead
								// of building a new one.
								cardgame.reset();
								break;
							case 2: // Exit
								// Exit drops the game and hides the in-game bar before showing the
								// main menu; hideClearMenu also hides the clear screen and ad slot
								// if they were up.
								stopGame();
								hideClearMenu();
								showMainMenu();
								break;
							case 3: // Really Quit
								finish();
								break;
							default:
						 }						 
					 }
				 }        
				 return true;
	         }
	    });
        final ImageView alertCancelButton = (ImageView) alertlayout.findViewById(R.id.alertCancelButton);
        alertCancelButton.setVisibility(View.VISIBLE);
        alertCancelButton.setOnTouchListener(new View.OnTouchListener() {
	         public boolean onTouch(View v, MotionEvent event) {
	        	 if(event.getAction() == MotionEvent.ACTION_DOWN)
				 { 
	        		 alertCancelButton.setImageResource(R.drawable.btn_cancel);
				 }
				 else if(event.getAction() == MotionEvent.ACTION_UP)
				 { 
					 alertCancelButton.setImageResource(R.drawable.btn_cancel_on);
					//check if touch is inside button
					 if(event.getX()<0||event.getX()>v.getWidth()||event.getY()<0||event.getY()>v.getHeight()){
						
					 }else{
						 // Cancel only closes the popup and unlocks the bar; the stored type is
						 // ignored.
						 alertPopup.dismiss();
						 enableGameMenu();
						 blackScreen.setVisibility(View.GONE);
					 }
				 }        
				 return true;
	         }
	    });
        
        return alertPopupWindow;
	}
    
    /**
     * Releases the ad library through AdstirTerminate after the activity's own teardown.
     */
    protected void onDestroy() {
        super.onDestroy();
        // 終了処理
        new AdstirTerminate(this);
    }
	
	@Override 
	public void onPause() {
		super.onPause();
		if(isRestarted)
		{
			isRestarted = false;
			if (surfaceView != null) {
				surfaceView.getRenderer().pauseTimer();
			}
		}
		
		
		if(bgm != null)
			bgm.stop();
			
		if (surfaceView != null) {
			Log.i(getClass().getSimpleName(), "Pause timer");

			
			surfaceView.onPause();
		}
		
		adstirView.stop();
		
		android.view.ViewGroup tempParent = (android.view.ViewGroup)adstirView.getParent();
		if(null != tempParent)
		{
			tempParent.removeView(adstirView);
		}
	}
	
	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
		// Window focus, not onResume, resumes the game timer and re-arms isRestarted, so the timer
		// stays paused until the window actually has focus again.
		if(hasFocus && surfaceView  != null && surfaceView.getRenderer() != null)
		{
			Log.i(getClass().getSimpleName(), "Resume timer");

			isRestarted = true;
			surfaceView.getRenderer().resumeTimer();
		}
		
		
        // Focus also drives the music: gaining focus starts it, and losing focus stops it and sets
        // passBgmStart so onResume leaves it off.
        if (hasFocus && bgm != null) {
        	passBgmStart = false;
        	bgm.start();
        }
        if (! hasFocus && bgm != null) {
        	passBgmStart = true;
            bgm.stop();
        }
        super.onWindowFocusChanged(hasFocus);
    }
	
	private CardGameSurfaceView surfaceView;
	private int countAwake;
	
	@Override 
	public void onResume() {
		super.onResume();
		if (surfaceView != null) {
			surfaceView.onResume();
		}
		if (bgm != null && !passBgmStart) {
			bgm.start();
		}
		if(adstirView != null)
		{
			android.view.ViewGroup tempParent = (android.view.ViewGroup)adstirView.getParent();
			if(null != tempParent)
			{
				tempParent.removeView(adstirView);
			}
		}
		adstirView = null;
		if(Locale.JAPAN.equals(Locale.getDefault())){
			adstirView = new AdstirView(MenuActivity.this, 1);
		}else{
			adstirView = new AdstirView(MenuActivity.this, 2);
		}
		if (adLayout != null && adstirView != null) {
			adLayout.addView(adstirView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			adstirView.start(); 
		}
			
		
		
	}
	
	/**
	 * Reports whether an active network exists and is connected; with no active network it returns
	 * false.
	 */
	private boolean isConnecting() {
		boolean connected = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager.getActiveNetworkInfo() != null)
		{
			connected = connectivityManager.getActiveNetworkInfo().isConnected();
		} 

		return connected;
	}
	/**
	 * Shows a login notice in Japanese or English, chosen by the same exact ja_JP check, whose OK
	 * button finishes the activity.
	 */
	protected void showNotLoggedInDialog() {
		String title;
		String message;
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			title = "ログイン";
			message = "このアプリを遊ぶためにはオンライン状態で開始してください。アプリを終了いたします。";
		} else {
			title = "Login";
			message = "Please make your device online for playing with account. this application will quit.";
		}
		
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				}).show();
	}
	
	/**
     * Menu methods
     */

    // Show main menu
    public void showMainMenu() {

    	Log.d(getClass().getName(), "Show Main Menu");
        
    	background.setVisibility(View.VISIBLE);
    	titleView.setVisibility(View.VISIBLE);
    	
    	startGameButton1.setVisibility(View.VISIBLE);
    	startGameButton2.setVisibility(View.VISIBLE);
    	startGameButton3.setVisibility(View.VISIBLE);

    	helpButton1.setVisibility(View.VISIBLE);
    	helpButton2.setVisibility(View.VISIBLE);
    	helpButton3.setVisibility(View.VISIBLE);
    	
    	adLayout.setVisibility(View.VISIBLE);
    	showSoundButtons();
    	
    	AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(500);
        animation.setFillAfter(true);
        animation.setAnimationListener(this);
        layout.startAnimation(animation);
    }

    // Enable main menu
    public void enableMainMenu() {
    	Log.d(getClass().getName(), "Enable Main Menu");
    	blackScreen.setVisibility(View.GONE);
    	
    	// The start buttons are switched with setEnabled because a disabled view does not pass
    	// touches to its OnTouchListener; the help and sound buttons use click listeners, so
    	// setClickable is enough for them.
    	startGameButton1.setEnabled(true);
    	startGameButton2.setEnabled(true);
    	startGameButton3.setEnabled(true);
    	helpButton1.setClickable(true);
    	helpButton2.setClickable(true);
    	helpButton3.setClickable(true);
    	soundOffButton.setClickable(true);
    	soundOnButton.setClickable(true);
    }

    // Disable main menu
    public void disableMainMenu() {
    	
    	// Used while help is open; the dimming screen shown here is removed by enableMainMenu when
    	// help closes.
    	Log.d(getClass().getName(), "Disable Main Menu");
    	blackScreen.setVisibility(View.VISIBLE);

    	startGameButton1.setEnabled(false);
    	startGameButton2.setEnabled(false);
    	startGameButton3.setEnabled(false);
    	helpButton1.setClickable(false);
    	helpButton2.setClickable(false);
    	helpButton3.setClickable(false);
    	soundOffButton.setClickable(false);
    	soundOnButton.setClickable(false);
    }

    // Hide main menu
    public void hideMainMenu() {

    	// Clearing isMainMenu and closing any alert means the back key afterwards opens the exit
    	// alert rather than the quit alert.
    	Log.d(getClass().getName(), "Hide Main Menu");
    	isMainMenu = false;
    	dismissAlertPopup();
    	background.setVisibility(View.INVISIBLE);
      titleView.setVisibility(View.INVISIBLE);
      startGameButton1.setVisibility(View.INVISIBLE);
      startGameButton2.setVisibility(View.INVISIBLE);
      startGameButton3.setVisibility(View.INVISIBLE);
      helpButton1.setVisibility(View.INVISIBLE);
      helpButton2.setVisibility(View.INVISIBLE);
      helpButton3.setVisibility(View.INVISIBLE);
      adLayout.setVisibility(View.INVISIBLE);
      
      hideSoundButtons();
    }

    // Show game menu
    public void showGameMenu() {

    	// Only changes visibility; whether the buttons respond depends on the last enableGameMenu
    	// or disableGameMenu call.
    	Log.d(getClass().getName(), "Show Game Menu");
    	newButton.setVisibility(View.VISIBLE);
    	retryButton.setVisibility(View.VISIBLE);
    	exitButton.setVisibility(View.VISIBLE);
    	undoButton.setVisibility(View.VISIBLE);
    	timeDisplay.setVisibility(View.VISIBLE);
    	timetext.setVisibility(View.VISIBLE);
    }

    // Enable game menu
    public void enableGameMenu() {
    	Log.d(getClass().getName(), "Enable Game Menu");
    	blackScreen.setVisibility(View.GONE);
    	
    	newButton.setEnabled(true);
    	retryButton.setEnabled(true);
    	exitButton.setEnabled(true);
    	undoButton.setEnabled(true);
    }

    // Disable game menu
    public void disableGameMenu() {
    	Log.d(getClass().getName(), "Disable Game Menu");
    	// Runs before every alert opens; while disabled, the bar's touch listeners are not called,
    	// so a second alert cannot be started from the bar.
    	blackScreen.setVisibility(View.VISIBLE);
    	
    	newButton.setEnabled(false);
    	retryButton.setEnabled(false);
    	exitButton.setEnabled(false);
    	undoButton.setEnabled(false);  	
    }

    // Hide game menu
    public void hideGameMenu() {

    	Log.d(getClass().getName(), "Hide Game Menu");
      // Also hides the background layer that showMainMenu revealed.
      background.setVisibility(View.INVISIBLE);
      newButton.setVisibility(View.INVISIBLE);
      retryButton.setVisibility(View.INVISIBLE);
      exitButton.setVisibility(View.INVISIBLE);
      undoButton.setVisibility(View.INVISIBLE);
      timeDisplay.setVisibility(View.INVISIBLE);
      timetext.setVisibility(View.INVISIBLE);
    }

    // Show sound buttons
    public void showSoundButtons() {

      // Exactly one toggle ends up visible, chosen by the sound flag.
      if(sound){
        soundOnButton.setVisibility(View.VISIBLE);
        soundOffButton.setVisibility(View.INVISIBLE);
      }else{
        soundOnButton.setVisibility(View.INVISIBLE);
        soundOffButton.setVisibility(View.VISIBLE);
      }
    }

    // Hide sound button
    public void hideSoundButtons() {
     
      soundOffButton.setVisibility(View.INVISIBLE);
      soundOnButton.setVisibility(View.INVISIBLE);
    }

    // Start music
    public void soundOn() {
      // Updates the toggle, starts the music and saves the flag with commit, which writes
      // synchronously. bgm is created when the first main-menu fade ends, and the toggles are set
      // unclickable while that fade runs.
      soundOffButton.setVisibility(View.INVISIBLE);
      soundOnButton.setVisibility(View.VISIBLE);
      sound = true;
      bgm.start();
      preference.edit().putBoolean( "sound", sound ).commit();
    }

    // Stop music
    public void soundOff() {
      // Mirror of soundOn: hides the on toggle, stops the music and saves false.
      soundOnButton.setVisibility(View.INVISIBLE);
      soundOffButton.setVisibility(View.VISIBLE);
      sound = false;
      bgm.stop();
      preference.edit().putBoolean( "sound", sound ).commit();
    }
    
    
    /**
     * Maps one decimal digit to its orange digit image for the best-time row; any value outside 0
     * to 9 returns -1.
     */
    private int getResIdForHscore(int no) {
    	switch (no) {
		case 0:
			return R.drawable.result_number_texture_orange_0;
		case 1:
			return R.drawable.result_number_texture_orange_1;
		case 2:
			return R.drawable.result_number_texture_orange_2;
		case 3:
			return R.drawable.result_number_texture_orange_3;
		case 4:
			return R.drawable.result_number_texture_orange_4;
		case 5:
			return R.drawable.result_number_texture_orange_5;
		case 6:
			return R.drawable.result_number_texture_orange_6;
		case 7:
			return R.drawable.result_number_texture_orange_7;
		case 8:
			return R.drawable.result_number_texture_orange_8;
		case 9:
			return R.drawable.result_number_texture_orange_9;
		default:
			return -1;
		}
    }
    
    /**
     * White digit images for the current run's time, with the same mapping and the same -1
     * fallback as the orange set.
     */
    private int getResIdForScore(int no) {
    	switch (no) {
		case 0:
			return R.drawable.result_number_texture_white_0;
		case 1:
			return R.drawable.result_number_texture_white_1;
		case 2:
			return R.drawable.result_number_texture_white_2;
		case 3:
			return R.drawable.result_number_texture_white_3;
		case 4:
			return R.drawable.result_number_texture_white_4;
		case 5:
			return R.drawable.result_number_texture_white_5;
		case 6:
			return R.drawable.result_number_texture_white_6;
		case 7:
			return R.drawable.result_number_texture_white_7;
		case 8:
			return R.drawable.result_number_texture_white_8;
		case 9:
			return R.drawable.result_number_texture_white_9;
		default:
			return -1;
		}
    }
    
 // Show clear menu
    public void showClearMenu(int score) {
    	Log.d(getClass().getName(), "Show Clear Menu");
    	
    	int min;
    	int sec;
    	int msec;
    	
    	
		// Every game type, unknown ones included, reaches the same body; only the background
		// choice further down depends on the type.
		switch (gametype) {
		case 1:
		case 2:
		case 3:
		default:
			// Best times are stored per type under keys such as highscore1; with no entry yet the
			// default is 6000*60 = 360000, sixty minutes, so any faster run is saved.
			int oldscore = preference.getInt("highscore" + gametype, 6000 * 60);
			// Only a strictly smaller time is saved, so an equal time leaves the stored best
			// alone. oldscore is updated so the best-time row shows the new record.
			if (score < oldscore) {
				Editor editor = preference.edit();
				editor.putInt("highscore" + gametype, score).commit();
				oldscore = score;
			}
			
			// Example: 12345 gives min 2, sec (12345%6000)/100 = 345/100 = 3, and a last field of
			// 45, drawn as 02 03 45.
			min = score / 6000;
			sec = (score % 6000) / 100;
			msec = score % 100;
			
			ImageView imageV1;
			ImageView imageV2;
			ImageView imageV3;
			ImageView imageV4;
			ImageView imageV5;
			ImageView imageV6;
			
			imageV1 = (ImageView) findViewById(R.id.result_img_score_min10);
			// A run of 100 minutes or more makes min/10 exceed 9, and that lookup then returns -1.
			imageV1.setImageResource(getResIdForScore(min / 10));
			imageV2 = (ImageView) findViewById(R.id.result_img_score_min01);
			imageV2.setImageResource(getResIdForScore(min % 10));
			imageV3 = (ImageView) findViewById(R.id.result_img_score_sec10);
			imageV3.setImageResource(getResIdForScore(sec / 10));
			imageV4 = (ImageView) findViewById(R.id.result_img_score_sec01);
			imageV4.setImageResource(getResIdForScore(sec % 10));
			imageV5 = (ImageView) findViewById(R.id.result_img_score_msec10);
			imageV5.setImageResource(getResIdForScore(msec / 10));
			imageV6 = (ImageView) findViewById(R.id.result_img_score_msec01);
			imageV6.setImageResource(getResIdForScore(msec % 10));
			
			min = oldscore / 6000;
			sec = (oldscore % 6000) / 100;
			msec = oldscore % 100;
			
			imageV1 = (ImageView) findViewById(R.id.result_img_hscore_min10);
			imageV1.setImageResource(getResIdForHscore(min / 10));
			imageV2 = (ImageView) findViewById(R.id.result_img_hscore_min01);
			imageV2.setImageResource(getResIdForHscore(min % 10));
			imageV3 = (ImageView) findViewById(R.id.result_img_hscore_sec10);
			imageV3.setImageResource(getResIdForHscore(sec / 10));
			imageV4 = (ImageView) findViewById(R.id.result_img_hscore_sec01);
			imageV4.setImageResource(getResIdForHscore(sec % 10));
			imageV5 = (ImageView) findViewById(R.id.result_img_hscore_msec10);
			imageV5.setImageResource(getResIdForHscore(msec / 10));
			imageV6 = (ImageView) findViewById(R.id.result_img_hscore_msec01);
			imageV6.setImageResource(getResIdForHscore(msec % 10));
			
			
			switch (gametype) {
			case 1:
				backgroundscore.setBackgroundResource(R.drawable.clear_background_green);
				break;
			case 2:
				backgroundscore.setBackgroundResource(R.drawable.clear_background_red);
				break;
			case 3:
				backgroundscore.setBackgroundResource(R.drawable.clear_background_blue);
				break;
			default:
			}
			
			
			SoundEffect.getInstance().playClearSound();

		  	backgroundscore.setVisibility(View.VISIBLE);
		  	clearBackground.setVisibility(View.VISIBLE);
		  	clearLogo.setVisibility(View.VISIBLE);
		  	newButtonOnClear.setVisibility(View.VISIBLE);
		  	retryButtonOnClear.setVisibility(View.VISIBLE);
		  	resultScoreLayout.setVisibility(View.VISIBLE);
		  	// The ad slot is shown again on the clear screen.
		  	adLayout.setVisibility(View.VISIBLE);
		  	titleButton.setVisibility(View.VISIBLE);
		  	return;
		}

    }
    
    public void hideClearMenu()
    {
    	// Hides every clear-screen view and the ad slot; it does nothing harmful when they are
    	// already hidden, so startgame calls it every time.
    	Log.d(getClass().getName(), "Hide Clear Menu");
    	backgroundscore.setVisibility(View.INVISIBLE);
    	clearBackground.setVisibility(View.INVISIBLE);
	  	clearLogo.setVisibility(View.INVISIBLE);
	  	newButtonOnClear.setVisibility(View.INVISIBLE);
	  	retryButtonOnClear.setVisibility(View.INVISIBLE);
	  	resultScoreLayout.setVisibility(View.INVISIBLE);
	  	adLayout.setVisibility(View.INVISIBLE);
	  	titleButton.setVisibility(View.INVISIBLE);
    }

	/**
     * Game methods
     */
    protected void startgame(int gametype)
    {

    	switch (gametype) {
		case 1:
			cardgame = new Klondike(1);
			break;
		case 2:
			cardgame = new Klondike(3);
			break;
		case 3:
			cardgame = new Freecell();
			break;
		default:
			Log.e(getClass().getName(), "Unknow game is selected.");
			cardgame = null;
			break;
		}
		
		hideMainMenu();
		hideClearMenu();
		showGameMenu();

		cardgame.deal();
    	
    	ImageView[] buttons = {newButton, retryButton, exitButton, undoButton};
    	
    	cardgame.setButtons(buttons);
    }
    
    protected void stopGame() {
        // Drops the game reference and hides the bar and background; the caller decides which menu
        // comes next.
        cardgame = null;
        hideGameMenu();
      }
    
    
    
	public CardGame getCardgame() {
		return cardgame;
	}


	public void setCardgame(CardGame cardgame) {
		this.cardgame = cardgame;
	}
	 
	/**
	 * Shows the time string exactly as given; no formatting happens here.
	 */
	public void setTime(String time) {
	    timetext.setText(time);
	}
	
	// Called when the current animation ends.
	public void onAnimationEnd(Animation animation) {
			if (!gameViewInitialized) {
				bgm = new BGM(this);
				bgm.start();
				gameViewInitialized = true;
			}
		startGameButton1.setEnabled(true);
    	startGameButton2.setEnabled(true);
    	startGameButton3.setEnabled(true);
		helpButton1.setClickable(true);
		helpButton2.setClickable(true);
		helpButton3.setClickable(true);
        adLayout.setClickable(true);
        soundOffButton.setClickable(true);
        soundOnButton.setClickable(true);
    }  
	// Called when the animation start.
	public void onAnimationStart(Animation animation) {
		// Marks the main menu as current for the back key and locks its controls while the fade
		// runs; onAnimationEnd unlocks them.
		isMainMenu = true;
		startGameButton1.setEnabled(false);
    	startGameButton2.setEnabled(false);
    	startGameButton3.setEnabled(false);
		helpButton1.setClickable(false);
		helpButton2.setClickable(false);
		helpButton3.setClickable(false);
        adLayout.setClickable(false);
        soundOffButton.setClickable(false);
        soundOnButton.setClickable(false);
    }
	
	// Called when the animation repeats itself.
	public void onAnimationRepeat(Animation animation) {
             
    }
}
