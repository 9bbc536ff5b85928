// Plain stand-in of the platform's permission service: grants are perm_grant records.
package kd.bos.servicehelper.permission;

import kd.bos.entity.AppMetadataCache;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public final class PermissionServiceHelper {

    /** the view permission item (the id the large-board list checks for its view button) */
    private static final String VIEW = "47150e89000000ac";

    private PermissionServiceHelper() {
    }

    public static boolean checkPermission(long userId, String appId, String entityNumber, String permItemId) {
        return QueryServiceHelper.exists("perm_grant", new QFilter("user", "=", userId).and("appid", "=", appId)
                .and("entitynum", "=", entityNumber).and("permitem", "=", permItemId).toArray());
    }

    public static boolean hasViewPermission(long userId, String appNumber, String entityNumber) {
        return checkPermission(userId, AppMetadataCache.getAppInfo(appNumber).getId(), entityNumber, VIEW);
    }
}
