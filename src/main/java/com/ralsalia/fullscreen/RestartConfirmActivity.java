/*
 * Shows a confirmation dialog that toggles the top-cutout flag for the package named in the
 * launching intent, then relaunches that package. onCreate reads the package and user, asks the
 * "fullscreen" service for the package's flags to choose the message, and wires three dialog
 * callbacks, each of which finishes the activity. The restart button rereads the flags, flips the
 * cutout bit, writes them back, then calls restartActivity.
 */
package com.ralsalia.fullscreen;

import android.app.Activity;
import android.app.ActivityManagerNative;
import android.app.AlertDialog;
import android.app.IActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.ralsalia.internal.R;

import tct.fullscreen.IFullScreenManager;

public class RestartConfirmActivity extends Activity {

    private static final String TAG = "RestartConfirmActivity";

    // Screen flag bits kept per package by the full-screen service
    private static final int SCREEN_TOP_CUTOUT = 4;
    private static final int SCREEN_TOP_CUTOUT_SHORT = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        final String pkgName = intent.getStringExtra(Intent.EXTRA_PACKAGE_NAME);
        // Falls back to user 0 when the intent carries no user extra.
        final int userId = intent.getIntExtra(Intent.EXTRA_USER_HANDLE, 0);

        IFullScreenManager manager = IFullScreenManager.Stub.asInterface(ServiceManager.checkService("fullscreen"));

        int flags = 0;
        boolean isNotchShown = false;
        try {
            flags = manager.getScreenFlagByPackage(pkgName);
            // With flags 6, bit 4 is set, so the dialog offers to hide the notch; a
            // RemoteException leaves flags 0 and offers to show it.
            isNotchShown = (flags & SCREEN_TOP_CUTOUT) > 0;
        } catch (RemoteException e) {
        }

        AlertDialog alertDialog = new AlertDialog.Builder(this)
            .setTitle(R.string.notch_restart_app)
            .setMessage(isNotchShown ? R.string.notch_hide : R.string.notch_show)
            .setPositiveButton(R.string.restart, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                    try {
                        // Flags are read again at click time instead of reusing the value from
                        // onCreate.
                        int flags = manager.getScreenFlagByPackage(pkgName);
                        if ((flags & SCREEN_TOP_CUTOUT) > 0) {
                            // Turning the cutout off leaves the short bit alone: 6 becomes 2.
                            flags &= ~SCREEN_TOP_CUTOUT;
                        } else {
                            flags |= SCREEN_TOP_CUTOUT;
                            // Turning the cutout on also clears the short bit: 2 becomes 4.
                            flags &= ~SCREEN_TOP_CUTOUT_SHORT;
                        }
                        manager.setScreenFlagByPackage(pkgName, flags);
                    } catch (RemoteException e) {
                    }
                    // Runs even when the flag update threw a RemoteException.
                    restartActivity(pkgName, userId);
                } 
            })
            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            })
        .setOnDismissListener(new DialogInterface.OnDismissListener() {
            // Back press or an outside tap also closes the activity, so it does not outlive its
            // dialog.
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        }).create();
        alertDialog.show();
    }

    private void restartActivity(String pkgName, int userId) {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(pkgName);
            // A package without a launch intent is neither stopped nor restarted.
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                IActivityManager am = ActivityManagerNative.getDefault();
                // Stopping first means the start that follows launches the package again.
                am.forceStopPackage(pkgName, userId);
                am.startActivityAsUser(null, null, intent, null, null, null, 0, 0, null, null, userId);
            }
        } catch(Exception e) {
            // Any failure is only logged; the caller gets no signal.
            Log.e(TAG, "error restarting activity " + e);
        }
    }
}
