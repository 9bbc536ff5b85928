/*
 * Tests the config theme home page using the seed data and date helpers from
 * DecisionAnlsVisualResHomePluginTest. It checks that the ccrdate combo follows the term type. It
 * also checks that a blue-theme user gets the blue form, whose labels track the settings page.
 */
package kd.tmc.tda.formplugin.anls.home;

import static kd.tmc.tda.formplugin.anls.home.DecisionAnlsVisualResHomePluginTest.*;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

import kd.bos.form.control.Label;
import kd.bos.mvc.base.BaseView;
import kd.bos.standin.Host;
import kd.tmc.tda.TestData;

public class DecisionAnlsConfigThemeHomePluginTest {

    @Before
    public void setUp() {
        TestData.reset();
        seed();
    }

    @Test
    public void ccrDatesFollowTheTermTypeMonthlyByDefault() {
        BaseView v = Host.open("tda_configtheme");
        String lastMonth = now("yyyy-MM", Calendar.MONTH, -1);
        assertEquals("month", val(v, "ccrtermtype"));
        assertEquals(lastMonth, val(v, "ccrdate"));
        String lastYear = now("yyyy", Calendar.YEAR, -1);
        Host.setValue(v, "ccrtermtype", "year");
        // Switching to year rebuilds the options starting at last year but keeps the month value
        // until a year is picked; switching back to month then resets it to last month.
        assertEquals(lastYear, first(v, "ccrdate"));
        assertEquals(lastMonth, val(v, "ccrdate"));
        Host.setValue(v, "ccrdate", lastYear);
        Host.setValue(v, "ccrtermtype", "month");
        assertEquals(lastMonth, val(v, "ccrdate"));
    }

    @Test
    public void blueLabelsFollowTheSettingsPage() {
        TestData.save("tda_userdefaultset", "user", TestData.USER, "orgview", 2L, "amountunit", "10000", "theme", "blue");
        BaseView v = Host.open("tda_configtheme");
        assertEquals("tda_configtheme_bl", v.getFormShowParameter().getFormId());
        assertEquals("华东 - 综合分析", ((Label) v.getControl("labeltopname")).getText());
        Host.click(v, "btnset");
        BaseView set = v.getShownForms().get(0);
        // Once the settings page saves amount unit 1, the home label shows 元.
        Host.setValue(set, "amountunit", "1");
        Host.doOperation(set, "save");
        assertEquals("元", ((Label) v.getControl("labelamountunit")).getText());
    }
}
