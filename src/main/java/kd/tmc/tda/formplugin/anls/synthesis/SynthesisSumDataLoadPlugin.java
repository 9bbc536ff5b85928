/*
 * Form plugin that rebuilds the synthesis grid with a new SynthesisSumDataFormHelper after data
 * binding, when org, query date, currency or amount unit changes, and when the refresh button is
 * clicked. Since each reload uses a fresh helper, no rates or dates carry over between reloads.
 */
package kd.tmc.tda.formplugin.anls.synthesis;

import java.util.EventObject;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;

public class SynthesisSumDataLoadPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Registers the refresh button so that click receives its events.
        this.addClickListeners("btnrefresh");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        SynthesisSumDataFormHelper helper = new SynthesisSumDataFormHelper();
        helper.reloadSynthesis(this.getModel(), this.getView());
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        // Changes to any other property do not trigger a reload.
        String property = e.getProperty().getName();
        switch (property) {
            case "org":
            case "querydate":
            case "currency":
            case "amountunit":
                SynthesisSumDataFormHelper helper = new SynthesisSumDataFormHelper();
                helper.reloadSynthesis(this.getModel(), this.getView());
                break;
            default:
                break;
        }
    }

    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String proKey = source.getKey();
        if ("btnrefresh".equals(proKey)) {
            SynthesisSumDataFormHelper helper = new SynthesisSumDataFormHelper();
            helper.reloadSynthesis(this.getModel(), this.getView());
        }
    }
}
