/*
 * Both tests compare one threshold against the two levels, so a jump across several levels, such
 * as 1 to 3 for level 2, still counts as one entry.
 */
package tct.lowstorage;

/**
 * Storage level transitions: a higher level means less free storage.
 */
public class StorageInfo {

    /** The change from oldLevel to newLevel reaches level from below. */
    public static boolean isEntering(int level, int oldLevel, int newLevel) {
        return oldLevel < level && newLevel >= level;
    }

    /** The change from oldLevel to newLevel drops below level from at or above it. */
    public static boolean isLeaving(int level, int oldLevel, int newLevel) {
        return oldLevel >= level && newLevel < level;
    }
}
