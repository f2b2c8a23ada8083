/*
 * Holds one cached video's download row and moves it between Android components as a Parcelable.
 * writeToParcel writes nine strings, three ints, four longs and three booleans in a fixed order,
 * and the Parcel constructor reads them back in that same order, so both must change together when
 * a field is added, moved or removed. Each boolean travels as a single byte, 1 for true and 0 for
 * false. Alias accessors such as getState, getSerialNumber and getCourseTitle read and write the
 * same fields as getLevel, getSortOrder and getSavePath, so a write under either name is seen by
 * both.
 */
package com.fenrorex.app51zxw.android.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A video to cache offline, as kept in the download tables. url holds the row's _id, resourceId
 * the video title (the fileName column), title the native file name, fileName the video url,
 * type the save directory, thumbnail the thread name, savePath the course title, remark the
 * course id, sortOrder the video's position, level its state in the download lists (1 not
 * queued, 2 chosen, 3 queued or cached), status the suspended flag, fileSize and createTime the
 * total and current progress, downloadedBytes and lastModified the total and current file size,
 * extraInfo the last error. The download dialog uses other names for some of these fields
 * (state, serialNumber, courseTitle, ...), each kept on the field it stands for.
 */
public class DownloadResourceItemEntity implements Parcelable {
    private String url;
    private String resourceId;
    private String title;
    private String fileName;
    private String type;
    private String thumbnail;
    private String savePath;
    private String remark;
    private String extraInfo;
    private int sortOrder;
    /**
     * Shared by setLevel and setState; setState(3) followed by getLevel() returns 3.
     */
    private int level;
    private int status;
    /**
     * Read by both getFileSize and getTotalProgress.
     */
    private long fileSize;
    /**
     * Read by both getCreateTime and getCurrentProgress.
     */
    private long createTime;
    /**
     * Read by both getDownloadedBytes and getTotalFileSize.
     */
    private long downloadedBytes;
    /**
     * Read by both getLastModified and getCurrentFileSize.
     */
    private long lastModified;
    private boolean enabled;
    private boolean selected;
    private boolean hidden;

    /**
     * Leaves every string null, every number 0 and every flag false until the setters run.
     */
    public DownloadResourceItemEntity() {
    }

    /**
     * A Parcel carries no field names, only values in sequence, so reading one value out of place
     * would shift every later one, for example reading a string where an int was written.
     */
    protected DownloadResourceItemEntity(Parcel in) {
        url = in.readString();
        resourceId = in.readString();
        title = in.readString();
        fileName = in.readString();
        type = in.readString();
        thumbnail = in.readString();
        savePath = in.readString();
        remark = in.readString();
        extraInfo = in.readString();
        sortOrder = in.readInt();
        level = in.readInt();
        status = in.readInt();
        fileSize = in.readLong();
        createTime = in.readLong();
        downloadedBytes = in.readLong();
        lastModified = in.readLong();
        // Any nonzero byte reads as true, and writeToParcel only ever writes 0 or 1.
        enabled = in.readByte() != 0;
        selected = in.readByte() != 0;
        hidden = in.readByte() != 0;
    }

    /**
     * Parcelable requires this static field; the framework calls createFromParcel to rebuild an
     * instance and newArray to allocate arrays of them.
     */
    public static final Creator<DownloadResourceItemEntity> CREATOR = new Creator<DownloadResourceItemEntity>() {
        @Override
        public DownloadResourceItemEntity createFromParcel(Parcel in) {
            return new DownloadResourceItemEntity(in);
        }

        @Override
        public DownloadResourceItemEntity[] newArray(int size) {
            return new DownloadResourceItemEntity[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor field for field.
        dest.writeString(url);
        dest.writeString(resourceId);
        dest.writeString(title);
        dest.writeString(fileName);
        dest.writeString(type);
        dest.writeString(thumbnail);
        dest.writeString(savePath);
        dest.writeString(remark);
        dest.writeString(extraInfo);
        dest.writeInt(sortOrder);
        dest.writeInt(level);
        dest.writeInt(status);
        dest.writeLong(fileSize);
        dest.writeLong(createTime);
        dest.writeLong(downloadedBytes);
        dest.writeLong(lastModified);
        // Parcel is given one byte per flag here, which the constructor turns back into a boolean
        // with != 0.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
        dest.writeByte((byte) (hidden ? 1 : 0));
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    /**
     * Returns savePath, so it always equals getSavePath.
     */
    public String getCourseTitle() {
        return savePath;
    }

    /**
     * Overwrites the same field as setSavePath.
     */
    public void setCourseTitle(String courseTitle) {
        this.savePath = courseTitle;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * Returns sortOrder, the same value as getSortOrder.
     */
    public int getSerialNumber() {
        return sortOrder;
    }

    /**
     * Overwrites the same field as setSortOrder.
     */
    public void setSerialNumber(int serialNumber) {
        this.sortOrder = serialNumber;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getState() {
        return level;
    }

    /**
     * Overwrites the same field as setLevel.
     */
    public void setState(int state) {
        this.level = state;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getTotalProgress() {
        return fileSize;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCurrentProgress() {
        return createTime;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalFileSize() {
        return downloadedBytes;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public long getCurrentFileSize() {
        return lastModified;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * This flag is still written to and read from the parcel, so its value survives a round trip.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
