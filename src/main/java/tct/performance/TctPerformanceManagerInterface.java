/*
 * Returns null from getServiceStatus every time, so callers must handle a null status.
 */
package tct.performance;

/** Performance manager as the performance ext hands it out; without the service there is no status. */
public class TctPerformanceManagerInterface {

    public String getServiceStatus() {
        return null;
    }
}
