package com.galtaren.security;

import com.galtaren.log.Log;
import com.galtaren.log.LogFactory;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of passwords (the user digest), of user and contact fields and of
 * authentication tokens. AES in CBC mode whose IV is an HMAC of the clear text: the same text
 * always gives the same cipher text (so digests compare), and decrypting checks the HMAC, so text
 * that was not encrypted with this key decrypts to null. The key is derived from the system
 * property IDC.Security.CryptKey.
 */
public class CryptC {
    public static final String KEY_PROPERTY = "IDC.Security.CryptKey";
    private static final String DEFAULT_KEY = "galtaren";
    private static final int IV_LENGTH = 16;

    private static final Log log = LogFactory.getLog(CryptC.class);

    private static final SecretKeySpec aesKey;
    private static final SecretKeySpec macKey;

    static {
        String key = System.getProperty(KEY_PROPERTY);
        if (key == null || key.length() == 0) {
            log.warn("CryptC: " + KEY_PROPERTY + " is not set; using the default key");
            key = DEFAULT_KEY;
        }
        // SHA-256 gives 32 bytes: bytes 0 to 15 become the AES-128 key and bytes 16 to 31 the HMAC
        // key. Changing the property changes both keys, and text encrypted under the old key then
        // decrypts to null.
        byte[] digest = sha256(key.getBytes(StandardCharsets.UTF_8));
        aesKey = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
        macKey = new SecretKeySpec(Arrays.copyOfRange(digest, 16, 32), "HmacSHA256");
    }

    private CryptC() {
    }

    /**
     * @return the cipher text in base 64, or null if the text is null or cannot be encrypted
     */
    public static String encrypt(String clearText) {
        byte[] bytes = encryptBytes(clearText);
        return bytes == null ? null : Base64.getEncoder().encodeToString(bytes);
    }

    /**
     * @return the clear text, or null if the text was not encrypted with this key
     */
    public static String decrypt(String cipherText) {
        try {
            return cipherText == null ? null : decryptBytes(Base64.getDecoder().decode(cipherText));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return the cipher text in URL-safe base 64 without padding
     */
    public static String encryptURLSafeString(String clearText) {
        byte[] bytes = encryptBytes(clearText);
        return bytes == null ? null : Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    public static String decryptURLSafeString(String cipherText) {
        try {
            return cipherText == null ? null : decryptBytes(Base64.getUrlDecoder().decode(cipherText));
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * @return true if the clear text is the text that the encrypted password holds
     */
    public static boolean validate(String clearText, String encryptedPassword) {
        if (clearText == null || encryptedPassword == null) {
            return false;
        }
        String stored = decrypt(encryptedPassword);
        return stored != null && MessageDigest.isEqual(stored.getBytes(StandardCharsets.UTF_8),
                clearText.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @param md5Text the MD5 hash of the clear password, in hex or base 64
     * @return true if it is the hash of the text that the encrypted password holds
     */
    public static boolean validateMD5(String md5Text, String encryptedPassword) {
        String stored = decrypt(encryptedPassword);
        if (md5Text == null || stored == null) {
            return false;
        }
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(stored.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : md5) {
                // Gives the lower-case hex of the 16-byte digest, 32 characters, and
                // equalsIgnoreCase also accepts upper case. The base 64 form, 24 characters with
                // padding, must match exactly.
                hex.append(String.format("%02x", b & 0xff));
            }
            return md5Text.equalsIgnoreCase(hex.toString()) || md5Text.equals(Base64.getEncoder().encodeToString(md5));
        } catch (Exception e) {
            log.error("CryptC.validateMD5: no MD5 digest", e);
            return false;
        }
    }

    private static byte[] encryptBytes(String clearText) {
        if (clearText == null) {
            return null;
        }
        try {
            byte[] clear = clearText.getBytes(StandardCharsets.UTF_8);
            // The IV is the first 16 bytes of the HMAC of the clear text. Equal texts therefore
            // encrypt to equal output, and the IV doubles as the integrity check.
            byte[] iv = Arrays.copyOf(mac(clear), IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(clear);
            // The layout is the IV followed by the cipher text, and PKCS5 padding always adds 1 to
            // 16 bytes. 5 clear bytes give 16 cipher bytes and 32 bytes in all (44 base 64
            // characters). 16 clear bytes give 32 cipher bytes and 48 in all.
            byte[] result = new byte[IV_LENGTH + body.length];
            System.arraycopy(iv, 0, result, 0, IV_LENGTH);
            System.arraycopy(body, 0, result, IV_LENGTH, body.length);
            return result;
        } catch (Exception e) {
            log.error("CryptC: cannot encrypt", e);
            return null;
        }
    }

    private static String decryptBytes(byte[] data) {
        // Needs at least one cipher block after the IV, made of whole 16-byte blocks. 32 or 48
        // bytes pass, while 16 or 40 return null without decrypting.
        if (data.length <= IV_LENGTH || (data.length - IV_LENGTH) % 16 != 0) {
            return null;
        }
        try {
            byte[] iv = Arrays.copyOf(data, IV_LENGTH);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, aesKey, new IvParameterSpec(iv));
            byte[] clear = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
            // Recomputing the HMAC over the decrypted text rejects a wrong key or altered bytes.
            // isEqual compares without stopping at the first difference.
            if (!MessageDigest.isEqual(iv, Arrays.copyOf(mac(clear), IV_LENGTH))) {
                return null;
            }
            return new String(clear, StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Bad padding and every other failure also give null, so decryption never throws for
            // foreign input.
            return null;
        }
    }

    private static byte[] mac(byte[] data) throws Exception {
        // A new Mac is made per call because the methods are static and Mac instances are not
        // thread-safe.
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(macKey);
        return mac.doFinal(data);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
