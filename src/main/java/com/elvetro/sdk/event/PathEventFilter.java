/*
 * Passes only events whose path is the very same object as the one given, compared with == rather
 * than equals.
 */
package com.elvetro.sdk.event;

import rx.functions.Func1;

final class PathEventFilter implements Func1<Event,Boolean> {
    final EventBus eventBus;
    final Path path;

    PathEventFilter(EventBus eventBus, Path path) {
        this.eventBus = eventBus;
        this.path = path;
    }

    @Override
    public final Boolean call(Event event) {
        return event.path == path;
    }
}
