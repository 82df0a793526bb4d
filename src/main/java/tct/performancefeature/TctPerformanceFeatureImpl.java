/*
 * Implements device-specific hooks for screen rotation, default locales and the language picker.
 * forceToPortrait and restoreRotation work as a pair through a Settings.System marker, so
 * restoring only re-enables auto rotation that forcing turned off. setSecondLanguage stores a
 * context and registers an observer that waits for user setup to finish, sets the locale list once
 * and then unregisters itself. The picker hooks share the static sLocaleFlag, read from a system
 * property. When that flag is on, Spanish is cut down to one entry, and skipRegion keeps a static
 * flag that restoreRegion must reset between passes.
 */
package tct.performancefeature;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.LocaleList;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.IWindowManager;
import android.view.Surface;

import com.android.internal.app.LocaleHelper;
import com.android.internal.app.LocalePicker;
import com.android.internal.app.LocaleStore;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

public class TctPerformanceFeatureImpl extends TctPerformanceFeature {
    private static final String TAG = "TctPerformanceFeatureImpl";
    private final String SET_TWO_LANGUAGE = "set_two_language";
    /** key for auto rotation fix with system framework */
    private static final String FORCE_TO_PORTRAIT = "force_to_portrait";

    /**
     * Context saved by setSecondLanguage; the setup observer reads it later and returns early
     * while it is still null.
     */
    private Context mAMSContext;

    /**
     * Turns off auto rotation and freezes the screen in portrait, remembering
     * that it was forced so restoreRotation can undo it.
     */
    @Override
    public void forceToPortrait(Context context) {
        boolean isRotaionEnabled = false;
        try {
            // A missing rotation setting defaults to 1, so it counts as enabled and the screen
            // gets forced to portrait.
            isRotaionEnabled = Settings.System.getInt(
                    context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 1) != 0;

            if (isRotaionEnabled) {
                IWindowManager wm = IWindowManager.Stub
                        .asInterface(android.os.ServiceManager
                                .getService(Context.WINDOW_SERVICE));
                // When the window manager service can't be found, only the two settings below are
                // changed.
                if (wm != null) {
                    wm.freezeRotation(Surface.ROTATION_0, TAG);
                }
                // auto rotation is enabled, force to portrait
                Settings.System.putInt(context.getContentResolver(),
                        Settings.System.ACCELEROMETER_ROTATION, 0);
                // The marker is written only when auto rotation was on, so restoreRotation leaves
                // alone a device whose rotation the user had already locked.
                Settings.System.putInt(context.getContentResolver(),
                        FORCE_TO_PORTRAIT, 1);
            }
        } catch (NullPointerException ex) {
            Log.e(TAG,
                    "check Rotation: context object is null when get Rotation");
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void restoreRotation(Context context) {
        int status = Settings.System.getInt(context.getContentResolver(),
                FORCE_TO_PORTRAIT, 0);
        // Clearing the marker after re-enabling makes a second call do nothing; without an earlier
        // forced portrait the marker reads 0 and nothing changes.
        if (status == 1) {
            Settings.System.putInt(context.getContentResolver(),
                    Settings.System.ACCELEROMETER_ROTATION, 1);
            Settings.System.putInt(context.getContentResolver(),
                    FORCE_TO_PORTRAIT, 0);
        }
    }

    /**
     * Once the setup wizard finishes, adds en-US as the second locale after
     * the default one (done only once).
     */
    @Override
    public void setSecondLanguage(Context context) {
        mAMSContext = context;
        int doTwoLanguage = SystemProperties.getInt("def_add_US_as_second_default_language", 0);
        // Only the lowest bit of the property counts: a value of 1 or 3 enables the step, while 0
        // or 2 does not.
        if ((doTwoLanguage & 0x000000001) != 0) {
            int doOnce = Settings.Global.getInt(mAMSContext.getContentResolver(), SET_TWO_LANGUAGE, 0);
            Log.d(TAG, "doOnce = " + doOnce);
            // The global flag becomes 1 once the observer has handled setup completion, so later
            // calls register nothing.
            if (doOnce == 0) {
                // The second argument, true, makes the observer also report changes to descendant
                // URIs of the setup-complete setting.
                mAMSContext.getContentResolver()
                          .registerContentObserver(Settings.Secure.getUriFor(Settings.Secure.USER_SETUP_COMPLETE),
                          true, mObserverForSetupWizardFinish);
            }
          }
    }

    /**
     * new Handler() binds to the Looper of the thread that constructs this object, and onChange
     * runs on that thread.
     */
    private ContentObserver mObserverForSetupWizardFinish = new ContentObserver(
            new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            if (mAMSContext == null) {
                Log.d(TAG, "mAMSContext is null, return");
                return;
            }
            int setupComp = Settings.Secure.getInt(
                    mAMSContext.getContentResolver(),
                    Settings.Secure.USER_SETUP_COMPLETE, 0);
            Log.d(TAG, "setupComp = " + setupComp);
            // Any value other than 1 leaves the observer registered, so it runs again on the next
            // change.
            if (setupComp == 1) {
                // The done flag is written before the locale checks, so a skipped locale still
                // counts as done and is never retried.
                Settings.Global.putInt(mAMSContext.getContentResolver(),
                        SET_TWO_LANGUAGE, 1);
                String local = SystemProperties.get("persist.sys.locale");
                Log.d(TAG, "local = " + local);
                // A locale of three characters or fewer is left as it is.
                if (local != null && !"".equals(local)
                        && !"en-US".equals(local)
                        && (local.length() > 3)) {
                    // The locale is a language tag: "fr-FR" gives the list fr-FR, en-US.
                    Locale locale1 = Locale.forLanguageTag(local);
                    // en-US is excluded above so the list never holds it twice; locale1 stays
                    // first and so remains the primary locale.
                    Locale locale2 = new Locale("en", "US");
                    LocaleList mLocales = new LocaleList(locale1, locale2);
                    // updateLocales applies the two-entry list as the system locale list.
                    LocalePicker.updateLocales(mLocales);
                }
                // Unregistering ends the one-time work; a later change to setup completion no
                // longer reaches this observer.
                mAMSContext.getContentResolver().unregisterContentObserver(
                        mObserverForSetupWizardFinish);
            }
        }
    };

    /**
     * Shows Spanish as "Espa\u00f1ol" when the locale summary flag is set.
     */
    @Override
    public String getDisplayName(boolean upperCase, String languageDisplayName, Locale disLocale, Locale locale){
        // Sentence case uses the rules of disLocale; the Spanish override below replaces the name
        // whether or not upperCase was set.
        String displayName = upperCase ? LocaleHelper.toSentenceCase(languageDisplayName, disLocale) : languageDisplayName;
        if (sLocaleFlag && "es".equals(locale.getLanguage())) {
            Log.d(TAG, "langauge is es, set displayName is Español");
            displayName = "\u0045\u0073\u0070\u0061\u00f1\u006f\u006c";
        }
        return displayName;
    }
    /**
     * Read once at class initialization; only the exact string "true" turns the Spanish handling
     * on, and the default is off.
     */
    private static boolean sLocaleFlag = "true".equals(SystemProperties.get("def.settings.locale.summary","false"));
    private static final String ES_IN_LANGUAGE_LIST = "es_in_language_list";

    @Override
    public boolean skipLanguage(Context context, LocaleStore.LocaleInfo li){
        if(sLocaleFlag && "es".equals(li.getLocale().getLanguage())){
            // The setting is only read here: a value of 1 hides Spanish entries from the language
            // list, and any other value keeps them.
            int language = Settings.Global.getInt(context.getContentResolver(), ES_IN_LANGUAGE_LIST, 0);
            if(language == 1){
                return true;
            }
        }
        return false;
    }

    /**
     * Static, so one flag is shared by every instance and every caller until restoreRegion clears
     * it.
     */
    private static boolean hasAddedEsWithParent = false;
    @Override
    public boolean skipRegion(LocaleStore.LocaleInfo li){
        if(sLocaleFlag && "es".equals(li.getLocale().getLanguage())){
            // The first Spanish locale passes and sets the flag, and each later one is skipped.
            // Example: es-ES then es-MX returns false, then true.
            if(hasAddedEsWithParent){
                return true;
            }else{
                 hasAddedEsWithParent = true;
            }
        }
        return false;
    }

    @Override
    public void restoreRegion(){
        hasAddedEsWithParent = false;
    }

    /**
     * Keeps a single Spanish entry (preferring the one without a country) and
     * drops Afrikaans and Irish from the options.
     */
    @Override
    public Set<LocaleStore.LocaleInfo> updateLocaleOptions(Set<LocaleStore.LocaleInfo> localeOptions){
        // Removals are collected first because removing from the set inside its own for-each loop
        // would throw ConcurrentModificationException.
        ArrayList<LocaleStore.LocaleInfo> deleteList = new ArrayList<LocaleStore.LocaleInfo>();
        if (sLocaleFlag) {
            LocaleStore.LocaleInfo remainES = null;

            // Trace for {es-ES, es, es-MX} in that order: es-ES becomes remainES, es then moves
            // es-ES to deleteList and takes its place, and es-MX is deleted, leaving only es. A
            // country entry survives only when no country-less entry exists.
            for (LocaleStore.LocaleInfo li : localeOptions) {
                if ("es".equals(li.getLocale().getLanguage())) {
                    if (li.getLocale().getCountry().equals("")) {
                        if (remainES != null) {
                            Log.w(TAG, "remainES not null, add "+ remainES.getLocale().getCountry() +" to deletelist~");
                            deleteList.add(remainES);
                        }
                        Log.w(TAG, "remain the null ES~");
                        remainES = li;
                    } else {
                        if (remainES == null) {
                            Log.w(TAG, "remain the First ES~");
                            remainES = li;
                            continue;
                        }
                        deleteList.add(li);
                    }
                }
            }
            for (LocaleStore.LocaleInfo li : deleteList) {
                if (localeOptions.contains(li)) {
                    Log.w(TAG, "remove " + li.getLocale().getCountry());
                    localeOptions.remove(li);
                }
            }
        }
        // Afrikaans and Irish should not be displayed
        deleteList.clear();
        // This pass runs whether or not sLocaleFlag is set.
        for (LocaleStore.LocaleInfo li : localeOptions) {
            if ("af".equals(li.getLocale().getLanguage())
                || "ga".equals(li.getLocale().getLanguage())) {
                deleteList.add(li);
            }
        }
        for (LocaleStore.LocaleInfo li : deleteList) {
            if (localeOptions.contains(li)) {
                localeOptions.remove(li);
            }
        }
        // The same set object is returned after being changed in place.
        return localeOptions;
    }
}
