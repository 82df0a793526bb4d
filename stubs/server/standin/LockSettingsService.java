/*
 * Stand-in for the system's "lock_settings" service (ILockSettings), which Robolectric does not
 * register: it keeps the type of the screen-lock credential each user set.
 */
package standin;

import android.util.SparseIntArray;

import com.android.internal.widget.ILockSettings;
import com.android.internal.widget.LockPatternUtils;
import com.android.internal.widget.LockscreenCredential;

public class LockSettingsService extends ILockSettings.Default {
    private final SparseIntArray mTypes = new SparseIntArray();

    void clear() {
        mTypes.clear();
    }

    @Override
    public boolean setLockCredential(LockscreenCredential credential, LockscreenCredential savedCredential,
            int userId) {
        // savedCredential is ignored and true always comes back. Android's lock settings service
        // checks it against the current credential.
        mTypes.put(userId, credential.getType());
        return true;
    }

    @Override
    public int getCredentialType(int userId) {
        return mTypes.get(userId, LockPatternUtils.CREDENTIAL_TYPE_NONE);
    }
}
