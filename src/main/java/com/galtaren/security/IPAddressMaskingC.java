package com.galtaren.security;

/**
 * Matches IPv4 addresses against the masks of the login restrictions. A mask is an address
 * ("10.1.2.3"), an address with a prefix length ("10.1.0.0/16"), or an address with "*" for any
 * octet ("10.1.*.*").
 */
public class IPAddressMaskingC {

    private IPAddressMaskingC() {
    }

    /**
     * @return true if the address lies within the mask
     * @throws IllegalArgumentException if the mask or the address is not well formed
     */
    public static boolean contains(String mask, String address) throws IllegalArgumentException {
        // The address is checked first, so a bad address throws even when the mask would not
        // match.
        long ip = toBits(address);
        int slash = mask.indexOf('/');
        if (slash >= 0) {
            int prefix;
            try {
                prefix = Integer.parseInt(mask.substring(slash + 1).trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad prefix length in mask " + mask);
            }
            if (prefix < 0 || prefix > 32) {
                throw new IllegalArgumentException("Bad prefix length in mask " + mask);
            }
            long netMask = prefix == 0 ? 0L : (0xFFFFFFFFL << (32 - prefix)) & 0xFFFFFFFFL;
            return (toBits(mask.substring(0, slash)) & netMask) == (ip & netMask);
        }
        String[] octets = mask.trim().split("\\.");
        String[] ipOctets = address.trim().split("\\.");
        if (octets.length != 4) {
            throw new IllegalArgumentException("Bad mask " + mask);
        }
        // Parsing the mask with '*' as 0 rejects bad octets. The result itself is not used.
        toBits(mask.replace('*', '0'));
        for (int i = 0; i < 4; i++) {
            // ipOctets holds four valid numbers here because toBits already accepted the address.
            // A mask without '*' must equal the address exactly.
            if (!"*".equals(octets[i]) && Integer.parseInt(octets[i]) != Integer.parseInt(ipOctets[i])) {
                return false;
            }
        }
        return true;
    }

    private static long toBits(String address) {
        String[] octets = address.trim().split("\\.");
        if (octets.length != 4) {
            throw new IllegalArgumentException("Bad IPv4 address " + address);
        }
        long bits = 0;
        for (String octet : octets) {
            int value;
            try {
                value = Integer.parseInt(octet);
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("Bad IPv4 address " + address);
            }
            if (value < 0 || value > 255) {
                throw new IllegalArgumentException("Bad IPv4 address " + address);
            }
            bits = (bits << 8) | value;
        }
        return bits;
    }
}
