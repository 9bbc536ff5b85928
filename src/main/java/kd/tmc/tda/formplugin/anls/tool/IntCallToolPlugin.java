/*
 * Backs an interest trial-calculation form and responds to three operation keys, using the form
 * model as its only shared state. The "rate" key loads reference rates for the intdate–expiredate
 * span into the ratelist grid. The "repay" key builds a repayment plan into repaybill and fills
 * entrys with one day-basis row per BasisEnum constant. The "int" key reads ratelist and repaybill
 * back from the model, takes period end dates from an interest-plan strategy, runs a per-period
 * interest strategy and writes the bills with nested detail rows into intbill. So "int" relies on
 * both grids already holding rows, whether produced by the other two operations or entered by
 * hand.
 */
package kd.tmc.tda.formplugin.anls.tool;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.DBServiceHelper;
import kd.tmc.fbp.common.enums.BasisEnum;
import kd.tmc.fbp.common.enums.IntCalMethodEnum;
import kd.tmc.fbp.common.enums.IntHTRuleEnum;
import kd.tmc.fbp.common.enums.IntPrincipleRuleEnum;
import kd.tmc.fbp.common.enums.RepaymentWayEnum;
import kd.tmc.fbp.common.enums.RoundRuleEnum;
import kd.tmc.fbp.common.helper.MarketDataServiceHelper;
import kd.tmc.fbp.common.helper.TermHelper;
import kd.tmc.fbp.common.model.interest.BizBillInfo;
import kd.tmc.fbp.common.model.interest.IntBillDetailInfo;
import kd.tmc.fbp.common.model.interest.IntBillInfo;
import kd.tmc.fbp.common.model.interest.IntCalRequest;
import kd.tmc.fbp.common.model.interest.PlanCallResult;
import kd.tmc.fbp.common.model.interest.RateInfo;
import kd.tmc.fbp.common.model.interest.RepayPlanRequest;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.service.factory.IntCallFactory;
import kd.tmc.fbp.service.inst.interest.IIntCallStragety;
import kd.tmc.fbp.service.inst.plan.IntPlanCallStragety;
import kd.tmc.fbp.service.inst.plan.RepayPlanCallStragety;

/**
 * 
 * 还款计划和利息试算工具
 *
 */
public class IntCallToolPlugin extends AbstractFormPlugin {

    /**
     * Routes the operation by its key. The three checks are independent ifs, and any other key
     * passes through untouched. The event is never cancelled, so the platform operation still runs
     * after the grids are filled.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        // The source is cast directly, so this handler expects the operation object to be an
        // AbstractOperate.
        AbstractOperate op = (AbstractOperate) args.getSource();
        String key = op.getOperateKey();
        if ("rate".equals(key)) {
            // 初始化利率参照
            initRate();
        }
        if ("repay".equals(key)) {
            callRepayPlan();
        }
        if ("int".equals(key)) {
            callInt();
        }
    }

    /**
     * 初始化利率参照
     */
    private void initRate() {
        Date beginDate = (Date) this.getModel().getValue("intdate");
        Date endDate = (Date) this.getModel().getValue("expiredate");
        // A reference rate must be selected, because its number is read without a null check.
        DynamicObject referRate = (DynamicObject) this.getModel().getValue("refer");
        // 数据源获取利率参照
        Map<Date, BigDecimal> rateDatas = MarketDataServiceHelper.referRate(referRate.getString("number"), beginDate,
                endDate);
        // The grid is cleared first so rates from an earlier query are not mixed with the new
        // ones. Rows are then appended in the iteration order of the returned map.
        this.getModel().deleteEntryData("ratelist");
        rateDatas.forEach((bizdate, rate) -> {
            int index = this.getModel().createNewEntryRow("ratelist");
            this.getModel().setValue("effectdate", bizdate, index);
            this.getModel().setValue("referrate", rate, index);
        });
    }

    /**
     * 调用还款计划
     */
    private void callRepayPlan() {
        // 构建还款计划计算入参
        RepayPlanRequest repayPlanRequest = genRepayPlanRequest();
        // 还款计划计算策略
        List<PlanCallResult> repayPlanList = new RepayPlanCallStragety().callPlan(repayPlanRequest);
        // Rewrites repaybill from the strategy result before the basis table is rebuilt.
        fillRepayPlanList(repayPlanList);

        // 基础信息单据日期填充
        Date beginDate = (Date) this.getModel().getValue("intdate");
        Date endDate = (Date) this.getModel().getValue("expiredate");
        // 按各计息基准计算天数
        this.getModel().deleteEntryData("entrys");
        // Writes one row per BasisEnum constant. Each row holds the TermHelper.getBaseBasis value
        // for the whole intdate to expiredate span, so the bases can be compared side by side.
        for (BasisEnum basis : BasisEnum.values()) {
            int index = this.getModel().createNewEntryRow("entrys");
            this.getModel().setValue("basis_t", basis.getName(), index);
            // 单据计息日期
            this.getModel().setValue("bdate", beginDate, index);
            this.getModel().setValue("edate", endDate, index);
            this.getModel().setValue("basis_tv", TermHelper.getBaseBasis(beginDate, endDate, basis, null), index);
        }

    }

    /**
     * 生成还款计划入参
     */
    private RepayPlanRequest genRepayPlanRequest() {
        // Enum.valueOf throws if the repayway or round field is empty or does not match a constant
        // name. The loan date here comes from loandate, not intdate.
        RepayPlanRequest request = new RepayPlanRequest();
        request.setLoanAmount((BigDecimal) this.getModel().getValue("amount"));
        request.setLoanDate((Date) this.getModel().getValue("loandate"));
        request.setExpiredate((Date) this.getModel().getValue("expiredate"));
        request.setRepayScheme((DynamicObject) this.getModel().getValue("repayscheme"));
        request.setRepayWay(RepaymentWayEnum.valueOf((String) this.getModel().getValue("repayway")));
        request.setRound(RoundRuleEnum.valueOf((String) this.getModel().getValue("round")));
        request.setCurrency((DynamicObject) this.getModel().getValue("currency"));
        return request;
    }

    /**
     * 填充还款计划
     * 
     * @param repayPlanList
     */
    private void fillRepayPlanList(List<PlanCallResult> repayPlanList) {
        // Only the date and principal are written, so the payint flag on each new row keeps the
        // row's default value.
        this.getModel().deleteEntryData("repaybill");
        for (PlanCallResult repayPlan : repayPlanList) {
            int index = this.getModel().createNewEntryRow("repaybill");
            this.getModel().setValue("repaydate", repayPlan.getBizDate(), index);
            this.getModel().setValue("repayamt", repayPlan.getPrinciple(), index);
        }
    }

    /**
     * 调用计息计划计算
     */
    private List<PlanCallResult> callIntPlan() {
        // Asks the plan strategy for interest dates over the full intdate to expiredate span. It
        // passes period 0, and the returned dates serve as period ends in callInt.
        Set<RateInfo> rateList = getRateList();
        Date beginDate = (Date) this.getModel().getValue("intdate");
        Date endDate = (Date) this.getModel().getValue("expiredate");
        BigDecimal balance = (BigDecimal) this.getModel().getValue("amount");
        List<PlanCallResult> repayPlanList = getAllRepayPlanList();
        // 构建计息计划计算参数
        IntCalRequest request = new IntCalRequest();
        request.setRepayList(repayPlanList);
        request.setBizBill(getBizBill(balance, beginDate, beginDate, endDate, 0));
        request.setRateList(rateList);
        // 计息计划计算策略
        return new IntPlanCallStragety().callPlan(request);
    }

    /**
     * 计算计息
     */
    private void callInt() {
        // Reads the rate and repayment grids once, then reuses both objects in every period of the
        // loop below.
        Set<RateInfo> rateList = getRateList();
        Date intDate = (Date) this.getModel().getValue("intdate");
        Date beginDate = (Date) this.getModel().getValue("intdate");
        BigDecimal balance = (BigDecimal) this.getModel().getValue("amount");
        List<PlanCallResult> repayPlanList = getAllRepayPlanList();
        // 获取计息计划日期
        List<PlanCallResult> intPlanList = callIntPlan();
        List<IntBillInfo> list = new ArrayList<>(10);
        RepaymentWayEnum repayWay = RepaymentWayEnum.valueOf((String) this.getModel().getValue("repayway"));
        // Periods are numbered from 1, and beginDate is carried forward from the previous end
        // date. For example, intdate Jan 1 with plan dates Apr 1 and Jul 1 gives the periods Jan
        // 1–Apr 1 and Apr 1–Jul 1.
        for (int period = 1; period <= intPlanList.size(); period++) {
            PlanCallResult plan = intPlanList.get(period - 1);
            Date endDate = plan.getBizDate();
            // 构建计息计算的参数
            IntCalRequest request = new IntCalRequest();
            request.setRepayList(repayPlanList);
            // Every period receives the same amount field as its loan amount. The strategy gets
            // the principal schedule through the shared repay list instead.
            BizBillInfo bizBill = getBizBill(balance, intDate, beginDate, endDate, period);
            request.setBizBill(bizBill);
            request.setRateList(rateList);
            // The interest strategy is picked by the repayment way held on the bill.
            IIntCallStragety stragety = IntCallFactory.getInstance(bizBill.getRepayWay());
            IntBillInfo intBill = stragety.callInt(request);
            // The principal of the first detail row is copied back onto the plan entry. For debx
            // it is also written to the repay list and to repaybill row period-1. Because the same
            // list object is reused, a principal written back in one period is visible to the
            // requests of later periods.
            if (EmptyUtil.isNoEmpty(intBill) && EmptyUtil.isNoEmpty(intBill.getDetails())) {
                // 还本金额回填
                BigDecimal principle = intBill.getDetails().get(0).getPrinciple();
                plan.setPrinciple(principle);
                if (RepaymentWayEnum.debx == repayWay) {
                    repayPlanList.get(period - 1).setPrinciple(principle);
                    this.getModel().setValue("repayamt", principle, period - 1);
                }
            }
            // Null results are dropped, so a position in list only matches its period when no
            // earlier period returned null.
            if (intBill != null) {
                list.add(intBill);
            }
            beginDate = endDate;
        }

        fillIntPlanList(list, repayWay);
    }

    /**
     * 构建利率列表参数
     */
    private Set<RateInfo> getRateList() {
        // A HashSet keeps no grid order, so any ordering by effective date is left to the
        // strategies.
        Set<RateInfo> rateList = new HashSet<>();
        DynamicObjectCollection rates = this.getModel().getEntryEntity("ratelist");
        for (DynamicObject rate : rates) {
            RateInfo info = new RateInfo();
            info.setEffectiveDate(rate.getDate("effectdate"));
            info.setRate(rate.getBigDecimal("referrate"));
            rateList.add(info);
        }
        return rateList;
    }

    /**
     * 构建还本计划
     */
    private List<PlanCallResult> getAllRepayPlanList() {
        // Copies repaybill in grid order, including the payint flag.
        List<PlanCallResult> repayPlanList = new ArrayList<>();
        DynamicObjectCollection colls = this.getModel().getEntryEntity("repaybill");
        for (DynamicObject repayPlan : colls) {
            PlanCallResult info = new PlanCallResult();
            info.setBizDate(repayPlan.getDate("repaydate"));
            info.setPrinciple(repayPlan.getBigDecimal("repayamt"));
            info.setPayInt(repayPlan.getBoolean("payint"));
            repayPlanList.add(info);
        }
        return repayPlanList;
    }

    /**
     * 构建单据信息
     * 
     * @param balance
     * @param intDate
     * @param lastIntDate
     * @param endDate
     * @param period
     */
    private BizBillInfo getBizBill(BigDecimal balance, Date intDate, Date lastIntDate, Date endDate, int period) {
        BizBillInfo bizBill = new BizBillInfo();
        bizBill.setLoanAmount(balance);
        bizBill.setBeginDate(lastIntDate);
        bizBill.setEndDate(endDate);
        bizBill.setRepayWay(RepaymentWayEnum.valueOf((String) this.getModel().getValue("repayway")));
        // Each enum field must hold an exact constant name, or valueOf throws.
        bizBill.setBasis(BasisEnum.valueOf((String) this.getModel().getValue("basis")));
        bizBill.setPrincipleRule(IntPrincipleRuleEnum.valueOf((String) this.getModel().getValue("principlerule")));
        bizBill.setHtRule(IntHTRuleEnum.valueOf((String) this.getModel().getValue("htrule")));

        // The interest scheme, repayment scheme and currency must all be selected, because their
        // ids are read without null checks.
        bizBill.setIntSchemeId(((DynamicObject) this.getModel().getValue("intscheme")).getLong("id"));
        bizBill.setRepaySchemeId(((DynamicObject) this.getModel().getValue("repayscheme")).getLong("id"));

        bizBill.setRound(RoundRuleEnum.valueOf((String) this.getModel().getValue("round")));
        bizBill.setIntCalMethod(IntCalMethodEnum.valueOf((String) this.getModel().getValue("intcalmethod")));
        bizBill.setCurrencyId(((DynamicObject) this.getModel().getValue("currency")).getLong("id"));
        // Period 0 marks the whole-span plan request, and 1 and above mark the individual interest
        // periods.
        bizBill.setPeriod(period);
        return bizBill;
    }

    /**
     * 填充计息列表
     * 
     * @param intBills
     * @param repayWay
     */
    private void fillIntPlanList(List<IntBillInfo> intBills, RepaymentWayEnum repayWay) {
        // Both grids are cleared before rebuilding. New bill rows are first assembled on the entry
        // collection and then registered with the model in the loop further down.
        this.getModel().deleteEntryData("intbill");
        this.getModel().deleteEntryData("detail");
        DynamicObjectCollection colls = this.getModel().getEntryEntity("intbill");
        for (int index = 0; index < intBills.size(); index++) {
            IntBillInfo intBill = intBills.get(index);
            if (intBill != null) {
                DynamicObject info = colls.addNew();
                // 生成全局唯一id
                info.set("id", DBServiceHelper.genGlobalLongId());
                info.set("payintdate", intBill.getBizDate());
                info.set("totalamt", intBill.getAmount());
                DynamicObjectCollection entrys = info.getDynamicObjectCollection("detail");
                for (IntBillDetailInfo detail : intBill.getDetails()) {
                    DynamicObject entry = entrys.addNew();
                    entry.set("begindate", detail.getBeginDate());
                    entry.set("enddate", detail.getEndDate());
                    entry.set("days", detail.getDays());
                    entry.set("principle", detail.getPrinciple());
                    entry.set("intrate", detail.getRate());
                    // The strategy's day count is stored in both the days and intdays columns.
                    entry.set("intdays", detail.getDays());
                    entry.set("intamount", detail.getAmount());

                    // The basis column recomputes the day basis for each detail row's own begin
                    // and end dates.
                    BasisEnum basis = BasisEnum.valueOf((String) this.getModel().getValue("basis"));
                    entry.set("basis_v", TermHelper.getBaseBasis(detail.getBeginDate(), detail.getEndDate(), basis, null));

                    // For these three repayment ways, the principal is taken from repaybill row
                    // index, so bill i is paired with repayment row i. For example, interest of
                    // 125.00 with a repayamt of 10000 gives an allamt of 10125.00.
                    if (RepaymentWayEnum.debx == repayWay || RepaymentWayEnum.debj == repayWay
                            || RepaymentWayEnum.dbdx == repayWay) {
                        // 记录本息合计
                        entry.set("allamt", detail.getAmount().add((BigDecimal) this.getModel().getValue("repayamt", index)));
                    }
                }
            }
        }

        // Registers each built row with the model in order, then sets totalamt again at the same
        // index.
        for (int i = 0; i < colls.size(); i++) {
            this.getModel().createNewEntryRow("intbill", colls.get(i));
            this.getModel().setValue("totalamt", intBills.get(i).getAmount(), i);
        }

        // Refreshes the intbill grid so the rebuilt rows show on the form.
        this.getView().updateView("intbill");
    }

}
