/*
 * Carries one course row, and also exchange records, storing each value exactly as given with no
 * parsing or checks. Many getters are aliases that read the same field as the plain getter:
 * getCourseId, getFollowTags and getPrice all return price, while getCourseName and getCourseTitle
 * both return category. Setters exist only under the plain names, so a screen that reads
 * getLessonCount depends on the count having been stored through setStartTime. Counts are kept as
 * strings, for example "12" for twelve lessons, and come back unchanged, so any numeric conversion
 * happens in callers.
 */
package com.fenrorex.app51zxw.android.entity;

/**
 * A course. price holds the course id, category its name, title its summary, cover its image
 * url, imageUrl its publish date, startTime its lesson count, endTime its viewer count, language
 * its follower count, level its teacher, author its major id (zid), grade its rank, finished
 * whether it is a mini course and paused whether it is free. Exchange screens keep the points in
 * total, the time in subtitle and the status in summary. Some screens read these fields under
 * other names (getCourseId, getCourseName, getLessonCount, ...), each kept on the field it
 * stands for.
 */
public class CourseEntity {
    private String price;
    private String category;
    private String title;
    private String cover;
    private String imageUrl;
    /**
     * Read back by both getStartTime and getLessonCount.
     */
    private String startTime;
    /**
     * Read by getEndTime, getStudyCount and getStudentCount, so all three always agree.
     */
    private String endTime;
    private String language;
    /**
     * Read by getTeacherName; setTeacher writes the separate teacher field and does not change
     * what getTeacherName returns.
     */
    private String level;
    private String author;
    private String grade;
    private String subject;
    private String region;
    private String status;
    private String subtitle;
    private String summary;
    private String teacher;
    private String teacherIntro;
    private String url;
    private String duration;
    /**
     * Primitive, so getMiniType returns 0 until setPage is called.
     */
    private int page;
    private int pageCount;
    /**
     * Read by both getTotal and getPoints, and starts at 0.
     */
    private int total;
    /**
     * Read by both isFinished and isMiniCourse, so setFinished(true) makes isMiniCourse() return
     * true.
     */
    private boolean finished;
    private boolean paused;
    private boolean hidden;
    private boolean locked;
    private boolean enabled;

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCourseId() {
        return price;
    }

    /**
     * Returns price, the same value as getCourseId.
     */
    public String getFollowTags() {
        return price;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCourseName() {
        return category;
    }

    public String getCourseTitle() {
        return category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * The summary is stored in title, so getIntro and getTitle return the same string.
     */
    public String getIntro() {
        return title;
    }

    /**
     * Overwrites the same field as setTitle.
     */
    public void setIntro(String intro) {
        this.title = intro;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getCoverUrl() {
        return cover;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * getPublishTime and getUpdateTime both read imageUrl, so they never differ.
     */
    public String getPublishTime() {
        return imageUrl;
    }

    public String getUpdateTime() {
        return imageUrl;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getLessonCount() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStudyCount() {
        return endTime;
    }

    public String getStudentCount() {
        return endTime;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * Returns language, where the follower count is stored by setLanguage.
     */
    public String getFollowCount() {
        return language;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    /**
     * Reads level, so the teacher shown here comes from setLevel.
     */
    public String getTeacherName() {
        return level;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    /**
     * Returns author, the same value as getAuthor.
     */
    public String getZid() {
        return author;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * Returns grade, as stored by setGrade.
     */
    public String getScore() {
        return grade;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getTeacherIntro() {
        return teacherIntro;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getMiniType() {
        return page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    /**
     * Returns total, the same value as getTotal.
     */
    public int getPoints() {
        return total;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public boolean isMiniCourse() {
        return finished;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
