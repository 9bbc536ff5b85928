// Small working replacement of the treasury base library's snapshot version helper.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.mvc.SessionManager;
import kd.tmc.fbp.common.util.DateUtils;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class SnapDataHelper {

    /** Page-cache key of the parent page id, written by AbstractTmcQingAnlsListPlugin. */
    public static final String PARENT_PAGE_ID = "parentPageId";

    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final Map<String, ReportQueryParam> DEFAULT_QUERY = new ConcurrentHashMap<>();

    private SnapDataHelper() {
    }

    /** A new version code, unique per call: org view number, time, sequence. */
    public static String createDecisAnlsVersion(DynamicObject orgView) {
        return orgView.getString("number") + "-" + DateUtils.formatString(new Date(), "yyyyMMddHHmmss") + "-"
                + SEQ.incrementAndGet();
    }

    /** The fields of tda_decisanlsversion whose change needs a new snapshot version. */
    public static String getCheckChangeProperty() {
        return "orgview,querydate";
    }

    /** The open parent page whose id the page cache holds, or null. */
    public static IFormView getParantView(IPageCache pageCache) {
        String pageId = pageCache.get(PARENT_PAGE_ID);
        return pageId == null ? null : SessionManager.getCurrent().getViewNoPlugin(pageId);
    }

    /** Keeps the form's default query. */
    public static void saveQueryParam(String formId, ReportQueryParam queryParam, Object scope, boolean isDefault) {
        if (isDefault) {
            DEFAULT_QUERY.put(formId, queryParam);
        }
    }
}
