/*
 * Rotation and locale hooks that leave everything as given. The rotation and language calls do
 * nothing, both skip checks always return false, and display names and locale option sets come
 * back unchanged.
 */
package tct.performancefeature;

import android.content.Context;

import com.android.internal.app.LocaleStore;

import java.util.Locale;
import java.util.Set;

/** Rotation and locale hooks of a device without them. */
public class TctPerformanceFeature {

    public void forceToPortrait(Context context) {
    }

    public void restoreRotation(Context context) {
    }

    public void setSecondLanguage(Context context) {
    }

    /**
     * upperCase and both locales are ignored, so the display name keeps the casing it arrived
     * with.
     */
    public String getDisplayName(boolean upperCase, String languageDisplayName, Locale disLocale, Locale locale) {
        return languageDisplayName;
    }

    public boolean skipLanguage(Context context, LocaleStore.LocaleInfo li) {
        return false;
    }

    public boolean skipRegion(LocaleStore.LocaleInfo li) {
        return false;
    }

    public void restoreRegion() {
    }

    /**
     * Returns the same set instance rather than a copy, so later changes by the caller also affect
     * the set it passed in.
     */
    public Set<LocaleStore.LocaleInfo> updateLocaleOptions(Set<LocaleStore.LocaleInfo> localeOptions) {
        return localeOptions;
    }
}
