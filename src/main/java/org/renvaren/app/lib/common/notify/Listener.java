/*
 * Callbacks for four notification kinds a Notifier dispatches, plus start and stop hooks.
 */
package org.renvaren.app.lib.common.notify;

/**
 * Receives what a Notifier dispatches.
 */
public interface Listener {
    void handle(Event event);

    void handle(Message message);

    void handle(NamedAttributeMap attributes);

    void handle(Record record);

    void start();

    void stop();
}
