/*
 * A single PublishSubject carries every posted event, and toObservable filters it by class.
 * SerializedSubject lets post be called from several threads. Subscribers get only the events
 * posted after they subscribe.
 */
package com.jalnolin.filemanager.cleaner.filetransfer.Utils;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

/**
 * The app's one event bus: screens post events (FileDeletedEvent, FileMovedEvent) and others
 * subscribe to the events of one class.
 */
public class RxBus {
    private static final RxBus instance = new RxBus();
    private final Subject<Object, Object> bus = new SerializedSubject<>(PublishSubject.create());

    public static RxBus getInstance() {
        return instance;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public <T> Observable<T> toObservable(Class<T> eventType) {
        // ofType also passes subclasses of eventType.
        return bus.ofType(eventType);
    }
}
