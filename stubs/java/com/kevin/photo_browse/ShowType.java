// Stand-in for the kevin photo_browse library's ShowType (not served by Maven Central).
package com.kevin.photo_browse;

public enum ShowType {
    MULTIPLE_URL
}
