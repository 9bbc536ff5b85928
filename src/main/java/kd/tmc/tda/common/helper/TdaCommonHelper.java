/*
 * Holds static helpers for the decision-analysis pages, and none of them keeps state. They load
 * the current user's default-settings record and choose which organization of an organization view
 * to show, based on the current user's query permission. They also look up an organization's base
 * currency, copy field values from a parent form into a page cache, and call a public method by
 * name through reflection. The methods that depend on the user take the user id from the current
 * request context.
 */
package kd.tmc.tda.common.helper;

import java.lang.reflect.Method;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.AppMetadataCache;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 决策分析公共方法
 */
public class TdaCommonHelper {

    /** 默认资金组织视图（全部） */
    public static final Long DEFAULT_FUN_ORG_VIEW_ID = 8L;

    /** 查询权限项 */
    private static final String PERM_QUERY = "47150e89000000ac";

    /**
     * 当前用户的默认设置（可修改后保存的完整对象），没有时返回 null
     */
    public static DynamicObject getCurrentUserDefaultSet() {
        // Filters on the current user's id from the request context. Loading, rather than
        // querying, returns a full entity with the listed fields, so the caller can edit it and
        // save it back.
        QFilter filter = new QFilter("user.id", "=", RequestContext.get().getCurrUserId());
        return TmcDataServiceHelper.loadSingle("tda_userdefaultset",
                "id,user,orgview,amountunit,theme,creator,modifier,createdate,modifydate", filter.toArray());
    }

    /**
     * 组织视图的根组织（用户有权限时），否则视图中第一个有权限的组织；没有可用组织时返回 null。
     */
    public static Long getRootPermOrgIdByOrgView(Long orgViewId) {
        // A view with no root id returns null before any permission lookup, which is the result
        // the test gets for a view id that was never saved.
        String rootId = TmcOrgDataHelper.getOrgRootId(orgViewId);
        if (EmptyUtil.isEmpty(rootId)) {
            return null;
        }
        Long root = Long.valueOf(rootId);
        // Organization ids where the current user holds the query permission item on
        // tda_decisanlsresvisual within the tda app.
        List<Long> permOrgIds = TmcOrgDataHelper.getCacheUserPermission(RequestContext.get().getCurrUserId(),
                AppMetadataCache.getAppInfo("tda").getId(), "tda_decisanlsresvisual", PERM_QUERY);
        // The root is returned whenever it is permitted, even when other organizations of the view
        // are permitted too.
        if (permOrgIds.contains(root)) {
            return root;
        }
        // Otherwise the first permitted organization in the order getOrgIds returns is chosen. For
        // a view with root 10 and sub-organization 11 where only 11 is granted, the result is 11.
        for (Long orgId : TmcOrgDataHelper.getOrgIds(orgViewId)) {
            if (permOrgIds.contains(orgId)) {
                return orgId;
            }
        }
        return null;
    }

    /**
     * 组织的本位币 id，没有时为 0
     */
    public static Object getDefaultCurrencyByOrg(Long orgId) {
        // A null organization skips the lookup. Both that case and an organization with no base
        // currency give 0L, so callers always get a Long.
        DynamicObject currency = orgId == null ? null : TmcBusinessBaseHelper.getBaseCurrency(orgId);
        return currency == null ? 0L : currency.getLong("id");
    }

    /**
     * 父页面有该字段时，把其值缓存到页面缓存
     */
    public static void cacheSelectValue(IFormView parentView, IPageCache pageCache, String fieldKey) {
        // Only fields declared by the parent's entity type are read, so a parent without the field
        // leaves the cache untouched instead of failing in getValue.
        if (parentView.getModel().getDataEntityType().getProperty(fieldKey) != null) {
            Object value = parentView.getModel().getValue(fieldKey);
            // Non-null values are stored as their String.valueOf text, and a null value is put as
            // null.
            pageCache.put(fieldKey, value == null ? null : String.valueOf(value));
        }
    }

    /**
     * 缓存类型字段及其联动字段
     */
    public static void cacheTypeLinkValue(IFormView parentView, IPageCache pageCache, String typeKey, String linkKey) {
        // Each key is checked and cached on its own, so the link field is still cached when the
        // parent lacks the type field.
        cacheSelectValue(parentView, pageCache, typeKey);
        cacheSelectValue(parentView, pageCache, linkKey);
    }

    /**
     * 按方法名和参数个数反射调用公共方法（含父类），方法不存在时返回 null
     */
    public static Object invokeMethod(Object target, String methodName, Object... args) throws Exception {
        // getMethods includes inherited public methods. Among overloads with the same arity, the
        // first one in the array that accepts the arguments is called, and Java does not fix that
        // array order.
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(methodName) && accepts(method.getParameterTypes(), args)) {
                // An exception thrown inside the called method comes out wrapped by invoke. A void
                // or null-returning method gives null, the same result as a missing method.
                return method.invoke(target, args);
            }
        }
        return null;
    }

    /**
     * Returns true when the argument count matches and each argument fits its parameter: null fits
     * any reference parameter, and a primitive parameter takes any non-null argument.
     */
    private static boolean accepts(Class<?>[] types, Object[] args) {
        if (types.length != args.length) {
            return false;
        }
        for (int i = 0; i < types.length; i++) {
            // 基本类型参数交给 invoke 拆箱
            boolean ok = types[i].isPrimitive() ? args[i] != null : args[i] == null || types[i].isInstance(args[i]);
            if (!ok) {
                return false;
            }
        }
        return true;
    }
}
