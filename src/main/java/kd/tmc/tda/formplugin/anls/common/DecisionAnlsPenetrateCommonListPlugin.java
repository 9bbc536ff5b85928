/*
 * Drives drill-down lists for treasury indicator reports. A hyperlink on a group-node organisation
 * row reopens the same report in a new tab, scoped to that organisation. The toolbar detail button
 * opens the shared detail report "tda_treedetailcommonrpt" with an entity key. Whichever way a
 * form is opened, verifyQuery copies the opener's custom params into every query, so each hop
 * carries its org id, serialized filter and flags forward. dealQueryParam copies filter values by
 * form id, and transmitQueryParam adds entity-specific flags and may add a suffix to the entity
 * key. packageData removes links from rows that cannot drill further, and setCellStyleRules
 * colours the merge-offset rows.
 */
package kd.tmc.tda.formplugin.anls.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.olap.util.Pair;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.events.PackageDataEvent;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.ReportList;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.events.CellStyleRule;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.bos.util.CollectionUtils;
import kd.bos.util.StringUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.constant.MetaToDetailPluginMap;
import kd.tmc.tda.common.helper.HomeOverviewHelper;

/**
 * 财资指标通用穿透报表
 */
public class DecisionAnlsPenetrateCommonListPlugin extends AbstractReportFormPlugin implements HyperLinkClickListener {
    /**
     * Used both as the row field that holds the organisation id and as the custom-param key for
     * it. hyperLinkClick stores the value as a String, and itemClick reads it back as a String.
     */
    private static final String ORGID = "orgid";
    private static final String FILTER = "filter";
    /**
     * Row field marking nodes that have lower-level organisations. Only rows whose value equals
     * GROUPNODEVALUE keep their links and can be drilled into.
     */
    private static final String ISGROUPNODE = "isgroupnode";
    private static final String GROUPNODEVALUE = "1";
    /**
     * Used as both the filter item name and the custom-param key, so the value moves across
     * unchanged.
     */
    private static final String IS_MORTGAGE_TYPE = "ismortgagetype";


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addItemClickListeners(new String[]{"toolbarap"});
        ReportList reportlist = this.getView().getControl("reportlistap");
        reportlist.addHyperClickListener(this);

    }

    @Override
    public boolean verifyQuery(ReportQueryParam queryParam) {
        // Copies every custom param of this form's show parameter into the query's custom params.
        // The query side then sees orgid, filter, next and the report-specific keys set by whoever
        // opened this form. If the map is empty, nothing is added.
        ReportShowParameter parameter = (ReportShowParameter) getView().getFormShowParameter();
        Map<String,Object> customParams = parameter.getCustomParams();
        if(!EmptyUtil.isEmpty(customParams)){
            queryParam.getCustomParam().putAll(customParams);
        }
        return super.verifyQuery(queryParam);
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // Only the detail button is handled; other toolbar items fall through to the base class
        // alone.
        if ("btn_showdetail".equals(key)) {
            ReportShowParameter param = new ReportShowParameter();
            FormShowParameter formShowParameter = getView().getFormShowParameter();
            // Three cases decide what the detail report gets: a form opened by drilling ("next"
            // present), a form opened from the home page ("home" present), or a top-level report.
            if (formShowParameter.getCustomParam("next") != null) {
                ReportQueryParam queryParam = this.getQueryParam();
                FilterInfo filter = queryParam.getFilter();
                // hyperLinkClick stored orgid as a string, so it is parsed back to a Long here for
                // the detail report.
                Long orgId = Long.valueOf((String) formShowParameter.getCustomParam(ORGID));
                param.getCustomParams().put(ORGID, orgId);
                param.getCustomParams().put("next", true);
                String formId = getView().getFormShowParameter().getFormId();
                dealQueryParam(formId,filter,param);
                // Serialized only after dealQueryParam has read its values from the filter. Base64
                // lets the whole filter travel as one custom-param string.
                param.getCustomParams().put(FILTER, SerializationUtils.serializeToBase64(filter));
            } else if (formShowParameter.getCustomParam("home") != null) {
                // From the home page, only the flag is passed on, with no filter and no org.
                param.getCustomParams().put("home", Boolean.TRUE);
            } else {
                // A top-level report passes its current filter as a drill-down would, but without
                // an org id.
                param.getCustomParams().put("next", true);
                param.getCustomParams().put(FILTER,
                        SerializationUtils.serializeToBase64(this.getQueryParam().getFilter()));
            }
            String entity = this.getView().getEntityId();
            // May add params and return a changed key. For example, "tda_interloanbycurrpt" with
            // lendType "org" comes back as "tda_interloanbycurrpt_debt".
            entity = transmitQueryParam(entity,formShowParameter,param);

            // The replacement runs after the suffix is added, so this map is looked up with the
            // suffixed key.
            if (MetaToDetailPluginMap.getSamePluginMap().get(entity) != null) {
                entity = MetaToDetailPluginMap.getSamePluginMap().get(entity);
            }
            // The caption is set only when the info has a "plugin" pair, using its first value.
            // Otherwise the detail form keeps its own caption.
            Map<String, Object> pluginInfo = MetaToDetailPluginMap.getPluginInfo(entity);
            if (pluginInfo.get("plugin") != null) {
                Pair<String, String> pluginPair = (Pair) pluginInfo.get("plugin");
                param.setCaption(pluginPair.getValue1());
            }
            // The detail report receives the resolved key as "entity", after any suffix and any
            // replacement.
            param.getCustomParams().put("entity", entity);
            param.setFormId("tda_treedetailcommonrpt");
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            this.getView().showForm(param);
        }

    }

    public void hyperLinkClick(final HyperLinkClickEvent event) {
        // Columns whose key starts with "bankcate" never drill here. packageData also leaves their
        // links in place on every row.
        if (event.getFieldName().startsWith("bankcate")) {
            return;
        }
        int rowIndex = event.getRowIndex();
        ReportList rptList = (ReportList) event.getSource();
        DynamicObject row = rptList.getReportModel().getRowData(rowIndex);
        String isGroupNode = row.getString(ISGROUPNODE);
        long orgId = row.getLong(ORGID);
        // Drills only when the row has a non-zero org id and is a group node. For example, orgid 0
        // or isgroupnode "0" does nothing.
        if (orgId != 0L && GROUPNODEVALUE.equals(isGroupNode)) {
            ReportQueryParam queryParam = this.getQueryParam();
            FilterInfo filter = queryParam.getFilter();
            ReportShowParameter param = new ReportShowParameter();
            // Stored as a string; itemClick on the opened form parses it back with Long.valueOf.
            param.getCustomParams().put(ORGID, Long.toString(orgId));
            String formId = getView().getFormShowParameter().getFormId();
            // Reads report-specific filter values into custom params before the filter is
            // serialized below.
            dealQueryParam(formId,filter,param);
            param.getCustomParams().put(FILTER,SerializationUtils.serializeToBase64(filter));
            param.getCustomParams().put("next", Boolean.TRUE);
            // The same form id is reopened, so the new tab runs this plugin again, one
            // organisation level down.
            param.setFormId(formId);
            // dealQueryParam may have set "caption" from a filter item, as it does for the two
            // receivable-bill forms. Otherwise the current form's caption is reused.
            String caption = (String)param.getCustomParams().get("caption");
            if (StringUtils.isEmpty(caption)) {
                caption = this.getView().getFormShowParameter().getCaption();
            }
            if (StringUtils.isNotEmpty(caption)) {
                param.setCaption(caption);
            }
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
            // Called before showForm, so whatever it sets on param is already in place when the
            // tab opens.
            HomeOverviewHelper.hyperLinkClickFromHome(this.getView(), param);
            this.getView().showForm(param);
        }
    }
    /**
     * Chosen by the current form id. For most forms, it copies the first value of the named filter
     * item into the custom param of the same name, or null when no such item exists. Some cases
     * read the query's custom params or this form's show parameter instead. Forms not listed add
     * nothing.
     */
    private void dealQueryParam(String formId,FilterInfo filter,ReportShowParameter param) {
        switch(formId){
            case "tda_settleamtflowrpt":
            case "tda_settlecountflowrpt":
                // For example, a filter item areaRange with first value v puts "areaRange" → v
                // into the custom params.
                param.getCustomParams().put("areaRange",filter.getFilterItems("areaRange") != null ? filter.getFilterItems("areaRange").get(0).getValue() : null);
                break;
            case "tda_gmcontractamtsumrpt":
                param.getCustomParams().put(IS_MORTGAGE_TYPE,filter.getFilterItems(IS_MORTGAGE_TYPE) != null ? filter.getFilterItems(IS_MORTGAGE_TYPE).get(0).getValue() : null);
                break;
            case "tda_extartopcustrpt":
            case "tda_extaptopsupprpt":
            case "tda_ap_sumrpt":
            case "tda_ar_sumrpt":
            case "tda_aragingsumrpt":
            case "tda_apagingsumrpt":
                param.getCustomParams().put("paymentDay",filter.getFilterItems("paymentDay") != null ? filter.getFilterItems("paymentDay").get(0).getValue() : null);
                param.getCustomParams().put("custsupptype",filter.getFilterItems("custsupptype") != null ? filter.getFilterItems("custsupptype").get(0).getValue() : null);
                break;
            case "tda_guaranteedwayrpt":
            case "tda_gmguaranteedrpt":
            case "tda_exceedstocksumrpt":
                param.getCustomParams().put("exceedstocktype",filter.getFilterItems("exceedstocktype") != null ? filter.getFilterItems("exceedstocktype").get(0).getValue() : null);
                break;
            case "tda_gmoriginaltermrpt":
            case "tda_gmresidualtermrpt":
                param.getCustomParams().put("termType",filter.getFilterItems("termType") != null ? filter.getFilterItems("termType").get(0).getValue() : null);
                param.getCustomParams().put(IS_MORTGAGE_TYPE,filter.getFilterItems(IS_MORTGAGE_TYPE) != null ? filter.getFilterItems(IS_MORTGAGE_TYPE).get(0).getValue() : null);
                break;
            case "tda_findebtsumrpt":
            case "tda_intbearliadeadlinerpt":
            case "tda_fintermdaterpt":
                param.getCustomParams().put("statisticsType",filter.getFilterItems("statisticsType") != null ? filter.getFilterItems("statisticsType").get(0).getValue() : null);
                break;
            case "tda_lettercredit_amtnum":
            case "tda_collfunddistbyorgrpt":
            case "tda_bigamountflowsumrpt":
                param.getCustomParams().put("dateRange",filter.getFilterItems("dateRange") != null ? filter.getFilterItems("dateRange").get(0).getValue() : null);
                break;
            case "tda_acctbankchangerpt":
            case "tda_fincostbytermrpt":
            case "tda_fincostcryprdrpt":
            case "tda_fincostbybankrpt":
                // These forms keep dateRange in the query's custom params, which verifyQuery
                // filled from the show parameter, not in the filter.
                param.getCustomParams().put("dateRange",this.getQueryParam().getCustomParam().get("dateRange"));
                break;
            case "tda_investamtbankrpt":
                param.getCustomParams().put("customtype",filter.getFilterItems("customtype") != null ? filter.getFilterItems("customtype").get(0).getValue() : null);
                param.getCustomParams().put("datetype",filter.getFilterItems("datetype") != null ? filter.getFilterItems("datetype").get(0).getValue() : null);
                break;
            case "tda_collfundbyareaprpt":
                param.getCustomParams().put("click",filter.getFilterItems("click") != null ? filter.getFilterItems("click").get(0).getValue() : null);
                break;
            case "tda_collfunddistbyarearpt":
                param.getCustomParams().put("areatype",filter.getFilterItems("areatype") != null ? filter.getFilterItems("areatype").get(0).getValue() : null);
                break;
            case "tda_collfundtotalamtrpt":
                param.getCustomParams().put("isdomestic", filter.getFilterItems("isdomestic") != null ? filter.getFilterItems("isdomestic").get(0).getValue() : null);
                param.getCustomParams().put("ccrdate", filter.getFilterItems("ccrdate") != null ? filter.getFilterItems("ccrdate").get(0).getValue() : null);
                break;
            case "tda_fincostbankrpt":
                // "param" is passed on untouched, and the bank-category split is switched on for
                // the next level.
                param.getCustomParams().put("param",this.getView().getFormShowParameter().getCustomParams().get("param"));
                param.getCustomParams().put("splitBankCate",Boolean.TRUE);
                break;
            case "tda_recdiscountorgrpt":
                param.getCustomParams().put("dateRange",this.getView().getFormShowParameter().getCustomParams().get("dateRange"));
                break;
            case "tda_recbillbalcustrpt":
                param.getCustomParams().put("displayType",filter.getFilterItems("displayType") != null ? filter.getFilterItems("displayType").get(0).getValue() : null);
                param.getCustomParams().put("rptype",filter.getFilterItems("rptype") != null ? filter.getFilterItems("rptype").get(0).getValue() : null);
                // A "caption" filter item, if present, becomes the caption that hyperLinkClick
                // applies to the new tab.
                param.getCustomParams().put("caption",filter.getFilterItems("caption") != null ? filter.getFilterItems("caption").get(0).getValue() : null);
                break;
            case "tda_recbillamtcustrankrpt":
                param.getCustomParams().put("displayType",filter.getFilterItems("displayType") != null ? filter.getFilterItems("displayType").get(0).getValue() : null);
                param.getCustomParams().put("rptype",filter.getFilterItems("rptype") != null ? filter.getFilterItems("rptype").get(0).getValue() : null);
                param.getCustomParams().put("termtype",filter.getFilterItems("termtype") != null ? filter.getFilterItems("termtype").get(0).getValue() : null);
                param.getCustomParams().put("term",filter.getFilterItems("term") != null ? filter.getFilterItems("term").get(0).getValue() : null);
                param.getCustomParams().put("caption",filter.getFilterItems("caption") != null ? filter.getFilterItems("caption").get(0).getValue() : null);
                break;
            case "tda_interloanbycurrpt":
                // Loan-report settings come from this form's show parameter, so each drill level
                // hands them on unchanged.
                param.getCustomParams().put("lendType", this.getView().getFormShowParameter().getCustomParams().get("lendType"));
                param.getCustomParams().put("comloanrange",this.getView().getFormShowParameter().getCustomParams().get("comloanrange"));
                break;
            case "tda_bortermrpt":
                param.getCustomParams().put("isDebit", this.getView().getFormShowParameter().getCustomParams().get("isDebit"));
                param.getCustomParams().put("comloanrange",this.getView().getFormShowParameter().getCustomParams().get("comloanrange"));
                break;
            case "tda_borrowbalancerpt":
                param.getCustomParams().put("comloanrange",this.getView().getFormShowParameter().getCustomParams().get("comloanrange"));
                break;
            case "tda_loanbalancerpt":
                param.getCustomParams().put("comloanrange",this.getView().getFormShowParameter().getCustomParams().get("comloanrange"));
                break;
            default:
                break;


        }
    }
    /**
     * Chosen by entity id. It adds the flags the detail report needs and returns the entity key,
     * either unchanged or with "_debt", "_credit" or "_" plus the report type appended.
     */
    private String transmitQueryParam(String entity,FormShowParameter formShowParameter,ReportShowParameter param){
        switch(entity){
            case "tda_fincostbytermrpt":
            case "tda_fincostcryprdrpt":
                param.getCustomParams().put("dateRange",formShowParameter.getCustomParam("dateRange"));
                // The three finance-cost entities differ only in splitBankCate: false for term and
                // currency, true for bank.
                param.getCustomParams().put("splitBankCate",Boolean.FALSE);
                break;
            case "tda_fincostbybankrpt":
                param.getCustomParams().put("dateRange",formShowParameter.getCustomParam("dateRange"));
                param.getCustomParams().put("splitBankCate",Boolean.TRUE);
                break;
            case "tda_fincostbankrpt":
                param.getCustomParams().put("splitBankCate",Boolean.TRUE);
                break;
            case "tda_investamtbankrpt":
                String clickField = (String) formShowParameter.getCustomParam("click");
                // The click value is split on '_' into customtype and datetype. For example, "a_b"
                // gives "a" and "b". With no click value, the defaults are "month" and "41".
                String[] fields = StringUtils.isNotEmpty(clickField)?StringUtils.split(clickField,true,'_'):new String[]{"month","41"};
                param.getCustomParams().put("customtype",fields[0]);
                param.getCustomParams().put("datetype",fields[1]);
                break;
            case "tda_acctbankusagerpt":
                param.getCustomParams().put("acctUsage","true");
                break;
            case "tda_acctbankinterface_rpt":
                param.getCustomParams().put("bankInterface","true");
                break;
            case "tda_acctbankchangerpt":
            case "tda_lettercredit_amtnum":
            case "tda_bigamountflowsumrpt":
                param.getCustomParams().put("dateRange",formShowParameter.getCustomParam("dateRange"));
                break;
            case "tda_collfundtotalamtrpt":
                param.getCustomParams().put("ccrdate", formShowParameter.getCustomParam("ccrdate"));
                break;
            case "tda_collfundbyareaprpt":
                param.getCustomParams().put("click",formShowParameter.getCustomParam("click"));
                break;
            case "tda_recbillbalcustrpt":
                String displayType = (String) formShowParameter.getCustomParam("displayType");
                param.getCustomParams().put("displayType",displayType);
                // The key gets the report type. With no rptype it becomes
                // "tda_recbillbalcustrpt_receivebill".
                entity = entity + "_" + getRptType();
                break;
            case "tda_recbillamtcustrankrpt":
                entity = entity + "_" + getRptType();
                displayType = (String)formShowParameter.getCustomParam("displayType");
                param.getCustomParams().put("displayType",displayType);
                String termType = (String) formShowParameter.getCustomParam("termtype");
                String term = (String)formShowParameter.getCustomParam("term");
                // If termtype or term is empty, customtype falls back to "month" and datetype to
                // "41", the same defaults as the investment case.
                param.getCustomParams().put("customtype", StringUtils.isNotEmpty(termType) ?termType:"month");
                param.getCustomParams().put("datetype", StringUtils.isNotEmpty(term) ? term :"41");
                break;
            case "tda_recdiscountorgrpt":
                String dateRange = (String) this.getView().getFormShowParameter().getCustomParams().get("dateRange");
                // dateRange is split on "_": the first part becomes customtype and the second
                // datetype. An empty part takes the "month" or "41" default.
                String[] splitDateRange = dateRange.split("_");
                String customType = splitDateRange[0];
                String dateType = splitDateRange[1];
                param.getCustomParams().put("customtype", StringUtils.isNotEmpty(customType) ? customType : "month");
                param.getCustomParams().put("datetype", StringUtils.isNotEmpty(dateType) ? dateType : "41");
                break;
            case "tda_cashcatefinrpt":
                param.getCustomParams().put("finance","finance");
                break;
            case "tda_finformbydirrpt":
                param.getCustomParams().put("financemode","1");
                break;
            case "tda_finformbyindirrpt":
                param.getCustomParams().put("financemode","0");
                break;
            case "tda_borrowbalancerpt":
                // Borrowing and lending balances differ only in isDebt; neither is a term report.
                param.getCustomParams().put("isDebt", Boolean.TRUE);
                param.getCustomParams().put("isTerm", Boolean.FALSE);
                param.getCustomParams().put("comloanrange",this.getView().getFormShowParameter().getCustomParams().get("comloanrange"));
                break;
            case "tda_loanbalancerpt":
                param.getCustomParams().put("isDebt", Boolean.FALSE);
                param.getCustomParams().put("isTerm", Boolean.FALSE);
                param.getCustomParams().put("comloanrange",this.getView().getFormShowParameter().getCustomParams().get("comloanrange"));
                break;
            case "tda_interloanbycurrpt":
                // isDebt is true only when lendType equals "org". Any other value, null included,
                // gives the "_credit" key.
                Boolean isDebt = "org".equals(this.getView().getFormShowParameter().getCustomParams().get("lendType"));
                if (isDebt) {
                    entity = entity + "_debt";
                } else {
                    entity = entity + "_credit";
                }
                param.getCustomParams().put("isDebt", isDebt);
                param.getCustomParams().put("isTerm", Boolean.FALSE);
                param.getCustomParams().put("comloanrange",this.getView().getFormShowParameter().getCustomParams().get("comloanrange"));
                break;
            case "tda_bortermrpt":
                // The isDebit param picks the suffix: true gives "_debt" and false gives
                // "_credit". isTerm marks this as the term variant.
                Boolean isTermDebt = (Boolean) this.getView().getFormShowParameter().getCustomParams().get("isDebit");
                if (isTermDebt) {
                    entity = entity + "_debt";
                } else {
                    entity = entity + "_credit";
                }
                param.getCustomParams().put("isDebt", isTermDebt);
                param.getCustomParams().put("isTerm", Boolean.TRUE);
                param.getCustomParams().put("comloanrange",this.getView().getFormShowParameter().getCustomParams().get("comloanrange"));
                break;
            default:
                break;
        }
        return entity;
    }
    @Override
    public void packageData(PackageDataEvent packageDataEvent) {
        super.packageData(packageDataEvent);
        DynamicObject row = packageDataEvent.getRowData();
        String isGroupNode = row.getString(ISGROUPNODE);

        Object formatValue = packageDataEvent.getFormatValue();
        String fieldKey = ((ReportColumn) packageDataEvent.getSource()).getFieldKey();
        if (formatValue != null && !fieldKey.startsWith("bankcate") && !GROUPNODEVALUE.equals(isGroupNode)) {
            packageDataEvent.getNoLinkKey().add(fieldKey);
        }
    }

    @Override
    public void afterQuery(ReportQueryParam queryParam) {
        super.afterQuery(queryParam);
        // "isEmpty" is read from the query's custom params. The tip shows only when it is Boolean
        // TRUE.
        if (EmptyUtil.isNoEmpty(queryParam.getCustomParam().get("isEmpty"))){
            Boolean isEmpty = (Boolean) queryParam.getCustomParam().get("isEmpty");
            if(Boolean.TRUE.equals(isEmpty)){
                this.getView().showTipNotification(ResManager.loadKDString("无下级组织数据。",
                        "DecisionAnlsPenetrateCommonListPlugin_1", "tmc-tda-formplugin", new Object[0]));
            }
        }
    }

    @Override
    public void setCellStyleRules(List<CellStyleRule> cellStyleRules) {
        // Styles are built from the columns of the latest query result, so the rules match only
        // the columns actually returned.
        ReportView reportView = (ReportView) getView();
        ReportListModel reportModel = (ReportListModel) reportView.getReportList().getReportModel();
        List<ReportColumn> reportColumnList = reportModel.getReportTaskResult().getReportColumnList();
        Set<String> columns = reportColumnList.stream()
                .map(ReportColumn::getFieldKey)
                .collect(Collectors.toSet()); // 获取数据所有列
        String mergeName = ResManager.loadKDString("合并抵消", "DecisionAnlsPenetrateCommonListPlugin_0", "tmc-tda-formplugin", new Object[0]);
        //获取组织维度的字段
        List<String> ruleNames = new ArrayList<>(Arrays.asList("org_name", "mixorgname","orgname"));
        // 设置条件：组织维度列中第一个包含指定名称字段是否满足该名称
        ruleNames.retainAll(columns);
        // Looks for an organisation name column in the order org_name, mixorgname, orgname. If
        // none is present, it returns before calling super and adds no rules.
        if (ruleNames.size() == 0) {
            return;
        }
        // The condition matches rows whose organisation name equals the localized merge-offset
        // label, for example "org_name = '合并抵消'".
        StringBuilder conditionBuilder = new StringBuilder(ruleNames.get(0)).append(" = '").append(mergeName).append("'");

        if (CollectionUtils.isNotEmpty(columns) && CollectionUtils.isNotEmpty(ruleNames)) {
            // 字体变红 条件判断
            columns.forEach(fieldKey -> {
                // Each column of a merge-offset row gets a red font.
                CellStyleRule cellStyleRule = createCellStyleRule("red", fieldKey, conditionBuilder.toString());
                //将此规则加入到规则列表中
                cellStyleRules.add(cellStyleRule);
            });

            // 字体变白 条件判断
            columns.forEach(fieldKey -> {
                // The doubled %% gives a literal percent sign. For column amount, the added text
                // reads " and (amount ='0.00' or amount ='0.00 %' or amount ='0.00%')", so zero
                // cells on merge rows get a white font on the white background.
                String zeroCondition = String.format(" and (%1$s ='0.00' or %1$s ='0.00 %%' or %1$s ='0.00%%')", fieldKey);
                CellStyleRule cellStyleRule = createCellStyleRule("white", fieldKey, conditionBuilder + zeroCondition);
                cellStyleRules.add(cellStyleRule);
            });
        }
        super.setCellStyleRules(cellStyleRules);
    }

    /**
     * Builds a rule for one column with a white background, degree 100 and the given font colour
     * and condition.
     */
    private CellStyleRule createCellStyleRule(String color, String fieldKey, String condition){
        CellStyleRule cellStyleRule = new CellStyleRule();
        cellStyleRule.setFieldKey(fieldKey);
        cellStyleRule.setForeColor(color);
        cellStyleRule.setBackgroundColor("white");
        cellStyleRule.setDegree(100);
        cellStyleRule.setCondition(condition);
        return cellStyleRule;
    }

    /**
     * Reads "rptype" from this form's show parameter. A null or empty value falls back to
     * "receivebill", which transmitQueryParam appends to the receivable-bill entity keys.
     */
    private String getRptType(){
        Map<String,Object> customParams = getView().getFormShowParameter().getCustomParams();
        String type = (String) customParams.get("rptype");
        if(type == null || type.isEmpty()){
            type = "receivebill";
        }
        return type;
    }
}
