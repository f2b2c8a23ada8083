package com.fenrorex.app51zxw.android.entity;

/**
 * A hot search entry: the server's hotName, hotType and hotUrl, read back as title, type and url.
 */
public class HelpEntity {
    private String title;
    private String type;
    private String url;

    public String getTitle() {
        return title;
    }

    public void setHotName(String hotName) {
        this.title = hotName;
    }

    public String getType() {
        return type;
    }

    public void setHotType(String hotType) {
        this.type = hotType;
    }

    public String getUrl() {
        return url;
    }

    public void setHotUrl(String hotUrl) {
        this.url = hotUrl;
    }
}
