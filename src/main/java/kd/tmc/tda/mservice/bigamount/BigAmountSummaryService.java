/*
 * Keeps tda_bigamountsum in step with source documents. The save and pay hooks pass document ids
 * to refresh. refresh reads the big-amount setting and skips sources that the chosen fetch mode
 * excludes. It then deletes the existing rows for those ids and writes one row for each document
 * that still meets the configured condition. The cancel hook removes rows by document number
 * instead of by id.
 */
package kd.tmc.tda.mservice.bigamount;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.tda.common.helper.CtrlConditionHelper;

/**
 * 大额汇总服务（tda.bigAmountSummaryService）：按大额汇总设置（tda_bigamountset）的条件，
 * 把满足条件的银行交易明细或付款单/收款单记入 tda_bigamountsum（每张单据一行，按来源和单据 id 替换，重复事件结果不变）。
 * 取数方式 "1" 取交易明细，其余取付款单和收款单。
 */
public class BigAmountSummaryService {

    private static final String SUM_ENTITY = "tda_bigamountsum";

    /**
     * 保存银行交易明细时计算大额汇总
     */
    public void batchBigAmount(List<String> transDetailIds) {
        refresh("bei_transdetail", transDetailIds);
    }

    /**
     * 付款单支付、收款单收款时计算大额汇总
     */
    public void batchPayOrRecBigAmount(String entityNumber, List<String> billIds) {
        refresh(entityNumber, billIds);
    }

    /**
     * 取消支付、撤销收款、银行付款失败：按单据编号删除汇总行
     */
    public void delTransDetailData(List<String> billNos) {
        // Matches on billno across all sources, so documents from different sources that share a
        // number are all removed.
        DeleteServiceHelper.delete(SUM_ENTITY, new QFilter[]{new QFilter("billno", "in", billNos)});
    }

    private void refresh(String entity, List<String> ids) {
        DynamicObject setting = QueryServiceHelper.queryOne("tda_bigamountset",
                "bigamountgetterway,tradetextfield_tag,paytextfield_tag,rectextfield_tag", null);
        boolean trade = "bei_transdetail".equals(entity);
        // Returns without changes when the setting is missing or the source does not match the
        // mode: bank transactions are used only with mode 1, and bills are used only with any
        // other mode.
        if (setting == null || trade != "1".equals(setting.getString("bigamountgetterway"))) {
            return;
        }
        // Ids arrive as strings, and a non-numeric id throws here, before anything is deleted.
        List<Long> keys = ids.stream().map(Long::valueOf).collect(Collectors.toList());
        // Deleting first makes a repeated event give the same result. It also removes rows for
        // documents that no longer meet the condition.
        DeleteServiceHelper.delete(SUM_ENTITY, new QFilter[]{new QFilter("source", "=", entity), new QFilter("srcid", "in", keys)});
        // The condition tag is chosen by source: transaction details use the trade field,
        // cas_paybill uses the pay field, and any other entity uses the receipt field.
        String tag = setting.getString(trade ? "tradetextfield_tag" : "cas_paybill".equals(entity) ? "paytextfield_tag" : "rectextfield_tag");
        QFilter condition = CtrlConditionHelper.getFilterFromTag(entity, tag);
        // 没有条件时不取任何单据
        if (condition == null) {
            // The rows deleted above stay deleted, so these ids end with no summary rows.
            return;
        }
        List<DynamicObject> rows = new ArrayList<>();
        for (DynamicObject bill : QueryServiceHelper.query(entity, "id,billno,org.id,bizdate,currency.id,amount",
                new QFilter[]{new QFilter("id", "in", keys), condition})) {
            DynamicObject row = BusinessDataServiceHelper.newDynamicObject(SUM_ENTITY);
            row.set("billno", bill.getString("billno"));
            row.set("source", entity);
            row.set("srcid", bill.getLong("id"));
            row.set("org", bill.getLong("org.id"));
            row.set("bizdate", bill.getDate("bizdate"));
            row.set("currency", bill.getLong("currency.id"));
            row.set("amount", bill.getBigDecimal("amount"));
            rows.add(row);
        }
        SaveServiceHelper.save(rows.toArray(new DynamicObject[0]));
    }
}
