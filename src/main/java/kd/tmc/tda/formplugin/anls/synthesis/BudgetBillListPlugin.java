/*
 * Supplies the list plugin base class with the scheme filter column keys for the budget bill list:
 * creator, modifier, status, auditor and audit date fields.
 */
package kd.tmc.tda.formplugin.anls.synthesis;

import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.tmc.tda.formplugin.anls.common.AbstractRemoveFilterListPlugin;

public class BudgetBillListPlugin  extends AbstractRemoveFilterListPlugin {
    @Override
    public List<String> removeSchemeFilterColumns() {
        return Stream.of("creator.number", "modifier.number", "billstatus","auditor.number","auditor.name","auditdate").collect(Collectors.toList());
    }
}
