// Plain stand-in of the platform's parameter of a form to show.
package kd.bos.form;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FormShowParameter {
    private final String pageId = UUID.randomUUID().toString().replace("-", "");
    private final OpenStyle openStyle = new OpenStyle();
    private Map<String, Object> customParams = new HashMap<>();
    private String formId;
    private String caption;
    private CloseCallBack closeCallBack;

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public String getPageId() {
        return pageId;
    }

    // the app is the form number's prefix ("tda" of "tda_xxx")
    public String getAppId() {
        return formId == null ? null : formId.substring(0, Math.max(formId.indexOf('_'), 0));
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public Map<String, Object> getCustomParams() {
        return customParams;
    }

    public void setCustomParams(Map<String, Object> params) {
        customParams = new HashMap<>(params);
    }

    public Object getCustomParam(String key) {
        return customParams.get(key);
    }

    public void setCustomParam(String key, Object value) {
        customParams.put(key, value);
    }

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
