/*
 * Keeps events whose type is identical (==) to the given one, with no path condition before it.
 */
package com.elvetro.sdk.event;

import rx.functions.Func1;

final class TypeEventFilter implements Func1<Event, Boolean> {
    final EventBus eventBus;
    final Type type;

    TypeEventFilter(EventBus eventBus, Type type) {
        this.eventBus = eventBus;
        this.type = type;
    }

    @Override
    public final Boolean call(Event event) {
        return event.type == type;
    }
}
