// Small working replacement of the treasury base library's org view and permitted-org helper.
package kd.tmc.fbp.common.helper;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.ListDataSet;
import kd.bos.standin.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public final class TmcOrgDataHelper {

    // the permission records cache, cleared by OrgCacheManager
    static final Map<String, Object[]> CACHE = new ConcurrentHashMap<>();

    private TmcOrgDataHelper() {
    }

    /** The stored org views the user may use (perm_orgview), one row with "id" each. */
    public static DataSet getAuthorizedBankOrgViewDataSet(long userId) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (DynamicObject o : Store.list("perm_orgview")) {
            if (o.getLong("user") == userId && o.getLong("orgview.id") != 0) {
                rows.add(Collections.singletonMap("id", o.getLong("orgview.id")));
            }
        }
        return new ListDataSet(rows);
    }

    /** The root org and the org of each entry row of the view. */
    public static List<Long> getOrgIds(Long orgViewId) {
        List<Long> ids = new ArrayList<>();
        DynamicObject view = Store.load("bos_orgview", orgViewId);
        if (view != null) {
            ids.add(view.getLong("rootorg.id"));
            for (DynamicObject row : view.getDynamicObjectCollection("orgs")) {
                if (!ids.contains(row.getLong("org.id"))) {
                    ids.add(row.getLong("org.id"));
                }
            }
        }
        return ids;
    }

    /** The view's root org id as text, null when the view or its root is missing. */
    public static String getOrgRootId(Long orgViewId) {
        DynamicObject view = Store.load("bos_orgview", orgViewId);
        return view == null || view.getLong("rootorg.id") == 0 ? null : view.getString("rootorg.id");
    }

    /** Orgs on which the user holds the permission item for the app's form (perm_grant). */
    public static List<Long> getCacheUserPermission(long userId, String appId, String formId, String permItemId) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject grant : TmcDataServiceHelper.records(CACHE, "perm_grant").values()) {
            if (grant.getLong("user") == userId && Objects.equals(grant.getString("appid"), appId)
                    && Objects.equals(grant.getString("entitynum"), formId)
                    && Objects.equals(grant.getString("permitem"), permItemId)) {
                ids.add(grant.getLong("org.id"));
            }
        }
        return ids;
    }
}
