// Plain stand-in of the platform's report filter control.
package kd.bos.report.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.report.events.SearchEvent;

public class ReportFilter extends Control {
    private final List<SearchListener> listeners = new ArrayList<>();

    public void addSearchListener(SearchListener l) {
        listeners.add(l);
    }

    // the user presses search
    public void search(SearchEvent e) {
        listeners.forEach(l -> l.search(e));
    }
}
