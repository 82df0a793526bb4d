/*
 * Settings row whose layout shows an animation and two radio groups, one for left/right position
 * and one for three scale sizes, bound directly to the OneHandModeManager singleton. onBindView
 * finds the views, attaches one shared listener and calls updateView, which copies position, scale
 * and the enabled flag from the manager into the buttons. Checking a button writes its value back
 * to the manager, and unchecks are ignored. OneHandedModeSettings calls updateView on resume and
 * enableOrDisableRadioGroup when its switch is clicked.
 */
package com.ralsalia.onehandmode;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.ralsalia.internal.R;

import tct.onehandmode.OneHandModeManager;

public class GifViewPreference extends Preference {

    /**
     * These stay null until onBindView runs, and updateView uses mLeftBtn being null to tell that
     * nothing is bound yet.
     */
    RadioButton mLeftBtn;
    RadioButton mRightBtn;
    RadioButton mSmallInchBtn, mMiddleInchBtn, mLargeInchBtn;
    RadioGroup mModeChoice, mScaleChoice;
    Context mContext;

    final String TAG = "GifViewPreference";

    private boolean bRightMode = false;
    private float mScale = OneHandModeManager.ONEHAND_SMALL_INCH;


    /**
     * Each constructor sets the same layout, so the row looks the same however it is inflated.
     */
    public GifViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setLayoutResource(R.layout.one_hand_settings_info);
    }

    public GifViewPreference(Context context) {
        super(context);
        mContext = context;
        setLayoutResource(R.layout.one_hand_settings_info);
    }

    public GifViewPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        setLayoutResource(R.layout.one_hand_settings_info);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        GifView gifView = (GifView) view.findViewById(R.id.onehandmode_gif);
        gifView.setMovieResource(R.raw.handed);
        mModeChoice = (RadioGroup)view.findViewById(R.id.mode_choice);
        mScaleChoice = (RadioGroup)view.findViewById(R.id.scale_choice);
        mLeftBtn = (RadioButton)view.findViewById(R.id.left);
        mRightBtn = (RadioButton)view.findViewById(R.id.right);
        mSmallInchBtn =  (RadioButton)view.findViewById(R.id.small_inch);
        mMiddleInchBtn =  (RadioButton)view.findViewById(R.id.middle_inch);
        mLargeInchBtn =  (RadioButton)view.findViewById(R.id.large_inch);
        // One listener serves all five buttons and tells them apart by view id.
        mLeftBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mRightBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mSmallInchBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mMiddleInchBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);
        mLargeInchBtn.setOnCheckedChangeListener(mOnCheckedChangeListener);

        updateView();
    }

    public void updateView() {
        // Before the first bind there are no buttons, so the call does nothing and the manager is
        // not read.
        if (mLeftBtn != null) {
            bRightMode = OneHandModeManager.getInstance().isPositionRight();
            mScale = OneHandModeManager.getInstance().getScale();
            mLeftBtn.setChecked(!bRightMode);
            mRightBtn.setChecked(bRightMode);
            boolean isChecked = OneHandModeManager.getInstance().isOneHandedEnabled();
            // The buttons are enabled only while one-handed mode is on, the same rule the settings
            // switch applies when it is clicked.
            enableOrDisableRadioGroup(isChecked);
            // Exact float comparison works because values are set from the same constants. Any
            // other value, 0.725 included, selects the middle button.
            if (mScale == OneHandModeManager.ONEHAND_SMALL_INCH) {
                mSmallInchBtn.setChecked(true);
                mMiddleInchBtn.setChecked(false);
                mLargeInchBtn.setChecked(false);
            } else if (mScale == OneHandModeManager.ONEHAND_LARGE_INCH) {
                mSmallInchBtn.setChecked(false);
                mMiddleInchBtn.setChecked(false);
                mLargeInchBtn.setChecked(true);
            } else {
                mSmallInchBtn.setChecked(false);
                mMiddleInchBtn.setChecked(true);
                mLargeInchBtn.setChecked(false);
            }
        }
    }

    CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Checking one button in a group also unchecks its sibling; only the checked callback
            // writes, so a change gives one manager update. The setChecked calls in updateView can
            // also land here and write back the values just read.
            if (isChecked) {
                if (buttonView.getId() == R.id.left) {
                    OneHandModeManager.getInstance().setPositionRight(false);
                } else if (buttonView.getId() == R.id.right){
                    OneHandModeManager.getInstance().setPositionRight(true);
                } else if (buttonView.getId() == R.id.small_inch){
                    OneHandModeManager.getInstance().setScale(OneHandModeManager.ONEHAND_SMALL_INCH);
                } else if (buttonView.getId() == R.id.middle_inch){
                    OneHandModeManager.getInstance().setScale(OneHandModeManager.ONEHAND_MIDDLE_INCH);
                } else if (buttonView.getId() == R.id.large_inch){
                    OneHandModeManager.getInstance().setScale(OneHandModeManager.ONEHAND_LARGE_INCH);
                }
            }
        }
    };

    /*it will be called by switch*/
    public void enableOrDisableRadioGroup(boolean enable) {

        // Either group is null before the view is bound, for example if the switch is clicked
        // first; the resulting null pointer is logged and the buttons are left unchanged.
        try{
            enableOrDisableRadioGroupChild(mModeChoice, enable);
            enableOrDisableRadioGroupChild(mScaleChoice, enable);
        }catch(NullPointerException e){
            Log.e(TAG, "mModeChoice="  + mModeChoice + " mScaleChoice=" + mScaleChoice);
        }
    }

    public void enableOrDisableRadioGroupChild(RadioGroup rg, boolean enable) {
        // Only direct children are changed, so the RadioGroup itself stays enabled and buttons
        // nested deeper are not reached.
        for (int i = 0; i < rg.getChildCount(); i++) {
            rg.getChildAt(i).setEnabled(enable);
        }
    }
}
