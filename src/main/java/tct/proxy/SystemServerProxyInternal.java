package tct.proxy;

/**
 * Contract between SystemServerProxy and a service passed to registerService.
 */
public interface SystemServerProxyInternal {
    /*
     * register the service to SystemServerProxy
     * @param
     * motoService: the service to be registered
     */
    void registerService(Object motoService);

    /*
     * Proxy PhoneWindowManager for recentapps
     */
    void proxyPhoneWindowManagerToggleRecentApps();

    /*
    * Proxy ActivityManagerService to start an activity
    * @param
    * pkgName: the name of the pkg
    */
    void proxyActivityManagerStartActivity(String pkgName);

}
