/*
 * Robolectric shadow of UserManager for the dual-apps screen: Robolectric's UserManager keeps the
 * profiles of the calling user (ShadowUserManager.addProfile) but leaves getProfileIds to the
 * absent user service, which answers null. Here getProfileIds lists the calling user's profiles
 * that ShadowUserManager keeps. Used with @Config(shadows = ProfilesUserManagerShadow.class).
 */
package standin;

import android.os.UserHandle;
import android.os.UserManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUserManager;

import java.util.List;

@Implements(UserManager.class)
public class ProfilesUserManagerShadow extends ShadowUserManager {
    @Implementation
    protected int[] getProfileIds(int userId, boolean enabledOnly) {
        List<UserHandle> profiles = getUserProfiles();
        int[] ids = new int[profiles.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = profiles.get(i).getIdentifier();
        }
        return ids;
    }
}
