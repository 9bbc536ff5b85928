/*
 * Loads liquidity indicator rows from snapshot data into the grid of a form, and opens the
 * indicator detail report. The grid is reloaded after binding, on the refresh button, and when
 * org, query date, currency or amount unit changes. loadDataAndFillEntry reads the header fields
 * and queries an IDataSnapExecute created by reflection. It turns each non-empty row into an entry
 * map plus red cell styles, then batch-fills the grid without changing the model's dirty flag.
 * Three-month due amounts go through tranRate and getRate, which share rateCache, and the
 * accounting period label is updated last.
 */
package kd.tmc.tda.formplugin.anls.liquidity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Label;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.tmc.fbp.common.helper.AmountTransHelper;
import kd.tmc.fbp.common.helper.TmcBusinessBaseHelper;
import kd.tmc.fbp.common.helper.TmcOrgDataHelper;
import kd.tmc.fbp.common.helper.TmcViewInputHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.LiquidityDataCheckHelper;

public class LiquidityIndicatorDetailPlugin extends AbstractFormPlugin {
    private final static Log logger = LogFactory.getLog(LiquidityIndicatorDetailPlugin.class);
    private static final String OP_IND_DETAIL = "inddetail";
    private static final String COLOR_THEMECOLOR = "rgba(255, 0, 0, 1)";
    private static final String ROW_BACK_COLOR = "rgba(210, 234, 241, .2)";
    private static final String ROW_BACK_COLOR_BL = "rgba(0, 59, 97, .9)";
    /**
     * Exchange rates per plugin instance, keyed as
     * baseCurrencyId_orgViewId_yyyy-MM-dd_targetCurrencyId; the shown code never clears it, so a
     * rate found once is reused for the instance's lifetime.
     */
    private Map<String, BigDecimal> rateCache = new HashMap<>(16);
    /**
     * Loaded by name on every reload; if loading or instantiating fails, the catch in
     * loadDataAndFillEntry logs it and the grid is filled with whatever rows were gathered, none
     * in that case.
     */
    private static final String LIQUIDITY_INDICATOR_CLASS = "kd.tmc.tda.report.liquidity.qing.LiquidityIndicatorDetailQingDataListPlugin";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Both keys are routed through click, which picks the action by control key.
        addClickListeners(OP_IND_DETAIL, "btnrefresh");
    }


    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        // Changes to any other field, including orgview, do not trigger a reload.
        switch (property) {
            case "org":
            case "querydate":
            case "currency":
            case "amountunit":
                loadDataAndFillEntry();
                break;
        }
    }

    @Override
    public void afterBindData(EventObject event) {
        super.afterBindData(event);
        // First fill of the grid once the form's data is bound.
        loadDataAndFillEntry();
    }

    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String proKey = source.getKey();
        switch (proKey) {
            case OP_IND_DETAIL:
                showLiquidityIndicatorDetail();
                break;
            case "btnrefresh":
                loadDataAndFillEntry();
                break;
            default:
                break;
        }
    }

    /**
     * 资金流动性指标查看动作
     */
    private void showLiquidityIndicatorDetail() {
        // Opens the report in a new main tab with an empty custom parameter map, so no header
        // values from this form are passed on.
        ReportShowParameter parameter = new ReportShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        parameter.setFormId("tda_liquidity_inddet");
        Map<String, Object> paramMap = new HashMap<>(4);
        parameter.setCustomParams(paramMap);
        getView().showForm(parameter);
    }

    /**
     * 获取数据并填充分录
     **/
    private void loadDataAndFillEntry() {
        Date queryDate = (Date) getModel().getValue("querydate");
        DynamicObject orgview = (DynamicObject) getModel().getValue("orgview");
        DynamicObject org = (DynamicObject) getModel().getValue("org");
        DynamicObject currency = (DynamicObject) getModel().getValue("currency");
        String amountUnit = (String) getModel().getValue("amountunit");
        // If any header value is missing, neither the grid nor the period label is touched.
        if (EmptyUtil.isAnyoneEmpty(orgview, org, queryDate, currency, amountUnit)) {
            return;
        }

        EntryGrid entryGrid = getView().getControl("liquityentity");
        String formId = getView().getFormShowParameter().getFormId();
        // Forms whose id ends with "_new" skip the grid fill but still get the period label below.
        if (null != entryGrid && !formId.endsWith("_new")) {
            QFilter orgViewFilter = new QFilter("orgview", "=", orgview);
            QFilter orgFilter = new QFilter("org", "=", org);
            QFilter currencyFilter = new QFilter("currency", "=", currency);
            QFilter queryDateFilter = new QFilter("querydate", "=", queryDate);
            QFilter amountUnitFilter = new QFilter("amountunit", "=", getModel().getValue("amountunit"));
            QFilter[] qFilters = {orgViewFilter, orgFilter, queryDateFilter, currencyFilter, amountUnitFilter};

            List<Map<String, Object>> entryList = new ArrayList<>(10);
            List<CellStyle> cellStyles = new ArrayList<>(10);
            List<Integer> changeBackColorIndexs = new ArrayList<>(10);
            DataSet ds = null;
            try {
                // newInstance is used, so the named class needs a public no-argument constructor.
                IDataSnapExecute service = (IDataSnapExecute) Class.forName(LIQUIDITY_INDICATOR_CLASS)
                        .newInstance();

                ds = service.data("tda_liquidity_inddet_qing", "", qFilters);
                Iterator<Row> iterator = ds.iterator();
                // index counts only the kept rows, so the style and background indexes match grid
                // row positions; rows A, empty, B give indexes 0 and 1.
                int index = 0;
                while (iterator.hasNext()) {
                    Row row = iterator.next();
                    if (LiquidityDataCheckHelper.isEmptyRow(row)) {
                        continue;
                    }
                    // Every kept row is recorded here, so the background color ends up on all
                    // filled rows.
                    changeBackColorIndexs.add(index);
                    createCellStyle(row, index, cellStyles);
                    entryList.add(createLiquidityEntry(row));
                    index++;
                }
            } catch (Exception e) {
                logger.error("获取流动性指标明细数据错误，", e);
            } finally {
                if (ds != null) {
                    ds.close();
                }
            }
            AbstractFormDataModel dataModel = (AbstractFormDataModel) this.getModel();
            // The current dirty flag is saved so that restoring it after the fill keeps a pure
            // reload from marking the form as changed.
            boolean dataChanged = this.getModel().getDataChanged();
            // beginInit and endInit wrap the batch fill so the model treats it as initialization
            // rather than user edits.
            dataModel.beginInit();
            TmcViewInputHelper.batchFillEntity("liquityentity", dataModel, entryList);
            dataModel.endInit();
            this.getView().updateView("liquityentity");
            this.getModel().setDataChanged(dataChanged);
            // Styles and backgrounds are applied after the view refresh, using the row indexes
            // collected in the loop.
            entryGrid.setCellStyle(cellStyles);
            // Forms whose id ends with "_bl" get the dark background; all others get the light
            // one.
            if (formId.endsWith("_bl")) {
                entryGrid.setRowBackcolor(ROW_BACK_COLOR_BL, changeBackColorIndexs.stream().mapToInt(Integer::intValue).toArray());
            } else {
                entryGrid.setRowBackcolor(ROW_BACK_COLOR, changeBackColorIndexs.stream().mapToInt(Integer::intValue).toArray());
            }
        }
        Label realdatetext = getView().getControl("realdatetext");
        Map<String, Object> paramMap = new HashMap<>(8);
        paramMap.put("querydate", queryDate);
        paramMap.put("orgview", orgview);
        paramMap.put("org", org);
        // The label shows the year-month of DateUtils.getLastDateOfAnyMonth(realQueryDate, -1),
        // where the real date comes from the helper using query date, org view and org.
        Date realQueryDate = LiquidityDataCheckHelper.getRealQueryDate(paramMap);
        realdatetext.setText(String.format(ResManager.loadKDString("会计期间：%s", "LiquidityIndicatorDetailPlugin_0", "tmc-tda-formplugin", new Object[0]), DateUtils.formatString(DateUtils.getLastDateOfAnyMonth(realQueryDate, -1), "yyyy-MM")));
    }

    /**
     * For each of four ratios, a companion "...month" value greater than zero turns that ratio's
     * cell red in the given grid row; zero or negative leaves it unstyled.
     */
    private void createCellStyle(Row row, int index, List<CellStyle> cellStyles) {
        BigDecimal intCoverRatioMonth = row.getBigDecimal("intcoverratiomonth");
        if (intCoverRatioMonth.compareTo(BigDecimal.ZERO) > 0) {
            CellStyle cellStyle = new CellStyle();
            cellStyle.setFieldKey("intcoverratio");
            cellStyle.setRow(index);
            cellStyle.setForeColor(COLOR_THEMECOLOR);
            cellStyles.add(cellStyle);
        }

        BigDecimal quickRatioMonth = row.getBigDecimal("quickratiomonth");
        if (quickRatioMonth.compareTo(BigDecimal.ZERO) > 0) {
            CellStyle cellStyle = new CellStyle();
            cellStyle.setFieldKey("quickratio");
            cellStyle.setRow(index);
            cellStyle.setForeColor(COLOR_THEMECOLOR);
            cellStyles.add(cellStyle);
        }

        BigDecimal flowRatioMonth = row.getBigDecimal("flowratiomonth");
        if (flowRatioMonth.compareTo(BigDecimal.ZERO) > 0) {
            CellStyle cellStyle = new CellStyle();
            cellStyle.setFieldKey("flowratio");
            cellStyle.setRow(index);
            cellStyle.setForeColor(COLOR_THEMECOLOR);
            cellStyles.add(cellStyle);
        }

        BigDecimal fundDueThreeMthRatioMonth = row.getBigDecimal("fundduethreemthratiomonth");
        if (fundDueThreeMthRatioMonth.compareTo(BigDecimal.ZERO) > 0) {
            CellStyle cellStyle = new CellStyle();
            cellStyle.setFieldKey("fundduethreemthratio");
            cellStyle.setRow(index);
            cellStyle.setForeColor(COLOR_THEMECOLOR);
            cellStyles.add(cellStyle);
        }
    }

    /**
     * Percent-style fields become strings with a "%" suffix, e.g. 45.678 becomes "45.68%". The
     * other ratios stay BigDecimal rounded HALF_UP to two places. Only duethreemonthamt is
     * currency-converted before rounding.
     */
    private Map<String, Object> createLiquidityEntry(Row row) {
        Map<String, Object> liquidityMap = new HashMap<>(16);
        liquidityMap.put("orgname", row.getString("orgname"));
        liquidityMap.put("assetsdebtrate", row.getBigDecimal("assetsdebtrate").setScale(2, RoundingMode.HALF_UP) + "%");
        liquidityMap.put("intdebtrate", row.getBigDecimal("intdebtrate").setScale(2, RoundingMode.HALF_UP) + "%");
        liquidityMap.put("quickratio", row.getBigDecimal("quickratio").setScale(2, RoundingMode.HALF_UP));
        liquidityMap.put("flowratio", row.getBigDecimal("flowratio").setScale(2, RoundingMode.HALF_UP));
        liquidityMap.put("intcoverratio", row.getBigDecimal("intcoverratio").setScale(2, RoundingMode.HALF_UP));
        liquidityMap.put("duethreemonthamt", tranRate(row.getBigDecimal("duethreemonthamt")).setScale(2, RoundingMode.HALF_UP));
        liquidityMap.put("fundduethreemthratio", row.getBigDecimal("fundduethreemthratio").setScale(2, RoundingMode.HALF_UP));
        liquidityMap.put("duethreemonthratio", row.getBigDecimal("duethreemonthratio").setScale(2, RoundingMode.HALF_UP) + "%");
        return liquidityMap;
    }

    //转换汇率
    private BigDecimal tranRate(BigDecimal amt) {
        // The amount is multiplied by the rate from the org view's base currency to the selected
        // currency, then divided by the amount unit. For example, 250000 at rate 1 with unit
        // "10000" gives 25. Rounding happens afterwards in createLiquidityEntry.
        Long orgViewId = ((DynamicObject) getModel().getValue("orgview")).getLong("id");
        //查询组织视图关联的基准币种
        Long fromCurrencyId = AmountTransHelper.getBaseCurrency(orgViewId);
        //获取基准币种与所选币种的汇率
        BigDecimal rate = getRate(fromCurrencyId, orgViewId);
        //将获取的金额乘以汇率
        BigDecimal tranRateAmt = amt.multiply(rate);
        //根据单位选转换
        BigDecimal amountUnit = new BigDecimal((String) getModel().getValue("amountunit"));
        return tranRateAmt.divide(amountUnit);
    }

    private BigDecimal getRate(Long fromCurrencyId, Long orgViewId) {
        Date queryDate = (Date) getModel().getValue("querydate");
        // The key joins base currency, org view, query date and target currency, so changing any
        // of them misses the cache and looks the rate up again.
        String key = fromCurrencyId + "_" + orgViewId + "_" + DateUtils.formatString(queryDate, "yyyy-MM-dd")
                + "_" + ((DynamicObject) getModel().getValue("currency")).getLong("id");
        if (this.rateCache.containsKey(key)) {
            return this.rateCache.get(key);
        }
        String orgRootId = TmcOrgDataHelper.getOrgRootId(orgViewId);
        // The rate defaults to one when the org view has no root org, when the currencies are
        // equal, or when no exchange rate is found; that default is cached like a real rate.
        BigDecimal rate = BigDecimal.ONE;
        if (EmptyUtil.isNoEmpty(orgRootId)) {
            long rootOrgId = Long.parseLong(orgRootId);
            //所选的目标币种
            Long tarCurrencyId = ((DynamicObject) getModel().getValue("currency")).getLong("id");
            if (fromCurrencyId.equals(tarCurrencyId)) {
                rate = BigDecimal.ONE;
            } else {
                // The rate is looked up for the root org of the view on the query date.
                rate = TmcBusinessBaseHelper.getExchangeRate(fromCurrencyId, tarCurrencyId, rootOrgId, queryDate);
                if (rate == null) {
                    rate = BigDecimal.ONE;
                }
            }
        }
        this.rateCache.put(key, rate);
        return rate;
    }
}
