// Plain stand-in of the platform's report search event.
package kd.bos.report.events;

import java.util.EventObject;

public class SearchEvent extends EventObject {
    public SearchEvent(Object source) {
        super(source);
    }
}
