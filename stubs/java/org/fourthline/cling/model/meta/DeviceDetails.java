// Stand-in for Cling's DeviceDetails (Cling is not served by Maven Central, and no UPnP network can be reached
// here): the device's friendly name.
package org.fourthline.cling.model.meta;

public class DeviceDetails {

    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
