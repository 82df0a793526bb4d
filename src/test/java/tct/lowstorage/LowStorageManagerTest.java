package tct.lowstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class LowStorageManagerTest {
    /**
     * Turns megabytes into StatFs blocks (mb × 2^20 / BLOCK_SIZE); free and available are both
     * that many blocks, and the total is four times it.
     */
    private static void usable(int mb) {
        int blocks = (int) ((long) mb * 1024 * 1024 / ShadowStatFs.BLOCK_SIZE);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), blocks * 4, blocks, blocks);
    }

    @Test
    public void checkReportsLevelChangesOnItsOwnThread() throws Exception {
        StandIns.registerAll();
        usable(1000);
        // Thresholds of 500, 200 and 100 MB: 1000 MB usable is level 0, 150 MB falls below 200 for
        // level 2, and 50 MB below 100 for level 3.
        StandIns.lowStorage.setThresholds(500L << 20, 200L << 20, 100L << 20);
        // The listener runs on another thread, so events are queued and polled with a timeout.
        BlockingQueue<String> events = new ArrayBlockingQueue<>(4);
        LowStorageEventListener listener = new LowStorageEventListener() {
            @Override
            public void onLowStorageStateChanged(int oldLevel, int newLevel, long lastUsableBytes) {
                events.add(oldLevel + ">" + newLevel + " " + (lastUsableBytes >> 20) + " "
                        + Thread.currentThread().getName());
            }
        };
        LowStorageManager manager = LowStorageManager.getInstance();
        manager.registerListener(listener);
        assertEquals(0, manager.getStorageLevel());

        usable(150);
        manager.check();
        // The event carries the old and new level, the usable size in MB and the calling thread.
        assertEquals("0>2 150 LowStorageThread", events.poll(5, TimeUnit.SECONDS));
        assertEquals(2, manager.getStorageLevel());
        manager.check();
        manager.unregisterListener(listener);
        usable(50);
        manager.check();
        assertEquals(3, manager.getStorageLevel());
        // Neither the repeat check at level 2 nor the change to level 3 after unregistering
        // produced an event.
        assertEquals(null, events.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void enteringAndLeavingLevels() {
        // Entering means the old level was below the given level and the new one is at or above
        // it; leaving is the reverse.
        assertTrue(StorageInfo.isEntering(2, 1, 2));
        assertTrue(StorageInfo.isEntering(2, 0, 3));
        assertFalse(StorageInfo.isEntering(2, 2, 3));
        assertTrue(StorageInfo.isLeaving(3, 3, 2));
        assertFalse(StorageInfo.isLeaving(3, 2, 1));
        assertFalse(StorageInfo.isLeaving(2, 1, 3));
    }
}
