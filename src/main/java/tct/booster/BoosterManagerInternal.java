package tct.booster;

import android.content.pm.ActivityInfo;

/**
 * Callbacks the booster gets around process start, process kill and activity start. Implementers
 * define what the boolean results mean.
 */
public interface BoosterManagerInternal {
	/**
	 * To notifies booster when the package info is known in advance, called when generating a new process.
	 */
    public boolean onStartProcess(String packageName, String processName, int uid, String hostingType, String hostingName);

    /**
	 * To notifies booster before kill the app.
	 */
    public void onKillProcess(String packageName, String processName, int uid);

    /**
	 * To notifies booster before start activity.
	 */
    public boolean onStartActivity(ActivityInfo aInfo, String resolvedType,
            int userId);
}
