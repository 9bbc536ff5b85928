// Plain stand-in of the platform's basedata (F7) field edit.
package kd.bos.form.field;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;

public class BasedataEdit extends FieldEdit {
    private final List<BeforeF7SelectListener> listeners = new ArrayList<>();

    public void addBeforeF7SelectListener(BeforeF7SelectListener l) {
        listeners.add(l);
    }

    public void beforeF7Select(BeforeF7SelectEvent e) {
        listeners.forEach(l -> l.beforeF7Select(e));
    }
}
