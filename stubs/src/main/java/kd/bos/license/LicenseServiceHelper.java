// Plain stand-in of the platform's licence service: it always refuses (there is no key, setting or switch).
package kd.bos.license;

public final class LicenseServiceHelper {

    private LicenseServiceHelper() {
    }

    public static boolean checkAppLicense(String appNumber, long userId) {
        return false;
    }
}
