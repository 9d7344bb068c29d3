package com.calvitia.positioning;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One-shot events for observable state: each event's content is handed out once.
 */
public class ConsumableEvents {
    public static class Event<T> {
        private final T content;
        private final AtomicBoolean consumed = new AtomicBoolean(false);

        public Event(T content) {
            this.content = content;
        }

        /** The content the first time, then null. */
        public T get() {
            return consumed.getAndSet(true) ? null : content;
        }
    }
}
