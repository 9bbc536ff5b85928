// Plain stand-in of the platform's report list control.
package kd.bos.report;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportTaskResult;
import kd.bos.report.events.CellStyleRule;

public class ReportList extends Control {
    private final List<HyperLinkClickListener> listeners = new ArrayList<>();
    private final ReportListModel model = new ReportListModel();
    private final Map<Integer, List<String>> noLinks = new HashMap<>();
    private List<CellStyleRule> cellStyleRules = new ArrayList<>();

    public void addHyperClickListener(HyperLinkClickListener l) {
        listeners.add(l);
    }

    public IReportListModel getReportModel() {
        return model;
    }

    public void setResult(ReportTaskResult result) {
        model.setReportTaskResult(result);
        noLinks.clear();
    }

    // cells of that row that lost their link
    public void addNoLink(int row, List<String> fieldKeys) {
        noLinks.computeIfAbsent(row, r -> new ArrayList<>()).addAll(fieldKeys);
    }

    public List<String> getNoLinkKeys(int row) {
        return noLinks.getOrDefault(row, Collections.emptyList());
    }

    public List<CellStyleRule> getCellStyleRules() {
        return cellStyleRules;
    }

    public void setCellStyleRules(List<CellStyleRule> rules) {
        cellStyleRules = rules;
    }

    public void click(String fieldName, int row) {
        if (!noLinks.getOrDefault(row, Collections.emptyList()).contains(fieldName)) {
            HyperLinkClickEvent e = new HyperLinkClickEvent(this, fieldName, row);
            listeners.forEach(l -> l.hyperLinkClick(e));
        }
    }
}
