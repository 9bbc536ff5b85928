/*
 * Drops report columns by fixed position once the column list is built, choosing them by the shown
 * form id and two parameter flags. Without a fund company, three reports each lose a top-level
 * column or children of the groups at indexes 4 and 5; without the settlement flag, the debt
 * summary report loses one more child of group 5.
 */
package kd.tmc.tda.formplugin.anls.finance;

import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.report.events.CreateColumnEvent;
import kd.bos.report.plugin.AbstractReportFormPlugin;
import kd.tmc.tda.common.helper.TdaParameterHelper;

/**
 * @Description: 隐藏报表投放和再投放金融机构列或者合同金融机构列
 */
public class FinanceHideCompanyListPlugin extends AbstractReportFormPlugin {
    @Override
    public void afterCreateColumn(CreateColumnEvent event) {
        // 是否含有资金公司
        boolean containCompany = TdaParameterHelper.getFinCompanyFlag();
        // 是否含有结售汇金融机构的参数
        boolean containSettle = TdaParameterHelper.getFinSettleFinFlag();
        // 不含有资金公司
        if (!containCompany) {
            switch (this.getView().getFormShowParameter().getFormId()) {
                case "tda_interdebtbyfinprorpt":
                    event.getColumns().remove(4);
                    break;
                // Group 5 loses child 3 here and child 1 below when the settle flag is off; taking
                // 3 first keeps child 1 in place, while taking 1 first would shift the old child 3
                // to index 2.
                case "tda_findebtsumrpt":
                    // 隐藏 投放与再投放 列组的金融机构列
                    ((ReportColumnGroup)event.getColumns().get(4)).getChildren().remove(2);
                    // 隐藏 合同金额 列组的金融机构列
                    ((ReportColumnGroup)event.getColumns().get(5)).getChildren().remove(3);
                    break;
                case "tda_findebtbyregionrpt":
                    // 隐藏 投放与再投放 列组的金融机构列
                    ((ReportColumnGroup)event.getColumns().get(4)).getChildren().remove(2);
                    // 隐藏 合同金额 列组的金融机构列
                    ((ReportColumnGroup)event.getColumns().get(5)).getChildren().remove(2);
                    break;
            }
        }
        // 处理结售汇金融机构的动态列显示
        if (!containSettle &&
           "tda_findebtsumrpt".equals(this.getView().getFormShowParameter().getFormId())) {
            ((ReportColumnGroup)event.getColumns().get(5)).getChildren().remove(1);
        }
    }
}
