package com.selnelor.dv.localimage.obj;

/**
 * Selection event of the local album, passed over the EventBus. MESSAGE_EVENT codes: 0 delete the
 * selection, 1 select all, 2 enter select mode, 3 leave select mode, 4 selection changed,
 * 5 deletion started/done (leave select mode), 6 rescan. The fields are public because the Kotlin
 * screens read and write them by name.
 */
public class MessageFileEvent {

    public int MESSAGE_EVENT;
    public int MESSAGE_TYPE;
    /**
     * Set on a delete (code 0) that the user has already confirmed, so the album container does
     * not ask again.
     */
    public boolean confirmed;

    public MessageFileEvent() {
    }

    public MessageFileEvent(int MESSAGE_EVENT) {
        this.MESSAGE_EVENT = MESSAGE_EVENT;
    }

    public int getMESSAGE_EVENT() {
        return MESSAGE_EVENT;
    }

    public void setMESSAGE_EVENT(int MESSAGE_EVENT) {
        this.MESSAGE_EVENT = MESSAGE_EVENT;
    }

    public int getMESSAGE_TYPE() {
        return MESSAGE_TYPE;
    }

    public void setMESSAGE_TYPE(int MESSAGE_TYPE) {
        this.MESSAGE_TYPE = MESSAGE_TYPE;
    }
}
