/*
 * Acts as a launcher page for the resource visual theme. After binding, it checks whether the
 * current user has view permission on tda_decisanlsresvisual in the "tda" app. Without permission,
 * it shows a tip and stays open. With permission, it opens that form in a new browser page when
 * the user's default setting has the theme "blue", otherwise in a main new tab, and then closes
 * itself.
 */
package kd.tmc.tda.formplugin.anls.home;

import java.util.EventObject;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.servicehelper.user.UserServiceHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;

/**
 * 可视资源主页插件类
 */
public class DecisionAnlsVisualHomeShowPlugin extends AbstractFormPlugin {
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);

        boolean hasViewPermission = PermissionServiceHelper.hasViewPermission(UserServiceHelper.getCurrentUserId(), "tda",
                "tda_decisanlsresvisual");
        if(!hasViewPermission){
            getView().showTipNotification(ResManager.loadKDString("无“资源可视主题”的“查询”权限，请联系管理员。", "DecisionAnlsVisualHomeShowPlugin_0", "tmc-tda-formplugin", new Object[0]));
            // The early return leaves this page open and showing the tip instead of opening and
            // closing.
            return;
        }
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("tda_decisanlsresvisual");
        // 默认值页面根据主题设置不一样的打开方式
        DynamicObject defaultSet = getCurrentUserDefaultSet();
        // A user with no default settings record, or with any theme other than "blue", gets the
        // main-tab style.
        if (EmptyUtil.isNoEmpty(defaultSet) && "blue".equals(defaultSet.getString("theme"))){
            formShowParameter.getOpenStyle().setShowType(ShowType.NewBrowserPage);
        } else {
            formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        }
        getView().showForm(formShowParameter);
        getView().close();
    }

    /**
     * Loads the current user's tda_userdefaultset record by user id through the cached loader; the
     * result may be empty.
     */
    private DynamicObject getCurrentUserDefaultSet() {
        long userId = RequestContext.get().getCurrUserId();
        QFilter filter = new QFilter("user.id", "=", userId);
        return TmcDataServiceHelper.loadSingleFromCache("tda_userdefaultset", filter.toArray());
    }
}
