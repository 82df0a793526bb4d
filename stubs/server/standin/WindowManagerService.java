/*
 * Stand-in for the vendor's window manager ("window"): the framework's IWindowManager plus the
 * vendor members execKeysEvent(int) and requestTctTransientBarsEvent() that
 * TctNavigationBarExtImpl reaches by reflection. The members the code calls are answered here:
 * the initial display size (the host's default display in its natural orientation), rotation
 * freezing, keys injected and transient-bar requests. Every other member goes to the window
 * manager Robolectric serves.
 */
package standin;

import android.content.Context;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.ServiceManager;
import android.view.Display;
import android.view.IWindowManager;
import android.view.Surface;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class WindowManagerService {
    /** The vendor members of the window manager. */
    public interface Vendor {
        void execKeysEvent(int keyCode);

        void requestTctTransientBarsEvent();
    }

    private final List<Integer> mKeys = new ArrayList<>();
    private int mTransientBarRequests;
    private int mFrozenRotation = -1;

    void clear() {
        mKeys.clear();
        mTransientBarRequests = 0;
        mFrozenRotation = -1;
    }

    /** Registers under "window", answering what it does not hold with the host's window manager. */
    void register() {
        final IWindowManager host = IWindowManager.Stub.asInterface(
                ServiceManager.getService(Context.WINDOW_SERVICE));
        InvocationHandler handler = (proxy, m, args) -> {
            Object target = this;
            Method own;
            try {
                own = WindowManagerService.class.getMethod(m.getName(), m.getParameterTypes());
            } catch (NoSuchMethodException e) {
                own = m;
                target = host;
            }
            try {
                return own.invoke(target, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        };
        IWindowManager wm = (IWindowManager) Proxy.newProxyInstance(IWindowManager.class.getClassLoader(),
                new Class<?>[] {IWindowManager.class, Vendor.class}, handler);
        ShadowServiceManager.addBinderService(Context.WINDOW_SERVICE, IWindowManager.class, wm);
    }

    /** Key codes injected, oldest first. */
    public List<Integer> getKeys() {
        return mKeys;
    }

    public int getTransientBarRequests() {
        return mTransientBarRequests;
    }

    /** The rotation frozen, or -1 when rotation follows the sensor. */
    public int getFrozenRotation() {
        return mFrozenRotation;
    }

    public void execKeysEvent(int keyCode) {
        mKeys.add(keyCode);
    }

    public void requestTctTransientBarsEvent() {
        mTransientBarRequests++;
    }

    public void getInitialDisplaySize(int displayId, Point size) {
        Display display = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                .getDisplay(displayId);
        display.getRealSize(size);
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) {
            size.set(size.y, size.x);
        }
    }

    /**
     * The rotation is stored without a range or permission check. Android's window manager throws
     * IllegalArgumentException outside -1 to 3 and requires SET_ORIENTATION.
     */
    public void freezeRotation(int rotation, String caller) {
        mFrozenRotation = rotation;
    }
}
