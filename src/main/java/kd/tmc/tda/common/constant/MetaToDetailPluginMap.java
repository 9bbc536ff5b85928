/*
 * Lookup tables for drilling from a summary report into the shared tree detail report. CAPTIONS
 * gives the detail title for each report that has its own detail entry, and SAME_PLUGIN redirects
 * reports that reuse another report's detail to that report's key. getPluginInfo only consults
 * CAPTIONS, so a key that appears only in SAME_PLUGIN returns an empty map unless the caller first
 * maps it through getSamePluginMap. Both maps are filled once in the static initializer and are
 * not changed anywhere else in this class.
 */
package kd.tmc.tda.common.constant;

import java.util.HashMap;
import java.util.Map;

import kd.bos.algo.olap.util.Pair;
import kd.bos.dataentity.resource.ResManager;

/**
 * 穿透报表到明细报表 tda_treedetailcommonrpt（自定义参数 entity）的对照
 */
public class MetaToDetailPluginMap {

    /** 明细标题 */
    private static final Map<String, String> CAPTIONS = new HashMap<>(32);

    /** 与另一报表共用明细的报表 -> 该报表 */
    private static final Map<String, String> SAME_PLUGIN = new HashMap<>(16);

    static {
        // The Chinese strings are default captions; getPluginInfo passes them to ResManager with a
        // resource key built from the report key, so renaming a key here changes which translation
        // is found.
        CAPTIONS.put("tda_fincostbytermrpt", "融资成本明细");
        CAPTIONS.put("tda_fincostbankrpt", "银行融资成本明细");
        CAPTIONS.put("tda_investamtbankrpt", "投资金额明细");
        CAPTIONS.put("tda_acctbankchangerpt", "银行账户明细");
        CAPTIONS.put("tda_lettercredit_amtnum", "信用证明细");
        CAPTIONS.put("tda_bigamountflowsumrpt", "大额资金流动明细");
        CAPTIONS.put("tda_collfundtotalamtrpt", "资金集中明细");
        CAPTIONS.put("tda_collfundbyareaprpt", "资金集中地区分布明细");
        CAPTIONS.put("tda_recdiscountorgrpt", "票据贴现明细");
        CAPTIONS.put("tda_cashcatefinrpt", "融资明细");
        CAPTIONS.put("tda_finformbydirrpt", "融资方式明细");
        CAPTIONS.put("tda_borrowbalancerpt", "借款余额明细");
        CAPTIONS.put("tda_loanbalancerpt", "贷款余额明细");
        CAPTIONS.put("tda_recbillbalcustrpt_receivebill", "应收票据明细");
        CAPTIONS.put("tda_recbillbalcustrpt_payablebill", "应付票据明细");

        // Every value here is a key of CAPTIONS, so one redirect step is enough to reach a
        // caption.
        SAME_PLUGIN.put("tda_fincostcryprdrpt", "tda_fincostbytermrpt");
        SAME_PLUGIN.put("tda_fincostbybankrpt", "tda_fincostbankrpt");
        SAME_PLUGIN.put("tda_acctbankusagerpt", "tda_acctbankchangerpt");
        SAME_PLUGIN.put("tda_acctbankinterface_rpt", "tda_acctbankchangerpt");
        SAME_PLUGIN.put("tda_finformbyindirrpt", "tda_finformbydirrpt");
        SAME_PLUGIN.put("tda_interloanbycurrpt_debt", "tda_borrowbalancerpt");
        SAME_PLUGIN.put("tda_bortermrpt_debt", "tda_borrowbalancerpt");
        SAME_PLUGIN.put("tda_interloanbycurrpt_credit", "tda_loanbalancerpt");
        SAME_PLUGIN.put("tda_bortermrpt_credit", "tda_loanbalancerpt");
        SAME_PLUGIN.put("tda_recbillamtcustrankrpt_receivebill", "tda_recbillbalcustrpt_receivebill");
        SAME_PLUGIN.put("tda_recbillamtcustrankrpt_payablebill", "tda_recbillbalcustrpt_payablebill");
    }

    /**
     * Returns the static map itself, so anything a caller puts into it is seen by every later
     * caller.
     */
    public static Map<String, String> getSamePluginMap() {
        return SAME_PLUGIN;
    }

    /**
     * "plugin" -> Pair(明细标题, 明细展示的报表)；未登记的报表返回空 Map
     */
    public static Map<String, Object> getPluginInfo(String entity) {
        // A new map is built on each call, holding at most the single "plugin" entry.
        Map<String, Object> info = new HashMap<>(2);
        String caption = CAPTIONS.get(entity);
        if (caption != null) {
            // For example, tda_fincostbytermrpt yields Pair(localized 融资成本明细,
            // tda_fincostbytermrpt); the second element is the same key that was looked up.
            info.put("plugin", new Pair<>(ResManager.loadKDString(caption, "MetaToDetailPluginMap_" + entity,
                    "tmc-tda-formplugin", new Object[0]), entity));
        }
        return info;
    }
}
