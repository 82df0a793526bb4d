/*
 * Tests OneHandedModeSettings hosted in a bare Activity. Its "switch" preference turns one-handed
 * mode on and off through OneHandModeManager, and the option views, such as right and large_inch,
 * are enabled only while the mode is on. Picking an option writes ONEHAND_RIGHT_MODE as a system
 * property and sets the manager's scale. Native graphics mode is needed so that drawing the
 * onehandmode_gif view into a bitmap produces real pixels.
 */
package com.ralsalia.onehandmode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemProperties;
import android.preference.SwitchPreference;
import android.view.View;

import com.ralsalia.internal.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.StandIns;
import tct.onehandmode.OneHandModeManager;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneHandedModeSettingsTest {
    @Test
    public void switchAndRadioButtonsDriveTheManager() {
        StandIns.registerAll();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OneHandedModeSettings settings = new OneHandedModeSettings();
        // commitNow attaches the fragment synchronously, and the idle that follows runs any view
        // work it posts before the views are looked up.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, settings).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        OneHandModeManager manager = OneHandModeManager.getInstance();
        View right = host.findViewById(R.id.right);
        // While the mode is off, the option views are disabled.
        assertFalse(right.isEnabled());

        SwitchPreference sw = (SwitchPreference) settings.findPreference("switch");
        sw.performClick(settings.getPreferenceScreen());
        assertTrue(manager.isOneHandedEnabled());
        assertTrue(sw.isChecked());
        assertTrue(right.isEnabled());
        right.performClick();
        host.findViewById(R.id.large_inch).performClick();
        assertTrue(SystemProperties.getBoolean(OneHandModeManager.ONEHAND_RIGHT_MODE, false));
        // Choosing large_inch sets the scale to exactly ONEHAND_LARGE_INCH, compared with zero
        // tolerance.
        assertEquals(OneHandModeManager.ONEHAND_LARGE_INCH, manager.getScale(), 0f);

        // The animation draws the GIF's first frame (the placeholder's blue square).
        View gif = host.findViewById(R.id.onehandmode_gif);
        Bitmap bitmap = Bitmap.createBitmap(gif.getWidth(), gif.getHeight(), Bitmap.Config.ARGB_8888);
        gif.draw(new Canvas(bitmap));
        // A fully transparent pixel reads as 0, so a non-zero value at one third of the width and
        // half the height shows that a frame was drawn.
        assertNotEquals(0, bitmap.getPixel(gif.getWidth() / 3, gif.getHeight() / 2));

        sw.performClick(settings.getPreferenceScreen());
        assertFalse(manager.isOneHandedEnabled());
        // Turning the mode off disables the option views again.
        assertFalse(right.isEnabled());
    }
}
