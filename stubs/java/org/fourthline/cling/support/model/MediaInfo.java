// Stand-in for Cling's MediaInfo (Cling is not served by Maven Central): the medium a renderer has loaded.
package org.fourthline.cling.support.model;

public class MediaInfo {

    private final String currentURI;

    public MediaInfo(String currentURI) {
        this.currentURI = currentURI;
    }
}
