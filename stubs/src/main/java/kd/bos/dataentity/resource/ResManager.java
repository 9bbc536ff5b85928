// Plain stand-in of the platform's resource manager: the source (Chinese) text, formatted only when args are given.
package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

public final class ResManager {

    private ResManager() {
    }

    public static String loadKDString(String text, String resKey, String resModule, Object... args) {
        return args != null && args.length > 0 ? String.format(text, args) : text;
    }

    public static LocaleString getLocaleString(String text, String resKey, String resModule) {
        return new LocaleString(text);
    }
}
