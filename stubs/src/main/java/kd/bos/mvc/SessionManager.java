// Plain stand-in of the platform's session of open pages.
package kd.bos.mvc;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class SessionManager {
    private static final SessionManager CURRENT = new SessionManager();
    private final Map<String, IFormView> views = new LinkedHashMap<>();

    public static SessionManager getCurrent() {
        return CURRENT;
    }

    public IFormView getViewNoPlugin(String pageId) {
        return views.get(pageId);
    }

    public void put(IFormView view) {
        views.put(view.getPageId(), view);
    }

    public void remove(String pageId) {
        views.remove(pageId);
    }
}
