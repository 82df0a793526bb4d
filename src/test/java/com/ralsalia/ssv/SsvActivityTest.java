/*
 * Tests SsvActivity's prompt. Each lifecycle step or button press is checked through the action of
 * the last broadcast the application sent. Creating the activity broadcasts a transition action.
 * The yes button and the back key leave it open, while the no button broadcasts a cancel and
 * finishes it. While it is shown, status bar expansion is disabled, and destroying it restores
 * DISABLE_NONE. The "ro.ssv.diag_sel_config" property value "2" hides the no button.
 */
package com.ralsalia.ssv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.StatusBarManager;
import android.content.Intent;
import android.os.SystemProperties;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsalia.internal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowStatusBarManager;

import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SsvActivityTest {

    private static String lastAction(SsvActivity activity) {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        // Expects at least one broadcast, because an empty list makes the index −1 and throws.
        return sent.get(sent.size() - 1).getAction();
    }

    @Test
    public void promptShowsBodyAndButtonsBroadcast() {
        ActivityController<SsvActivity> controller = Robolectric.buildActivity(SsvActivity.class).setup();
        SsvActivity activity = controller.get();
        assertEquals("com.ralsalia.ssv.onCreate_transition", lastAction(activity));

        TextView body = activity.findViewById(R.id.body);
        assertEquals(activity.getString(R.string.notify_sim_detected_movil), body.getText().toString());
        Button yes = activity.findViewById(R.id.btn_yes);
        Button no = activity.findViewById(R.id.btn_no);
        assertEquals(View.VISIBLE, no.getVisibility());

        yes.performClick();
        assertEquals("com.ralsalia.ssv.switch_finish", lastAction(activity));
        // Confirming broadcasts switch_finish but does not finish the activity.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // Back is ignored, so the prompt stays until a button is used.
        assertFalse(activity.isFinishing());

        StatusBarManager statusBar = activity.getSystemService(StatusBarManager.class);
        // DISABLE_EXPAND is read through the StatusBarManager shadow while the prompt is up.
        assertEquals(StatusBarManager.DISABLE_EXPAND, ((ShadowStatusBarManager) Shadow.extract(statusBar)).getDisableFlags());
        no.performClick();
        assertEquals("com.ralsalia.ssv.cancel_switch", lastAction(activity));
        assertTrue(activity.isFinishing());
        controller.destroy();
        // Only destroy, not finishing, brings the flags back to DISABLE_NONE.
        assertEquals(StatusBarManager.DISABLE_NONE, ((ShadowStatusBarManager) Shadow.extract(statusBar)).getDisableFlags());
    }

    @Test
    public void singleButtonConfigHidesNo() {
        // Must be set before the activity is built, because the button layout is chosen during
        // setup.
        SystemProperties.set("ro.ssv.diag_sel_config", "2");
        SsvActivity activity = Robolectric.buildActivity(SsvActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.btn_no).getVisibility());
    }
}
