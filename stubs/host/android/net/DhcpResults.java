/*
 * The framework class also carries a gateway, DNS servers and a lease duration, which are absent
 * here.
 */
package android.net;

import java.net.Inet4Address;

/**
 * Host stand-in for the framework's android.net.DhcpResults, which left the framework before
 * SDK 35. It holds only the fields the code reads: the leased address and the DHCP server.
 */
public class DhcpResults {
    public LinkAddress ipAddress;
    public Inet4Address serverAddress;
}
