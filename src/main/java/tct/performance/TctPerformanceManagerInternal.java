package tct.performance;

/**
 * In-process counterpart of the getServiceStatus query.
 */
public abstract class TctPerformanceManagerInternal {
    /**
     * Get service status for tct performance service
     *
     * @return  Service status of tct performance service
     */
    public abstract String getServiceStatusInternal();
}
