/*
 * Drives the large board list. Three row buttons and the toolbar's new item each check a
 * permission for the current user on tda_largeboard in the tda app, and only then open a form. The
 * view, config and design buttons all act on the selected row and pass its bill number as
 * configtag. Config opens a 700 by 250 modal extension form filled with the board's name, theme,
 * bill number and version identifier; view and design open in a new main tab captioned with the
 * board name. New opens the same modal form empty.
 */
package kd.tmc.tda.formplugin.anls.designer;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.AppMetadataCache;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.StyleCss;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

public class LargeBoardListPlugin extends AbstractFormPlugin {
    private final static String BTN_VIEW = "viewbtn";                   // 查看
    private final static String BTN_CONFIG = "configbtn";
    private final static String BTN_DESIGN = "designbtn";
    private final static String KEY_TBLREFRESH = "tblrefresh";          // 刷新
    public final static String BTN_ADDNEW = "tblnew";                     // 新增
    public final static String BTN_SAVA = " bar_save";                     // 保存


    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Only these three button keys reach click; toolbar items, including tblnew, reach
        // itemClick through the toolbarap listener.
        addClickListeners(new String[]{BTN_VIEW, BTN_CONFIG, BTN_DESIGN});
        addItemClickListeners(new String[]{"toolbarap"});
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String proKey = source.getKey();

        // A key that matches no case does nothing. Config and design check the same permission
        // item, so a user allowed one is allowed the other. A failed check just skips the open,
        // with no message.
        switch (proKey) {
            case BTN_VIEW:
                boolean viewPermResult = PermissionServiceHelper.checkPermission(
                        RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo("tda").getId(),
                        "tda_largeboard", "47150e89000000ac");
                if (viewPermResult) {
                    openSelectedLargeBoardPage("tda_rp_design_show");
                }
                break;
            case BTN_CONFIG:
                boolean configPermResult = PermissionServiceHelper.checkPermission(
                        RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo("tda").getId(),
                        "tda_largeboard", "4BAQ9C33V=R+");
                if (configPermResult) {
                    openSelectedLargeBoardPage("tda_largeboard");
                }
                break;
            case BTN_DESIGN:
                boolean designPermResult = PermissionServiceHelper.checkPermission(
                        RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo("tda").getId(),
                        "tda_largeboard", "4BAQ9C33V=R+");
                if (designPermResult) {
                    openSelectedLargeBoardPage("tda_report_design");
                }
                break;
        }
    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        super.itemClick(evt);
        String key = evt.getItemKey();
        // 新增
        if (BTN_ADDNEW.equals(key)) {
            boolean addPermResult = PermissionServiceHelper.checkPermission(
                    RequestContext.get().getCurrUserId(), AppMetadataCache.getAppInfo("tda").getId(),
                    "tda_largeboard", "47156aff000000ac");
            if (addPermResult) {
                openNewDesignPage();
            }
        }
    }

    /**
     * 打开选定的大屏看板页面
     */
    private void openSelectedLargeBoardPage(String formId) {
        BillList billList = this.getControl("billlistap");
        ListSelectedRow selectedRow = billList.getCurrentSelectedRowInfo();
        // With no row selected, nothing opens and no message is shown.
        if (EmptyUtil.isEmpty(selectedRow)) {
            return;
        }

        QFilter qFilter = new QFilter("id", "=", selectedRow.getPrimaryKeyValue());
        // queryOne can return null, for example when the row has been deleted: the config form
        // then does not open, the view and design forms open without a caption.
        DynamicObject largeBoard = QueryServiceHelper.queryOne("tda_largeboard",
                "name,themename,billno,versionidentifier", new QFilter[]{qFilter});

        FormShowParameter param = new FormShowParameter();
        // configtag comes from the list row itself, not from the query, so it is set even when the
        // record lookup returned null.
        param.getCustomParams().put("configtag",selectedRow.getBillNo());
        param.setFormId(formId);
        // Only the config form needs the record's fields. It is filled with the four values that
        // LargeBoardEditPlugin reads in afterCreateNewData.
        if (formId.equals("tda_largeboard")){
            if (largeBoard == null) {
                return;
            }
            StyleCss css = new StyleCss();
            css.setWidth("700");
            css.setHeight("250");
            param.getOpenStyle().setInlineStyleCss(css);
            param.setCustomParam("name",largeBoard.get("name") );
            param.setCustomParam("themename",largeBoard.get("themename") );
            // The board's own bill number becomes parentbillno on the extension form.
            param.setCustomParam("parentbillno",largeBoard.get("billno") );
            // The extension form disables its themename field when this value is "0".
            param.setCustomParam("versionidentifier",largeBoard.get("versionidentifier") );
            param.setCaption(ResManager.loadKDString("大屏看板扩展", "TdaParamSettingPlugin_18", "tmc-tda-formplugin", new Object[0]));
            param.getOpenStyle().setShowType(ShowType.Modal);
        }else {
            // View and design forms still open when the record was not found, just without a
            // caption.
            if (largeBoard != null)
                param.setCaption(largeBoard.getString("name"));
            param.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        }
        getView().showForm(param);
    }

    /**
     * 打开大屏看板设置页面
     */
    private void openNewDesignPage() {
        // No custom parameters are set here, unlike the config path, so the edit form receives no
        // name, parent bill number, theme name or version identifier.
        FormShowParameter param = new FormShowParameter();
        StyleCss css = new StyleCss();
        css.setWidth("700");
        css.setHeight("250");
        param.setFormId("tda_largeboard");
        param.getOpenStyle().setInlineStyleCss(css);
        param.setCaption(ResManager.loadKDString("大屏看板", "TdaParamSettingPlugin_17", "tmc-tda-formplugin", new Object[0]));
        param.getOpenStyle().setShowType(ShowType.Modal);
        getView().showForm(param);
    }
}
