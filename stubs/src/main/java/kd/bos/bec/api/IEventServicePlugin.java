// Plain stand-in of the platform's event-centre subscriber (META-INF/kd-event-subscriptions.properties).
package kd.bos.bec.api;

import kd.bos.bec.model.KDBizEvent;

public interface IEventServicePlugin {

    default Object handleEvent(KDBizEvent evt) {
        return null;
    }
}
