/*
 * Stand-in for the package manager's activity intent resolver, the object the framework hands
 * TctAppCloneExtImpl.queryIntentActivitiesInternal (reached by reflection on queryIntent): the
 * activities each user has, matched against the intent by their intent filters.
 */
package standin;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.UserHandle;

import java.util.ArrayList;
import java.util.List;

public class ActivityResolver {
    private final List<ResolveInfo> mActivities = new ArrayList<>();

    /** The activity (of the user its uid names) declares the filter. */
    public void addActivity(ActivityInfo ai, IntentFilter filter) {
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = ai;
        ri.filter = filter;
        mActivities.add(ri);
    }

    /**
     * flags is ignored here, unlike the framework resolver, which honours MATCH_DEFAULT_ONLY.
     */
    List<ResolveInfo> queryIntent(Intent intent, String resolvedType, int flags, int userId) {
        List<ResolveInfo> result = new ArrayList<>();
        for (ResolveInfo ri : mActivities) {
            if (UserHandle.getUserId(ri.activityInfo.applicationInfo.uid) == userId
                    && ri.filter.match(intent.getAction(), resolvedType, intent.getScheme(),
                    intent.getData(), intent.getCategories(), "ActivityResolver") >= 0) {
                result.add(ri);
            }
        }
        return result;
    }
}
