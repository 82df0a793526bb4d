/*
 * Robolectric shadow of com.android.internal.app.LocalePicker: Robolectric's activity manager
 * drops the configuration, so the locale list handed to updateLocales is kept here for a test.
 */
package standin;

import android.os.LocaleList;

import com.android.internal.app.LocalePicker;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(LocalePicker.class)
public class LocalePickerShadow {
    public static LocaleList updated;

    @Implementation
    protected static void updateLocales(LocaleList locales) {
        updated = locales;
    }
}
