/*
 * Builds test fixtures in an in-memory store. reset empties the store and the data-set cache and
 * signs in user 1. The other methods save base records one call at a time, and those records stay
 * until the next reset.
 */
package kd.tmc.tda;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;
import kd.bos.standin.Store;
import kd.tmc.tda.common.cache.CacheManager;

/**
 * 测试数据：清空内存库、登录，并写入组织、视图、币别、权限等基础资料。
 */
public final class TestData {

    public static final long USER = 1L;
    public static final String APP = "tda";
    public static final String QUERY = "47150e89000000ac";

    private TestData() {
    }

    /** 清空并登录 */
    public static void reset() {
        Store.clear();
        // The data-set cache is cleared as well, so cached chart rows cannot outlive the records
        // they were built from.
        CacheManager.clearDataSetCache();
        Host.signIn(USER, 0L);
    }

    /**
     * Arguments alternate between field name and value. An odd count fails on the missing last
     * value, and a name that is not a String fails the cast.
     */
    public static DynamicObject save(String entity, Object... keyValues) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
        for (int i = 0; i < keyValues.length; i += 2) {
            obj.set((String) keyValues[i], keyValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
        return obj;
    }

    public static DynamicObject currency(long id, String number) {
        return save("bd_currency", "id", id, "number", number, "name", number);
    }

    public static DynamicObject org(long id, String name, long currencyId) {
        // The number is derived from the id, so id 10 gives org10, and the name is also used as
        // the short name.
        return save("bos_org", "id", id, "number", "org" + id, "name", name, "simplename", name,
                "basecurrency", currencyId);
    }

    /** 组织视图：根组织及其下级（每个下级的上级为根组织） */
    public static DynamicObject orgView(long id, String name, long rootOrgId, long... orgIds) {
        DynamicObject view = BusinessDataServiceHelper.newDynamicObject("bos_orgview");
        view.set("id", id);
        view.set("number", "view" + id);
        view.set("name", name);
        view.set("rootorg", rootOrgId);
        // The root gets no entry row of its own; it is stored only as rootorg.
        for (long orgId : orgIds) {
            DynamicObject row = view.getDynamicObjectCollection("orgs").addNew();
            row.set("org", orgId);
            row.set("parentorg", rootOrgId);
        }
        SaveServiceHelper.save(new DynamicObject[]{view});
        return view;
    }

    public static void permitView(long viewId) {
        save("perm_orgview", "user", USER, "orgview", viewId);
    }

    public static void grant(String entity, String permItem, long orgId) {
        // Every grant goes to user 1 within the tda app, the same user that reset signs in.
        save("perm_grant", "user", USER, "appid", APP, "entitynum", entity, "permitem", permItem, "org", orgId);
    }

    /** 币别 1 CNY、2 USD（2024 年起 1 CNY = 0.5 USD），组织视图 100：根组织 10 总部（CNY）及下级 11 子公司 */
    public static void group() {
        currency(1, "CNY");
        currency(2, "USD");
        org(10, "总部", 1);
        org(11, "子公司", 1);
        orgView(100, "集团", 10, 11);
        save("bd_exrate", "orgcur", 1L, "cur", 2L, "excval", new BigDecimal("0.5"), "effdate", "2024-01-01");
    }

    /** 当前用户及其默认设置 tda_userdefaultset */
    public static DynamicObject userSet(Object... keyValues) {
        save("bos_user", "id", USER);
        // The record is saved before user is set, then saved again so it is linked to user 1.
        DynamicObject set = save("tda_userdefaultset", keyValues);
        set.set("user", USER);
        SaveServiceHelper.save(new DynamicObject[]{set});
        return set;
    }

    public static DynamicObject sysParam(Object... keyValues) {
        return save("tda_sysparam", keyValues);
    }
}
