/*
 * Builds one DHCP release message in a fresh big-endian buffer. The constructor only stores the
 * lease values, and each buildPacket call lays out the fixed BOOTP header, the cookie and three
 * options from them. The result holds the message alone, so the caller sends it over a UDP socket
 * it opened itself. Nothing is cached, so every call writes the bytes again from the stored
 * fields.
 */
package tct.net.wifi;

import java.net.Inet4Address;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A DHCPRELEASE message (RFC 2131 section 4.4.4, options of RFC 2132), built as a BOOTP payload
 * for a UDP socket to send to the server that granted the lease.
 */
public class TctDhcpReleasePacket {
    /** Encapsulation: the bare BOOTP message, without IP or UDP headers. */
    public static final int ENCAP_BOOTP = 2;

    private static final byte OP_BOOTREQUEST = 1;
    private static final byte HWADDR_TYPE_ETHERNET = 1;
    private static final int MAGIC_COOKIE = 0x63825363;
    private static final byte DHCP_MESSAGE_TYPE = 53;
    private static final byte DHCP_RELEASE = 7;
    private static final byte DHCP_SERVER_IDENTIFIER = 54;
    private static final byte DHCP_CLIENT_IDENTIFIER = 61;
    /**
     * Java bytes are signed, so 255 needs the cast to become the single byte 0xFF.
     */
    private static final byte DHCP_END = (byte) 255;
    /** Fixed BOOTP header (236 bytes), cookie, options 53, 54 and 61, and the end option. */
    private static final int MAX_LENGTH = 236 + 4 + 3 + 6 + 9 + 1;

    /**
     * Only buildPacket reads these fields. clientMac is kept as the caller's array, so changing
     * that array changes the next build.
     */
    private final int mTransId;
    private final short mSecs;
    private final Inet4Address mClientIp;
    private final Inet4Address mYourIp;
    private final Inet4Address mServerIdentifier;
    private final byte[] mClientMac;
    private final boolean mBroadcast;

    /**
     * @param clientIp the leased address (ciaddr)
     * @param yourIp yiaddr, 0.0.0.0 for a release
     * @param serverIdentifier the DHCP server the release goes to (option 54)
     * @param clientMac the 6-byte Ethernet address (chaddr, and option 61)
     * @param broadcast sets the BROADCAST flag
     */
    public TctDhcpReleasePacket(int transId, short secs, Inet4Address clientIp,
            Inet4Address yourIp, Inet4Address serverIdentifier, byte[] clientMac,
            boolean broadcast) {
        mTransId = transId;
        mSecs = secs;
        mClientIp = clientIp;
        mYourIp = yourIp;
        mServerIdentifier = serverIdentifier;
        mClientMac = clientMac;
        mBroadcast = broadcast;
    }

    /**
     * Builds the message, flipped for reading. ENCAP_BOOTP is the bare message: the ports belong to
     * the UDP header, which the sending socket supplies.
     */
    public ByteBuffer buildPacket(int encap, short destUdp, short srcUdp) {
        // Sized for exactly a 6-byte MAC: 236 + 4 + 3 + 6 + 9 + 1 = 259. A longer MAC overruns it
        // and put throws BufferOverflowException. A shorter one leaves spare bytes that flip
        // drops. allocate zero-fills, which supplies every field skipped below.
        ByteBuffer buf = ByteBuffer.allocate(MAX_LENGTH).order(ByteOrder.BIG_ENDIAN);
        buf.put(OP_BOOTREQUEST);
        buf.put(HWADDR_TYPE_ETHERNET);
        // hlen follows the array length, which the chaddr padding and option 61 below also use.
        buf.put((byte) mClientMac.length);
        buf.put((byte) 0); // hops
        buf.putInt(mTransId);
        buf.putShort(mSecs);
        // Sets only the top bit of the 16-bit flags field; big-endian, this writes 0x80 then 0x00.
        buf.putShort(mBroadcast ? (short) 0x8000 : (short) 0);
        // Inet4Address.getAddress gives 4 bytes, filling ciaddr at offset 12 and yiaddr at 16.
        buf.put(mClientIp.getAddress());
        buf.put(mYourIp.getAddress());
        buf.put(new byte[4]); // siaddr
        buf.put(new byte[4]); // giaddr
        buf.put(mClientMac);
        // Skips over zero bytes to offset 236. With a 6-byte MAC the position is 34 after chaddr,
        // and 16 - 6 + 64 + 128 = 202 more reaches 236, where the cookie begins.
        buf.position(buf.position() + 16 - mClientMac.length + 64 + 128); // chaddr pad, sname, file
        buf.putInt(MAGIC_COOKIE);
        buf.put(DHCP_MESSAGE_TYPE).put((byte) 1).put(DHCP_RELEASE);
        buf.put(DHCP_SERVER_IDENTIFIER).put((byte) 4).put(mServerIdentifier.getAddress());
        // Option 61 holds a type byte plus the MAC, so its length byte is 7 for a 6-byte MAC.
        buf.put(DHCP_CLIENT_IDENTIFIER).put((byte) (1 + mClientMac.length))
                .put(HWADDR_TYPE_ETHERNET).put(mClientMac);
        buf.put(DHCP_END);
        // Sets the limit to the bytes written and the position to 0, so the caller reads or sends
        // exactly the message.
        buf.flip();
        return buf;
    }
}
