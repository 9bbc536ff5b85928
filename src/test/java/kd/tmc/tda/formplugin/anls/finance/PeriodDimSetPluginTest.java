/*
 * Tests the period dimension set form: the metrics F7, the show type switch and the OK button's
 * checks. setUp stores three metrics and a set P1/set1 that already uses tda_a, then opens a new
 * form numbered P2 and named set2. ok clears the notifications, clicks OK and returns them as one
 * string, so [] means every check passed.
 */
package kd.tmc.tda.formplugin.anls.finance;

import static org.junit.Assert.*;

import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.field.DecimalEdit;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class PeriodDimSetPluginTest {
    private BaseView form;

    @Before
    public void setUp() {
        TestData.reset();
        Object used = TestData.save("tda_periodmetric", "number", "tda_a").getPkValue();
        TestData.save("tda_periodmetric", "number", "tda_b");
        TestData.save("tda_periodmetric", "number", "cas_c");
        // tda_a is taken by P1, and the F7 below offers tda_b alone, leaving out cas_c as well.
        TestData.save("tda_perioddimset", "number", "P1", "name", "set1", "metrics", Collections.singleton(used));
        form = Host.open("tda_perioddimset");
        Host.setValue(form, "number", "P2");
        Host.setValue(form, "name", "set2");
    }

    private String ok() {
        form.getNotifications().clear();
        Host.click(form, "btnok");
        return form.getNotifications().toString();
    }

    /**
     * A field counts as shown only when it is both visible and required.
     */
    private boolean shown(String key) {
        return form.isVisible(key) && ((DecimalEdit) form.getControl(key)).isMustInput();
    }

    @Test
    public void metricsF7AndShowType() {
        Host.f7(form, "metrics");
        List<DynamicObject> rows = Host.listRows(form.getShownForms().get(0));
        assertEquals(1, rows.size());
        assertEquals("tda_b", rows.get(0).getString("number"));
        Host.setValue(form, "month", 8);
        Host.setValue(form, "showtype", "year");
        // Switching showtype to year resets month to 0 and hides the month field.
        assertEquals(0, form.getModel().getValue("month"));
        assertTrue(shown("year") && !shown("month"));
    }

    @Test
    public void okChecksDuplicatesAndBounds() {
        Host.setValue(form, "name", "set1");
        // A name that matches an existing set is refused even though the number differs.
        assertEquals("[tip: 已存在编码或者名称相同的数据，不能重复录入。]", ok());
        Host.setValue(form, "name", "set2");
        Host.setValue(form, "month", 5);
        assertEquals("[tip: 月数需大于等于6。]", ok());
        Host.setValue(form, "month", 12);
        assertEquals("[]", ok());
        Host.setValue(form, "showtype", "year");
        Host.setValue(form, "year", 4);
        assertEquals("[tip: 年数需大于等于5。]", ok());
        // Switching to year earlier reset month to 0, so type all fails its both-above-zero check
        // even with year at 4.
        Host.setValue(form, "showtype", "all");
        assertEquals("[tip: 月数和年数需大于0。]", ok());
        // a new form whose name was never typed still runs the checks
        form = Host.open("tda_perioddimset");
        assertEquals("[tip: 月数需大于等于6。]", ok());
    }
}
