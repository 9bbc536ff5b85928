// Plain stand-in of the platform's application metadata cache.
package kd.bos.entity;

public final class AppMetadataCache {

    private AppMetadataCache() {
    }

    public static AppInfo getAppInfo(String appNumber) {
        return new AppInfo(appNumber);
    }
}
