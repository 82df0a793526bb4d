/*
 * Holds one public string constant, SYSTEMSERVER_PROXY, for other code to share.
 */
package tct.proxy;

public class SystemServerProxyManager {
    public static final String SYSTEMSERVER_PROXY = "tct_proxy";
}
