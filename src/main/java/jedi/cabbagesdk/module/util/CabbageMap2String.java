/*
 * Turns a parameter map into the sorted "k=v&k=v" text used both as the request body (mapToString,
 * values URL-encoded) and as the input CabbageMD5 signs (raw values), so both list keys in the
 * same order.
 */
package jedi.cabbagesdk.module.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

public class CabbageMap2String {
    public static String mapToString(Map<String, Object> map) {
        return join(map, true);
    }

    /**
     * Keys sorted, "k=v" joined by '&', a null value as empty; the body URL-encodes the values,
     * the sign takes them raw.
     */
    public static String join(Map<String, Object> map, boolean encode) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap copy sorts keys by natural order, e.g. {b=2, a=null} gives "a=&b=2"; a null
        // key makes the copy throw.
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(map).entrySet()) {
            String value = entry.getValue() == null ? "" : String.valueOf(entry.getValue());
            try {
                value = encode ? URLEncoder.encode(value, "UTF-8") : value;
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
            sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(value);
        }
        return sb.toString();
    }
}
