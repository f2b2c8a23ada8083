// Stand-in for Cling's Device (Cling is not served by Maven Central, and no UPnP network can be reached here): a
// device found on the network, described by its DeviceDetails. The one device found here is the DLNA renderer
// stand-in, cast.dlna.control.StandInRenderer.
package org.fourthline.cling.model.meta;

public class Device {

    private final DeviceDetails details;

    public Device(DeviceDetails details) {
        this.details = details;
    }

    public DeviceDetails getDetails() {
        return details;
    }
}
