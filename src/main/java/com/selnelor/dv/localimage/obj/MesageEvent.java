/*
 * Holds a set of independent flags plus a path and an integer, and is posted as an EventBus event.
 * Each receiver reads only the flags it handles, so one event can signal several things at once.
 * The album fragment, for example, rescans when the download-finished or clip flag is set, and
 * clears its delete selection first when the delete-finished flag is set.
 */
package com.selnelor.dv.localimage.obj;

public class MesageEvent {

	private boolean IsRefershPriview;
	private boolean IsTake;
	private boolean IsDownloadFinish;//是否下载完成
	private boolean IsClip;//裁剪
	private String path;
	private boolean IsSDCardFull;
	private boolean IsDeleteFinish;
	private int update;
	/**
	 * Public, and also reachable through its getter and setter, so callers can set it either way.
	 */
	public boolean UpdateImageEditActivity;

	/**
	 * Sets only the take flag; every other flag starts false, the path null and update zero.
	 */
	public MesageEvent(boolean IsTake) {
		this.IsTake = IsTake;
	}

	public MesageEvent() {
	}

	public boolean isRefershPriview() {
		return IsRefershPriview;
	}

	public void setRefershPriview(boolean IsRefershPriview) {
		this.IsRefershPriview = IsRefershPriview;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isUpdateImageEditActivity() {
		return UpdateImageEditActivity;
	}

	public void setUpdateImageEditActivity(boolean UpdateImageEditActivity) {
		this.UpdateImageEditActivity = UpdateImageEditActivity;
	}

	public boolean isTake() {
		return IsTake;
	}

	public void setTake(boolean IsTake) {
		this.IsTake = IsTake;
	}

	public int getUpdate() {
		return update;
	}

	public void setUpdate(int update) {
		this.update = update;
	}

	public boolean isDownloadFinish() {
		return IsDownloadFinish;
	}

	public void setDownloadFinish(boolean IsDownloadFinish) {
		this.IsDownloadFinish = IsDownloadFinish;
	}

	public boolean isClip() {
		return IsClip;
	}

	public void setClip(boolean IsClip) {
		this.IsClip = IsClip;
	}

	public boolean isSDCardFull() {
		return IsSDCardFull;
	}

	public void setSDCardFull(boolean IsSDCardFull) {
		this.IsSDCardFull = IsSDCardFull;
	}

	public boolean isDeleteFinish() {
		return IsDeleteFinish;
	}

	public void setDeleteFinish(boolean IsDeleteFinish) {
		this.IsDeleteFinish = IsDeleteFinish;
	}
}
