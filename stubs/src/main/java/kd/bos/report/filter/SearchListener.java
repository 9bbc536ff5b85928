// Plain stand-in of the platform's report search listener.
package kd.bos.report.filter;

import kd.bos.report.events.SearchEvent;

public interface SearchListener {
    void search(SearchEvent e);
}
