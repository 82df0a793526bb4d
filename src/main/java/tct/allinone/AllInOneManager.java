/*
 * Holds only a shared constant naming the tct_proxy service.
 */
package tct.allinone;

public class AllInOneManager {

    public static final String ALLINONE_SERVICE = "tct_proxy";

}
