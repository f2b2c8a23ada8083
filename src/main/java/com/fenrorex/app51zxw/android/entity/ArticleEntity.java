package com.fenrorex.app51zxw.android.entity;

/**
 * A lesson (video) of a course, also used for learn records and video search results. author
 * holds the lesson (item) id, subtitle its title, title its chapter's title, category the course
 * id, description the course name, cover the lesson type ("1" free, "2" needs login, "3" needs
 * V-coins, "4" needs buying), price its price, summary its score, serialNumber its position,
 * visible whether it is the lesson playing. Learn records keep the viewing time in tag, the
 * course cover in source, the major id in remark, the position in level, the record type in
 * pageCount, the mini-course flag in sortOrder and the pinned flag in free. Some screens use
 * other names for these fields (itemId, id, type, courseId, ...), each kept on the field it
 * stands for.
 */
public class ArticleEntity {
    private String author;
    private String subtitle;
    private String title;
    private String category;
    private String description;
    private String url;
    private String cover;
    private String price;
    private String summary;
    private String tag;
    private String source;
    private String remark;
    private String keywords;
    private String sort;
    private String videoUrl;
    private String videoTitle;
    private String autoplay;
    private int level;
    private int pageCount;
    private int sortOrder;
    private int serialNumber;
    private int duration;
    private int testDuration;
    private int rank;
    private int startPosition;
    private boolean free;
    private boolean visible;
    private boolean playing;
    private boolean flagA;

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getItemId() {
        return author;
    }

    public void setItemId(String itemId) {
        this.author = itemId;
    }

    public String getId() {
        return author;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getSubtitle2() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCourseId() {
        return category;
    }

    public void setCourseId(String courseId) {
        this.category = courseId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setCourseName(String courseName) {
        this.description = courseName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPlayType() {
        return cover;
    }

    public String getStatus() {
        return cover;
    }

    public void setType(String type) {
        this.cover = type;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setAutoplay(String autoplay) {
        this.autoplay = autoplay;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public void setIndex(int index) {
        this.serialNumber = index;
    }

    public void setSortIndex(int sortIndex) {
        this.serialNumber = sortIndex;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTestDuration(int testDuration) {
        this.testDuration = testDuration;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setVideoLine(int videoLine) {
        this.rank = videoLine;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    /** "1" marks the lesson free, anything else not. */
    public void setFree(String free) {
        this.free = "1".equals(free);
    }

    public void skipTextL(String free) {
        setFree(free);
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isSelected() {
        return visible;
    }

    public void setSelected(boolean selected) {
        this.visible = selected;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void skipFlagB(boolean playing) {
        this.playing = playing;
    }

    public void skipFlagA(boolean flagA) {
        this.flagA = flagA;
    }
}
