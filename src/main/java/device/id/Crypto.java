package device.id;

import java.nio.charset.StandardCharsets;

/**
 * The id file's encoding: the bytes XORed with the key's, repeated. The same step turns the file's
 * bytes back into the text.
 */
class Crypto {

    static String transform(String key, byte[] data) {
        return new String(xor(key, data), StandardCharsets.UTF_8);
    }

    static byte[] transform(String key, String text) {
        return xor(key, text.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] xor(String key, byte[] data) {
        byte[] k = key.getBytes(StandardCharsets.UTF_8);
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ k[i % k.length]);
        }
        return out;
    }
}
