package platform.micro.ui;

import java.util.HashMap;
import java.util.Map;

import platform.micro.app.AppBase;

/**
 * Stand-in for the host platform's display: one per app, holding what it currently shows.
 */
public class DisplayProvider {
    private static final Map<AppBase, DisplayProvider> displays = new HashMap<AppBase, DisplayProvider>();
    private Object current;

    public static synchronized DisplayProvider getDisplay(AppBase app) {
        DisplayProvider display = displays.get(app);
        if (display == null) {
            display = new DisplayProvider();
            displays.put(app, display);
        }
        return display;
    }

    public void setCurrent(Object current) {
        this.current = current;
    }

    public Object getCurrent() {
        return current;
    }
}
