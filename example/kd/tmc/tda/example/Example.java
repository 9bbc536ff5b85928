/*
 * Runs the aging-group scenario against tda_accrualaging. It first stores one payable (type ap)
 * record directly. It then opens a form, enters three aging bands, saves as ap, switches to ar and
 * saves again. It prints the view status and notifications after the first save, and each band
 * plus the status after the second.
 */
package kd.tmc.tda.example;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.mvc.base.BaseView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Host;

/**
 * 示例：已有应付账龄分组时，新录入的应付分组不能保存；改为应收后录入三段账龄，保存后打印各段。
 */
public class Example {

    public static void main(String[] args) {
        Host.signIn(1L, 100L);
        DynamicObject payable = BusinessDataServiceHelper.newDynamicObject("tda_accrualaging");
        payable.set("type", "ap");
        SaveServiceHelper.save(new DynamicObject[]{payable});

        BaseView view = Host.open("tda_accrualaging");
        Host.setValue(view, "type", "ap");
        Host.doOperation(view, "newentry");
        // Row indexes are 0-based and follow the newentry order: row 0 ends at 30, row 1 at 90,
        // and row 2 only sets e_isdaymore.
        Host.setValue(view, "e_endday", 30, 0);
        Host.doOperation(view, "newentry");
        Host.setValue(view, "e_endday", 90, 1);
        Host.doOperation(view, "newentry");
        Host.setValue(view, "e_isdaymore", true, 2);
        Host.doOperation(view, "save");
        System.out.println("应付: " + view.getStatus() + " " + view.getNotifications());
        Host.setValue(view, "type", "ar");
        Host.doOperation(view, "save");
        IDataModel model = view.getModel();
        for (int row = 0; row < model.getEntryRowCount("entry"); row++) {
            // The unboxing cast needs e_isdaymore to be non-null on every row; when it is true,
            // the band prints an open upper end instead of e_endday.
            boolean more = (Boolean) model.getValue("e_isdaymore", row);
            System.out.println("账龄段 " + (row + 1) + ": " + model.getValue("e_startday", row) + " - "
                    + (more ? "以上" : String.valueOf(model.getValue("e_endday", row))));
        }
        System.out.println("应收: " + view.getStatus());
        System.exit(0);
    }
}
