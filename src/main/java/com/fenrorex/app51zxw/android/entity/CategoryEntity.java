/*
 * Holds one remark and its replies for display, with a second set of setters named after the
 * server's fields that write into the same storage as the generic setters. Because each such pair
 * shares one field, whichever setter runs last decides the value: setContent("hi") followed by
 * setParentId("x") leaves getParentId() returning "x". Values are read back only through the
 * generic getters, such as getParentId for the text and isExpanded for the like state, plus
 * getRemarkId, which returns the same id as getId. Replies nest as further instances in the
 * children list, so a remark and its replies form a tree.
 */
package com.fenrorex.app51zxw.android.entity;

import java.util.List;

/**
 * A comment or a reply. id is the remark id, name the user name, parentId the text, code the
 * time, subtitle the user's avatar, title the @-target's name, iconUrl the member id, level the
 * video (article) id, tags the image urls, children the replies, count the reply count, priority
 * the like count, expanded whether the current user liked it, visible whether it is pinned,
 * selected whether it comes from customer service and sortOrder the medal worn. Some screens
 * fill it under the server's names (remarkId, userName, content, ...), kept on the same fields.
 */
public class CategoryEntity {
    /**
     * Shared by setId and setRemarkId, and read by both getId and getRemarkId.
     */
    private String id;
    private String name;
    private String parentId;
    private String code;
    private String subtitle;
    private String title;
    private String description;
    private String url;
    private String iconUrl;
    /**
     * Boxed, so getLevel returns null until a value is set, and unboxing it into an int before
     * then throws NullPointerException.
     */
    private Integer level;
    private List<String> tags;
    /**
     * Stays null until setChildren or setReplies runs; it does not start as an empty list.
     */
    private List<CategoryEntity> children;
    private Integer count;
    private Integer priority;
    /**
     * Written by setExpanded, setEndorsed and setCurrentUserEndorse, and read only through
     * isExpanded.
     */
    private boolean expanded;
    /**
     * Written by setVisible, setTop and setSetTop alike, so any of them can overwrite the pinned
     * state.
     */
    private boolean visible;
    private boolean selected;
    /**
     * Starts at 0 and is written only by setMedalWearing.
     */
    private int sortOrder;
    /**
     * Written by setRemarkType and ignoreIndex, which have the same effect.
     */
    private int remarkType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRemarkId() {
        return id;
    }

    /**
     * Overwrites the same id that setId stores.
     */
    public void setRemarkId(String remarkId) {
        this.id = remarkId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserName(String userName) {
        this.name = userName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    /**
     * Puts the remark text into parentId, where getParentId returns it.
     */
    public void setContent(String content) {
        this.parentId = content;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Puts the creation time into code, where getCode returns it.
     */
    public void setCreatedDate(String createdDate) {
        this.code = createdDate;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setUserAvatar(String userAvatar) {
        this.subtitle = userAvatar;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAtUserName(String atUserName) {
        this.title = atUserName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    /**
     * Puts the member id into iconUrl, where getIconUrl returns it.
     */
    public void setMemberId(String memberId) {
        this.iconUrl = memberId;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    /**
     * Stores the caller's list object itself, so later changes to that list show through getTags.
     */
    public void setImages(List<String> images) {
        this.tags = images;
    }

    public List<CategoryEntity> getChildren() {
        return children;
    }

    public void setChildren(List<CategoryEntity> children) {
        this.children = children;
    }

    /**
     * Stores the replies list by reference in children, where getChildren returns it.
     */
    public void setReplies(List<CategoryEntity> replies) {
        this.children = replies;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public void setReplyCount(Integer replyCount) {
        this.count = replyCount;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    /**
     * Puts the like count into priority; the value is boxed, so null is accepted and kept.
     */
    public void setEndorseCount(Integer endorseCount) {
        this.priority = endorseCount;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public void setEndorsed(boolean endorsed) {
        this.expanded = endorsed;
    }

    /**
     * Overwrites the same flag as setEndorsed and setExpanded, so the last of these calls wins.
     */
    public void setCurrentUserEndorse(boolean currentUserEndorse) {
        this.expanded = currentUserEndorse;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setTop(boolean top) {
        this.visible = top;
    }

    public void setSetTop(boolean setTop) {
        this.visible = setTop;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setCustomerService(boolean customerService) {
        this.selected = customerService;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * This is the only way to set sortOrder, which getSortOrder reads.
     */
    public void setMedalWearing(int medalWearing) {
        this.sortOrder = medalWearing;
    }

    public void setRemarkType(int remarkType) {
        this.remarkType = remarkType;
    }

    public void ignoreIndex(int remarkType) {
        this.remarkType = remarkType;
    }
}
