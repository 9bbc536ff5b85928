/*
 * Handles events raised by a custom chart control on the decision analysis home page. A chartclick
 * event carries a JSON array of key/value objects; the value under key jumpformid names a report
 * that opens in a new window, and an empty payload or missing value opens nothing.
 */
package kd.tmc.tda.formplugin.anls.home;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.report.ReportShowParameter;
import kd.tmc.fbp.common.util.EmptyUtil;

public class DecisionAnlsCustomControlPlugin extends AbstractFormPlugin {

    @Override
    public void customEvent(CustomEventArgs e) {
        String key = e.getKey();
        String args = e.getEventArgs();
        String eventName = e.getEventName();
        switch (eventName) {
            case "init":
                if (EmptyUtil.isEmpty(args)) {
                    return;
                }
                JSONArray configItems = JSON.parseArray(args);
                CustomControl customControl = this.getView().getControl(key);
                break;
            case "chartclick":
                if (EmptyUtil.isEmpty(args)) {
                    return;
                }
                // An empty string comes back when no "jumpformid" entry exists: nothing opens then.
                String jumpFormId = getCustomControlConfigItem(JSON.parseArray(args),"jumpformid");
                if (EmptyUtil.isEmpty(jumpFormId)) {
                    return;
                }
                ReportShowParameter showParameter = new ReportShowParameter();
                showParameter.setFormId(jumpFormId);
                showParameter.getOpenStyle().setShowType(ShowType.NewWindow);
                this.getView().showForm(showParameter);
                break;
            case "update":
                break;

        }

    }

    /**
     * Scans the array in order and returns the value of the first object whose key equals itemKey,
     * skipping null entries; e.g. [{"key":"jumpformid","value":"r1"}] with jumpformid gives r1. An
     * empty itemKey or no match gives an empty string, and a matching object without a value gives
     * null; an element that is not a JSONObject fails the cast.
     */
    private String getCustomControlConfigItem(JSONArray configItems, String itemKey) {
        if (EmptyUtil.isEmpty(itemKey)) {
            return "";
        }
        String result = "";
        for (Object obj : configItems) {
            if (obj == null) {
                continue;
            }
            JSONObject jsonObject = (JSONObject) obj;
            String key = jsonObject.getString("key");
            if (itemKey.equals(key)) {
                result = jsonObject.getString("value");
                break;
            }
        }
        return result;
    }
}
