/*
 * Stores one note's values under several setter and getter names that all write or read the same
 * field, so the last write through any alias wins. For example, setWidth(7) followed by setCid(12)
 * leaves both getCourseId() and getWidth() returning 12. The boxed Integer and Float fields stay
 * null until set, so unboxing an unset value, such as assigning getTimePoint() to a float, throws
 * NullPointerException. inCourse is read through isEnabled and written through either setEnabled
 * or setInCourse.
 */
package com.fenrorex.app51zxw.android.entity;

/**
 * A course note: course id, note id, article (lesson) id, type, time point in the video, text,
 * video name, creation time, time point text, type text, whether its lesson is in the current
 * course and its upload state. The screens fill and read these under two sets of names
 * (width/startIndex/total/endIndex/ratio/hint/text/label/image/enabled and
 * courseId/noteId/itemId/noteType/timePoint/content/videoName/noteTime/videoTime/inCourse), each
 * kept here on the one field it stands for.
 */
public class PlayerConfigEntity {
    /**
     * Written by setCourseId, setCid and setWidth, and read by getCourseId and getWidth.
     */
    private Integer courseId;
    /**
     * Written by setNoteId, setId and setStartIndex.
     */
    private Integer noteId;
    /**
     * Read by getArticleId, getItemId and getTotal, so all three return the same id.
     */
    private Integer articleId;
    /**
     * Read by both getNoteType and getEndIndex.
     */
    private Integer noteType;
    /**
     * Read by getTimePoint, getRatio, getVideoPoint and getTime, so all four always agree.
     */
    private Float timePoint;
    /**
     * Written by setContent, setHint, setGeneral and setNoteContent, so a later call through any
     * of them replaces the text.
     */
    private String content;
    private String videoName;
    /**
     * Written by setCreateTime, setCreateTimeStr, setLabel and setNoteTime, and read by
     * getCreateTimeStr, getLabel and getNoteTime.
     */
    private String createTime;
    /**
     * Written by setTimePointStr, setImage, setTimePointText and setVideoTime, and read by
     * getTimePointStr, getImage and getVideoTime.
     */
    private String timePointStr;
    /**
     * Written by setNoteTypeText and ignoreText, which have the same effect.
     */
    private String noteTypeText;
    /**
     * Primitive, so isEnabled returns false until one of its setters runs.
     */
    private boolean inCourse;
    private Integer uploadState;

    public Integer getCourseId() {
        return courseId;
    }

    public void setCourseId(Integer courseId) {
        this.courseId = courseId;
    }

    public void setCid(Integer cid) {
        this.courseId = cid;
    }

    public Integer getWidth() {
        return courseId;
    }

    public void setWidth(Integer width) {
        this.courseId = width;
    }

    public Integer getNoteId() {
        return noteId;
    }

    public void setNoteId(Integer noteId) {
        this.noteId = noteId;
    }

    public void setId(Integer id) {
        this.noteId = id;
    }

    public Integer getStartIndex() {
        return noteId;
    }

    public void setStartIndex(Integer startIndex) {
        this.noteId = startIndex;
    }

    public Integer getArticleId() {
        return articleId;
    }

    public void setArticleId(Integer articleId) {
        this.articleId = articleId;
    }

    public Integer getItemId() {
        return articleId;
    }

    public void setItemId(Integer itemId) {
        this.articleId = itemId;
    }

    /**
     * Returns articleId, the same value as getItemId.
     */
    public Integer getTotal() {
        return articleId;
    }

    public void setTotal(Integer total) {
        this.articleId = total;
    }

    public Integer getNoteType() {
        return noteType;
    }

    public void setNoteType(Integer noteType) {
        this.noteType = noteType;
    }

    /**
     * Returns noteType, the same value as getNoteType.
     */
    public Integer getEndIndex() {
        return noteType;
    }

    public void setEndIndex(Integer endIndex) {
        this.noteType = endIndex;
    }

    public Float getTimePoint() {
        return timePoint;
    }

    public void setTimePoint(Float timePoint) {
        this.timePoint = timePoint;
    }

    /**
     * Returns the time point, the same value as getTimePoint.
     */
    public Float getRatio() {
        return timePoint;
    }

    public void setRatio(Float ratio) {
        this.timePoint = ratio;
    }

    public Float getVideoPoint() {
        return timePoint;
    }

    public Float getTime() {
        return timePoint;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getHint() {
        return content;
    }

    public void setHint(String hint) {
        this.content = hint;
    }

    public void setGeneral(String general) {
        this.content = general;
    }

    public String getNoteContent() {
        return content;
    }

    public void setNoteContent(String noteContent) {
        this.content = noteContent;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    /**
     * Returns the video name stored by setVideoName or setText.
     */
    public String getText() {
        return videoName;
    }

    public void setText(String text) {
        this.videoName = text;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTimeStr() {
        return createTime;
    }

    public void setCreateTimeStr(String createTimeStr) {
        this.createTime = createTimeStr;
    }

    public String getLabel() {
        return createTime;
    }

    public void setLabel(String label) {
        this.createTime = label;
    }

    public String getNoteTime() {
        return createTime;
    }

    public void setNoteTime(String noteTime) {
        this.createTime = noteTime;
    }

    public String getTimePointStr() {
        return timePointStr;
    }

    public void setTimePointStr(String timePointStr) {
        this.timePointStr = timePointStr;
    }

    public String getImage() {
        return timePointStr;
    }

    public void setImage(String image) {
        this.timePointStr = image;
    }

    public String getVideoTime() {
        return timePointStr;
    }

    public void setTimePointText(String timePointText) {
        this.timePointStr = timePointText;
    }

    public void setVideoTime(String videoTime) {
        this.timePointStr = videoTime;
    }

    public void setNoteTypeText(String noteTypeText) {
        this.noteTypeText = noteTypeText;
    }

    public void ignoreText(String noteTypeText) {
        this.noteTypeText = noteTypeText;
    }

    public boolean isEnabled() {
        return inCourse;
    }

    public void setEnabled(boolean enabled) {
        this.inCourse = enabled;
    }

    public void setInCourse(boolean inCourse) {
        this.inCourse = inCourse;
    }

    public Integer getUploadState() {
        // Returns null until uploadState has been assigned.
        return uploadState;
    }
}
