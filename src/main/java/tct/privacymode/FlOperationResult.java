/*
 * Holds the lock state and return code of a FileLock check.
 */
package tct.privacymode;

public class FlOperationResult {
   public  boolean isFileLocked(){
        return isLocked;
    }
    public int getExecResult(){
        return retVal;
    }
    boolean isLocked;
    int retVal;

}
