package com.selnelor.dv.filebrowser.obj;

import java.io.Serializable;

/**
 * A media file: where it is, its name, its kind and its size in bytes.
 */
public class MediaModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String path;
    private String name;
    private int type;
    private long size;

    public MediaModel(String path, String name, int type, long size) {
        this.path = path;
        this.name = name;
        this.type = type;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getSize() {
        return size;
    }
}
