/*
 * Fans events out to listeners, but only while both the subclass's isEnabled and its settings'
 * isEnabled are true. Each dispatch overload, and each of the start and stop hooks, re-checks this
 * on every call and then calls each listener in iteration order on the caller's thread.
 */
package org.renvaren.app.lib.common.notify;

import org.renvaren.app.lib.common.model.NotifySettings;

public abstract class Notifier {
    public abstract Iterable<Listener> getListeners();

    protected abstract boolean isEnabled();
    protected abstract NotifySettings getSettings();

    private boolean isActive() {
        // getSettings is consulted only when isEnabled is true.
        return isEnabled() ? getSettings().isEnabled() : false;
    }

    public void dispatch(Event event) {
        if (isActive()) {
            // An exception from a listener leaves the loop, so later listeners miss the event.
            for (Listener listener: getListeners()) {
                listener.handle(event);
            }
        }
    }


    public void dispatch(Message event) {
        if (isActive()) {
            for (Listener listener: getListeners()) {
                listener.handle(event);
            }
        }
    }

    public void dispatch(NamedAttributeMap event) {
        if (isActive()) {
            for (Listener listener: getListeners()) {
                listener.handle(event);
            }
        }
    }

    public void dispatch(Record event) {
        if (isActive()) {
            for (Listener listener: getListeners()) {
                listener.handle(event);
            }
        }
    }

    public void onStart() {
        if (isActive()) {
            for (Listener listener: getListeners()) {
                listener.start();
            }
        }
    }

    public void onStop() {
        // Because activity is checked on each call, a listener can be stopped without having been
        // started if activation changed in between.
        if (isActive()) {
            for (Listener listener: getListeners()) {
                listener.stop();
            }
        }
    }
}
