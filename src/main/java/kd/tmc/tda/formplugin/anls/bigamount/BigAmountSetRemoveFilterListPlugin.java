package kd.tmc.tda.formplugin.anls.bigamount;

import java.util.Collections;
import java.util.List;

import kd.tmc.tda.formplugin.anls.common.AbstractRemoveFilterListPlugin;

public class BigAmountSetRemoveFilterListPlugin extends AbstractRemoveFilterListPlugin {

    @Override
    public List<String> removeCommonFilterColumns() {
        // The "enable" column is removed from the common filter, and removeSchemeFilterColumns
        // removes it from the scheme filter as well.
        return Collections.singletonList("enable");
    }

    @Override
    public List<String> removeSchemeFilterColumns() {
        return Collections.singletonList("enable");
    }
}
