// Plain stand-in of the platform's new-data event.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;

public class BizDataEventArgs extends EventObject {
    public BizDataEventArgs(Object source) {
        super(source);
    }
}
