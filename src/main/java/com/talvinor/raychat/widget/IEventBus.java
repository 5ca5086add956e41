/*
 * Methods a class implements to register with and unregister from an event bus, and to receive
 * EventModel events on the main, background or async thread.
 */
package com.talvinor.raychat.widget;

import com.talvinor.raychat.domain.EventModel;

/**
 * EventBus注册抽取
 */
public interface IEventBus {

    public void onEventBackgroundThread(EventModel event);


    public void onEventMainThread(EventModel event);


    public void onEventAsync(EventModel event);


    public void onEvent(EventModel event);

    public boolean isEventBus();


    public void registEventBus();


    public void unRegistEventBus();
}
