package com.selnelor.dv.refesh;

import java.io.Serializable;

/**
 * One local media file of the album. type is the scan type: 1 photo, 2 normal video (the small
 * s.MP4 copies), 3 HD video, 5 a plain entry of the download folder. addedDate is in seconds for
 * types 1-3 (MediaStore date_added) and in milliseconds for type 5 (File.lastModified).
 * Serializable so a list of items can travel to AlbumPreviewActivity in an Intent.
 */
public class AlbumItemModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private String path;
    private long addedDate;
    private int type;
    private long length;
    private boolean select;
    private boolean needShowSelect;

    public AlbumItemModel(String path, long addedDate, int type) {
        this.path = path;
        this.addedDate = addedDate;
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getAddedDate() {
        return addedDate;
    }

    public int getType() {
        return type;
    }

    public long getLength() {
        return length;
    }

    public void setLength(long length) {
        this.length = length;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isNeedShowSelect() {
        return needShowSelect;
    }

    public void setNeedShowSelect(boolean needShowSelect) {
        this.needShowSelect = needShowSelect;
    }

    public boolean isImage() {
        return type == 1;
    }

    public boolean isVideo() {
        return type == 2;
    }

    public boolean isHDVideo() {
        return type == 3;
    }
}
