/*
 * Turns text into cipher bytes and back. Both directions build a fresh cipher through one helper,
 * so mode and padding always match and no cipher state is shared between calls.
 */
package app.qos.util.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) of UTF-8 text under a 16-byte key.
 */
public class CryptoUtils {

    public static byte[] encrypt(byte[] key, String text) throws GeneralSecurityException {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String decrypt(byte[] key, byte[] data) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(data), StandardCharsets.UTF_8);
    }

    /**
     * init rejects a key that is not 16, 24 or 32 bytes with an InvalidKeyException.
     */
    private static Cipher cipher(int mode, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
