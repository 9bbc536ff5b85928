// Small working replacement of the treasury base library's org cache manager.
package kd.tmc.fbp.common.helper;

public final class OrgCacheManager {

    private OrgCacheManager() {
    }

    public static void clearOrgCache() {
        TmcOrgDataHelper.CACHE.clear();
    }
}
