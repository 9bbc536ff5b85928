// Plain stand-in of the platform's string helpers (kd.bos.util).
package kd.bos.util;

import java.util.regex.Pattern;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static boolean isNotEmpty(String s) {
        return !isEmpty(s);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** s split at sep; each part trimmed when trim is true. */
    public static String[] split(String s, boolean trim, char sep) {
        String[] parts = s.split(Pattern.quote(String.valueOf(sep)));
        for (int i = 0; trim && i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }
}
