package com.selnelor.dv.biz;

import com.selnelor.dv.filebrowser.obj.MediaModel;

import java.io.Serializable;

/**
 * Constants of the file browser and the list entry it shows.
 */
public class HiDefine {

    /** Browser shows the files downloaded to the phone. Default of the "filebrowserType" extra. */
    public static final int FILEBROESER_TYPE_PHONE = 0;
    /** Browser shows the files on the camera's SD card. */
    public static final int FILEBROESER_TYPE_DV = 1;

    /**
     * One file of the browser list. Travels in an Intent ("listPathCon"), so it is Serializable.
     */
    public static class PathConnection implements Serializable {
        private static final long serialVersionUID = 1L;
        /** Full http URL of a camera file, or the absolute path of a phone file. */
        public String strPath;
        public boolean bSelect = false;
        /** Id of the entry, unique within this app run; used to drop entries after a delete. */
        public int nPathID;
        public MediaModel mediaModel;

        public PathConnection() {
        }

        public PathConnection(String strPath, int nPathID, MediaModel mediaModel) {
            this.strPath = strPath;
            this.nPathID = nPathID;
            this.mediaModel = mediaModel;
        }
    }
}
