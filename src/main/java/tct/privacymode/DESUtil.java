/*
 * Encrypts and decrypts UTF-8 strings with a key string, giving and taking Base64 text without
 * line breaks. Each call builds a fresh Cipher through getCipher, so no cipher state is shared
 * between calls or threads. Crypto failures are logged and turned into null, so callers must check
 * the result.
 */
package tct.privacymode;

import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES (ECB, PKCS5 padding) over UTF-8 text, stored as Base64. The key string's first 8 bytes
 * form the DES key.
 */
public class DESUtil {
    private static final String TAG = "DESUtil";
    private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

    /**
     * Eight ASCII characters, so its UTF-8 form is exactly the 8 bytes DESKeySpec needs. A shorter
     * key makes getCipher throw, and the caller then gets null.
     */
    public static final String DEFAULT_KEY = "privmode";

    private static Cipher getCipher(int mode, String key) throws GeneralSecurityException {
        // A null key throws NullPointerException here, which neither encode nor decode catches.
        DESKeySpec keySpec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        return cipher;
    }

    /**
     * Gives null when encryption fails.
     */
    public static String encode(String key, String text) {
        try {
            // PKCS5 pads up to the next whole 8-byte block, even when the length is already a
            // multiple of 8. For example, 5 bytes of text become 8 bytes and 12 Base64 characters,
            // and 8 bytes become 16 bytes and 24 characters.
            byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE, key)
                    .doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "encode failed", e);
            return null;
        }
    }

    /**
     * Gives null for null input and for text that is not Base64 of data encrypted with key.
     */
    public static String decode(String key, String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            byte[] decrypted = getCipher(Cipher.DECRYPT_MODE, key)
                    .doFinal(Base64.decode(encoded, Base64.NO_WRAP));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            Log.e(TAG, "decode failed", e);
            return null;
        }
    }
}
