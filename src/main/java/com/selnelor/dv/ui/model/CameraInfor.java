/*
 * Parcelable pair of a name and an int image id. writeToParcel and the Parcel constructor must
 * keep the same order, string then int, or the fields come back wrong.
 */
package com.selnelor.dv.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One camera model of the catalogue (name and picture), handed to ConnectCameraActivity as the
 * "camerainfor" extra.
 */
public class CameraInfor implements Parcelable {
    private String cameraName;
    private int cameraImageID;

    public CameraInfor(String cameraName, int cameraImageID) {
        this.cameraName = cameraName;
        this.cameraImageID = cameraImageID;
    }

    /**
     * Reads in the order writeToParcel writes; it is reached through CREATOR.
     */
    protected CameraInfor(Parcel in) {
        cameraName = in.readString();
        cameraImageID = in.readInt();
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public int getCameraImageID() {
        return cameraImageID;
    }

    public void setCameraImageID(int cameraImageID) {
        this.cameraImageID = cameraImageID;
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cameraName);
        dest.writeInt(cameraImageID);
    }

    /**
     * Android looks up this field by the name CREATOR when unparcelling; newArray serves typed
     * arrays of this class.
     */
    public static final Creator<CameraInfor> CREATOR = new Creator<CameraInfor>() {
        @Override
        public CameraInfor createFromParcel(Parcel in) {
            return new CameraInfor(in);
        }

        @Override
        public CameraInfor[] newArray(int size) {
            return new CameraInfor[size];
        }
    };
}
