/*
 * Keeps events whose type is identical (==) to the given one, and EventBus applies it after the
 * path filter.
 */
package com.elvetro.sdk.event;

import rx.functions.Func1;

final class ScopedTypeEventFilter implements Func1<Event,Boolean> {
    final EventBus eventBus;
    final Type type;

    ScopedTypeEventFilter(EventBus eventBus, Type type) {
        this.eventBus = eventBus;
        this.type = type;
    }

    @Override
    public final Boolean call(Event event) {
        return event.type == type;
    }
}
