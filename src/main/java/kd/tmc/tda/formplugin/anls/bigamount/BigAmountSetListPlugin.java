/*
 * List plugin for big-amount settings that, before the "new" or "modify" operation runs, sets the
 * modal show type on its view's form show parameter.
 */
package kd.tmc.tda.formplugin.anls.bigamount;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.form.ShowType;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;

/**
 * @Description 大额汇总设置列表插件，新增和修改以模态方式打开
 *
 */
public class BigAmountSetListPlugin extends AbstractBasePlugIn {

    /**
     * Operation keys whose forms open as a modal dialog.
     */
    private static final String TBLNEW = "new";
    private static final String TBLMODIFY = "modify";

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        AbstractOperate operate = (AbstractOperate) e.getSource();
        String opKey = operate.getOperateKey();
        switch (opKey) {
            case TBLNEW:
            case TBLMODIFY:
                this.getView().getFormShowParameter().getOpenStyle().setShowType(ShowType.Modal);
                break;
            // Every other operation keeps its default show type.
            default:
        }
    }
}
