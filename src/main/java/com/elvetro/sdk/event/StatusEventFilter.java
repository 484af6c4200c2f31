/*
 * Keeps events whose status is identical (==) to the given one, and EventBus applies it after the
 * path and type filters.
 */
package com.elvetro.sdk.event;

import rx.functions.Func1;

final class StatusEventFilter implements Func1<Event,Boolean> {
    final EventBus eventBus;
    final Status status;

    StatusEventFilter(EventBus eventBus, Status status) {
        this.eventBus = eventBus;
        this.status = status;
    }

    @Override
    public final Boolean call(Event event) {
        return event.status == status;
    }
}
