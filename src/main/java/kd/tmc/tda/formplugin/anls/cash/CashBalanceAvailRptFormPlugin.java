package kd.tmc.tda.formplugin.anls.cash;

import java.util.EventObject;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.ShowType;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.report.ReportShowParameter;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * 可用资金余额明细表
 *
 */
public class CashBalanceAvailRptFormPlugin extends AbstractReportFormPlugin{
	
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addItemClickListeners(new String[]{"toolbarap"});
	}
	
	@Override
	public void itemClick(ItemClickEvent evt) {
		super.itemClick(evt);
		String key = evt.getItemKey();
		if("btn_finorg".equals(key)){
			
			//可用资金余额明细跳转到对应资金组织的明细报表
			ReportShowParameter param = new ReportShowParameter();
			Long orgId = getQueryParam().getFilter().getDynamicObject("org").getLong("id");
			param.getCustomParams().put("orgid", Long.toString(orgId));
			// The full current filter is passed Base64-encoded, together with the org id as text
			// and a "next" flag. The org id lookup above throws if the filter holds no "org" value.
			param.getCustomParams().put("filter", SerializationUtils.serializeToBase64(this.getQueryParam().getFilter()));
			param.getCustomParams().put("next", true);
			param.setFormId("tda_cashfinandsettlerpt");
			param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
			this.getView().showForm(param);
		
		}
	}

}
