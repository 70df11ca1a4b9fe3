package jedi.cabbagesdk.module.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

public class CabbageMD5 {
    /**
     * @return the sign: MD5 of the sorted raw "k=v&..." string followed by the key.
     */
    public static String md5(Map<String, Object> map, String key) {
        return md5((CabbageMap2String.join(map, false) + key).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return lower-case hex MD5 of the bytes.
     */
    public static String md5(byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
