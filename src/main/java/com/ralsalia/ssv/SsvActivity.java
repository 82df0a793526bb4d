/*
 * Shows a full-screen prompt with a fixed message and Yes/No buttons, and reports the user's
 * answer to the current user as broadcasts. onCreate broadcasts an onCreate_transition, sets up
 * the window to appear over the lock screen and blocks status bar expansion; onDestroy lifts that
 * block. Yes sends switch_finish and leaves the screen open, while No sends cancel_switch and
 * closes it. Back is ignored, and a system property can hide No so that Yes is the only way to
 * answer.
 */
package com.ralsalia.ssv;

import android.app.Activity;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.SystemProperties;
import android.os.UserHandle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.ralsalia.internal.R;

public class SsvActivity extends Activity{
    private static final String TAG = "SsvActivity";

    /**
     * Read once when the class loads: true on eng builds or when persist.ssv.debug is exactly
     * "true", so changing the property takes effect only in a new process.
     */
    private static final boolean DEBUG_SSV = SystemProperties.get("ro.build.type", "")
            .equals("eng")
            || SystemProperties.get("persist.ssv.debug", "").equals("true");
    /**
     * Value of ro.ssv.diag_sel_config that hides the No button; the default of 0 and any other
     * value keep both buttons.
     */
    private static final int DIALOG_CONFIG_SINGLE_BUTTON = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Send onCreate_transition Broadcast when SsvActivity onCreate
        try {
            // Sent before any UI is set up; if sending throws, the error is logged and the screen
            // is still built.
            Intent ssvOnCreateTransition = new Intent("com.ralsalia.ssv.onCreate_transition");
            sendBroadcastAsUser(ssvOnCreateTransition, UserHandle.CURRENT);
        } catch (Exception e) {
            Log.e(TAG, "fail to send onCreate_transition Broadcast");
            e.printStackTrace();
        }
        Window win = getWindow();

        // Together these flags let the screen appear over the keyguard, wake the display and keep
        // it on while visible.
        win.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        win.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        StatusBarManager statusBarManager = (StatusBarManager)
                getApplication().getSystemService(Context.STATUS_BAR_SERVICE);
        // Stops the status bar from being pulled down while this screen exists; onDestroy resets
        // it with DISABLE_NONE, so the two calls must stay paired.
        statusBarManager.disable(StatusBarManager.DISABLE_EXPAND);

        // getActionBar is used without a null check, so the activity's theme must provide an
        // action bar.
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayUseLogoEnabled(false);

        setContentView(R.layout.ssv_main);
        TextView body = (TextView) findViewById(R.id.body);
        String text = getString(R.string.notify_sim_detected_movil);
        body.setText(text);
        body.setTextSize(18.0f);
        Button yesButton = (Button) findViewById(R.id.btn_yes);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the No handler, this does not call finish, so the activity stays open
                // after the broadcast.
                try {
                    Intent switchFinishIntent = new Intent("com.ralsalia.ssv.switch_finish");
                    sendBroadcastAsUser(switchFinishIntent, UserHandle.CURRENT);
                } catch (Exception e) {
                    Log.e(TAG, "fail to send switch_finish Broadcast");
                    e.printStackTrace();
                }
            }
        });
        Button noButton = (Button) findViewById(R.id.btn_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent cancelSwitchIntent = new Intent("com.ralsalia.ssv.cancel_switch");
                    sendBroadcastAsUser(cancelSwitchIntent, UserHandle.CURRENT);
                } catch (Exception e) {
                    Log.e(TAG, "fail to send cancel_switch Broadcast");
                    e.printStackTrace();
                }
                // Runs even when the broadcast failed, so No always closes the screen.
                finish();
            }
        });
        // Example: a value of 2 hides No; with Back also ignored, Yes becomes the only way to
        // leave the prompt.
        int dialogConfig = SystemProperties.getInt("ro.ssv.diag_sel_config", 0);
        if (dialogConfig == DIALOG_CONFIG_SINGLE_BUTTON) {
            noButton.setVisibility(View.GONE);
        }
     }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (DEBUG_SSV)
            Log.d(TAG, "onConfigurationChanged()");
    }

    /**
     * Lifts the status bar block set in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        ((StatusBarManager) getApplication().getSystemService(Context.STATUS_BAR_SERVICE))
                .disable(StatusBarManager.DISABLE_NONE);
        super.onDestroy();
    }

    /* should not press Back button to escape */
    @Override
    public void onBackPressed() {
        // Swallowing Back forces the user to answer through the buttons.
        return;
    }
}
