/*
 * Scrolls an activity's content for a long screenshot by sending a synthetic vertical drag to its
 * decor view, then measures how far the content actually moved. TCTScrollForSShot runs on the
 * calling thread. It posts startScrollView, seventeen scrollView steps and stopScrollView to the
 * main looper, sleeping 16 ms between posts, then polls mHasFinished. TCTInit, called from
 * startScrollView, records the starting state: either the scrollY of a ScrollView or WebView, or
 * the screen rects of the children of another scrollable container. calculateMoveDist compares
 * against that state after the finger lifts. The fields are shared between the posting thread and
 * the main thread, and only mHasFinished is volatile.
 */
package tct.screenshot;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public class LongScreenshot {
    private View mDecorView = null;
    private float mTouchY = 0;
    private float mTouchX = 0;
    private long mDownTime = 0;
    private float mMovedY = 0;
    public static final String TAG = "ScreenshotEx";
    public static final boolean DEBUG = false;

    /**
     * Set true by findScrollView when it meets a visible, vertically scrollable group; only the
     * times == 0 probe in TCTScrollForSShot resets it.
     */
    public boolean canScroll = false;
    /**
     * Posts to the main looper, so view reads and event dispatch from the posted steps run on the
     * UI thread.
     */
    private Handler mHd = new Handler(Looper.getMainLooper());
    /**
     * Drag length in pixels; startScrollView overwrites it with the times value passed to
     * TCTScrollForSShot.
     */
    int mMoveDistance = 600;

    /**
     * The four phases give 5+4+4+4 = 17 steps, the count getEventTimes returns; the first three
     * phases move the finger and the last phase holds it at the end point.
     */
    private static final int FastTimes = 5;
    private static final int MiddleTimes = 4;
    private static final int SlowTimes = 4;
    private static final int StopTimes = 4;

    private static final int SleepTime = 16; // ms

    /**
     * -1 means nothing has been measured yet.
     */
    private int mActuallyMovedDist = -1;
    private volatile boolean mHasFinished = false;
    /**
     * scrollY of the recorded ScrollView or WebView at start; it stays -1 when none was found.
     */
    private int mLastScrollY = -1;
    ViewGroup mScrollView = null;
    /**
     * Parallel lists: index i of the rect list holds the screen bounds of view i captured at
     * start.
     */
    List<View> mLastChildViewList = new ArrayList<View>();
    List<Rect> mLastChildRectList = new ArrayList<Rect>();

    /**
     * Needs setDecorView first because it reads the decor size. The touch starts at a quarter of
     * the width and two thirds of the height, using integer division; a 1080x2400 decor gives
     * (270, 1600). All later events reuse mDownTime, so they form one gesture.
     */
    private void TCTInit(){
        mActuallyMovedDist = -1;
        mHasFinished = false;
        mLastChildViewList.clear();
        mLastChildRectList.clear();
        mScrollView = null;
        mLastScrollY = -1;
        mTouchY =  mDecorView.getHeight()*2/3;
        mTouchX = mDecorView.getWidth()/4;
        mDownTime = SystemClock.uptimeMillis();
        mMovedY = 0;
        //find scrollview
        if(mDecorView instanceof ViewGroup)
            findScrollView((ViewGroup)mDecorView);
    }



    public void setDecorView(View v){
        mDecorView = v;
    }

    public int getActuallyMovedDist(){
        return mActuallyMovedDist;
    }

    public boolean hasFinished(){
        return mHasFinished;
    }

    public int getEventTimes(){
        return FastTimes + MiddleTimes + SlowTimes + StopTimes;
    }

    public int getSleepTime(){
        return SleepTime;
    }

    public void startScrollView(int distance){
        this.mMoveDistance = distance;
        TCTInit();
        injectMotionEvent(MotionEvent.ACTION_DOWN,mTouchX,mTouchY);
    }

    /**
     * Lifts the finger at the full distance above the start, then measures before setting the
     * flag, so a poller that sees hasFinished also sees the final distance.
     */
    public void stopScrollView(){
        injectMotionEvent(MotionEvent.ACTION_UP, mTouchX, mTouchY - mMoveDistance);
        calculateMoveDist();
        mHasFinished = true;
    }

    /**
     * The scrollY delta wins when it is positive. Otherwise the tracked children vote. If there is
     * a zero or negative delta and no child moves more than 30 px, that delta stays as the result;
     * with no scroll view and no vote the result is -1.
     */
    private void calculateMoveDist(){
        mActuallyMovedDist = -1;
        if (mScrollView != null){
            mActuallyMovedDist = mScrollView.getScrollY() - mLastScrollY;
            Log.i(TAG, "mLastScrollY:" + mLastScrollY + ",getScrollY:" + mScrollView.getScrollY());
            if(mActuallyMovedDist > 0){
                //have scroll return
                return;
            }
        }

        Log.i(TAG, "mLastChildViewList.size():" + mLastChildViewList.size());
        if(mLastChildViewList.size() == 0)
            return;
        int iMove[] = new int[mLastChildViewList.size()];
        for(int i=0; i < mLastChildViewList.size(); i++){
            View v = mLastChildViewList.get(i);
            Rect rOld = mLastChildRectList.get(i);
            // Each child's move is the larger of how far its top or its bottom rose on screen; a
            // top going from 1500 to 900 gives 600.
            iMove[i] = Math.max(rOld.top - getScreenTop(v), rOld.bottom - getScreenRect(v).bottom);
            Log.i(TAG, "ClassName: "+v.getClass()+"  Move: "+iMove[i]);
        }

        // take the most frequent move distance above 30 among the tracked children
        int iMoveDist = 0;
        int iMostNum = 0;
        // Only moves above 30 px count, and the most frequent one wins, with the earliest keeping
        // the lead on ties; moves {600, 600, 45, 10} give 600 with a count of 2.
        for(int i = 0; i< iMove.length; i++) {
            int iCompareResult = 0;
            if(iMove[i] > 30){
                for(int j = 0; j < iMove.length; j++){
                    if(iMove[i] == iMove[j]){
                        iCompareResult++;
                    }
                }
                if(iCompareResult > iMostNum){
                    iMostNum = iCompareResult;
                    iMoveDist = iMove[i];
                }
                else if(iCompareResult == iMostNum && iMoveDist == 0){
                    iMoveDist = iMove[i];
                }
            }
        }

        if(iMostNum > 0)
            mActuallyMovedDist = iMoveDist;
        Log.i(TAG, "mostNum:"+iMostNum);
    }

    /**
     * With d = mMoveDistance, steps 0-4 each add 0.16d, steps 5-8 add 0.04d and steps 9-12 add
     * 0.01d, which totals d. For d = 600 that is 96, 24 and 6 px per step, ending 600 px up. Steps
     * 13-16 call avoidFly instead, and any index of 17 or more re-sends the current position.
     */
    public void scrollView(int iTimes){
        if(iTimes < FastTimes){
            mMovedY += 0.8f * mMoveDistance / FastTimes;
        } else if(iTimes < FastTimes + MiddleTimes){
            mMovedY += 0.16f * mMoveDistance / MiddleTimes;
        } else if(iTimes < FastTimes + MiddleTimes + SlowTimes){
            mMovedY += 0.04f * mMoveDistance / SlowTimes;
        } else if(iTimes < FastTimes + MiddleTimes + SlowTimes + StopTimes){
            avoidFly();
            return;
        }
        injectMotionEvent(MotionEvent.ACTION_MOVE, mTouchX,mTouchY - mMovedY);
    }

    /**
     * Sends six moves at the final y while x alternates between one pixel left and the start x, so
     * the last events carry almost no vertical speed before the finger lifts.
     */
    private void avoidFly(){
        float fX = mTouchX;
        for(int i=0;i<6;i++){
            if(i%2 == 1)
                fX+=1;
            else
                fX-=1;
            injectMotionEvent(MotionEvent.ACTION_MOVE, fX, mTouchY - mMoveDistance);
        }
    }
    /**
     * Fixed values passed to MotionEvent.obtain for size, meta state, precision, device id and
     * edge flags.
     */
    final float DEFAULT_SIZE = 1.0f;
    final int DEFAULT_META_STATE = 0;
    final float DEFAULT_PRECISION_X = 1.0f;
    final float DEFAULT_PRECISION_Y = 1.0f;
    final int DEFAULT_DEVICE_ID = 0;
    final int DEFAULT_EDGE_FLAGS = 0;
    /**
    * Inject motion event
    */
    private void injectMotionEvent(int iAction, float x, float y){
        // Pressure is 0 only for the lift event.
        final float pressure = (iAction == MotionEvent.ACTION_UP) ? 0 : 1;
        long when = SystemClock.uptimeMillis();
        MotionEvent motionEvent = MotionEvent.obtain(mDownTime, when, iAction,
                x, y, pressure, DEFAULT_SIZE, DEFAULT_META_STATE, DEFAULT_PRECISION_X,
                DEFAULT_PRECISION_Y, DEFAULT_DEVICE_ID, DEFAULT_EDGE_FLAGS);
        motionEvent.setSource(InputDevice.SOURCE_TOUCHSCREEN);
        // Events go straight into the decor view's dispatch rather than through the input system,
        // and each one is recycled right after dispatch.
        mDecorView.dispatchTouchEvent(motionEvent);
        motionEvent.recycle();
    }

    /**
     * Searches depth-first and skips invisible groups with their subtrees. A vertically scrollable
     * group has overscroll turned off unless it is a WebView. A ScrollView or WebView with scrollY
     * >= 0 becomes mScrollView, where a later match overwrites an earlier one, and the search goes
     * on into its children. Any other scrollable group has its children collected instead, and
     * that branch stops. The times == 0 probe triggers the same side effects.
     */
    public void findScrollView(ViewGroup rootview){
        if(rootview == null || rootview.getVisibility() != View.VISIBLE)
            return;
        if(rootview.canScrollVertically(1)){
            Log.i(TAG,"scrollView:"+getScreenRect(rootview)+",child count:"+rootview.getChildCount()+",rootview.isEnabled():"
                    +rootview.isEnabled()+",rootview.canScrollVertically(1):"+rootview.canScrollVertically(1)+
                    ",is instanceof WebView:"+(rootview instanceof WebView));
            if (!(rootview instanceof WebView))
                rootview.setOverScrollMode(View.OVER_SCROLL_NEVER);
            canScroll = true;
            if(rootview instanceof ScrollView || rootview instanceof WebView){
                mLastScrollY = rootview.getScrollY();
                if(mLastScrollY >= 0 ){
                    mScrollView = rootview;
                }
            } else {
                // other scrollable containers are measured by their children's movement
                getAllValidChild(rootview, getScreenRect(rootview));
                return;
            }
        }
        int iSize = rootview.getChildCount();
        for(int i =0 ;i < iSize ;i ++){
            View v = rootview.getChildAt(i);
            if(v instanceof ViewGroup)
                findScrollView((ViewGroup)v);
        }
    }

    /**
    * get all mLastChildViewList &mLastChildRectList
    */
    private void getAllValidChild(ViewGroup rootview, Rect rScoll ){
        // Children taller than 30% of the container's visible height are searched further when
        // they are groups. With a 2000 px container, a 700 px group is entered and a 500 px row is
        // tested as a candidate.
        for(int i = 0 ;i < rootview.getChildCount(); i ++){
            View v = rootview.getChildAt(i);
            if(v != null){
                if(getScreenHeight(v) > rScoll.height()*0.3f && v instanceof ViewGroup){
                    getAllValidChild((ViewGroup)v,rScoll);
                } else if(isChildViewVaild(v, rScoll)){
                    mLastChildViewList.add(v);
                    mLastChildRectList.add(getScreenRect(v));
                    Log.i(TAG, "ClassName:"+v.getClass()
                            +"==Left:"+ getScreenRect(v).left +"  Right:"+getScreenRect(v).right
                            +"  Top:"+getScreenRect(v).top +"  Bottom:"+ getScreenRect(v).bottom
                            +"  ");
                }
            }
        }
    }

    public int getScreenTop(View v){
        Rect rectVisible = new Rect();
        v.getBoundsOnScreen(rectVisible);
        return rectVisible.top;
    }

    public int getScreenHeight(View v){
        Rect rectVisible = new Rect();
        v.getBoundsOnScreen(rectVisible);
        return rectVisible.height();
    }

    public Rect getScreenRect(View v){
        Rect rectVisible = new Rect();
        v.getBoundsOnScreen(rectVisible);
        return rectVisible;
    }

    /**
     * Accepts a non-empty child whose top or bottom lies strictly between the container top plus
     * the drag distance and the container bottom. For a container spanning 200..2200 and a
     * distance of 600, a top at 1000 qualifies, while a view spanning 300..700 does not.
     */
    private boolean isChildViewVaild(View v, Rect rScoll){
        if(v == null)
            return false;
        Rect rVisible = getScreenRect(v);
        if(rVisible.height() <= 0 || rVisible.width() <= 0)
            return false;
        if(rVisible.top > (mMoveDistance + rScoll.top)
        && rVisible.top < rScoll.bottom
        || rVisible.bottom > (mMoveDistance + rScoll.top)
        && rVisible.bottom < rScoll.bottom){
            return true;
        }
        return false;
    }

    /**
     * Scroll the view for screen shot.
     * @param times 0:If scrollable.
     *          other :how long the system scroll the content.
     * @param act activity whose decor view is scrolled
     * @return -1 failure;-2 can't scroll; others success, return actually distance.
     */
    public int TCTScrollForSShot(final int times, Activity act) {
        // Sleeps while the main looper runs the posted steps; on the main thread those steps
        // cannot run before this method returns.
        if (act == null) {
            return -1;
        }
        // times == 0 is a probe that returns 1 if anything can scroll and -2 otherwise; any other
        // value is the drag distance in pixels.
        if (times == 0) {
            canScroll = false;
            findScrollView((ViewGroup)act.getWindow().getDecorView());
            if (canScroll) {
                return 1;
            }
            return -2;
        }
        setDecorView(act.getWindow().getDecorView());
        // Cleared before posting so the poll below cannot see a finished flag from an earlier run.
        mHasFinished = false;
        mActuallyMovedDist = -1;
        mHd.post(new Runnable() {
                     @Override
                     public void run() {
                         startScrollView(times);
                     }
                 });
        for(int i = 0; i < getEventTimes(); i++){
            try {
                Thread.sleep(getSleepTime());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            final int final_i = i;
            mHd.post(new Runnable() {
                         @Override
                         public void run() {
                             scrollView(final_i);
                         }
                     });
        }
        try {
            Thread.sleep(getSleepTime());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        mHd.post(new Runnable() {
                     @Override
                     public void run() {
                         stopScrollView();
                     }
                 });
        // Waits up to about 70 × 10 ms; on timeout it returns whatever has been measured, which is
        // -1 if stopScrollView has not run.
        int j = 0;
        while (!hasFinished()) {
            if (j++ < 70) {
            } else {
                break;
            }
            try {
                Thread.sleep(10);//wait calculateMoveDist finished.
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return getActuallyMovedDist();
    }
}
