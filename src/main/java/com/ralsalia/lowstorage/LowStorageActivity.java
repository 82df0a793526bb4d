/*
 * Shows a full-screen, low-storage alert that lists shortcuts for freeing space, and disables
 * status-bar expansion, Home and Recents while it is up. The old and new storage levels come first
 * from the launch intent and later from LowStorageManager callbacks; both paths feed refreshDialog
 * on the UI thread. When StorageInfo reports that level 3 or level 2 is entered, refreshDialog
 * rebuilds the item list. At level 2 or above the dialog is shown and cannot be dismissed; below
 * that the task is finished. onCreate registers the listener and restricts the status bar, and
 * onDestroy undoes both.
 */
package com.ralsalia.lowstorage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.StatusBarManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.Preference;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.ralsalia.internal.R;

import tct.lowstorage.LowStorageEventListener;
import tct.lowstorage.LowStorageManager;
import tct.lowstorage.StorageInfo;

public class LowStorageActivity extends Activity implements Preference.OnPreferenceChangeListener {
    private String TAG = "LowStorageActivity";
    private AlertDialog mDialog = null;
    private String[] mItems = null;
    private StatusBarManager mStatusBarManager = null;
    private LowStorageManager mLowStorageManager = null;
    /**
     * Last storage level pair seen, -1 until the intent or the listener supplies it; the listener
     * writes these on its own thread and the UI-thread runnable reads them.
     */
    private int mOldLevel = -1;
    private int mNewLevel = -1;

    /**
     * Indices into mItems, so their order must match the arrays built in refreshDialog;
     * ITEM_MESSAGE exists only in the four-item list.
     */
    private static final int ITEM_PACKAGE_MANAGER = 0;
    private static final int ITEM_FILE_MANAGER = 1;
    private static final int ITEM_PHONE = 2;
    private static final int ITEM_MESSAGE = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is attached, so this stays ahead of
        // everything that could create the window's views.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        mStatusBarManager = (StatusBarManager) this.getSystemService(Context.STATUS_BAR_SERVICE);
        // These restrictions last until onDestroy resets them with DISABLE_NONE, so each path that
        // ends the activity depends on onDestroy running.
        mStatusBarManager.disable(StatusBarManager.DISABLE_EXPAND
                | StatusBarManager.DISABLE_HOME
                | StatusBarManager.DISABLE_RECENT);
        mLowStorageManager = LowStorageManager.getInstance();
        if (null != mLowStorageManager) {
            mLowStorageManager.registerListener(mLowStorageEventListener);
        }
        Intent intent = getIntent();
        // Missing extras give -1, which is below 2, so refreshDialog takes its leave branch and
        // ends the task.
        mOldLevel = intent.getIntExtra("oldlevel", -1);
        mNewLevel = intent.getIntExtra("newlevel", -1);
    }

    /**
     * Shared by both dialog buttons: OK opens the package storage screen in a new task, and Cancel
     * finishes the activity, but Cancel is disabled while the level is 2 or higher.
     */
    private DialogInterface.OnClickListener mListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                Log.i(TAG, "DialogInterface.BUTTON_POSITIVE");
                Intent intent = new Intent();
                intent.setAction("android.intent.action.MANAGE_PACKAGE_STORAGE");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                finish();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes from the stored pair first, then asks the manager to check again, which may
        // deliver a newer pair through the listener; if no dialog exists afterwards, the activity
        // closes.
        refreshDialog(mOldLevel, mNewLevel);
        mLowStorageManager.check();
        if(mDialog == null){
            finish();
        }
    }

    @Override
    public boolean onSearchRequested() {
        // Consuming the search request keeps search UI from opening over the alert.
        return true;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Returning false rejects any preference change reported here.
        return false;
    }

    /**
     * Example: oldlevel 3 and newlevel 2 fail isEntering(2) but match isLeaving(3) with newlevel
     * 2, so the four-item list including Message replaces the current dialog; if no branch
     * matches, the current list and dialog are kept.
     */
    public void refreshDialog(int oldlevel, int newlevel) {
        Log.i(TAG, "refreshDialog");
        String itemPackageManager = getString(R.string.summary_popup_dialog);
        String itemFileManager = getString(R.string.filemanager_delete_file);
        String itemPhone = getString(R.string.phone_dialog_button);
        String itemMessage = getString(R.string.message_dialog_button);
        Log.i(TAG, "oldLevel=" + oldlevel +
                " newLevel=" + newlevel);
        if (StorageInfo.isEntering(3, oldlevel, newlevel)) {
            mItems = new String[] {
                    itemPackageManager, itemFileManager, itemPhone
            };
            // An AlertDialog's item list is fixed once built, so the old dialog is dismissed and
            // nulled to make the block below rebuild it with the new items.
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        } else if ((StorageInfo.isEntering(2, oldlevel, newlevel))
                || ((StorageInfo.isLeaving(3, oldlevel, newlevel)) && (2 == newlevel))) {
            mItems = new String[] {
                    itemPackageManager, itemFileManager, itemPhone, itemMessage
            };
            if (mDialog != null) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(this)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(getString(R.string.storage_low_title))
                    .setPositiveButton(getText(android.R.string.ok), mListener)
                    .setNegativeButton(getText(android.R.string.cancel), mListener)
                    .setItems(mItems, new DialogInterface.OnClickListener() {
                        // which is the tapped row's position in mItems, matched against the ITEM_
                        // constants; any other index leaves intent null and nothing starts.
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = null;
                            switch (which) {
                                case ITEM_PACKAGE_MANAGER:
                                    intent = new Intent(
                                            "android.intent.action.MANAGE_PACKAGE_STORAGE");
                                    break;
                                case ITEM_FILE_MANAGER:
                                    intent = new Intent(
                                            "android.intent.action.VIEW_DOWNLOADS");
                                    break;
                                case ITEM_PHONE:
                                    intent = new Intent(
                                            "android.intent.action.DIAL");
                                    break;
                                case ITEM_MESSAGE:
                                    intent = new Intent(
                                            "android.intent.action.MAIN");
                                    intent.addCategory("android.intent.category.APP_MESSAGING");
                                    break;
                            }
                            if (intent != null) {
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }

                        }

                    })
                    .create();
            if (mDialog != null) {
                Window window = mDialog.getWindow();
                window.setType(99);
                WindowManager.LayoutParams lp = window.getAttributes();
                window.setAttributes(lp);
            }
        }

        // At level 2 or above, Back and Search are swallowed and the dialog is made
        // non-cancelable, so the user can leave only through one of the listed actions.
        if (2 <= newlevel) {
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_SEARCH
                        || keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            if(!mDialog.isShowing()){
                Log.i(TAG, "show LowStorage dialog");
                mDialog.show();
            }
            // AlertDialog creates its buttons when first shown and getButton returns null before
            // that, so the lookup comes after show().
            Button negativeButton = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if(negativeButton != null){
                mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(false);
            }
            mDialog.setCancelable(false);
        }else {
            // Below level 2, Back also ends the task, the task is ended right away, and Cancel is
            // enabled again.
            Log.i(TAG, "leave LowStorage mode");
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK) {
                        LowStorageActivity.this.finishAndRemoveTask();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            LowStorageActivity.this.finishAndRemoveTask();
            Button negativeButton = mDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
            if(negativeButton != null){
                mDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setEnabled(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Home here works together with DISABLE_HOME to keep the user on the alert.
        switch (keyCode) {
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
        if (null != mDialog) {
            // Dismissing before the window goes away keeps the dialog from leaking its window.
            mDialog.dismiss();
        }
        if (null != mLowStorageManager) {
            mLowStorageManager.unregisterListener(mLowStorageEventListener);
        }
    }

    private final LowStorageEventListener mLowStorageEventListener = new LowStorageEventListener() {

        @Override
        public void onLowStorageStateChanged(int oldLevel, int newLevel, long lastSize) {
            mOldLevel = oldLevel;
            mNewLevel = newLevel;
            // Events arrive on LowStorageThread; the dialog belongs to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The fields are read when the runnable runs, not when it is posted, so if two
                    // events arrive first, both runnables refresh with the latest pair.
                    refreshDialog(mOldLevel, mNewLevel);
                }
            });
        }
    };

    /**
     * Returns true when getApplicationInfo finds the package; any exception, including the
     * not-found case, is logged and gives false.
     */
    private boolean checkPackageExist(String packageName) {
        PackageManager packageManager = this.getApplicationContext().getPackageManager();
        try {
            packageManager.getApplicationInfo(packageName, 0);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
