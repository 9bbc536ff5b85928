/*
 * Builds the rows of the synthesis analysis grid on a form from stored monthly summary records.
 * reloadSynthesis reads the org view, org, query date, currency and amount unit from the model.
 * Under a distributed lock per org view, org and month, it either reads the stored summary or has
 * SynthsisSumDataHelper refresh it first and then reads it again. Each stored record becomes a map
 * built by a project-specific method, with amounts converted to the chosen currency through a
 * cached rate and divided by the amount unit. The data month chosen during loading then sets the
 * month column captions, and rows get alternating colours.
 */
package kd.tmc.tda.formplugin.anls.synthesis;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dlock.DLock;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.extplugin.PluginProxy;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.field.TextEdit;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.sdk.tmc.tda.extpoint.synthesis.ISynthesisLoadDataInterface;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.enums.SynthesisProjectEnum;
import kd.tmc.tda.common.helper.DecisionCommonHelper;
import kd.tmc.tda.common.helper.SynthsisSumDataHelper;

public class SynthesisSumDataFormHelper {

    private static final Log logger = LogFactory.getLog(SynthesisSumDataFormHelper.class);

    /**
     * Row index sets given the alternating background colours in fillBackGroundColor; odd
     * indexes take the row colour, even ones the other colour.
     */
    private static final int[] defaultRowIndexes = {1, 3, 5, 7, 9};
    private static final int[] otherRowIndexes = {0, 2, 4, 6, 8};
    private static final String ROW_BACK_COLOR = "rgba(210, 234, 241, .2)";
    private static final String OTHER_BACK_COLOR = "rgba(255, 255, 255, .2)";
    private static final String ROW_BACK_COLOR_BL = "rgba(0, 59, 97, .9)";
    private static final String OTHER_BACK_COLOR_BL = "rgba(13, 38, 73, 0.9)";
    public static final String FORMAT_YM = "yyyy-MM";

    // 从界面获取到的组织视图
    private DynamicObject orgView;
    // 从界面获取到的组织
    private DynamicObject org;
    // 从界面获取到的结果币别
    private DynamicObject currency;
    // 从界面获取到的查询日期
    private Date queryDate;
    // 界面选择的金额单位
    private BigDecimal amountUnit;
    // 本期数据所用的数据日期
    private Date bizDate;

    /**
     * Rates keyed by currency, org view and date. The map lives only as long as this helper, and
     * the form plugin creates a new helper for each reload, so rates are looked up afresh on every
     * reload.
     */
    private Map<String, BigDecimal> rateCache = new HashMap<>(16);

    /**
     * 填充综合之后的数据
     */
    public void reloadSynthesis(IDataModel dataModel, IFormView formView) {
        orgView = (DynamicObject) dataModel.getValue("orgview");
        org = (DynamicObject) dataModel.getValue("org");
        queryDate = (Date) dataModel.getValue("querydate");
        currency = (DynamicObject) dataModel.getValue("currency");
        String unit = (String) dataModel.getValue("amountunit");
        // If any input is missing, the grid, captions and colours are left exactly as they were.
        if (EmptyUtil.isAnyoneEmpty(orgView, org, queryDate, currency, unit)) {
            return;
        }
        // The amount unit later divides every converted amount in tranRate.
        amountUnit = new BigDecimal(unit);
        // 修正查询日期
        queryDate = DecisionCommonHelper.fixQueryDate(queryDate);
        // bizDate is only a default here. loadRptSumDataFromDB may replace it with the month the
        // data was actually taken from, which is why the captions are set after the entry is
        // filled.
        if (EmptyUtil.isEmpty(bizDate)) {
            bizDate = queryDate;
        }

        // 填充表体
        fillEntryEntity(dataModel, formView);

        // 设置月份列标题
        changeFormTitle(formView, bizDate);

        // 填充背景色
        fillBackGroundColor(formView);
    }

    /**
     * Current-month columns get the month DateUtils resolves at offset -1 from bizDate, and
     * last-month columns the month at offset -2, both formatted as yyyy-MM. Only TextEdit columns
     * with these six field keys are relabelled.
     */
    private void changeFormTitle(IFormView formView, Date bizDate) {
        // 当月
        Date currentMonth = DateUtils.getLastDateOfAnyMonth(bizDate, -1);
        String currentMonthStr = new SimpleDateFormat(FORMAT_YM).format(currentMonth);
        // 上月
        Date lastMonth = DateUtils.getLastDateOfAnyMonth(bizDate, -2);
        String lastMonthStr = new SimpleDateFormat(FORMAT_YM).format(lastMonth);

        EntryGrid entryGrid = formView.getControl("synthesisentry");
        List<Control> controls = entryGrid.getControls();
        // A grid with no column controls gets no caption change.
        if (EmptyUtil.isEmpty(controls)) {
            return;
        }
        for (Control control : controls) {
            if (!(control instanceof TextEdit)) {
                continue;
            }
            TextEdit textEdit = (TextEdit) control;
            switch (textEdit.getFieldKey()) {
                case "currmonthtotal":
                case "currmonthdomestic":
                case "currmonthforeign":
                    textEdit.setCaption(new LocaleString(currentMonthStr));
                    break;
                case "lastmonthtotal":
                case "lastmonthdomestic":
                case "lastmonthforeign":
                    textEdit.setCaption(new LocaleString(lastMonthStr));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 填充背景色
     * 表单标识以 _bl 结尾时使用深色色号，其余使用浅色色号
     */
    private void fillBackGroundColor(IFormView formView) {
        String formId = formView.getFormShowParameter().getFormId();
        EntryGrid entryGrid = formView.getControl("synthesisentry");

        if (formId.endsWith("_bl")) {
            // Indexes 0 to 9 cover ten rows; any rows beyond them keep the grid's default colour.
            entryGrid.setRowBackcolor(ROW_BACK_COLOR_BL, defaultRowIndexes);
            entryGrid.setRowBackcolor(OTHER_BACK_COLOR_BL, otherRowIndexes);
        } else {
            entryGrid.setRowBackcolor(ROW_BACK_COLOR, defaultRowIndexes);
            entryGrid.setRowBackcolor(OTHER_BACK_COLOR, otherRowIndexes);
        }
    }


    private void fillEntryEntity(IDataModel dataModel, IFormView formView) {
        // Starts empty, so a lock failure or an exception during loading writes an empty list to
        // the grid.
        List<Map<String, Object>> list = Collections.EMPTY_LIST;
        if (EmptyUtil.isEmpty(orgView) || EmptyUtil.isEmpty(org)) {
            logger.info("【综合分析】填充分录数据时，组织视图或组织为空。");
            // With no org view or org, bizDate falls back to the query date and the grid is not
            // touched.
            bizDate = queryDate;
        } else {
            String lockKey = getLockKey();
            // 按查询条件加分布式锁
            DLock dLock = DLock.create(lockKey);
            // Waits up to 60000 ms for the lock. The key covers org view, org and month, so only
            // calls with the same conditions wait on each other.
            if (dLock.tryLock(60000L)) {
                logger.info("【综合分析】获取分布式锁成功 lock key :" + lockKey);
                try {
                    DynamicObject[] existSumData = getExistSumData();
                    Date curyyMM = DateUtils.getFirstDateOfAnyMonth(queryDate, 0);
                    if (EmptyUtil.isNoEmpty(existSumData)) {
                        // existSumData is sorted by sort, then bizdate descending, so element 0 is
                        // the newest month found for the first project in sort order. This local
                        // only drives the month check and does not set the bizDate field.
                        Date bizDate = existSumData[0].getDate("bizdate");
                        // 如果表中的数据日期是 query date 的数据日期，则认为是同月，直接从 DB取数
                        if (curyyMM.equals(bizDate)) {
                            list = loadRptSumDataFromDB(existSumData);
                        } else {
                            // Stored data belongs to an older month, so it is rebuilt before
                            // reading.
                            list = loadRptSumDataFromPlugin(curyyMM);
                        }
                    } else {
                        // Nothing is stored for the last four months, so it is built first.
                        list = loadRptSumDataFromPlugin(curyyMM);
                    }
                } catch (Exception e) {
                    logger.error("【综合分析】取数时错误 lock key: " + lockKey + " 错误信息：" + e);
                } finally {
                    // Released in finally, so a failed load does not keep other calls with the
                    // same key waiting.
                    dLock.unlock();
                }
            } else {
                logger.info("【综合分析】获取分布式锁失败 lock key :" + lockKey);
                list = Collections.EMPTY_LIST;
            }
            AbstractFormDataModel model = (AbstractFormDataModel) dataModel;
            // The data-changed flag is saved and restored around a fill run between beginInit and
            // endInit, so loading does not leave the form marked as edited.
            boolean dataChanged = dataModel.getDataChanged();
            model.beginInit();
            TmcViewInputHelper.batchFillEntity("synthesisentry", model, list);
            model.endInit();
            formView.updateView("synthesisentry");
            dataModel.setDataChanged(dataChanged);
        }

    }

    /**
     * 分布式锁的锁，锁的是查询条件：组织视图，组织，日期月份
     */
    private String getLockKey() {
        // For org view id 10 and org id 20 this gives 10-20- followed by the first day of the
        // query month, so any date in the same month maps to the same lock.
        return orgView.getLong("id") + "-" + org.getLong("id") + "-"
                + DateUtils.formatString(DateUtils.getFirstDayOfMonth(queryDate), "yyyy-MM-dd");
    }

    private DynamicObject[] getExistSumData() {
        QFilter orgViewFilter = new QFilter("orgview.id", "=", orgView.getPkValue());
        QFilter orgFilter = new QFilter("org.id", "=", org.getPkValue());
        //币别为本位币
        Long baseCurrencyId = AmountTransHelper.getBaseCurrency(orgView.getLong("id"));
        // Records are matched on the org view's base currency, not the currency picked on the
        // form; getRate later converts from each record's own currency.
        QFilter currencyFilter = new QFilter("currency.id", "=", baseCurrencyId);
        List<Date> firstDayOfMonthList = getFirstDayOfMonthsByQueryDate(queryDate);
        // Only the query month and the three months before it are read.
        QFilter dateFilter = new QFilter("bizdate", "in", firstDayOfMonthList);
        // Sorting by sort, then bizdate descending, puts each project's newest month first, which
        // the ADR scan in loadRptSumDataFromDB relies on.
        return TmcDataServiceHelper.load("tda_synthesissumdata",
                "bizdate,currency,project,currmonthtotal,lastmonthtotal,currmonthdomestic,lastmonthdomestic,currmonthforeign,lastmonthforeign," +
                        "budget,relbudget,changeamt,changerate,sort", new QFilter[]{orgViewFilter, orgFilter, currencyFilter, dateFilter}, "sort,bizdate desc");
    }

    /**
     * 查询日期所在月及前三个月的月初日期
     */
    private List<Date> getFirstDayOfMonthsByQueryDate(Date queryDate) {
        List<Date> firstDayOfMonthList = new ArrayList<>(4);
        // Offsets 0, -1, -2 and -3 give four month starts, with the query month first.
        for (int i = 0; i <= 3; i++) {
            firstDayOfMonthList.add(DateUtils.getFirstDateOfAnyMonth(queryDate, -i));
        }
        return firstDayOfMonthList;
    }

    /**
     * 从插件加载综合数据
     */
    private List<Map<String, Object>> loadRptSumDataFromPlugin(Date curyyMM) {
        // 查询月的月初早于当前时间时，才触发插件取数
        if (curyyMM.before(new Date())) {
            // The refresh runs only once the query month has started; otherwise the records
            // already stored are read unchanged.
            SynthsisSumDataHelper sumDataHelper = new SynthsisSumDataHelper(orgView, org, currency, queryDate);
            sumDataHelper.refreshSumData();
        }
        // 从 DB 获取一下数据
        DynamicObject[] existSumData = getExistSumData();
        return loadRptSumDataFromDB(existSumData);
    }

    /**
     * 从表中加载综合分析数据
     */
    private List<Map<String, Object>> loadRptSumDataFromDB(DynamicObject[] existSumData) {
        // 取 ADR 不为 0 的记录日期作为本期数据日期
        // 否则取第一条记录的日期
        for (DynamicObject sumData : existSumData) {
            // Walks ADR records newest month first, and the first whose current-month total is
            // non-zero after ×100 and rounding to two places fixes bizDate. For example, 0.00004
            // gives 0.00 and is skipped, while 0.00005 gives 0.01 and is chosen. A zero ADR sets
            // bizDate to null, and with no ADR record at all bizDate keeps its earlier value.
            String project = sumData.getString("project");
            SynthesisProjectEnum projectEnum = SynthesisProjectEnum.getEnumByValue(project);
            if (SynthesisProjectEnum.ADR == projectEnum) {
                BigDecimal adrBigDecimal = sumData.getBigDecimal("currmonthtotal").multiply(Constants.ONE_HUNDRED)
                        .setScale(2, RoundingMode.HALF_UP);
                if (adrBigDecimal.compareTo(BigDecimal.ZERO) != 0) {
                    bizDate = sumData.getDate("bizdate");
                    break;
                } else {
                    bizDate = null;
                }
            }
        }
        List<Map<String, Object>> synthesisEntryList = new ArrayList<>(10);
        for (DynamicObject sumData : existSumData) {
            // bizDate is null when every ADR record was zero, so the first record's month is used
            // instead.
            if (bizDate == null) {
                bizDate = sumData.getDate("bizdate");
            }
            // Only records of the chosen month become rows; the other months that were read are
            // dropped here.
            if (bizDate.compareTo(sumData.getDate("bizdate")) != 0) {
                continue;
            }
            String project = sumData.getString("project");
            //每个项目的基础币别可能不一样，计算的时需要根据项目上的基础币别计算
            Long sumCurrencyId = sumData.getDynamicObject("currency").getLong("id");
            SynthesisProjectEnum projectEnum = SynthesisProjectEnum.getEnumByValue(project);
            // Projects not named in these cases produce no row.
            switch (projectEnum) {
                case FD:
                    synthesisEntryList.add(createFundEntry(sumData, sumCurrencyId, false));
                    break;
                case PR:
                case FC:
                    synthesisEntryList.add(createProfitRateEntry(sumData));
                    break;
                case IDA:
                    synthesisEntryList.add(createFundEntry(sumData, sumCurrencyId, true));
                    break;
                case NA:
                case EA:
                    synthesisEntryList.add(createNetAssetsEntry(sumData, sumCurrencyId));
                    break;
                case ADR:
                case IDR:
                case IDER:
                    synthesisEntryList.add(createAssetsDebtRateEntry(sumData));
                    break;
                default:
                    break;
            }
        }
        return synthesisEntryList;
    }

    /**
     * 创建金额类项目分录
     * containsBudget 为 false 时预算列显示 --
     */
    private Map<String, Object> createFundEntry(DynamicObject sumData, Long sumCurrencyId, boolean containsBudget) {
        // Each amount is converted by tranRate and rounded to two places. For example, 1250000 at
        // rate 1 with amount unit 10000 gives 125.00. changerate is shown as stored plus a percent
        // sign, without scaling.
        Map<String, Object> fundEntry = new HashMap<>(16);
        String project = getExtendProjectName(sumData.getString("project"));
        fundEntry.put("project", project);
        // Only IDA passes true; FD rows show -- in both budget columns.
        if (containsBudget) {
            fundEntry.put("budget", tranRate(sumData.getBigDecimal("budget"), sumCurrencyId)
                    .setScale(2, RoundingMode.HALF_UP));
            fundEntry.put("relbudget", tranRate(sumData.getBigDecimal("relbudget"), sumCurrencyId)
                    .setScale(2, RoundingMode.HALF_UP));
        } else {
            fundEntry.put("budget", "--");
            fundEntry.put("relbudget", "--");
        }

        fundEntry.put("changerate", sumData.getBigDecimal("changerate").setScale(2, RoundingMode.HALF_UP) + "%");
        fundEntry.put("currmonthtotal", tranRate(sumData.getBigDecimal("currmonthtotal"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        fundEntry.put("lastmonthtotal", tranRate(sumData.getBigDecimal("lastmonthtotal"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        fundEntry.put("currmonthdomestic", tranRate(sumData.getBigDecimal("currmonthdomestic"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        fundEntry.put("lastmonthdomestic", tranRate(sumData.getBigDecimal("lastmonthdomestic"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        fundEntry.put("currmonthforeign", tranRate(sumData.getBigDecimal("currmonthforeign"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        fundEntry.put("lastmonthforeign", tranRate(sumData.getBigDecimal("lastmonthforeign"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        fundEntry.put("changeamt", tranRate(sumData.getBigDecimal("changeamt"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        return fundEntry;
    }

    /**
     * 创建比率类项目分录，数值按百分比显示，预算列显示 --
     */
    private Map<String, Object> createProfitRateEntry(DynamicObject sumData) {
        // Used for PR and FC. Values are only rounded to two places and suffixed with %, so a
        // stored 12.345 shows as 12.35%; no currency conversion is applied.
        Map<String, Object> profitRateEntry = new HashMap<>(16);
        String project = getExtendProjectName(sumData.getString("project"));
        profitRateEntry.put("project", project);

        profitRateEntry.put("budget", "--");
        profitRateEntry.put("relbudget", "--");

        profitRateEntry.put("changerate", sumData.getBigDecimal("changerate").setScale(2, RoundingMode.HALF_UP) + "%");

        profitRateEntry.put("currmonthtotal", sumData.getBigDecimal("currmonthtotal").setScale(2, RoundingMode.HALF_UP) + "%");
        profitRateEntry.put("lastmonthtotal", sumData.getBigDecimal("lastmonthtotal").setScale(2, RoundingMode.HALF_UP) + "%");

        profitRateEntry.put("currmonthdomestic", sumData.getBigDecimal("currmonthdomestic").setScale(2, RoundingMode.HALF_UP) + "%");
        profitRateEntry.put("lastmonthdomestic", sumData.getBigDecimal("lastmonthdomestic").setScale(2, RoundingMode.HALF_UP) + "%");

        profitRateEntry.put("currmonthforeign", sumData.getBigDecimal("currmonthforeign").setScale(2, RoundingMode.HALF_UP) + "%");
        profitRateEntry.put("lastmonthforeign", sumData.getBigDecimal("lastmonthforeign").setScale(2, RoundingMode.HALF_UP) + "%");

        profitRateEntry.put("changeamt", sumData.getBigDecimal("changeamt").setScale(2, RoundingMode.HALF_UP) + "%");
        return profitRateEntry;
    }

    /**
     * 创建只显示合计金额的项目分录，本外币列显示 --
     */
    private Map<String, Object> createNetAssetsEntry(DynamicObject sumData, Long sumCurrencyId) {
        // Used for NA and EA. Totals, budgets and change amount are converted like fund rows,
        // while the domestic and foreign columns show --.
        Map<String, Object> entry = new HashMap<>(16);
        String project = getExtendProjectName(sumData.getString("project"));
        entry.put("project", project);
        entry.put("currmonthdomestic", "--");
        entry.put("lastmonthdomestic", "--");
        entry.put("currmonthforeign", "--");
        entry.put("lastmonthforeign", "--");

        entry.put("budget", tranRate(sumData.getBigDecimal("budget"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        entry.put("relbudget", tranRate(sumData.getBigDecimal("relbudget"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        entry.put("changerate", sumData.getBigDecimal("changerate").setScale(2, RoundingMode.HALF_UP) + "%");
        entry.put("currmonthtotal", tranRate(sumData.getBigDecimal("currmonthtotal"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        entry.put("lastmonthtotal", tranRate(sumData.getBigDecimal("lastmonthtotal"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        entry.put("changeamt", tranRate(sumData.getBigDecimal("changeamt"), sumCurrencyId)
                .setScale(2, RoundingMode.HALF_UP));
        return entry;
    }

    /**
     * 创建比率类项目分录，数值乘以 100 后按百分比显示，本外币列显示 --
     */
    private Map<String, Object> createAssetsDebtRateEntry(DynamicObject sumData) {
        // Used for ADR, IDR and IDER, whose values are stored as fractions, so 0.4567 becomes
        // 45.67%. Budgets are scaled the same way.
        Map<String, Object> rateEntry = new HashMap<>(16);
        String project = getExtendProjectName(sumData.getString("project"));
        rateEntry.put("project", project);

        rateEntry.put("currmonthdomestic", "--");
        rateEntry.put("lastmonthdomestic", "--");
        rateEntry.put("currmonthforeign", "--");
        rateEntry.put("lastmonthforeign", "--");

        rateEntry.put("changerate", sumData.getBigDecimal("changerate").multiply(Constants.ONE_HUNDRED)
                .setScale(2, RoundingMode.HALF_UP) + "%");
        rateEntry.put("currmonthtotal", sumData.getBigDecimal("currmonthtotal").multiply(Constants.ONE_HUNDRED)
                .setScale(2, RoundingMode.HALF_UP) + "%");
        rateEntry.put("lastmonthtotal", sumData.getBigDecimal("lastmonthtotal").multiply(Constants.ONE_HUNDRED)
                .setScale(2, RoundingMode.HALF_UP) + "%");

        rateEntry.put("budget", sumData.getBigDecimal("budget").multiply(Constants.ONE_HUNDRED)
                .setScale(2, RoundingMode.HALF_UP) + "%");
        rateEntry.put("relbudget", sumData.getBigDecimal("relbudget").multiply(Constants.ONE_HUNDRED)
                .setScale(2, RoundingMode.HALF_UP) + "%");
        rateEntry.put("changeamt", sumData.getBigDecimal("changeamt").multiply(Constants.ONE_HUNDRED)
                .setScale(2, RoundingMode.HALF_UP) + "%");
        return rateEntry;
    }

    /**
     * 获取扩展之后项目名称
     *
     * @param projectValue 项目值
     * @return 扩展之后的项目名称
     */
    private String getExtendProjectName(String projectValue) {
        // The extension point is queried once for every row built.
        PluginProxy<ISynthesisLoadDataInterface> pluginProxy = PluginProxy.create(
                ISynthesisLoadDataInterface.class, "kd.sdk.tmc.tda.extpoint.synthesis.ISynthesisLoadDataInterface");
        List<Object> lists = pluginProxy.callReplace(plugin -> plugin.getExtendProjectName(projectValue));
        // The first plugin result wins when it is non-empty; otherwise the enum's name for the
        // value is used.
        if (EmptyUtil.isNoEmpty(lists) && EmptyUtil.isNoEmpty(lists.get(0))) {
            return (String) lists.get(0);
        }
        // 没有扩展点，或者扩展之后没有返回名称
        return SynthesisProjectEnum.getName(projectValue);
    }

    /**
     * 按汇率折算金额后再除以金额单位
     *
     * @param amt 计算的金额
     * @return 折算后的金额
     */
    private BigDecimal tranRate(BigDecimal amt, Long fromCurrencyId) {
        // The amount is multiplied by the rate first, then divided by amountUnit. For example,
        // 500000 at rate 0.5 with unit 1000 gives 250.0, and callers then round to two places.
        BigDecimal rate = getRate(fromCurrencyId);
        BigDecimal tranRateAmt = amt.multiply(rate);
        return tranRateAmt.divide(amountUnit);
    }

    /**
     * 获取汇率
     * (fromCurrencyId + orgViewId + dateStr )
     *
     * @return 折算到所选币别的汇率
     */
    private BigDecimal getRate(Long fromCurrencyId) {
        Long orgViewId = orgView.getLong("id");
        String key = fromCurrencyId + orgViewId + DateUtils.formatString(queryDate, "yyyy-MM-dd");
        // Each key is looked up at most once per helper.
        if (rateCache.containsKey(key)) {
            return rateCache.get(key);
        }
        String orgRootId = TmcOrgDataHelper.getOrgRootId(orgViewId);
        BigDecimal rate = BigDecimal.ONE;
        // If the org view has no root org, the rate stays 1.
        if (EmptyUtil.isNoEmpty(orgRootId)) {
            // The root org id arrives as a string and is parsed to the long that the rate lookup
            // takes.
            long rootOrgId = Long.parseLong(orgRootId);
            // 获取用户选择的币别，币别是一个单值
            Long tarCurrencyId = currency.getLong("id");
            // Records already in the selected currency need no lookup.
            if (fromCurrencyId.equals(tarCurrencyId)) {
                rate = BigDecimal.ONE;
            } else {
                rate = TmcBusinessBaseHelper.getExchangeRate(fromCurrencyId, tarCurrencyId, rootOrgId, queryDate);
                // 如果没有汇率，把汇率写为 1
                if (rate == null) {
                    rate = BigDecimal.ONE;
                }
            }
        }
        // Fallback rates of 1 are cached too, so a missing rate is not looked up again.
        rateCache.put(key, rate);
        return rate;
    }

}
