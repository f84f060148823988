package com.galtaren.util;

import java.net.InetAddress;

/**
 * A class that generates global UIDs (GUIDs). A GUID is a G character followed by hex digits built from the local
 * IP address, the current time and a counter.
 */
public class GUIDFactory {

    private static String IPNAME = null;
    private static int GUID_COUNTER = 0;
    private static final Object GUID_SINGLETON = new Object();

    /**
     * Returns a new global UID.
     *
     * @return  a GUID
     */
    public static String nextGUID() {
        // The check is not synchronized; several threads may compute the prefix at once, but they
        // all get the same value.
        if (IPNAME == null) {
            try {
                StringBuilder hostname = new StringBuilder(50);
                String hostnameWithDot = InetAddress.getLocalHost().getHostAddress();
                for (int i = 0; i < hostnameWithDot.length(); i++) {
                    if (hostnameWithDot.charAt(i) != '.') {
                        hostname.append(hostnameWithDot.charAt(i));
                    }
                }
                IPNAME = 'G' + Long.toHexString(Long.parseLong(hostname.toString()));
            } catch (Exception e) {
                IPNAME = 'G' + Long.toHexString(127001L);
            }
        }
        // The prefix, time and counter are joined with no separators or fixed widths, so
        // uniqueness relies on the whole combination.
        StringBuilder buf = new StringBuilder(50).append(IPNAME)
                                                 .append(Long.toHexString(System.currentTimeMillis()));
        int num;
        synchronized (GUID_SINGLETON) {
            // The counter is per JVM and wraps to negative after Integer.MAX_VALUE;
            // Integer.toHexString then prints it as unsigned, e.g. -1 gives ffffffff.
            num = ++GUID_COUNTER;
        }
        buf.append(Integer.toHexString(num));
        return buf.toString();
    }
}
