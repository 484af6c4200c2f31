package com.elvetro.sdk.event;

/**
 * One notice on the EventBus: the channel, what happened and how it ended. object carries the
 * CSErrorCode of a FAILURE, the CSSite of a TRUE notice, or the list or set of a SUCCESS.
 */
public class Event<T> {
    public final Path path;
    public final Type type;
    public final Status status;
    public final Object object;

    public Event(Path path, Type type, Status status) {
        this(path, type, status, null);
    }

    public Event(Path path, Type type, Status status, Object object) {
        this.path = path;
        this.type = type;
        this.status = status;
        this.object = object;
    }
}
