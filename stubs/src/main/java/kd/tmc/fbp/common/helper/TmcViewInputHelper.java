// Small working replacement of the treasury base library's view input helper.
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;
import kd.tmc.fbp.common.util.EmptyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class TmcViewInputHelper {

    private TmcViewInputHelper() {
    }

    /** True when every field has a value; otherwise a tip names the empty ones. */
    public static boolean checkMustInput(IFormView view, IDataModel model, boolean flag, String... fieldKeys) {
        List<String> empty = new ArrayList<>();
        for (String key : fieldKeys) {
            if (EmptyUtil.isEmpty(model.getValue(key))) {
                empty.add(key);
            }
        }
        if (empty.isEmpty()) {
            return true;
        }
        view.showTipNotification(ResManager.loadKDString("请填写必录项：%s。", "TmcViewInputHelper_0", "tmc-fbp-common",
                String.join("，", empty)));
        return false;
    }

    /** Sets an entry row's field without property-changed events and shows it. */
    public static void setValWithoutPropChgEvt(IFormView view, IDataModel model, String field, Object value,
            int rowIndex) {
        AbstractFormDataModel m = (AbstractFormDataModel) model;
        m.beginInit();
        m.setValue(field, value, rowIndex);
        m.endInit();
        view.updateView(field);
    }

    /** Replaces the entry's rows by one row per map (field -> value). */
    public static void batchFillEntity(String entryKey, AbstractFormDataModel model, List<Map<String, Object>> rows) {
        model.deleteEntryData(entryKey);
        for (Map<String, Object> values : rows) {
            int row = model.createNewEntryRow(entryKey);
            values.forEach((k, v) -> model.setValue(k, v, row));
        }
    }
}
