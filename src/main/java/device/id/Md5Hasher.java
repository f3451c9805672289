/*
 * MD5-hashes a string's UTF-8 bytes into 32 lowercase hex characters, or returns "md5error" if
 * hashing throws.
 */
package device.id;

import java.security.MessageDigest;

class Md5Hasher {

    public static String md5(String value) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(value.getBytes("UTF-8"));

            byte[] temp = md.digest();

            StringBuffer sb = new StringBuffer(64);
            for (int i = 0; i < temp.length; ++i) {
                // The mask undoes sign extension, so byte -1 becomes 255 and prints "ff". Values
                // below 16 get a leading zero, so 10 prints "0a".
                int di = ((int) temp[i]) & 0xFF;
                if (di < 16) {
                    sb.append("0");
                }
                sb.append(Integer.toHexString(di));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "md5error";
    }

}
