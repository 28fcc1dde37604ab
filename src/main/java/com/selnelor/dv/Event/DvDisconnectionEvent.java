package com.selnelor.dv.Event;

/**
 * EventBus event: the link to the camera is lost (Wi-Fi gone, probe failed or keep-alive failed).
 * The camera screens finish when they receive it.
 */
public class DvDisconnectionEvent {

    public DvDisconnectionEvent() {
    }
}
