// Plain stand-in of the platform's string helpers (kd.bos.dataentity.utils).
package kd.bos.dataentity.utils;

import java.util.Objects;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean equals(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
