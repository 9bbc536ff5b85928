/*
 * Supplies the list plugin base class with column keys for the synthesis analysis list: billno for
 * the fast filter, and billno plus status, creator, modifier and audit fields for the scheme
 * filter.
 */
package kd.tmc.tda.formplugin.anls.synthesis;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.tmc.tda.formplugin.anls.common.AbstractRemoveFilterListPlugin;

public class SynthesisAnalysisListPlugin extends AbstractRemoveFilterListPlugin {

    @Override
    public List<String> removeFastFilterColumns() {
        return Collections.singletonList("billno");
    }

    @Override
    public List<String> removeSchemeFilterColumns() {
        return Stream.of("billstatus","billno", "creator.number", "modifier.number","auditor.number","auditor.name","auditdate").collect(Collectors.toList());
    }
}
