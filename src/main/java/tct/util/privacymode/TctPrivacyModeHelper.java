/*
 * Supplies the privacy mode calls of a device without that mode: passwords and app lists read back
 * as null, every flag and check as false, and mode and timestamp as zero, while each setter drops
 * its arguments. createHelper is the only member with behavior: it asks the
 * TctFrameWorksExtFactroy instance to make the helper for the context, so which class a caller
 * gets is decided there. The constructor keeps no context, and no state is shared between calls.
 */
package tct.util.privacymode;

import android.content.Context;

import java.util.ArrayList;

import tct.TctFrameWorksExtFactroy;

/** Privacy mode hooks of a device without privacy mode. */
public class TctPrivacyModeHelper {

    /**
     * Declares no methods; enterPrivacyMode with a listener never calls it back, so a caller
     * waiting on it gets no result.
     */
    public interface OnResultListener {
    }

    public TctPrivacyModeHelper(Context context) {
    }

    public static TctPrivacyModeHelper createHelper(Context context) {
        return TctFrameWorksExtFactroy.getInstance().makeTctPrivacyModeHelper(context);
    }

    /**
     * Null rather than an empty string, like getNormalPassword; verifyPrivacyPassword rejects
     * every input whatever setPrivacyPassword was given.
     */
    public String getPrivacyPassword() {
        return null;
    }

    public void setPrivacyPassword(String password) {
    }

    public String getNormalPassword() {
        return null;
    }

    public void saveNormalPassword(String password) {
    }

    public boolean verifyPrivacyPassword(String password) {
        return false;
    }

    public boolean isInPrivacyMode() {
        return false;
    }

    public boolean isPrivacyModeEnable() {
        return false;
    }

    public boolean shouldHidePrivateContents() {
        return false;
    }

    public boolean isPrivateApp(String packageName) {
        return false;
    }

    /**
     * Null, not an empty list, while isPrivateApp says false for every package.
     */
    public ArrayList<String> getAllPrivateApp() {
        return null;
    }

    public void setAppAsPrivate(String packageName) {
    }

    public void setAppAsNormal(String packageName) {
    }

    public void setAppPrivateFlag(String packageName, boolean isPrivate) {
    }

    public long getSwitchToNormalModeTimestamp() {
        return 0;
    }

    public boolean isPrivateFile(String path) {
        return false;
    }

    public boolean isPrivateModeFeatureOn() {
        return false;
    }

    public void setPrivacyPasswordQuality(int quality) {
    }

    public boolean isSameAsPrivacyPasswordQuality(int normalPasswordQuality) {
        return false;
    }

    public boolean isPrivacyPasswordQualitySameAsNormalPasswordQuality() {
        return false;
    }

    public void setPrivacyPassword(String password, int quality) {
    }

    public boolean autoExitPrivateMode() {
        return false;
    }

    public boolean isChangedTheUnlockScreenType(int normalPasswordQuality) {
        return false;
    }

    public boolean isChangedTheUnlockScreenType() {
        return false;
    }

    public boolean isPrivacyModeService(String name) {
        return false;
    }

    public void resetAllFilePrivateFlag() {
    }

    public void setFilePrivateFlag(ArrayList<String> paths, boolean isPrivate) {
    }

    public boolean isPrivateFile(String packageName, String data) {
        return false;
    }

    /**
     * False means the mode was not entered; getCurrentMode stays zero because setCurrentMode keeps
     * nothing.
     */
    public boolean enterPrivacyMode(boolean isPrivacy) {
        return false;
    }

    public void enterPrivacyMode(boolean isPrivacy, OnResultListener resultListener) {
    }

    public void setFilePrivateFlag(String packageName, ArrayList<String> data, boolean isPrivate) {
    }

    public int getCurrentMode() {
        return 0;
    }

    public void setCurrentMode(int mode) {
    }

    public void setSwitchToNormalModeTimestamp(long time) {
    }

    public boolean isFileLockServiceStarted() {
        return false;
    }

    /**
     * No file is ever reported locked, matching isFileLockServiceStarted answering false.
     */
    public boolean isFileLocked(String path) {
        return false;
    }
}
