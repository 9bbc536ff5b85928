/*
 * Edits an accrual aging setup whose entry rows are consecutive day ranges. Each row runs from a
 * start day to an end day, the next row starts at the previous end day plus one, and only the last
 * row may be open-ended through the e_isdaymore switch. propertyChanged checks and auto-fills
 * these values while the user types. beforeDoOperation enforces the same rules again on save
 * through sectionValidator, together with a per-type uniqueness check, and afterDoOperation
 * pre-fills new rows. A completed save hands a rerun of the daily summary task for the past 24
 * months to a shared background pool.
 */
package kd.tmc.tda.formplugin.anls.arap;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.threads.ThreadPools;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.tda.mservice.arap.task.ArapSummaryScheduleTask;

public class AccrualAgingEditPlugin extends AbstractFormPlugin {
    private static final Log logger = LogFactory.getLog(AccrualAgingEditPlugin.class);
    private static final String TDA_ACCRUALAGING = "tda_accrualaging";
    private static final String TYPE = "type";
    /**
     * The pool is static, so refresh jobs submitted from every open form of this type go to this
     * one pool.
     */
    private static final ExecutorService EXECUTOR = ThreadPools.newExecutorService("tda_arapaging_threadpool", 2);

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String key = e.getProperty().getName();
        ChangeData[] changeData = e.getChangeSet();
        // Only the first change in the set is looked at, and a row index of -1 means the change is
        // not on an entry row, so nothing is checked.
        int currentIndex = changeData[0].getRowIndex();
        if (currentIndex != -1) {
            // All three row values are read before the switch, so each case sees the row as it is
            // after the change; a null value would throw when unboxed to boolean or int.
            boolean isdaymore = (Boolean) this.getModel().getValue("e_isdaymore", currentIndex);
            int startday = (Integer) this.getModel().getValue("e_startday", currentIndex);
            int endday = (Integer) this.getModel().getValue("e_endday", currentIndex);
            switch(key) {
                case "e_isdaymore":
                    // 勾选开启时，只允许最后一行是天以上的账龄分段
                    if (isdaymore) {
                        // Example: with 3 rows, turning the switch on in row index 1 fails because
                        // 3 != 2, while row index 2 passes.
                        int entryCount = this.getModel().getEntryRowCount("entry");
                        if (entryCount != currentIndex + 1) {
                            this.getView().showErrorNotification(ResManager.loadKDString("打开天以上开关的行必须是最后一行。", "AccrualAgingEditPlugin_4", "tmc-tda-formplugin", new Object[0]));
                            return;
                        }

                        // An open-ended row has no end day, so its end day is cleared to 0.
                        this.getModel().setValue("e_endday", 0, currentIndex);
                    }
                    break;
                case "e_endday":
                    // 前提是不打开天以上时，只允许结束天数大于起始天数
                    if (endday <= startday && !isdaymore) {
                        this.getView().showErrorNotification(ResManager.loadKDString("第%s行，截止天数应大于起始天数。", "AccrualAgingEditPlugin_5", "tmc-tda-formplugin", new Object[]{currentIndex + 1}));
                    }

                    // 将下一行的起始天数默认为该行结束天数 + 1
                    int entryCount = this.getModel().getEntryRowCount("entry");
                    if (entryCount == 1) {
                        return;
                    }

                    // Example: giving row 0 an end day of 30 sets row 1's start day to 31; the
                    // last row has no next row, so nothing is written.
                    if (currentIndex < entryCount - 1) {
                        this.getModel().setValue("e_startday", endday + 1, currentIndex + 1);
                    }
                    break;
                case "e_startday":
                    int previousIndex = currentIndex - 1;
                    int currentRowSeq = currentIndex + 1;
                    // The first row has no previous row, so its start day is not linked to
                    // anything.
                    if (previousIndex >= 0) {
                        int lastRowEndday = (Integer) this.getModel().getValue("e_endday", previousIndex);
                        // An end day of 0 means the previous row is not filled in yet, so the
                        // start day goes back to 0 instead of being linked.
                        if (lastRowEndday == 0) {
                            // 当前行 更改了起始天数，但上一行结束天数为0，提示先填写上一个的结束天数
                            this.getView().showErrorNotification(ResManager.loadKDString("请先填写上一行截止天数。", "AccrualAgingEditPlugin_1", "tmc-tda-formplugin", new Object[0]));
                            // 将当前行的起始天数重置为0
                            this.getModel().setValue("e_startday", 0, currentIndex);
                            return;
                        }

                        // Example: a previous end day of 30 gives 31; typing 35 shows the error
                        // and puts 31 back.
                        int currentInputStartDay = lastRowEndday + 1;
                        if (startday != currentInputStartDay) {
                            // 当前行的起始天必须等于上一行结束天数 + 1
                            this.getView().showErrorNotification(ResManager.loadKDString("第%s行，本行设置的起始天数应与上一行截止天数衔接。", "AccrualAgingEditPlugin_2", "tmc-tda-formplugin", new Object[]{currentRowSeq}));
                            this.getModel().setValue("e_startday", currentInputStartDay, currentIndex);
                            return;
                        }
                    }
            }

        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // 保存时进行必要的校验（重复校验 + 分段校验）
        AbstractOperate op = (AbstractOperate)args.getSource();
        String key = op.getOperateKey();
        // sectionValidator reports the first broken rule by throwing KDBizException.
        if ("save".equals(key)) {
            this.sectionValidator();
        } else if ("newentry".equals(key)) {
            // 打开天以上行必须是最后一行
            int entryCount = this.getModel().getEntryRowCount("entry");
            // An empty table may always get its first row.
            if (entryCount == 0) {
                return;
            }

            int lastIndex = entryCount - 1;
            // Only the current last row is checked, because once it is open-ended no row may
            // follow it.
            boolean isDaymore = (Boolean) this.getModel().getValue("e_isdaymore", lastIndex);
            if (isDaymore) {
                throw new KDBizException(ResManager.loadKDString("打开天以上开关的行必须是最后一行。", "AccrualAgingEditPlugin_4", "tmc-tda-formplugin", new Object[0]));
            }
        }

    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String key = args.getOperateKey();
        if ("newentry".equals(key)) {
            int entryCount = this.getModel().getEntryRowCount("entry");
            // A first row has no previous end day to continue from.
            if (entryCount == 1) {
                return;
            }

            // 将新增行的起始天数默认为上一行结束天数 + 1
            int lastRowEndday = (Integer) this.getModel().getValue("e_endday", entryCount - 2);
            if (lastRowEndday != 0) {
                this.getModel().setValue("e_startday", lastRowEndday + 1, entryCount - 1);
            }
        }

        if ("save".equals(key)) {
            // 调用日汇总定时任务重刷 近两年 历史数据
            EXECUTOR.submit(() -> {
                ArapSummaryScheduleTask task = new ArapSummaryScheduleTask();
                Date date = new Date();
                // i runs from 1 to 24; each pass asks DateUtils for a date at month offset -i from
                // today, formats it as yyyy-MM-dd and passes it to the task as its date parameter.
                for (int i = 1; i < 25; ++i) {
                    Date firstDayOfMonth = DateUtils.getFirstDateOfAnyMonth(date, -i);
                    String dateStr = DateUtils.formatString(firstDayOfMonth, "yyyy-MM-dd");
                    Map<String, Object> paramMap = new HashMap<>(4);
                    paramMap.put("date", dateStr);
                    // A failing month is logged and skipped, so the remaining months still run.
                    try {
                        task.execute(null, paramMap);
                    } catch (Exception e) {
                        logger.error("应收应付账龄设置-重刷历史", e);
                    }
                }
            });
        }
    }

    /**
     * Runs only on save; the first broken rule throws KDBizException, and the rules after it are
     * not checked.
     */
    private void sectionValidator() {
        // 类型重复校验
        String type = (String)this.getModel().getValue(TYPE);
        // Without a type there is no duplicate check.
        if (EmptyUtil.isNoEmpty(type)) {
            QFilter filter = new QFilter(TYPE, "=", type);
            Long id = (Long)this.getModel().getValue("id");
            // When an id is present, the record itself is left out of the search, so saving it
            // again does not find itself as a duplicate.
            if (EmptyUtil.isNoEmpty(id)) {
                filter.and("id", "!=", id);
            }

            boolean exists = QueryServiceHelper.exists(TDA_ACCRUALAGING, filter.toArray());
            if (exists) {
                throw new KDBizException(ResManager.loadKDString("已存在此账龄分组类型的数据，不能重复录入。", "AccrualAgingEditPlugin_6", "tmc-tda-formplugin", new Object[0]));
            }
        }

        // 分段校验
        int entryCount = this.getModel().getEntryRowCount("entry");

        // Open-ended rows skip the range checks; every other row needs an end day above its start
        // day and, unless it is last, a next row that starts at end day + 1.
        for (int i = 0; i < entryCount; ++i) {
            boolean isdaymore = (Boolean) this.getModel().getValue("e_isdaymore", i);
            if (isdaymore) {
                // 打开天以上开关，必须是最后一行
                if (entryCount - 1 > 0) {
                    // A non-null section on the row after an open-ended one means that row is not
                    // the last.
                    Object section = this.getModel().getValue("e_section", i + 1);
                    if (section != null) {
                        throw new KDBizException(ResManager.loadKDString("打开天以上开关的行必须是最后一行。", "AccrualAgingEditPlugin_4", "tmc-tda-formplugin", new Object[0]));
                    }
                }
            } else {
                int startday = (Integer) this.getModel().getValue("e_startday", i);
                int endday = (Integer) this.getModel().getValue("e_endday", i);
                if (endday <= startday) {
                    throw new KDBizException(ResManager.loadKDString("第%s行，截止天数应大于起始天数。", "AccrualAgingEditPlugin_5", "tmc-tda-formplugin", new Object[]{i + 1}));
                }

                // 非最后一行，下一行起始天数=本行截止天数+1
                if (i != entryCount - 1) {
                    int nextRowStartDay = (Integer) this.getModel().getValue("e_startday", i + 1);
                    // Example: an end day of 30 needs the next row to start at 31; the error names
                    // the next row, i + 2 in 1-based numbering.
                    if (nextRowStartDay != endday + 1) {
                        throw new KDBizException(ResManager.loadKDString("第%s行，本行设置的起始天数应与上一行截止天数衔接。", "AccrualAgingEditPlugin_2", "tmc-tda-formplugin", new Object[]{i + 2}));
                    }
                }
            }
        }
    }
}
