/*
 * Handles the events that a custom chart-designer control raises on a dashboard form, choosing the
 * action by the part of the event name before any "/". Loading a dashboard ("init",
 * "selectconfig") builds its whole design through ReportDesignControlHelper and pushes it into the
 * raising control. "selectoption" computes chart data through ReportDesignScheduleService under a
 * mutex. The save events persist designer data through SaveServiceHelper. The click events load an
 * IDataSnapExecute plugin by class name and open its report in a new main tab. The dashboard tag
 * comes from the control's init arguments or, failing that, from the form's custom parameters.
 */
package kd.tmc.tda.formplugin.anls.designer;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.report.ReportShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.ExceptionUtils;
import kd.tmc.fbp.common.helper.MutexServiceHelper;
import kd.tmc.fbp.common.helper.SnapDataHelper;
import kd.tmc.fbp.common.snap.IDataSnapExecute;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.common.helper.CustomControlUtil;
import kd.tmc.tda.common.helper.HomeOverviewHelper;
import kd.tmc.tda.common.helper.ReportDesignControlHelper;
import kd.tmc.tda.common.helper.TdaCommonHelper;
import kd.tmc.tda.common.helper.TdaLicenseCheckHelper;
import kd.tmc.tda.common.propertys.PeportDesignerVOProp;
import kd.tmc.tda.mservice.design.ReportDesignScheduleService;

/**
 *  	图表可配置控件
 */
public class ReportDesignerControlPlugin extends AbstractFormPlugin {


    /**
     * Dashboard tags for which "init" pauses 500 ms before building data; see waitLoadFrontScheme.
     */
    private static final List<String> waitList = new ArrayList<String>(){
        {
            add("tda_anls_home");
            add("tda_conf_fundccr");
            add("tda_anls_synthesis");
            add("tda_anls_synthesis_blue");
            add("tda_anls_cashanls");
            add("tda_anls_cashanls_blue");
            add("tda_anls_liquidity");
            add("tda_anls_liquidity_blue");
        }
    };

    /**
     * Receives the failures caught in "selectoption", "clickcharts" and "invokeCustomEvent"; those
     * branches log and return without notifying the user.
     */
    private static final Log logger = LogFactory.getLog(ReportDesignerControlPlugin.class);
    /**
     * Runs the base pre-open handling first, then hands the same event to TdaLicenseCheckHelper
     * for the license check.
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e) {
        super.preOpenForm(e);
        TdaLicenseCheckHelper.checkTdaLicense(e);
    }


    /**
     * Every branch returns after its work, and an event name matching no case does nothing.
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        String key = e.getKey();
        String args = e.getEventArgs();
        // For example, "selectconfig/1" becomes "selectconfig", while a name without "/" passes
        // unchanged.
        String eventName = substringEventName(e.getEventName());
        // The control that raised the event is the one that receives every setData payload below.
        CustomControl customControl = this.getView().getControl(key);
        String configtag = null;
        switch (eventName) {
            case "init":
                // 查询标准大屏标识
                if (EmptyUtil.isNoEmpty(args)) {
                    // Init arguments are a JSON array of key/value items, and the tag is read from
                    // the item whose key is "configtag".
                    JSONArray config = JSON.parseArray(args);
                    configtag = getCustomControlConfigItem(config, "configtag");
                }
                // Falls back to the form's custom parameters when the init arguments are empty or
                // hold no configtag item.
                if (EmptyUtil.isEmpty(configtag)) {
                    // 查询参数标准大屏标识
                    configtag = getConfigtagFromUrl(e);
                }
                // The pause comes before the design is built; a null tag is not in waitList, so it
                // causes no wait.
                waitLoadFrontScheme(configtag);
                if(EmptyUtil.isNoEmpty(configtag)){
                    // Uses the same "selectconfig" mode as the selectconfig event, so both events
                    // send the control the same payload for a given tag.
                    JSONObject jsonObject = ReportDesignControlHelper.buildDesignAllData(configtag, "selectconfig");
                    customControl.setData(jsonObject);
                }
                return;
            case "selectconfig":
                // Here the arguments are the dashboard tag itself, not a JSON array.
                if (EmptyUtil.isEmpty(args)) {
                    return;
                }
                JSONObject jsonObject = ReportDesignControlHelper.buildDesignAllData(args, "selectconfig");
                // An empty result means no design was found for the tag; sending {"data": null}
                // gives the control an empty payload before the error message is shown.
                if (EmptyUtil.isEmpty(jsonObject)) {
                    JSONObject object = new JSONObject();
                    object.put("data", null);
                    customControl.setData(object);
                    this.getView().showErrorNotification(getSelectConfigMsg());
                    return;
                }
                customControl.setData(jsonObject);
                return;
            case "selectoption":
                // 选择标准图表
                if (EmptyUtil.isEmpty(args)) {
                    return;
                }
                // Expected to carry "ids" and "pluginname", which getOptionSetData reads.
                JSONObject optionArgs = JSON.parseObject(args);
                // Parameters come from the parent view recorded in the page cache when there is
                // one, otherwise from this view.
                IFormView parentView = SnapDataHelper.getParantView(this.getPageCache());
                if (EmptyUtil.isEmpty(parentView)) {
                    parentView =  this.getView();
                }

                Map<String, Object> paramMap = CustomControlUtil.getParamMap(parentView);
                // In this branch the tag is read only from the form's custom parameters, not from
                // the event arguments.
                configtag = getConfigtagFromUrl(e);
                // For the home dashboard, HomeOverviewHelper adds to the same map before the
                // charts are computed.
                if (EmptyUtil.isNoEmpty(configtag) && "tda_anls_home".equals(configtag)) {
                    HomeOverviewHelper.getParamMap(paramMap);
                }
                // The mutex key is the result's "invokeKey" entry; if the request is refused, the
                // control gets nothing and no message is shown.
                JSONObject optionSetData = getOptionSetData(optionArgs, "selectoption", true, paramMap);
                if (EmptyUtil.isNoEmpty(optionSetData)) {
                    String invokeKey = optionSetData.get("invokeKey").toString();
                    // 防重复调用
                    boolean isSuccess = MutexServiceHelper.request(invokeKey, "tda_diagram", "selectoption");
                    if (isSuccess) {
                        try {
                            customControl.setData(optionSetData);
                        } catch (Exception exception) {
                            logger.error(ExceptionUtils.getExceptionStackTraceMessage(exception));
                            return;
                        }finally {
                            // Runs after a granted request whether setData succeeds or throws,
                            // including on the early return in the catch, so the key is always
                            // released.
                            MutexServiceHelper.release(optionSetData.get("invokeKey").toString(), "tda_diagram", "selectoption");
                        }
                    }
                }
                return;
            case "saveconfig":
                // 保存大屏内容
                DynamicObject saveObject = ReportDesignControlHelper.editDesignConfigData(JSONObject.parseObject(args));
                SaveServiceHelper.save(new DynamicObject[]{saveObject});
                return;
            case "saveoption":
                // Loads the enabled tda_diagram row whose id is the payload's "id"; if none is
                // found, nothing is saved and no message appears.
                JSONObject jsonOptionObject = JSONObject.parseObject(args);
                // 先查询勾选的图表
                QFilter[] qFilters = new QFilter[]{
                        new QFilter("id", "in", (Long) jsonOptionObject.get("id")),
                        new QFilter("enable", "=", "1")
                };
                DynamicObject dynamicOptionObject = BusinessDataServiceHelper.loadSingle("tda_diagram",
                        "id, billno, name, configtext_tag, optiontext_tag, positiontext_tag, type, pluginname, version, versiondescribe, ispublish", qFilters);
                PeportDesignerVOProp designerVO = ReportDesignControlHelper.buildJSONObjectForOption(jsonOptionObject);
                // 替换更新内容
                if (EmptyUtil.isNoEmpty(dynamicOptionObject)) {
                    // A matching version edits the stored row in place; any other value, for
                    // example "2" sent against a stored "1", saves a new row built from the stored
                    // one.
                    if (designerVO.getVersion().equals(dynamicOptionObject.getString("version"))) {
                        DynamicObject updateObj = ReportDesignControlHelper.editBuildOptionData(dynamicOptionObject, designerVO);
                        SaveServiceHelper.save(new DynamicObject[]{updateObj});
                        this.getView().showSuccessNotification(getSaveSuccessMsg());
                        return;
                    } else {
                        // 新版本的图表
                        DynamicObject newObject = ReportDesignControlHelper.createBuildOptionJSONObect(dynamicOptionObject, designerVO, null);
                        SaveServiceHelper.save(new DynamicObject[]{newObject});
                        this.getView().showSuccessNotification(getNewVersionSuccessMsg());
                        return;
                    }

                }
              return;
            case "save":
                // 自定义插件保存是获取所有预览内容
                JSONObject jsonData = JSONObject.parseObject(args);
                JSONArray jsonArray = (JSONArray) jsonData.get("itemList");
                JSONObject pageConfig = (JSONObject) jsonData.get("pageConfig");
                JSONArray jsonDelArray = (JSONArray) jsonData.get("deleteList"); // 需要删图表集合
                // 配置参数不能为空
                if (EmptyUtil.isEmpty(pageConfig.get("configtag"))){
                    this.getView().showErrorNotification(getConfigWarnMsg());
                    return;
                }
                DynamicObject dynamicConfigObject = ReportDesignControlHelper.buildDesignConfigData(jsonData);
                DynamicObjectCollection dynamicObjectOption = ReportDesignControlHelper.buildDesignOptionData(jsonArray, dynamicConfigObject);
                // Data is saved only when both the config object and the chart collection are
                // non-empty; otherwise the method returns with no message.
                if (EmptyUtil.isNoEmpty(dynamicConfigObject) && EmptyUtil.isNoEmpty(dynamicObjectOption)) {
                    ReportDesignControlHelper.saveAndEditDesignerData(dynamicConfigObject, dynamicObjectOption, jsonDelArray);
                    this.getView().showSuccessNotification(getSaveSuccessMsg());
                }
                return;
            case "clickcharts":
                //点击图表，打开报表
                if (EmptyUtil.isEmpty(args)) {
                    return;
                }
                // Unlike "selectoption", parameters here always come from this view, not a parent
                // view.
                Map<String, Object> tempParamMap = CustomControlUtil.getParamMap(this.getView());
                JSONObject argsObject = JSONObject.parseObject(args);
                String pluginName = argsObject.getString("pluginname");
                try {
                    // 只接受图表取数插件：类型不符时不初始化、不创建
                    Class<? extends IDataSnapExecute> clazz = Class.forName(pluginName, false, getClass().getClassLoader()).asSubclass(IDataSnapExecute.class);
                    // Any failure in loading, casting, instantiating or the reflective calls below
                    // is logged, and no report opens.
                    IDataSnapExecute pluginInstance = clazz.newInstance();
                    ReportShowParameter showParameter = new ReportShowParameter();
                    // Both methods are called by name through TdaCommonHelper; updateShowParam
                    // fills the show parameter from the click arguments, page cache and view
                    // parameters, so it must run before showForm.
                    String showFormId = (String) TdaCommonHelper.invokeMethod(pluginInstance, "getShowFormId");
                    showParameter.setFormId(showFormId);
                    // 更新参数
                    TdaCommonHelper.invokeMethod(pluginInstance, "updateShowParam", showParameter, argsObject, this.getPageCache(), tempParamMap);
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    this.getView().showForm(showParameter);
                } catch (Exception ex) {
                    logger.error(ex);
                }
                return;
            case "invokeCustomEvent":
                // 按事件参数中的插件打开报表
                try {
                if (EmptyUtil.isEmpty(args)) {
                    return;
                }
                Map<String, Object> fromHomeParamMap = CustomControlUtil.getParamMap(this.getView());
                // The plugin arguments sit under content.param; if either level is missing, the
                // resulting exception reaches the outer catch and is logged.
                JSONObject fromHomeArgsObject = JSONObject.parseObject(args).getJSONObject("content").getJSONObject("param");
                String homepluginName = fromHomeArgsObject.getString("pluginname");
                try {
                    Class<? extends IDataSnapExecute> clazz = Class.forName(homepluginName, false, getClass().getClassLoader()).asSubclass(IDataSnapExecute.class);
                    IDataSnapExecute pluginInstance = clazz.newInstance();
                    ReportShowParameter showParameter = new ReportShowParameter();
                    String showFormId = (String) TdaCommonHelper.invokeMethod(pluginInstance, "getShowFormId");
                    showParameter.setFormId(showFormId);
                    // The flag is optional: a null or false result leaves out the "home" custom
                    // parameter.
                    Object refreshFromHome = TdaCommonHelper.invokeMethod(pluginInstance, "refreshFromHome");
                    if (refreshFromHome != null && (boolean) refreshFromHome) {
                        showParameter.getCustomParams().put("home", Boolean.TRUE);
                    }
                    // 更新参数
                    TdaCommonHelper.invokeMethod(pluginInstance, "updateShowParam", showParameter, fromHomeArgsObject, this.getPageCache(), fromHomeParamMap);
                    showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                    this.getView().showForm(showParameter);
                } catch (Exception ex) {
                    logger.error(ex);
                }
            } catch (Exception ex) {
                logger.error(ex);
                }
                return;
        }
    }

    /**
     *  等待前端方案加载
     * @param configtag 大屏标识
     */
    private static void waitLoadFrontScheme(String configtag) {
        // Blocks the calling thread for 500 ms only for listed tags; an interruption is rethrown
        // unchecked.
        if (waitList.contains(configtag)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException ex) {
                throw new RuntimeException(ex);
            }
        }
    }
    /**
     *  从页面自定义参数获取大屏标识
     * @param e 自定义事件参数
     * @return 大屏标识
     */
    private static String getConfigtagFromUrl(CustomEventArgs e) {
        // The event source is taken to be the form view; the method returns null when the form was
        // opened without a configtag parameter.
        IFormView showFormView = (IFormView) e.getSource();
        FormShowParameter formShowParameter = showFormView.getFormShowParameter();
        return (String) formShowParameter.getCustomParams().get("configtag");
    }

    /**
     *  获取控件中传递的配置项
     * @param configItems 传递的数据
     * @param itemKey 获取key
     * @return 控件返回的结果值
     */
    private String getCustomControlConfigItem(JSONArray configItems, String itemKey) {
        // Returns "" for an empty key or when no item matches; null items are skipped, and the
        // first item with a matching key wins.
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

    // 更新选项数据
    private JSONObject  getOptionSetData(JSONObject jsonArgs, String invokeKey, Boolean userConfigFlag, Map<String, Object> paramMap ) {
        // 调取业务组件修改数据
        JSONObject jsonObject = new JSONObject();
        // Ids arrive as strings and are parsed to Long, so a non-numeric id throws
        // NumberFormatException; only published and enabled charts pass the filter.
        JSONArray idArray = (JSONArray) jsonArgs.get("ids");
        String pluginName = jsonArgs.get("pluginname").toString();
        List<String> idList = JSON.parseArray(idArray.toJSONString(), String.class);
        QFilter[] qFilters = new QFilter[]{
                new QFilter("id", "in", idList.stream().map(Long::parseLong).collect(Collectors.toList())),
                new QFilter("ispublish", "=", 1),
                new QFilter("enable", "=", "1")
        };
        JSONObject jsonOption = ReportDesignControlHelper.buildDesignForOption(jsonObject, qFilters, invokeKey, userConfigFlag);
        // 调用计算逻辑修改param
        ReportDesignScheduleService service = new ReportDesignScheduleService();
        // "pluginname" is comma-separated; for example, "a.B,c.D" gives two plugins, which are run
        // as one batch against the parameter map and the option data.
        String[] plugins = pluginName.split(",");
        List<String> pluginList = new ArrayList<>(Arrays.asList(plugins));
        return service.batchRunDesignSchedule(pluginList, paramMap, jsonOption);
    }

    /**
     * 截取事件名称中"/"之前的内容
     *
     * @param eventName 事件名称
     * @return 截取后的事件名称
     */
    private String substringEventName(String eventName) {
        // A null or empty name is returned as it is.
        return EmptyUtil.isNoEmpty(eventName) && eventName.contains("/") ? eventName.substring(0, eventName.indexOf("/")) : eventName;
    }

    // 返回提示语
    private String getSelectConfigMsg() {
        // Message texts are loaded through ResManager by resource key and project, so they follow
        // the user's language.
        return ResManager.loadKDString("查询不到该大屏标识,请检查输入内容。", "TdaParamSettingPlugin_13", "tmc-tda-formplugin", new Object[0]);
    }

    // 保存成功
    private String getSaveSuccessMsg() {
        return ResManager.loadKDString("保存成功。", "TdaParamSettingPlugin_11", "tmc-tda-formplugin", new Object[0]);
    }

    // 图表版本新增成功
    private String getNewVersionSuccessMsg() {
        return ResManager.loadKDString("图表版本新增成功。", "TdaParamSettingPlugin_14", "tmc-tda-formplugin", new Object[0]);
    }

    // 配置标识不能空
    private String getConfigWarnMsg() {
        return ResManager.loadKDString("请输入大屏标识。", "TdaParamSettingPlugin_15", "tmc-tda-formplugin", new Object[0]);
    }

    // 提示语
    private String getConfigUpdateWarnMsg() {
        return ResManager.loadKDString("预制版本只允许创建人修改。", "TdaParamSettingPlugin_16", "tmc-tda-formplugin", new Object[0]);
    }
}
