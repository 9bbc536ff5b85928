/*
 * Limits the fund concentration setting list to rows whose org view the current user is authorized
 * for. The default fund org view is also left out unless the home plugin reports it enabled.
 */
package kd.tmc.tda.formplugin.anls.ccr;

import java.util.HashSet;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.context.RequestContext;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.tda.formplugin.anls.home.AbstractDecisionAnlsHomePlugin;

/**
 * 资金归集设置插件
 *
 */
public class FundCcrSetListPlugin extends AbstractListPlugin {
    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);
        //过滤出当前操作用户有权限的资金组织视图
        DataSet authDs = TmcOrgDataHelper.getAuthorizedBankOrgViewDataSet(RequestContext.get().getCurrUserId());
        DataSet ds = authDs;
        // Uses the constant from FundConcentrateSetEditPlugin, so this list and the edit form's
        // org view picker exclude the same view.
        if (!AbstractDecisionAnlsHomePlugin.isEnableDefaultOrgView()) {
            ds= ds.filter("id != " + FundConcentrateSetEditPlugin.DEFAULT_FUN_ORG_VIEW_ID);
        }
        Set<Long> ids = new HashSet<>(16);
        while (ds.hasNext()) {
            ids.add(ds.next().getLong("id"));
        }
        ds.close();
        // filter returns a separate DataSet, so both it and the original are closed.
        authDs.close();
        QFilter qFilter = new QFilter("orgview","in",ids);
        e.getQFilters().add(qFilter);
    }
}
