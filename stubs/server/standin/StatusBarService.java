/*
 * Stand-in for the system UI's "statusbar" service (IStatusBarService), whose Robolectric entry
 * answers nothing: it keeps whether the notification panel is expanded and the users whose
 * notifications were cleared.
 */
package standin;

import com.android.internal.statusbar.IStatusBarService;

import java.util.ArrayList;
import java.util.List;

public class StatusBarService extends IStatusBarService.Default {
    private boolean mExpanded;
    private final List<Integer> mClearedUsers = new ArrayList<>();

    void clear() {
        mExpanded = false;
        mClearedUsers.clear();
    }

    public boolean isPanelExpanded() {
        return mExpanded;
    }

    public List<Integer> getClearedUsers() {
        return mClearedUsers;
    }

    @Override
    public void expandNotificationsPanel() {
        // There is no permission check here. Android's status bar service enforces STATUS_BAR.
        mExpanded = true;
    }

    @Override
    public void collapsePanels() {
        mExpanded = false;
    }

    @Override
    public void onClearAllNotifications(int userId) {
        mClearedUsers.add(userId);
    }
}
