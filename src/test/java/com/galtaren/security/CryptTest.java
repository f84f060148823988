package com.galtaren.security;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class CryptTest {

    @Test
    public void passwordDigestDecryptsAndValidates() {
        String digest = CryptC.encrypt("s3cret");
        // Encrypting the same text twice gives the same digest.
        assertEquals(digest, CryptC.encrypt("s3cret"));
        // The digest is reversible.
        assertEquals("s3cret", CryptC.decrypt(digest));
        assertTrue(CryptC.validate("s3cret", digest));
        // Validation is case-sensitive in the password.
        assertFalse(CryptC.validate("S3cret", digest));
        // The MD5 of the password, given in upper-case hex, is accepted too.
        assertTrue(CryptC.validateMD5(md5Hex("s3cret").toUpperCase(), digest));
        assertFalse(CryptC.validateMD5(md5Hex("other"), digest));
    }

    @Test
    public void foreignTextDecryptsToNull() {
        // Text that encrypt did not produce decrypts to null instead of throwing.
        assertNull(CryptC.decrypt("plain text"));
        assertEquals("token~x", CryptC.decryptURLSafeString(CryptC.encryptURLSafeString("token~x")));
    }

    @Test
    public void ipMasks() {
        // A /16 mask keeps the first two octets, so any 10.1.x.x address matches.
        assertTrue(IPAddressMaskingC.contains("10.1.0.0/16", "10.1.200.3"));
        assertFalse(IPAddressMaskingC.contains("10.1.0.0/16", "10.2.0.1"));
        // A "*" matches any value of that one octet.
        assertTrue(IPAddressMaskingC.contains("192.168.*.7", "192.168.4.7"));
        assertFalse(IPAddressMaskingC.contains("192.168.1.7", "192.168.1.8"));
    }

    @Test(expected = IllegalArgumentException.class)
    public void badMaskIsRejected() {
        // A prefix of 33 is longer than the 32 bits of an IPv4 address.
        IPAddressMaskingC.contains("10.1/33", "10.1.0.1");
    }

    private static String md5Hex(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : java.security.MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) {
                // Masking with 0xff keeps each byte in 0..255, so each gives exactly two
                // lower-case hex digits.
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
