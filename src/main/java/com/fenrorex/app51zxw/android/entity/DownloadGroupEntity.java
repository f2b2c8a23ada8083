package com.fenrorex.app51zxw.android.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * An offline course on the study screen: its title, its cover url (folderPath) and the videos
 * being cached (completedItems) and already cached (pendingItems).
 */
public class DownloadGroupEntity {
    private String title;
    private String folderPath;
    private List<DownloadResourceItemEntity> completedItems = new ArrayList<>();
    private List<DownloadResourceItemEntity> pendingItems = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public List<DownloadResourceItemEntity> getCompletedItems() {
        return completedItems;
    }

    public List<DownloadResourceItemEntity> getPendingItems() {
        return pendingItems;
    }
}
