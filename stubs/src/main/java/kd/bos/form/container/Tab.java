// Plain stand-in of the platform's tab control.
package kd.bos.form.container;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.TabSelectEvent;
import kd.bos.form.control.events.TabSelectListener;

public class Tab extends Container {
    private final List<TabSelectListener> listeners = new ArrayList<>();
    private String currentTab;

    public void addTabSelectListener(TabSelectListener l) {
        listeners.add(l);
    }

    public void activeTab(String tabKey) {
        currentTab = tabKey;
    }

    public String getCurrentTab() {
        return currentTab;
    }

    // a user's tab switch
    public void select(String tabKey) {
        currentTab = tabKey;
        TabSelectEvent e = new TabSelectEvent(this, tabKey);
        listeners.forEach(l -> l.tabSelected(e));
    }
}
