// Plain stand-in of the platform's form view.
package kd.bos.form;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.control.Control;

public interface IFormView {
    <T extends Control> T getControl(String key);

    IDataModel getModel();

    FormShowParameter getFormShowParameter();

    IPageCache getPageCache();

    void showForm(FormShowParameter param);

    void showErrorNotification(String msg);

    void showTipNotification(String msg);

    void showSuccessNotification(String msg);

    void showConfirm(String msg, MessageBoxOptions options, ConfirmCallBackListener listener);

    void setEnable(Boolean enable, String... keys);

    void setVisible(Boolean visible, String... keys);

    IFormView getViewNoPlugin(String pageId);

    IFormView getView(String pageId);

    <T> T getService(Class<T> type);

    void close();

    void updateView();

    void updateView(String key);

    IFormView getParentView();

    String getEntityId();

    String getPageId();

    void invokeOperation(String operationKey);

    void returnDataToParent(Object data);
}
