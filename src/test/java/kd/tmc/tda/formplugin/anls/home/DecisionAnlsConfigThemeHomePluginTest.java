package kd.tmc.tda.formplugin.anls.home;

import static kd.tmc.tda.formplugin.anls.home.DecisionAnlsVisualResHomePluginTest.*;
import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;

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
        assertEquals(lastYear, first(v, "ccrdate"));
        assertEquals(lastMonth, val(v, "ccrdate"));
        Host.setValue(v, "ccrdate", lastYear);
        Host.setValue(v, "ccrtermtype", "month");
        assertEquals(lastMonth, val(v, "ccrdate"));
    }
}
