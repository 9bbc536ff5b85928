/*
 * Fills a new large board extension form from the custom parameters its opener passed (name,
 * parentbillno, themename). It locks themename when versionidentifier is "0", and refreshes the
 * parent view when the form closes.
 */
package kd.tmc.tda.formplugin.anls.designer;

import java.util.EventObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LargeBoardEditPlugin extends AbstractFormPlugin {
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object name = formShowParameter.getCustomParam("name");
        Object parentbillno = formShowParameter.getCustomParam("parentbillno");
        Object themename = formShowParameter.getCustomParam("themename");
        Object versionidentifier = formShowParameter.getCustomParam("versionidentifier");
        this.getModel().setValue("name", name);
        this.getModel().setValue("parentbillno", parentbillno);
        this.getModel().setValue("themename", themename);
        // The value is compared through toString, so both a numeric 0 and the text "0" disable
        // themename.
        if (EmptyUtil.isNoEmpty(versionidentifier) && versionidentifier.toString().equals("0")){
            this.getView().setEnable(false, "themename");
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // This runs on every close, whether or not anything was saved.
        this.getView().getParentView().updateView();
    }
}
