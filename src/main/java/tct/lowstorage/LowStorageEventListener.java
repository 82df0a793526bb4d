package tct.lowstorage;

/**
 * Base class with an empty default callback. Through LowStorageManager, it runs on that manager's
 * looper thread, not on a binder thread.
 */
public class LowStorageEventListener {
    /**
     * Called when the storage level change.
     *
     * @param oldLevel previous level.
     * @param newLevel current level.
     * @param lastUsableBytes available size bytes for user.
     */
    public void onLowStorageStateChanged(int oldLevel, int newLevel, long lastUsableBytes) {}
}
