/*
 * Broadcasts events through one shared subject: sendNext pushes an event, and each observable
 * handed out sees it after its filters, which stack as path, then type, then status.
 */
package com.elvetro.sdk.event;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {
    /**
     * Subscribers receive only events sent after they subscribe, and the serialized wrapper lets
     * sendNext be called from several threads.
     */
    private final Subject<Event, Event> subject = new SerializedSubject<Event, Event>(PublishSubject.<Event>create());

    public Observable<Event> getObservable() {
        return subject;
    }

    public Observable<Event> getObservable(Path path) {
        return subject.filter(new PathEventFilter(this, path));
    }

    public Observable<Event> getObservable(Path path, Type scope) {
        return getObservable(path).filter(new ScopedTypeEventFilter(this, scope));
    }

    public Observable<Event> getObservable(Path path, Type scope, Status eventType) {
        return getObservable(path, scope).filter(new StatusEventFilter(this, eventType));
    }

    public Observable<Event> getObservable(Type scope) {
        return subject.filter(new TypeEventFilter(this, scope));
    }

    public void sendNext(Event event) {
        subject.onNext(event);
    }
}
