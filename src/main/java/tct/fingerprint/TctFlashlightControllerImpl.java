/*
 * Finds a back camera with a flash once at construction and, if one exists, listens for torch
 * callbacks on the main thread. Both the callbacks and setFlashlight go through setTorchState,
 * which updates the two flags under the object's lock. It then tells a snapshot of the listeners
 * only about flags that actually changed. With no such camera, mCameraId stays null, nothing is
 * registered and setFlashlight does nothing.
 */
package tct.fingerprint;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;

/**
 * Torch of the first back camera that has a flash unit, through CameraManager. The torch state
 * follows the camera service's torch callbacks, so changes made elsewhere are seen too.
 */
public class TctFlashlightControllerImpl implements ITctFlashlightController {
    private static final String TAG = "TctFlashlightController";

    private final CameraManager mCameraManager;
    private final String mCameraId;
    private final ArrayList<FlashlightListener> mListeners = new ArrayList<>();
    private boolean mFlashlightEnabled;
    private boolean mTorchAvailable;

    /**
     * Callbacks arrive for every camera, so each one is filtered to mCameraId; losing the torch
     * also clears the enabled flag.
     */
    private final CameraManager.TorchCallback mTorchCallback = new CameraManager.TorchCallback() {
        @Override
        public void onTorchModeUnavailable(String cameraId) {
            if (cameraId.equals(mCameraId)) {
                setTorchState(false, false);
            }
        }

        @Override
        public void onTorchModeChanged(String cameraId, boolean enabled) {
            if (cameraId.equals(mCameraId)) {
                setTorchState(true, enabled);
            }
        }
    };

    public TctFlashlightControllerImpl(Context context) {
        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        mCameraId = findBackFlashCamera();
        // mTorchAvailable starts true before any callback arrives, so a first onTorchModeChanged
        // reporting an off torch notifies nobody.
        if (mCameraId != null) {
            mTorchAvailable = true;
            mCameraManager.registerTorchCallback(mTorchCallback,
                    new Handler(Looper.getMainLooper()));
        }
    }

    /**
     * Returns the first id in the camera list with both a flash unit and a back-facing lens, or
     * null when none qualifies or the list can't be read; a missing characteristic counts as not
     * qualifying.
     */
    private String findBackFlashCamera() {
        try {
            for (String id : mCameraManager.getCameraIdList()) {
                CameraCharacteristics c = mCameraManager.getCameraCharacteristics(id);
                Boolean flashAvailable = c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
                Integer lensFacing = c.get(CameraCharacteristics.LENS_FACING);
                if (flashAvailable != null && flashAvailable && lensFacing != null
                        && lensFacing == CameraCharacteristics.LENS_FACING_BACK) {
                    return id;
                }
            }
        } catch (CameraAccessException e) {
            Log.e(TAG, "Couldn't read the camera list", e);
        }
        return null;
    }

    private void setTorchState(boolean available, boolean enabled) {
        ArrayList<FlashlightListener> listeners;
        boolean availableChanged;
        boolean enabledChanged;
        // Flags are compared and stored under the lock, but listeners are called from a copy after
        // the lock is released, so a listener may add or remove callbacks without disturbing the
        // loop. Example: stored available true and enabled false, then a call with (true, true)
        // sends only onFlashlightChanged(true).
        synchronized (this) {
            availableChanged = mTorchAvailable != available;
            enabledChanged = mFlashlightEnabled != enabled;
            mTorchAvailable = available;
            mFlashlightEnabled = enabled;
            listeners = new ArrayList<>(mListeners);
        }
        for (FlashlightListener l : listeners) {
            if (availableChanged) {
                l.onFlashlightAvailabilityChanged(available);
            }
            if (enabledChanged) {
                l.onFlashlightChanged(enabled);
            }
        }
    }

    @Override
    public boolean hasFlashlight() {
        return mCameraId != null;
    }

    @Override
    public synchronized boolean isEnabled() {
        return mFlashlightEnabled;
    }

    /**
     * Sets the torch mode and records it at once; the torch callback confirms it later. A refused
     * request leaves the state as it was and is reported through onFlashlightError.
     */
    @Override
    public void setFlashlight(boolean enabled) {
        if (mCameraId == null) {
            return;
        }
        try {
            mCameraManager.setTorchMode(mCameraId, enabled);
        } catch (CameraAccessException e) {
            Log.e(TAG, "Couldn't set torch mode", e);
            ArrayList<FlashlightListener> listeners;
            synchronized (this) {
                listeners = new ArrayList<>(mListeners);
            }
            for (FlashlightListener l : listeners) {
                l.onFlashlightError();
            }
            return;
        }
        // Recording the request at once means the later torch callback carrying the same state
        // finds nothing changed, so listeners hear of the switch only once.
        setTorchState(isAvailable(), enabled);
    }

    @Override
    public synchronized boolean isAvailable() {
        return mTorchAvailable;
    }

    @Override
    public synchronized void addCallback(FlashlightListener listener) {
        mListeners.add(listener);
    }

    @Override
    public synchronized void removeCallback(FlashlightListener listener) {
        mListeners.remove(listener);
    }
}
