/*
 * Answers the navigation bar hooks with neutral values, so callers go on as if there were no
 * navigation guard feature: no handler, no content observer, touch events left unhandled, and the
 * caller's own color handed back. The set and clear methods do nothing, so the null observer that
 * createNavDecorViewEx returns can be passed to them without effect.
 */
package tct.navigationbar;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;

/** Navigation bar hooks of a device without them. */
public class TctNavigationBarExt {

    public interface OnDecorViewUpdateColorViewsListener {
        void OnDecorViewUpdateColorViews();
    }

    public Handler createNavViewRootImplHandler() {
        return null;
    }

    public boolean processNavViewRootImplTouchEvent(Context mContext, MotionEvent event, Handler handler) {
        return false;
    }

    public ContentObserver createNavDecorViewEx(Context context, Handler handler, Window window,
            View navigationGuard, OnDecorViewUpdateColorViewsListener listener, int navigationGuardColor) {
        return null;
    }

    public void clearNavDecorViewEx(Context context, ContentObserver navDecorViewContentObserver) {
    }

    public void setNavDecorViewWindow(ContentObserver navDecorViewContentObserver, Window window) {
    }

    public void setNavDecorViewNavigationGuard(ContentObserver navDecorViewContentObserver, View navigationGuard) {
    }

    public int getNavDecorViewNavBarColor(ContentObserver navDecorViewContentObserver,
            boolean isNavigationGuardView, int navigationColor) {
        // Passes navigationColor through whatever isNavigationGuardView says, so the bar keeps the
        // color the caller already chose.
        return navigationColor;
    }
}
