/*
 * Turns swipes that start at the navigation-bar edge of the screen into home, back or menu key
 * presses, and supplies decor views with a navigation-bar colour taken from system settings. Touch
 * events go through processNavViewRootImplTouchEvent, which keeps one gesture's state in static
 * fields shared by every instance. A completed swipe is recorded on MOVE and fired on UP through
 * execKeysEvent. A finger held still posts messages to the handler from
 * createNavViewRootImplHandler, and these fire a menu key after a delay. On the colour side,
 * createNavDecorViewEx returns a content observer that caches setting values; the setters and
 * getNavDecorViewNavBarColor act on that observer, and clearNavDecorViewEx unregisters it.
 */
package tct.navigationbar;

import android.app.ActivityManagerNative;
import android.content.Context;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class TctNavigationBarExtImpl extends TctNavigationBarExt {

	private static final String TAG = "TctNavigationBarExtImpl";
	private static boolean DEBUG = false;

	/**
	 * Global setting keys read on every gesture ACTION_DOWN; a value of 1 means gesture navigation
	 * is enabled, or the bar is pinned.
	 */
	public static final String TCT_GESTURE_NAV_BAR_ENABLED = "navigation_bar_gesture_enabled";
	public static final String NAV_BAR_PIN = "nav_bar_pin";

    /**
     * System setting holding the custom colour; getNavColor reads a value equal to
     * TCT_NAV_COLOR_GOOGLE_DEFAULT as "no custom colour".
     */
    private static final String TCT_NAV_COLOR = "tct_nav_color";
    private static final int TCT_NAV_COLOR_DEFAULT = 0xFF1F1F1F; 
    private static final int TCT_NAV_COLOR_GOOGLE_DEFAULT = 0xFF1F1F1F;
    private static final String TCT_NAV_BKG_IS_COLOURFUL = "tct_nav_bkg_is_colourful";
	private static final int INVALID = -1;
	/**
	 * mGestureMode holds this value while a gesture is being tracked and INVALID when idle; only
	 * MOVE events in this mode are examined.
	 */
	private static final int NAV_BAR_GUESTURE_MODE = 110;
	/**
	 * Gesture state is static, so every instance in the process shares one gesture at a time;
	 * resetGestureMode returns all of it to idle.
	 */
	private static int mGestureMode = INVALID;
	/**
	 * Set once a MOVE judges the swipe complete; while it is true, new ACTION_DOWNs are ignored
	 * and the next ACTION_UP fires mKeyCode.
	 */
	private static boolean mFinishedNavBarGesture = false;
	private static float mXPointer = 0;
	private static float mYPointer = 0;
	/**
	 * Coordinates of the previous MOVE, used to tell whether the finger is being held still.
	 */
	private static float mXMovePointer = 0;
	private static float mYMovePointer = 0;
	private static int mKeyCode = INVALID;
	private static boolean mIsGestureNavBar = false;
	private static boolean mNavBarFixed = false;
	private static boolean mGestureNavBarModeOn = false;
	/**
	 * True when gesture mode was switched on only to request transient bars, so a finished swipe
	 * asks for the bars instead of injecting a key.
	 */
	private static boolean mIsReuestNavBar = false;

	/**
	 * Pixel thresholds: a down must land within 20 px of the bar edge, moves within 8 px of the
	 * last one count as holding, and a swipe must travel more than 60 px.
	 */
	private static final float VALID_COORDINATE_GAP_SIZE =20;
	private static final float  MSG_KEYCODE_MENU_HOLD_DISTANCE = 8;
	private static final float MSG_KEYCODE_MIN_MOVING_DISTANCE_Y = 60;

	/**
	 * Screen size is cached on first touch in portrait terms; if the window manager call fails,
	 * the flag stays false and the next touch tries again.
	 */
	private static boolean mGetScreenSize = false;
	private static int mScreenWidth = -1;  //on portrait mode
	private static int mScreenHeight = 0; //on portrait mode
	/**
	 * 30% of the portrait width; with a width of 1080 it is 324, so a swipe starting at x between
	 * 325 and 756 means home and anything nearer a side means back.
	 */
	private static float mPortXpart; //on portrait mode
	/**
	 * Refreshed only on landscape downs and stays -1 until the first one; the portrait checks
	 * never read it.
	 */
	private static int mRotation = -1;

	/**
	 * The handler returned here must be the one passed back to processNavViewRootImplTouchEvent,
	 * because the menu-hold timing relies on its message codes.
	 */
	public Handler createNavViewRootImplHandler(){
		return new NavigationBarHandler();
	}

	/**
	 * Returns true when the event starts gesture tracking or completes a swipe. On completion it
	 * rewrites the event's action to ACTION_CANCEL, so whatever receives the event next sees a
	 * cancelled touch rather than the swipe. Non-touch events are returned false untouched.
	 */
	@SuppressWarnings("deprecation")
	public boolean processNavViewRootImplTouchEvent(Context mContext,MotionEvent event,Handler handler){
		boolean sentEvent = false;
		if (event.isTouchEvent()){
		    if (! mGetScreenSize){
			    Point initialPoint = new Point();
			    IWindowManager mgr = IWindowManager.Stub.asInterface(
	                    ServiceManager.getService(Context.WINDOW_SERVICE));
			    //try to compute Screen Size
			        try{
			            // Prefers the initial display size from the window manager; on a
			            // RemoteException it falls back to the default display's real size without
			            // setting mGetScreenSize.
			            mgr.getInitialDisplaySize(Display.DEFAULT_DISPLAY,initialPoint);
			                mGetScreenSize = true;	
			        }catch(RemoteException e){
			            Log.e(TAG,String.valueOf(e.getMessage()));
			                //get real display size here.
			                Display display = ((WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			                display.getRealSize(initialPoint)	;
			        }
			         mScreenWidth = initialPoint.x;
			     mScreenHeight = initialPoint.y;
			     // Float division keeps the fraction, e.g. a width of 1000 gives 300.0.
			     mPortXpart = (mScreenWidth*3)/10.0f;
			     if(DEBUG) Log.i(TAG,"mScreenWidth="+mScreenWidth+", mScreenHeight="+mScreenHeight+", mGetScreenSize="+mGetScreenSize);
		    }

			final int action = event.getAction();
			final int pointerCount = event.getPointerCount();

			Message msg = null;
			// ACTION_MASK strips the pointer index so that a second finger is seen as
			// ACTION_POINTER_DOWN; it is ignored here, and the next MOVE resets because it has
			// more than one pointer.
			switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				break;
			case MotionEvent.ACTION_DOWN:
				// Downs arriving while a finished gesture waits for its UP are dropped, so the
				// pending key is not lost.
				if( ! mFinishedNavBarGesture ){
					mXPointer = event.getRawX();
					mYPointer = event.getRawY();

					if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
						/* Get rotation to judge it is reverse landscape*/
						WindowManager mWindowManager = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
						Display display = mWindowManager.getDefaultDisplay();
						mRotation = display.getRotation();
					}
					/* A touch that does not start at the navigation bar edge resets the gesture. */
					if( ((mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) 
							&& ((mScreenHeight - mYPointer) > VALID_COORDINATE_GAP_SIZE))
					    || (((mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) 
					    	&& 
					    	(((mXPointer > VALID_COORDINATE_GAP_SIZE) && mRotation == Surface.ROTATION_270)
						     || ((mScreenHeight - mXPointer > VALID_COORDINATE_GAP_SIZE) && mRotation == Surface.ROTATION_90))))) {
						if(DEBUG) Log.i(TAG,"ACTION_DOWN resetGestureMode mXPointer="+mXPointer+", mYPointer="+mYPointer+", orientation="+mContext.getResources().getConfiguration().orientation+", mRotation="
								+ mRotation); 
						resetGestureMode();
						break;
					}

					// Settings are re-read on each edge down: gesture mode is on only if the
					// enabled setting is 1, the bar is not pinned and the system is ready.
					mNavBarFixed = Settings.Global.getInt(mContext.getContentResolver(),
				                                              NAV_BAR_PIN,                                                                     0) == 1;
					mGestureNavBarModeOn = Settings.Global.getInt(mContext.getContentResolver(),
					                                              TCT_GESTURE_NAV_BAR_ENABLED,
					                                              0) == 1 &&
					    !mNavBarFixed &&
					    ActivityManagerNative.isSystemReady();


					// Second way in: with the gesture setting off, a bar that is pinnable but not
					// pinned and not shown, in portrait, still turns tracking on, marked as a bar
					// request.
					boolean isPinNavBar = Settings.Global.getInt(mContext.getContentResolver(),
							"is_pin_nav_bar", 0) == 1;
					boolean isNavFixed = Settings.Global.getInt(mContext.getContentResolver(),
							"pin_nav_bar_state", 0) == 1;
					boolean isNavBarShow = Settings.Global.getInt(mContext.getContentResolver(), 
							"nav_bar_show", 0 )==1;
					if( !mGestureNavBarModeOn && isPinNavBar && !isNavFixed 
							&& !isNavBarShow
							&& mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
						mGestureNavBarModeOn = true; 
						mIsReuestNavBar = true;
					} else {
						mIsReuestNavBar = false;
					}

					if(mGestureNavBarModeOn){
						mGestureMode = NAV_BAR_GUESTURE_MODE;
						// Reports the down as taken by gesture tracking.
						sentEvent = true;
					} 
					if(DEBUG) Log.i(TAG,"ACTION_DOWN mNavBarFixed="+mNavBarFixed+", mGestureNavBarModeOn="+mGestureNavBarModeOn+", mGestureMode="+mGestureMode+", mIsGestureNavBar="+mIsGestureNavBar+", orientation="+mContext.getResources().getConfiguration().orientation
							+", isNavFixed="+isNavFixed+", isPinNavBar="+isPinNavBar
							+", isNavBarShow="+isNavBarShow+", mIsReuestNavBar="+mIsReuestNavBar
							+", mXPointer="+mXPointer+", mYPointer="+mYPointer+", mRotation="+mRotation);
					mIsGestureNavBar = (mGestureMode == NAV_BAR_GUESTURE_MODE) && mGestureNavBarModeOn;
				}
				break;
			case MotionEvent.ACTION_UP:
				if(DEBUG) Log.i(TAG,"ACTION_UP"+" mKeyCode="+mKeyCode+", mFinishedNavBarGesture="+mFinishedNavBarGesture);
				// An UP without a finished gesture changes nothing; the leftover state is
				// overwritten at the next edge down.
				if( mFinishedNavBarGesture){
					execKeysEvent(mKeyCode);
					resetGestureMode();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				switch( mGestureMode ){
				case NAV_BAR_GUESTURE_MODE:
					// Any extra finger abandons the gesture.
					if( pointerCount != 1 ) {
						if(DEBUG) Log.i(TAG,"ACTION_MOVE resetGestureMode pointerCount="+pointerCount);
						resetGestureMode();
						break;
					}
					float Y0 = event.getRawY();
					float X0 = event.getRawX();
					// Positive when the finger has moved up the screen.
					float delta_Y0 = mYPointer-Y0;
					float delta_X0 = X0-mXPointer;

					if( DEBUG ) Log.i(TAG,"ACTION_MOVE "+"X0-Y0("+X0+", "+Y0+"), mXPointer-mYPointer("+mXPointer+", "+mYPointer+"), delta_X0="+delta_X0+", delta_Y0="+delta_Y0+", mYMovePointer="+mYMovePointer);

					if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ){
						// Each MOVE within 8 px of the previous one posts MENU_TOUCH, which
						// schedules MENU_HOLD 150 ms later. A larger move removes pending HOLD
						// messages, so menu fires only when no big move arrives within that time.
						if (Math.abs(mYMovePointer-Y0) <= MSG_KEYCODE_MENU_HOLD_DISTANCE){
						 	msg = handler.obtainMessage(NavigationBarHandler.MSG_KEYCODE_MENU_TOUCH);
						 	handler.sendMessage(msg);
						}else{
							if (handler.hasMessages(NavigationBarHandler.MSG_KEYCODE_MENU_HOLD)){
								handler.removeMessages(NavigationBarHandler.MSG_KEYCODE_MENU_HOLD);
							}
						}
						mYMovePointer = Y0;
						// Example: a down at y 2330 on a 2340 screen and a move to y 2260 give a
						// delta of 70 > 60 and a start gap of 10 < 20, so the swipe is finished.
						if(delta_Y0 > MSG_KEYCODE_MIN_MOVING_DISTANCE_Y && 
						   (mScreenHeight-mYPointer) < VALID_COORDINATE_GAP_SIZE ) {
							mFinishedNavBarGesture = true;
							// Swipe from the middle part goes home, from either side goes back
							if ( mXPointer > mPortXpart
							&& mScreenWidth - mXPointer >= mPortXpart){
								mKeyCode = KeyEvent.KEYCODE_HOME;
							}else{
								mKeyCode = KeyEvent.KEYCODE_BACK;
							}
							if(DEBUG) Log.i(TAG,"ACTION_MOVE ORIENTATION_PORTRAIT mKeyCode="+mKeyCode);
							// Cancelling the event stops the swipe from also acting as an ordinary
							// touch.
							event.setAction(MotionEvent.ACTION_CANCEL);
							sentEvent = true;
						}
					}else{
						// Landscape mirrors the portrait logic on the X axis, since the bar lies
						// along a side edge.
						if (Math.abs(mXMovePointer-X0) <= MSG_KEYCODE_MENU_HOLD_DISTANCE){
						 	msg = handler.obtainMessage(NavigationBarHandler.MSG_KEYCODE_MENU_TOUCH);
						 	handler.sendMessage(msg);
						}else{
							if (handler.hasMessages(NavigationBarHandler.MSG_KEYCODE_MENU_HOLD)){
								handler.removeMessages(NavigationBarHandler.MSG_KEYCODE_MENU_HOLD);
							}
						}
						mXMovePointer = X0;
						// Horizontal travel of more than 60 px in either direction counts,
						// provided the down was near the edge that matches the rotation; home or
						// back is then chosen from the starting Y against mPortXpart.
						if(Math.abs(delta_X0) > MSG_KEYCODE_MIN_MOVING_DISTANCE_Y && 
						   ((mXPointer <= VALID_COORDINATE_GAP_SIZE && mRotation == Surface.ROTATION_270 )
							|| ((mScreenHeight - mXPointer <= VALID_COORDINATE_GAP_SIZE && mRotation == Surface.ROTATION_90)))) {
							mFinishedNavBarGesture = true;
							if ( mYPointer > mPortXpart
								  && mScreenWidth - mYPointer >= mPortXpart){
								mKeyCode = KeyEvent.KEYCODE_HOME;
							}else{
								mKeyCode = KeyEvent.KEYCODE_BACK;
							}
							if(DEBUG) Log.i(TAG,"ACTION_MOVE mKeyCode="+mKeyCode);
							event.setAction(MotionEvent.ACTION_CANCEL);
							sentEvent = true;
						}
					}
					break;
				default:
					break;
				}
			}
		}
		return sentEvent;
	}

	/**
	 * Called when a down lands away from the edge, on a multi-finger move, after a key fires and
	 * after a menu hold, so the next down always starts from idle.
	 */
	private void resetGestureMode(){
		mGestureMode = INVALID;
		mXPointer = 0;
		mYPointer = 0;
		mKeyCode = INVALID;
		mFinishedNavBarGesture = false;
		mXMovePointer = 0;
		mYMovePointer = 0;
		mGestureNavBarModeOn = false;
		mIsGestureNavBar = false;
		mNavBarFixed = false;
		mIsReuestNavBar = false;
	}

	/**
	 * Two-step timer for the held-finger menu key; passing true to the super constructor makes its
	 * messages asynchronous.
	 */
	class NavigationBarHandler extends Handler{
		public static final int MSG_KEYCODE_MENU_TOUCH = 2;
		public static final int MSG_KEYCODE_MENU_HOLD = 3;
		public NavigationBarHandler() {
			super(true);
		}

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what)
			{
			case MSG_KEYCODE_MENU_TOUCH:
				final Message m = new Message();
				m.what = MSG_KEYCODE_MENU_HOLD;
				// Each TOUCH posts a fresh HOLD, so several may be pending at once; the first to
				// arrive fires menu and resets the gesture.
				sendMessageDelayed(m, 150);
				break;
			case MSG_KEYCODE_MENU_HOLD:
				// In bar-request mode execKeysEvent swallows the menu key.
				execKeysEvent( KeyEvent.KEYCODE_MENU );
				resetGestureMode();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * In bar-request mode a non-menu key becomes a transient-bars request followed by a reset, and
	 * menu does nothing. Otherwise the key code goes to the window manager service through a
	 * reflective call. INVALID is ignored, and any failure is logged and swallowed.
	 */
	private void execKeysEvent(int keyCode){
		if(DEBUG) Log.i(TAG,"execKeysEvent keyCode="+keyCode+",mIsReuestNavBar="+mIsReuestNavBar);
		if(mIsReuestNavBar && keyCode != INVALID){
			if ( keyCode != KeyEvent.KEYCODE_MENU ) {
				requestTctTransientBarsEvent();
			    resetGestureMode();
			}
			return;
		}
	    if( keyCode == INVALID ) return;

	    IWindowManager mgr = IWindowManager.Stub.asInterface(
	            ServiceManager.getService(Context.WINDOW_SERVICE));
	    try{
	        // Looked up by name on the runtime class of the service proxy; if that class lacks the
	        // method, the exception is caught below and no key is sent.
	        final Method execKeysEventMethod = mgr.getClass().getMethod("execKeysEvent",new Class[]{int.class});
	        execKeysEventMethod.invoke(mgr,new Object[]{keyCode});
	    }catch(Exception e){
	        Log.e(TAG,String.valueOf(e.getMessage()));
	        e.printStackTrace();
	    }
	}

	/**
	 * Makes the same kind of reflective, no-argument call to ask the window manager to show the
	 * bars; errors are only printed.
	 */
	private void requestTctTransientBarsEvent(){
	    IWindowManager mgr = IWindowManager.Stub.asInterface(
	            ServiceManager.getService(Context.WINDOW_SERVICE));
	    Method requestTransientBarsMethod;
	    try {
		        requestTransientBarsMethod = mgr.getClass().getMethod("requestTctTransientBarsEvent");
	    	    requestTransientBarsMethod.invoke(mgr);
	    	    if(DEBUG) Log.i(TAG,"** requestTctTransientBarsEvent **");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    /**
     * Returns null when no handler is given, so callers must check. The observer is created and
     * its colour read in any case, but it is registered for both colour settings only when the
     * window is not a starting window. A null window or null attributes also registers, and an
     * unregistered observer keeps its first values.
     */
    public ContentObserver createNavDecorViewEx(Context context, Handler handler,
                                                Window window, View navigationGuard, TctNavigationBarExt.OnDecorViewUpdateColorViewsListener listener
                                                , int navigationGuardColor) {
        if( handler == null  ) return null;

        if (DEBUG) {
            Log.d(TAG,"createNavDecorViewEx mWindow:" + (((window == null)||(window.getAttributes()==null))? "null" : (window.getAttributes().getTitle()+"=="+window.getAttributes().packageName)));
        }

        final ContentObserver mNavDecorViewContentObserver = new DecorViewContentObserver(context, handler,window,navigationGuard, listener, navigationGuardColor);
        if( window == null || window.getAttributes() == null || (window.getAttributes().type != WindowManager.LayoutParams.TYPE_APPLICATION_STARTING)  ) {
            if (DEBUG) {
                Log.d(TAG,"createNavDecorViewEx NOT TYPE_APPLICATION_STARTING start registerContentObserver");
            }
            context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(TCT_NAV_COLOR), false,
                mNavDecorViewContentObserver);
            context.getContentResolver().registerContentObserver(
                Settings.System.getUriFor(TCT_NAV_BKG_IS_COLOURFUL), false,
                mNavDecorViewContentObserver);
        }
        return mNavDecorViewContentObserver;
    }

    /**
     * Unregisters before dropping the observer's references; observers of any other class are
     * ignored and exceptions are only logged.
     */
    public void clearNavDecorViewEx(Context context, ContentObserver navDecorViewContentObserver) {
        try {
            if (navDecorViewContentObserver != null && navDecorViewContentObserver instanceof DecorViewContentObserver) {
                context.getContentResolver().unregisterContentObserver(navDecorViewContentObserver);
                 ((DecorViewContentObserver)navDecorViewContentObserver).clear();
            }
        } catch (Exception e) {
            Log.e(TAG, "clearNavDecorViewEx ERROR", e);
        }
    }

    /**
     * Lets callers swap the window on an existing observer, so later colour decisions read the new
     * window's attributes.
     */
    public void setNavDecorViewWindow(ContentObserver navDecorViewContentObserver,Window window){
        if (navDecorViewContentObserver != null && navDecorViewContentObserver instanceof DecorViewContentObserver) {
            ((DecorViewContentObserver)navDecorViewContentObserver).setWindow(window);
        }
    }

    public void setNavDecorViewNavigationGuard(ContentObserver navDecorViewContentObserver,View navigationGuard){
        if (navDecorViewContentObserver != null && navDecorViewContentObserver instanceof DecorViewContentObserver) {
            ((DecorViewContentObserver)navDecorViewContentObserver).setNavigationGuard(navigationGuard);
        }
    }

    /**
     * Falls back to the superclass result when the observer is null or not one created by
     * createNavDecorViewEx.
     */
    @Override
    public int getNavDecorViewNavBarColor(ContentObserver navDecorViewContentObserver, boolean isNavigationGuardView,int navigationColor){
        if (navDecorViewContentObserver != null && navDecorViewContentObserver instanceof DecorViewContentObserver) {
            return ((DecorViewContentObserver)navDecorViewContentObserver).getNavDecorViewNavBarColorImpl(isNavigationGuardView, navigationColor);
        }
        if (DEBUG) {
            Log.i(TAG,"getNavDecorViewNavBarColor window is null");
        }
        return super.getNavDecorViewNavBarColor(navDecorViewContentObserver, isNavigationGuardView, navigationColor);
    }

    /**
     * Caches the custom colour, where 0 means none, and the colourful-background flag, and
     * recolours the guard view when either changes.
     */
    private class DecorViewContentObserver extends ContentObserver {
        private Context mContext;
        private View mNavigationGuard = null;
        private Window mWindow = null;
        private OnDecorViewUpdateColorViewsListener mListener;
        private int mNavigationGuardColor;
       private int mNavColor = 0;
        private boolean mNavBarBkgIsColourful = false;
        /**
         * Membership is tested with String.contains on this whole semicolon-separated string.
         */
        private final static String NOT_NEED_CHANGE_COLOR_PKGS
                = "com.ralsalia.onetouchbooster;com.tcl.camera;com.mediatek.hz.camera;com.ralsalia.launcher;com.tcl.android.launcher;android.systemui.cts;com.tcl.android.launcher";


        DecorViewContentObserver(Context context, Handler handler,
                                 Window window ,View navigationGuard, TctNavigationBarExt.OnDecorViewUpdateColorViewsListener listener, int navigationGuardColor) {
            super(handler);
            mContext = context;
            mWindow = window;
            mNavigationGuard = navigationGuard;
            mListener = listener;
            mNavigationGuardColor = navigationGuardColor;
            // Reads the colour at once so the cached value is valid before any change
            // notification; the colourful flag starts false until its setting changes.
            updateNavColor();
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            if (DEBUG) {
                Log.d(TAG,"onChange mWindow:" + (((mWindow == null)||(mWindow.getAttributes()==null))? "null" : (mWindow.getAttributes().getTitle()+"=="+mWindow.getAttributes().packageName)));
            }
            if (Settings.System.getUriFor(TCT_NAV_COLOR).equals(uri)) {
                if (DEBUG) {
                    Log.i(TAG,"DecorViewContentObserver.onChange tct_nav_color"+", mWindow="+mWindow+"  "+this);
                }

                // The listener is told only when the colour really changed and the window has
                // attributes, which is when updateNavColor returns true.
                if (updateNavColor()) {
                    if (mListener != null) {
                        mListener.OnDecorViewUpdateColorViews();
                    }
                }
            } else if (Settings.System.getUriFor(TCT_NAV_BKG_IS_COLOURFUL).equals(uri)) {
                if (DEBUG) {
                    Log.i(TAG,"DecorViewContentObserver.onChange tct_nav_bkg_is_colourful"+", mWindow="+mWindow+"  "+this);
                }
                try{
                    // A change of this flag recolours the guard view immediately; read errors are
                    // silently ignored.
                    boolean navBkgIsColourful = Settings.System.getInt(
                            mContext.getContentResolver(),
                            TCT_NAV_BKG_IS_COLOURFUL, 0) == 1;
                    if (navBkgIsColourful != mNavBarBkgIsColourful) {
                        mNavBarBkgIsColourful = navBkgIsColourful;
                        if (mNavigationGuard != null) {
                            mNavigationGuard.setBackgroundColor(getNavDecorViewNavBarColorImpl(true, mNavigationGuardColor));
                        }
                    }

                } catch (Exception e) {

                }
            }
        }

        public void setWindow(Window window){
            mWindow = window;
        }

        public void setNavigationGuard(View navigationGuard){
            mNavigationGuard = navigationGuard;
        }


	    /**
	     * Drops view, window and listener references so the observer holds no window after
	     * clearNavDecorViewEx.
	     */
	    public void clear() {
            mWindow = null;
            mNavigationGuard = null;
            mListener = null;
	    }

        /**
         * Keeps the caller's navigationColor when: this is the guard view and the background is
         * not colourful; no custom colour is set; the window's own bar colour is 0 or not fully
         * opaque; or the package is listed. Otherwise it returns mNavColor. Example: a window bar
         * colour of 0x80000000 has alpha 0x80, so the caller's colour is kept.
         */
        public int getNavDecorViewNavBarColorImpl(boolean isNavigationGuardView, int navigationColor){
            boolean needChangeNavBarColor = true;
            if (!mNavBarBkgIsColourful && isNavigationGuardView) {
                needChangeNavBarColor = false;
            } else if (mNavColor == 0) {
                needChangeNavBarColor = false;
            } else if (mWindow != null
                       && (mWindow.getNavigationBarColor() == 0
                           || ((mWindow.getNavigationBarColor() & 0xff000000) != 0xff000000))) {
                needChangeNavBarColor = false;
            }

            if (mWindow != null && mWindow.getAttributes() != null
                && mWindow.getAttributes().packageName != null
                && NOT_NEED_CHANGE_COLOR_PKGS.contains(mWindow.getAttributes().packageName)) {
                needChangeNavBarColor = false;
            }
            if (DEBUG) {
                Log.i(TAG, "getNavDecorViewNavBarColorImpl bNeedChange=" + needChangeNavBarColor + ", mNavColor=0x" + Integer.toHexString(mNavColor)
                      + ", isIme=" + isNavigationGuardView +  ", mNavBarBkgIsColourful=" + mNavBarBkgIsColourful + ", mWindow.getNavigationBarColor=" + Integer.toHexString(mWindow.getNavigationBarColor()) + ", mWindow=" + mWindow);
            }
            return (needChangeNavBarColor) ? mNavColor : navigationColor;
        }

        /**
         * Updates the cached colour even when it then returns false for a missing window or
         * attributes; returns true only when the colour changed and a window with attributes is
         * present, after recolouring the guard view.
         */
        private boolean updateNavColor(){
            int color = getNavColor();
            if(color != mNavColor){
                 if (DEBUG) {
                                    Log.i(TAG,"updateNavColor color=0x"+Integer.toHexString(color)+", mNavColor=0x"+Integer.toHexString(mNavColor)+", mNavigationGuard="+mNavigationGuard+", mWindow="+mWindow);
                                }
                mNavColor = color;
                if (mWindow == null || mWindow.getAttributes() == null) {
                    if (DEBUG) {
                        Log.i(TAG, "updateNavColor mWindow="+mWindow+", mWindow.getAttributes="+((mWindow == null)? -1 : mWindow.getAttributes()));
                   }
                    return false;
                }
                if( mNavigationGuard != null ){
                        if( mWindow != null ){
                                mNavigationGuard.setBackgroundColor(getNavDecorViewNavBarColorImpl(true, mNavigationGuardColor));
                        }
                     }
                return true;
            }

            return false;
        }
        /**
         * A missing setting yields the default constant and so 0; a setting explicitly equal to
         * that constant is also treated as no custom colour, and any read error gives 0.
         */
        private int getNavColor() {
            try{
                int color = Settings.System.getInt(mContext.getContentResolver(),TCT_NAV_COLOR, TCT_NAV_COLOR_GOOGLE_DEFAULT);
                return (color ==TCT_NAV_COLOR_GOOGLE_DEFAULT ? 0 : color);
            } catch (Exception e){
                return 0;
            }
        }
    }
}
