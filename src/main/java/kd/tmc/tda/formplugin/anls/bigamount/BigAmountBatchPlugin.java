/*
 * Turns business events on bank transaction details, payment bills, receipt bills and bank payment
 * bills into calls to the tda "bigAmountSummaryService", which recalculates or removes big-amount
 * summary data. handleEvent does nothing unless the settle system parameter is on and the event
 * carries business keys. It joins entity number and operation into one key and switches on it.
 * Some branches first query related bills to turn the event keys into what the service expects:
 * bank payment bill ids become source payment bill ids, and cancelled bills become bill numbers.
 * Every path returns the interface's default handleEvent result.
 */
package kd.tmc.tda.formplugin.anls.bigamount;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.EntityEvent;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.common.enums.BeBillStatusEnum;
import kd.tmc.fbp.common.enums.SucessFailStateEnum;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.SysParamHelper;

/**
 * <p>计算大额汇总事件处理</p>
 */
public class BigAmountBatchPlugin implements IEventServicePlugin {
    /**
     * BEI_BANK_PAY_BILL and BEI_PAY_UPDATE_STATUS_BILL are entity numbers used in queries; the
     * other constants are entity number, "_", operation keys matched in handleEvent.
     */
    private final static String BEI_BANK_PAY_BILL = "bei_bankpaybill";                  //银行付款单
    private final static String BEI_PAY_UPDATE_STATUS_BILL = "bei_paybillupdatestatus"; //银行付款单更新单据状态
    private final static String BANK_PAY_BILL_SYNC = "bei_bankpaybill_syncstatus";      //银行付款单同步状态操作
    private final static String BANK_PAY_UPDATE_STATUS_BILL_AUDIT = "bei_paybillupdatestatus_audit";   //银行付款单更新单据状态审核
    private final static String PAY_BILL_PAY = "cas_paybill_pay";                      //付款单支付
    private final static String PAY_BILL_SYNC_STATUS = "cas_paybill_syncbankbillstatus"; //付款单获取支付结果
    private final static String PAY_BILL_CANCEL_PAY = "cas_paybill_cancelpay";         //付款单取消支付
    private final static String REC_BILL_REC = "cas_recbill_receivingrec";             //收款单收款提交
    private final static String REC_BILL_CANCEL_REC = "cas_recbill_cancelrec";         //收款单撤销
    private final static String TRANS_DETAIL_SAVE = "bei_transdetail_save";             //银行交易明细保存
    /**
     * Field names on the bank payment bill that hold the source payment bill id and number.
     */
    public final static String SOURCEBILLID = "sourcebillid";
    public final static String SRCBILLNO = "srcbillno";

    @Override
    public Object handleEvent(KDBizEvent evt) {
        // Checked first so that no query or service call runs while the settle parameter is off.
        boolean isOpenSettle = SysParamHelper.isOpenSettle();
        if (!isOpenSettle) {
            return IEventServicePlugin.super.handleEvent(evt);
        }
        EntityEvent entityEvent = (EntityEvent) evt;
        String entityNumber = entityEvent.getEntityNumber();
        String operation = entityEvent.getOperation();
        // For example, entity "cas_paybill" with operation "pay" gives "cas_paybill_pay", which
        // matches PAY_BILL_PAY.
        String key = entityNumber + "_" + operation;
        List<String> businesskeys = entityEvent.getBusinesskeys();
        // An event without keys has nothing to recalculate, so it returns before any query.
        if (EmptyUtil.isEmpty(businesskeys)) {
            return IEventServicePlugin.super.handleEvent(evt);
        }
        switch (key) {
            //银行交易明细保存
            case TRANS_DETAIL_SAVE:
                invokeBatchBigAmount(businesskeys);
                break;
            //付款单支付、获取支付结果，收款单收款
            case PAY_BILL_PAY:
            case PAY_BILL_SYNC_STATUS:
            case REC_BILL_REC:
                invokeBatchPayOrRecBigAmount(entityNumber, businesskeys);
                break;
            //付款单取消支付、收款单撤销
            case PAY_BILL_CANCEL_PAY:
            case REC_BILL_CANCEL_REC:
                invokeDelTransDetailData(getRecOrPayCancelNumbers(entityNumber, businesskeys));
                break;
            //银行付款单同步状态
            case BANK_PAY_BILL_SYNC:
                // The bank payment bill ids are swapped for their source payment bill ids, and the
                // recalculation then runs as if "cas_paybill" had been paid.
                invokeBatchPayOrRecBigAmount("cas_paybill", getPayIdsByBankPayBillIds(businesskeys));
                break;
            case BANK_PAY_UPDATE_STATUS_BILL_AUDIT:
                dealBankPayUpdateStatusBills(businesskeys);
                break;
            // Any other entity and operation pair is ignored.
            default:
                break;
        }
        return IEventServicePlugin.super.handleEvent(evt);
    }

    /**
     * 处理银行付款单更新单据状态审核，按最新一条成功记录的新状态更新或清除大额汇总
     *
     * @param businesskeys 更新单据状态单主键
     */
    private void dealBankPayUpdateStatusBills(List<String> businesskeys) {
        // Keys are parsed as Long, so a non-numeric key throws NumberFormatException; only update
        // records whose source type is the bank payment bill are read.
        QFilter filter = new QFilter("id", QCP.in, businesskeys.stream().map(Long::valueOf).collect(Collectors.toList())).and("sourcetype", "=", BEI_BANK_PAY_BILL);
        // Because entry fields are selected, each entry becomes its own row, so one bill can
        // appear several times, and opstatus and statusnew are read per entry.
        DynamicObjectCollection querys = QueryServiceHelper.query(BEI_PAY_UPDATE_STATUS_BILL, "id,auditdate,sourcebillid,entrys.statusnew,entrys.opstatus", filter.toArray());
        if (EmptyUtil.isEmpty(querys)) {
            return;
        }
        //过滤掉不成功的单据
        List<DynamicObject> successBills = querys.stream().filter(dynamicObject -> SucessFailStateEnum.SUCCESS.getValue().equals(dynamicObject.getString("entrys.opstatus")))
                .sorted(Comparator.comparing((DynamicObject bill) -> bill.getString("auditdate")).thenComparing(bill -> bill.getLong("id")))
                .collect(Collectors.toList());
        // successBills holds only rows whose entry opstatus equals SUCCESS. They are sorted by
        // auditdate compared as a string and then by id, so if none succeeded, nothing changes.
        if (EmptyUtil.isEmpty(successBills)) {
            return;
        }
        //取审核日期最大的一条数据
        DynamicObject updateStatusBill = successBills.get(successBills.size() - 1);
        // The last sorted row is the latest audit; two rows with the same auditdate and ids 5 and
        // 9 resolve to id 9.
        QFilter payFilter = new QFilter("id", QCP.equals, updateStatusBill.getLong("sourcebillid"));
        DynamicObject bankPayBill = QueryServiceHelper.queryOne(BEI_BANK_PAY_BILL, "sourcebillid, srcbillno", payFilter.toArray());
        // New status TS recalculates the summary for the bank payment bill's source payment bill;
        // TF removes summary data by its source bill number; any other status changes nothing.
        if (BeBillStatusEnum.TS.getValue().equals(updateStatusBill.getString("entrys.statusnew"))) {
            invokeBatchPayOrRecBigAmount("cas_paybill", Collections.singletonList(bankPayBill.getString("sourcebillid")));
        } else if (BeBillStatusEnum.TF.getValue().equals(updateStatusBill.getString("entrys.statusnew"))) {
            invokeDelTransDetailData(Collections.singletonList(bankPayBill.getString("srcbillno")));
        }
    }

    /**
     * 获取银行付款单中的sourcebillId
     *
     * @param businesskeys 银行付款单主键
     * @return sourceBillIds
     */
    private List<String> getPayIdsByBankPayBillIds(List<String> businesskeys) {
        QFilter filter = new QFilter("id", QCP.in, businesskeys.stream().map(Long::valueOf).collect(Collectors.toList()));
        DynamicObjectCollection querys = QueryServiceHelper.query(BEI_BANK_PAY_BILL, SOURCEBILLID, filter.toArray());
        // Each bank payment bill found yields its source bill id; keys with no matching row add
        // nothing.
        return querys.stream().map(dynamicObject -> dynamicObject.getString(SOURCEBILLID)).collect(Collectors.toList());
    }

    /**
     * 获取收付款单单据编号
     *
     * @param businesskeys 单据主键
     * @return 编号
     */
    private List<String> getRecOrPayCancelNumbers(String entityNumber, List<String> businesskeys) {
        // entityNumber is the event's own entity, so "billno" is read from the payment or receipt
        // bill being cancelled.
        QFilter filter = new QFilter("id", QCP.in, businesskeys.stream().map(Long::valueOf).collect(Collectors.toList()));
        DynamicObjectCollection querys = QueryServiceHelper.query(entityNumber, "billno", filter.toArray());
        return querys.stream().map(dynamicObject -> dynamicObject.getString("billno")).collect(Collectors.toList());
    }

    /**
     * 清空交易明细-大额汇总关系表中的数据
     * @param delNumbers 单据编号
     */
    private void invokeDelTransDetailData(List<String> delNumbers) {
        // An empty list skips the remote call; the list is wrapped in an Object array so the
        // service receives it as one argument.
        if (EmptyUtil.isNoEmpty(delNumbers)) {
            DispatchServiceHelper.invokeBizService("tmc", "tda", "bigAmountSummaryService", "delTransDetailData",
                    new Object[]{delNumbers});
        }
    }

    /**
     * 保存银行交易明细时计算大额汇总
     *
     * @param businesskeys 交易明细主键
     */
    private void invokeBatchBigAmount(List<String> businesskeys) {
        // Passes the transaction detail keys unchanged as the service's single argument.
        if (EmptyUtil.isNoEmpty(businesskeys)) {
            DispatchServiceHelper.invokeBizService("tmc", "tda", "bigAmountSummaryService", "batchBigAmount",
                    new Object[]{businesskeys});
        }
    }

    /**
     * 付款单、收款单支付或收款时改变大额汇总
     *
     * @param businesskeys 单据主键
     */
    private void invokeBatchPayOrRecBigAmount(String entityNumber, List<String> businesskeys) {
        // The entity number goes with the keys so the service can tell payment bills from receipt
        // bills.
        if (EmptyUtil.isNoEmpty(businesskeys)) {
            DispatchServiceHelper.invokeBizService("tmc", "tda", "bigAmountSummaryService", "batchPayOrRecBigAmount",
                    new Object[]{entityNumber, businesskeys});
        }
    }

}
