/*
 * Automatically scrolls the foreground activity's main vertically scrolling view one step per
 * remote command and reports how far each step moved. longScreenShot finds the view synchronously
 * on the main thread. START, CONTINUE and FINISH are then posted to a main-looper handler, so all
 * view access and the shared scroll state stay on the UI thread. Each CONTINUE scrolls by the
 * visible height less two edge margins, using scrollBy, scrollListBy or a synthetic drag. It then
 * waits a configured delay, measures the distance the content actually moved, and broadcasts that
 * to registered callbacks as an Intent. A run ends when the view cannot scroll further down or the
 * summed distance reaches a configured number of screen heights.
 */
package tct.screenshot2;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.ArrayMap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.ScrollView;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds the command codes accepted by ScreenshotEx.longScreenShot and the Intent extra keys it
 * broadcasts.
 */
public class LongScreenShotUtils {
    private static final String TAG = "LongScreenShotUtils";
    private static final boolean DEBUG = true;

    /**
     * DETECT only reports whether a usable view exists; START also begins a run with it.
     */
    private static final int LONG_SCREENSHOT_CMD_DETECT = 1;
    private static final int LONG_SCREENSHOT_CMD_START = 2;
    private static final int LONG_SCREENSHOT_CMD_CONTINUE = 3;
    private static final int LONG_SCREENSHOT_CMD_FINISH = 4;

    /**
     * Holds at most one run at a time: mMainScrollView is non-null from MSG_START until finish,
     * and the scroll and measure handlers do nothing while it is null.
     */
    public static class ScreenshotEx {

        /**
         * Full display size in pixels, set on each search; the size thresholds and the
         * screen-count limit are relative to it.
         */
        private Rect mScreenRect = new Rect();
        private View mMainScrollView;

        /**
         * Serialises the capture steps on the main looper; SCROLL moves the view and schedules
         * SCREENSHOT_CALLBACK after the configured delay, so the layout has settled before the
         * distance is measured.
         */
        public class H extends Handler {
            static final int MSG_START = 1, MSG_SCROLL = 2,
                    MSG_SCREENSHOT_CALLBACK = 3, MSG_FINISH = 4;

            public H() {
                super(Looper.getMainLooper());
            }

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_START:
                        mMainScrollView = (View) msg.obj;
                        start();
                        break;
                    case MSG_SCROLL:
                        // A scroll or measurement still queued after finish cleared the view is
                        // ignored.
                        if (mMainScrollView != null) {
                            scrollView();
                            int delay = getValueForScreenShotApk(LONG_SCREENSHOT_SCROLLER_DELAY);
                            logD("scroll delay by " + delay);
                            sendEmptyMessageDelayed(MSG_SCREENSHOT_CALLBACK, delay);
                        }
                        break;
                    case MSG_SCREENSHOT_CALLBACK:
                        if (mMainScrollView != null) {
                            screenshotCallback();
                        }
                        break;
                    case MSG_FINISH:
                        finish();
                        break;
                }
            }
        }
        private H mHandler = new H();

        /**
         * Margin in pixels kept at the top and bottom of each step: the visible height divided by
         * the configured divisor, e.g. 1500 / 5 = 300.
         */
        private int mVerticalEdge;
        private boolean mIsFakeTouchForScroll,mIsFirstMove;
        /**
         * Set by scrollY before each move, either to the last child and its top or to scrollY
         * minus the view's screen Y, so screenshotCallback can compute the distance actually
         * moved.
         */
        private View mPrevScrolledYChildView;
        private int mPrevScrolledY;
        /**
         * Y of the synthetic pointer in view-local coordinates; it moves up by each step while the
         * pointer stays pressed.
         */
        private int mTouchY;
        /**
         * Scratch buffer for getLocationOnScreen shared by the search and the measuring code, so
         * its contents hold only right after each call.
         */
        private int[] mTempLoc = new int[2];
        private int mTotalScrollDistance;
        /**
         * Screen Y where the chosen view's visible part starts; set as a side effect of
         * checkIsMainScrollView and used by every visible-height calculation.
         */
        private int mMainScrollViewTop;
        private boolean mVerticalScrollBarEnabled;
        /**
         * Defaults used when the package holding the tuning resources is not installed: finish
         * delay, scroll-settle delay, edge divisor and screen-count limit.
         */
        private static final int DELAY_FOR_FINISH = 500;
        private static final int DELAY_FOR_BROADCAST_CALLBACK = 200;
        private static final int VERTICAL_EDGE = 5;
        private static final int MAX_HEIGHT_FOR_SCREEN_COUNT = 4;
        /**
         * Two-slot pointer buffers reused for every synthetic event; only the first slot is sent
         * because each event declares one pointer.
         */
        private MotionEvent.PointerCoords[] mTmpPointerCoords = new MotionEvent.PointerCoords[2];
        private MotionEvent.PointerProperties[] mTmpPointerProperties = new MotionEvent.PointerProperties[2];
        /**
         * Resource names looked up as integers in the external tuning package.
         */
        private static final String LONG_SCREENSHOT_SCROLLER_VERTICAL_EDGE = "long_screenshot_scroller_vertical_edge";
        private static final String LONG_SCREENSHOT_SCREEN_COUNTS = "long_screenshot_screen_counts";
        private static final String LONG_SCREENSHOT_SCROLLER_DELAY = "long_screenshot_scroller_delay";
        private static final int SCROLLING_DOWN_DIRECTION = 1;


        /**
         * Fills both pointer slots once with ids and full pressure and size, so
         * dispatchFakeTouchEvent only has to set x and y.
         */
        public ScreenshotEx(){
            for (int i = 0; i < 2; i++) {
                mTmpPointerProperties[i] = new MotionEvent.PointerProperties();
                mTmpPointerProperties[i].id = i;
                mTmpPointerCoords[i] = new MotionEvent.PointerCoords();
                mTmpPointerCoords[i].pressure = 1f;
                mTmpPointerCoords[i].size = 1f;
            }
        }

        /**
         * Reads a string array by name from the external tuning package; if that package is not
         * installed it returns an empty array, which leaves the block list empty.
         */
        private String []getArrayForScreenShotApk(Context activity,String arrName){
            String pkgName = "com.tcl.screenshotex";
            try {
                Context ctx = activity.createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
                Resources res = ctx.getResources();
                return res.getStringArray(res.getIdentifier(arrName, "array", pkgName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return new String []{};
        }

        /**
         * Reads an integer tuning value through the scroll view's context, so mMainScrollView must
         * be set; if the package is not installed it returns the matching default, and any
         * unlisted name gets the scroll-delay default.
         */
        private int getValueForScreenShotApk(String arrName){
            String pkgName = "com.tcl.screenshotex";
            try {
                Context ctx = mMainScrollView.getContext().createPackageContext(pkgName, Context.CONTEXT_IGNORE_SECURITY);
                Resources res = ctx.getResources();
                return res.getInteger(res.getIdentifier(arrName, "integer", pkgName));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                if (LONG_SCREENSHOT_SCROLLER_VERTICAL_EDGE.equals(arrName)){
                    return VERTICAL_EDGE;
                } else if (LONG_SCREENSHOT_SCREEN_COUNTS.equals(arrName)){
                    return MAX_HEIGHT_FOR_SCREEN_COUNT;
                } else {
                    return DELAY_FOR_BROADCAST_CALLBACK;
                }
            }
        }

        private static void logD(String msg) {
            if (DEBUG) {
                Log.d(TAG, msg);
            }
        }

        /**
         * Remote listeners that each receive one Intent per measured step; RemoteCallbackList
         * drops entries whose process has died.
         */
        final RemoteCallbackList<ILongScreenScrollCallback> mCallbacks = new RemoteCallbackList<ILongScreenScrollCallback>();

        public void registerCallback(ILongScreenScrollCallback callback) {
            mCallbacks.register(callback);
        }

        public void unregisterCallback(ILongScreenScrollCallback callback) {
            mCallbacks.unregister(callback);
        }

        /**
         * Returns false only when DETECT or START find no usable view; CONTINUE, FINISH and
         * unknown codes return true at once, the first two after merely queuing their work.
         */
        public boolean longScreenShot(int cmd) {
            switch (cmd) {
                case LONG_SCREENSHOT_CMD_DETECT:
                    // fall through;
                case LONG_SCREENSHOT_CMD_START:
                    final View[] found = new View[1];
                    // runWithScissors blocks the calling thread until the search has run on the
                    // main looper, and a timeout of 0 waits without limit; the one-element array
                    // carries the result out of the Runnable.
                    mHandler.runWithScissors(new Runnable() {
                        @Override
                        public void run() {
                            found[0] = findMainScrollView();
                        }
                    }, 0);
                    View mainScrollView = found[0];
                    if (mainScrollView != null) {
                        if (cmd == LONG_SCREENSHOT_CMD_DETECT) {
                            return true;
                        }
                        // The run itself begins asynchronously once the handler takes MSG_START.
                        mHandler.obtainMessage(H.MSG_START, mainScrollView).sendToTarget();
                    } else {
                        return false;
                    }
                    break;
                case LONG_SCREENSHOT_CMD_CONTINUE:
                    mHandler.sendEmptyMessage(H.MSG_SCROLL);
                    break;
                case LONG_SCREENSHOT_CMD_FINISH:
                    mHandler.sendEmptyMessage(H.MSG_FINISH);
                    break;
                default:
                    break;
            }
            return true;
        }

        /**
         * The edge margin is computed first because the synthetic press point depends on it, and
         * the scrollbar state is saved before being hidden so finish can restore it; one scroll
         * step is then queued at once.
         */
        private void start() {
            logD("start scroll to screen shot");
            mTotalScrollDistance = 0;
            mVerticalEdge = getScrollViewVisibleHeight() / getValueForScreenShotApk(LONG_SCREENSHOT_SCROLLER_VERTICAL_EDGE);
            mVerticalScrollBarEnabled = mMainScrollView.isVerticalScrollBarEnabled();
            mIsFakeTouchForScroll = checkNeedFakeTouchForScroll();
            logD("Is need to faked touch scroll: " + mIsFakeTouchForScroll);
            if (mIsFakeTouchForScroll) {
                // just to a safe place
                mTouchY = getScrollViewVisibleHeight() - mVerticalEdge;
                // The press lands one edge margin above the visible bottom, e.g. 1500 - 300 =
                // 1200, and stays down until finish sends ACTION_UP.
                dispatchFakeTouchEvent(MotionEvent.ACTION_DOWN);
                mIsFirstMove = true;
            }
            mMainScrollView.setVerticalScrollBarEnabled(false);
            mHandler.sendEmptyMessage(H.MSG_SCROLL);
        }

        /**
         * A repeated FINISH finds a null view and does nothing; otherwise it restores the
         * scrollbar, lifts the synthetic press, clears the tracking state and drops every pending
         * message, including a queued delayed FINISH.
         */
        private void finish() {
            if (mMainScrollView != null) {
                mHandler.removeMessages(H.MSG_SCROLL);
                mMainScrollView.setVerticalScrollBarEnabled(mVerticalScrollBarEnabled);
                if (mIsFakeTouchForScroll) {
                    dispatchFakeTouchEvent(MotionEvent.ACTION_UP);
                }
                mMainScrollView = null;
                mPrevScrolledYChildView = null;
                mTotalScrollDistance = 0;
                mHandler.removeCallbacksAndMessages(null);
            }
        }

        /**
         * Builds a one-pointer event at the view's horizontal centre and mTouchY and feeds it
         * straight into the view's dispatchTouchEvent, so the coordinates are view-local; the
         * event is recycled after dispatch.
         */
        private void dispatchFakeTouchEvent(int action) {
            mTmpPointerProperties[0].id = 0;
            mTmpPointerCoords[0].x = mMainScrollView.getWidth() / 2;
            logD("mTouchY =" + mTouchY);
            mTmpPointerCoords[0].y = mTouchY;
            MotionEvent event =
                    MotionEvent.obtain(System.currentTimeMillis(), System.currentTimeMillis(),
                            action, 1, mTmpPointerProperties, mTmpPointerCoords, 0, 0, 1.0f, 1.0f, 0, 0,
                            0, 0);
            mMainScrollView.dispatchTouchEvent(event);
            event.recycle();
        }

        /**
         * isBottom is true when the view cannot scroll further down or the summed distance has
         * reached the configured number of screen heights, e.g. 2400 * 4 = 9600 pixels.
         */
        private void screenshotCallback() {
            //cal scoll distance
            int totalPictureHeight = mScreenRect.height()* getValueForScreenShotApk(LONG_SCREENSHOT_SCREEN_COUNTS);
            logD(String.format(Locale.ENGLISH,"Screenshot height =%d,screen height =%d",totalPictureHeight,mScreenRect.height()));

            boolean isBottom = !mMainScrollView.canScrollVertically(SCROLLING_DOWN_DIRECTION) || mTotalScrollDistance >= totalPictureHeight;
            int scrolledY;
            // With a tracked child, the distance is how far that child's top moved up, e.g. 1800
            // before and 900 after gives 900.
            if (mPrevScrolledYChildView != null) {
                // maybe the child that prev mScrollView scrolled has
                // changed, so need to recompute scrolledY
                scrolledY = mPrevScrolledY - mPrevScrolledYChildView.getTop();
                logD("get  mPrevScrolledY =" + mPrevScrolledY +"scrolledY = "+scrolledY);
            } else {
                // scrollY recorded scrollY minus screen Y, so the same value now minus the
                // recorded one gives the change, e.g. before 0 - 100 = -100, after 900 - 100 -
                // (-100) = 900.
                mMainScrollView.getLocationOnScreen(mTempLoc);
                logD(String.format(Locale.ENGLISH,"mMainScrollView.getScrollY() = %d mPrevScrolledY =%d",
                        mMainScrollView.getScrollY(),mPrevScrolledY));
                scrolledY = mMainScrollView.getScrollY() - mTempLoc[1] - mPrevScrolledY;
            }
            mTotalScrollDistance +=scrolledY;
            logD(String.format(Locale.ENGLISH,"scroll = %d；total scroll = %d mTempLoc[0]= %d mTempLoc[1] = %d",
                    scrolledY,mTotalScrollDistance,mTempLoc[0],mTempLoc[1]));

            // just before scroll, for next time screenshot
            int scrollViewTopDistance = mMainScrollViewTop + getScrollViewVisibleHeight() - mVerticalEdge - scrolledY;
            // With a top of 200, visible height 1500, edge 300 and a 900 step, the top distance is
            // 500, the bottom distance 1400 and the view bottom 1700; the row at 1400 before the
            // step now sits at 500.
            int scrollViewBottomDistance = mMainScrollViewTop + getScrollViewVisibleHeight() - mVerticalEdge;
            int scrollViewBottom = mMainScrollViewTop + getScrollViewVisibleHeight();

            // The Intent only carries the four extras and has no action or target.
            Intent intent = new Intent() ;
            intent.putExtra(EXTRA_IS_BOTTOM,isBottom);
            intent.putExtra(EXTRA_TOP_DISTANCE,scrollViewTopDistance);
            intent.putExtra(EXTRA_BOTTOM_DISTANCE,scrollViewBottomDistance);
            intent.putExtra(EXTRA_VIEW_BOTTOM,scrollViewBottom);

            onScrollCallback(intent);


            // This last step has already been broadcast with isBottom set before the delayed
            // finish is queued.
            if (isBottom) {
                logD("isBottom is true,stop");
                mHandler.sendEmptyMessageDelayed(H.MSG_FINISH, DELAY_FOR_FINISH);
            }
        }

        /**
         * beginBroadcast and finishBroadcast must be paired; a RemoteException from one listener
         * is logged and the remaining listeners are still called.
         */
        void onScrollCallback(Intent intent) {
            final int N = mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    mCallbacks.getBroadcastItem(i).onScrollCallback(intent);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mCallbacks.finishBroadcast();
        }

        /**
         * Only views outside the four known scrolling kinds are moved by a synthetic drag.
         */
        private boolean checkNeedFakeTouchForScroll() {
            return !(mMainScrollView instanceof AbsListView)
                    && !(mMainScrollView instanceof ScrollView)
                    && !isRecyclerView(mMainScrollView.getClass())
                    && !isNestedScrollView(mMainScrollView.getClass());
        }

        /**
         * Reads ActivityThread's private activity map through reflection and returns the first
         * resumed activity; returns null if none is resumed or any reflective access throws.
         */
        private static Activity getTopActivity() {
            Activity currentActivity = null;
            ActivityThread thread = ActivityThread.currentActivityThread();
            try {
                Field mActivitiesField = ActivityThread.class.getDeclaredField("mActivities");
                mActivitiesField.setAccessible(true);

                ArrayMap<Object, Object> mActivities  =
                        (ArrayMap<Object, Object>) mActivitiesField.get(thread);
                for (int i = 0; i < mActivities.size(); i++) {

                    Object activityRecord = mActivities.valueAt(i);

                    Field mActivityField = activityRecord.getClass().getDeclaredField("activity");
                    mActivityField.setAccessible(true);
                    Activity activity = (Activity) mActivityField.get(activityRecord);

                    if (activity.isResumed()) {
                        currentActivity = activity;
                        break;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return currentActivity;
        }

        /**
         * Returns null when there is no resumed activity, when its class is on the block list, or
         * when no qualifying view can still scroll down; the display size is recorded before the
         * search because the size checks use it.
         */
        private View findMainScrollView() {
            Activity activity = getTopActivity();
            logD("Get top activity in " + android.os.Process.myPid() + (activity!=null?
                    activity.getComponentName(): "null"));

            if (activity != null) {
                List<String> mBlackList = Arrays.asList(getArrayForScreenShotApk(activity,"black_list"));
                ComponentName componentName = activity.getComponentName();
                if ((componentName != null) && (mBlackList.contains(componentName.getClassName()))) {
                    logD("not support" + componentName.getClassName());
                    return null;
                }

                mScreenRect.set(0, 0, activity.getResources().getDisplayMetrics().widthPixels,
                        activity.getResources().getDisplayMetrics().heightPixels);
                View scrollView = findScrollView(activity.getWindow().getDecorView());
                if (scrollView != null && scrollView.canScrollVertically(SCROLLING_DOWN_DIRECTION)) {
                    logD("Get scrollView: " + scrollView.toString());
                    return scrollView;
                }
            }
            return null;
        }

        /**
         * Depth-first search that tries children from last to first and each child before its
         * parent, returning the first match; a view that is not visible excludes its whole
         * subtree.
         */
        private View findScrollView(View currView) {
            if (currView == null || currView.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (currView instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) currView;
                for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
                    View scrollView = findScrollView(viewGroup.getChildAt(i));
                    if (scrollView != null) {
                        return scrollView;
                    }
                }
            }

            return checkIsMainScrollView(currView) ? currView : null;
        }

        /**
         * Accepts a view of a known scrolling kind, or one that can scroll down, that is at least
         * a third of the screen wide and half its height, both at full size and in its on-screen
         * part; e.g. on 1080 x 2400 it needs 360 x 1200. On success it stores the visible top;
         * failures and exceptions give false.
         */
        private boolean checkIsMainScrollView(View currView) {
            try {
                if (!(isKnownScrollableView(currView)) && !currView.canScrollVertically(SCROLLING_DOWN_DIRECTION)) {
                    logD("UnKnow Scroll view");
                    return false;
                }

                if (currView.getWidth() < mScreenRect.width() / 3
                        || currView.getHeight() < mScreenRect.height() / 2) {
                    logD("View height too short");
                    return false;
                }
                currView.getLocationOnScreen(mTempLoc);
                Rect viewRect = new Rect(mScreenRect);
                if (viewRect.intersect(mTempLoc[0], mTempLoc[1],
                        mTempLoc[0] + currView.getWidth(), mTempLoc[1] + currView.getHeight())) {
                    if (viewRect.width() < mScreenRect.width() / 3
                            || viewRect.height() < mScreenRect.height() / 2) {
                        logD("View height too short");
                        return  false;
                    }
                    mMainScrollViewTop = mTempLoc[1];
                    mMainScrollViewTop = findVisibleTop(currView, mMainScrollViewTop);
                    return true;
                }
                logD("View height too short");
            } catch (Exception ex) {
                Log.w(TAG, "", ex);
            }
            return false;
        }

        /**
         * Sums getTop along the parent chain; a negative sum means the view sits above its root,
         * so the top is pushed down by that amount and then clamped at 0, e.g. a top of 100 with a
         * sum of -30 gives 130.
         */
        private static int findVisibleTop(View view, int top) {
            int offset = 0;
            while (true) {
                offset += view.getTop();
                if (view.getParent() instanceof View) {
                    view = (View) view.getParent();
                } else {
                    break;
                }
            }
            if (offset < 0) {
                top -= offset;
            }
            return Math.max(top, 0);
        }

        private boolean isKnownScrollableView(View view) {
            return (view instanceof AbsListView) || (view instanceof ScrollView)
                    || isRecyclerView(view.getClass())
                    || isNestedScrollView(view.getClass());
        }

        /**
         * Once the view can no longer move down, the step is still measured but nothing scrolls.
         */
        private void scrollView() {
            if (mMainScrollView.canScrollVertically(SCROLLING_DOWN_DIRECTION)) {
                logD("Start auto Scroll");
                scrollY(mMainScrollView, getExpectScrollDistance());
            }
        }

        /**
         * One step is the visible height minus both margins, e.g. 1500 - 2 * 300 = 900, which
         * leaves 600 pixels of the previous view on screen.
         */
        private int getExpectScrollDistance() {
            int scrollDistance = getScrollViewVisibleHeight() - mVerticalEdge * 2;
            logD("Scroll Distance = " + scrollDistance);
            return scrollDistance;
        }

        /**
         * Matches by class name up the superclass chain, so subclasses also match without a
         * compile-time dependency on the support library; the walk stops at Object.
         */
        private boolean isNestedScrollView(Class viewClass) {
            if ("android.support.v4.widget.NestedScrollView".equals(viewClass.getName())) {
                return true;
            }
            if (viewClass.equals(Object.class)) {
                return false;
            }
            return isNestedScrollView(viewClass.getSuperclass());
        }

        private boolean isRecyclerView(Class viewClass) {
            if ("android.support.v7.widget.RecyclerView".equals(viewClass.getName())) {
                return true;
            }
            if (viewClass.equals(Object.class)) {
                return false;
            }
            return isRecyclerView(viewClass.getSuperclass());
        }

        /**
         * Plain ViewGroups with children, such as RecyclerView and AbsListView, move their
         * children rather than their scrollY, so their last child's top is tracked; other views
         * record scrollY minus screen Y.
         */
        private void scrollY(View view, int scrollDistance) {
            if (view instanceof ViewGroup && !(view instanceof ScrollView)
                    && !isNestedScrollView(view.getClass())
                    && !(view instanceof WebView)
                    && !(view instanceof AbsoluteLayout)
                    && ((ViewGroup) view).getChildCount() > 0) {

                ViewGroup viewGroup = (ViewGroup) view;
                mPrevScrolledYChildView = viewGroup.getChildAt(viewGroup.getChildCount() - 1);
                mPrevScrolledY = mPrevScrolledYChildView.getTop();
                logD("[scrollY] mPrevScrolledY = " + mPrevScrolledY);
            } else {
                mPrevScrolledYChildView = null;
                view.getLocationOnScreen(mTempLoc);
                mPrevScrolledY = view.getScrollY() - mTempLoc[1];
            }
            // Moving the pressed pointer up by the step drags the content up, e.g. from 1200 to
            // 300.
            if (mIsFakeTouchForScroll) {
                mTouchY -= scrollDistance;
                dispatchFakeTouchEvent(MotionEvent.ACTION_MOVE);
            } else if (view instanceof AbsListView){
                ((AbsListView) view).scrollListBy(scrollDistance);
            } else {
                logD("[Auto scrollY] scrollBy = " + scrollDistance);
                view.scrollBy(0, scrollDistance);
            }
        }

        /**
         * Height of the view's on-screen part: its full height unless it runs past the screen
         * bottom, e.g. a top of 200 and a height of 2400 on a 2400-pixel screen gives 2200.
         */
        private int getScrollViewVisibleHeight() {
            int scrollViewHeight = mMainScrollView.getHeight();
            if (mMainScrollViewTop + scrollViewHeight <= mScreenRect.height()) {
                logD("Scroll View Visible Height = " + scrollViewHeight);
                return scrollViewHeight;
            }
            scrollViewHeight = mScreenRect.height() - mMainScrollViewTop;
            logD("Scroll View Visible Height = " + scrollViewHeight);
            return scrollViewHeight;
        }
    }

    /**
     * Extra keys of the Intent sent to each scroll callback.
     */
    private static final String EXTRA_IS_BOTTOM = "is_bottom";
    private static final String EXTRA_TOP_DISTANCE = "top_distance";
    private static final String EXTRA_BOTTOM_DISTANCE = "bottom_distance";
    private static final String EXTRA_VIEW_BOTTOM = "view_bottom";
}
