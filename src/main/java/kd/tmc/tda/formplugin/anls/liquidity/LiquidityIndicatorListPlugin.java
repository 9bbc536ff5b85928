/*
 * Tells the shared list base class which scheme filter columns to remove from the liquidity
 * period-end indicator list, returning the six audit and status fields as a list.
 */
package kd.tmc.tda.formplugin.anls.liquidity;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.tmc.tda.formplugin.anls.common.AbstractRemoveFilterListPlugin;

/**
 * 流动性期末指标列表插件
 */
public class LiquidityIndicatorListPlugin extends AbstractRemoveFilterListPlugin {
    @Override
    public List<String> removeSchemeFilterColumns() {
        // 	修改人、录入人、数据状态 、审核人、审核日期
        return Stream.of("modifier.number", "creator.number", "billstatus",
                "auditor.number", "auditor.name", "auditdate").collect(Collectors.toList());
    }
}
