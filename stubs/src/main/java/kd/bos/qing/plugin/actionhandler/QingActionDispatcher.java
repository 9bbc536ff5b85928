// Plain stand-in of the platform's dispatcher of embedded Qing board events.
package kd.bos.qing.plugin.actionhandler;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.events.CustomEventArgs;

public class QingActionDispatcher {
    // a linkage jump names the form to open; its other values go along as custom params
    public static void dispatch(CustomEventArgs e, IFormView view) {
        JSONObject args = e.getEventArgs() == null || e.getEventArgs().isEmpty() ? null : JSON.parseObject(e.getEventArgs());
        if (args != null && args.getString("formId") != null) {
            FormShowParameter p = new FormShowParameter();
            p.setFormId(args.getString("formId"));
            p.getCustomParams().putAll(args);
            view.showForm(p);
        }
    }
}
