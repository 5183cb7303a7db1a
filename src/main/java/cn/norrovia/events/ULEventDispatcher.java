/*
 * Keeps a list of listeners for each event type, sorted by descending priority. Registering and
 * clearing hold the dispatcher's lock. Dispatch copies the list under that lock and runs the
 * callbacks outside it, so a callback may register listeners or dispatch again without deadlock;
 * listeners added during a dispatch take part only from the next one.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands each event to the listeners of its type, higher priority first, on the dispatching thread.
 */
public class ULEventDispatcher {

    private static final ULEventDispatcher instance = new ULEventDispatcher();
    private final Map<String, List<Listener>> listeners = new HashMap<>();

    private static class Listener {
        final int priority;
        final ULEvent.EventCallBack callBack;

        Listener(int priority, ULEvent.EventCallBack callBack) {
            this.priority = priority;
            this.callBack = callBack;
        }
    }

    public static ULEventDispatcher getInstance() {
        return instance;
    }

    public synchronized void addEventListener(String type, int priority, ULEvent.EventCallBack callBack) {
        List<Listener> list = listeners.get(type);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(type, list);
        }
        int i = 0;
        // The new listener goes after every listener of equal or higher priority, so ties run in
        // the order they were added: adding priority 3 to [5, 3, 1] stops at index 2, giving [5,
        // 3, 3(new), 1].
        while (i < list.size() && list.get(i).priority >= priority) {
            i++;
        }
        list.add(i, new Listener(priority, callBack));
    }

    public synchronized void removeAllEventListeners() {
        listeners.clear();
    }

    public void dispatchEvent(String type, Object data) {
        List<Listener> list;
        synchronized (this) {
            // An unknown type gives an empty copy, so nothing is called and no error is raised.
            list = listeners.containsKey(type) ? new ArrayList<>(listeners.get(type)) : new ArrayList<Listener>();
        }
        ULEvent event = new ULEvent(type, data);
        for (Listener listener : list) {
            listener.callBack.callEvent(event);
        }
    }
}
