// Stand-in for Cling's ControlPoint (Cling is not served by Maven Central, and no UPnP network can be reached here):
// the local control point, which searches the network and keeps the devices that answered. The stand-in network is
// the list of devices given to the constructor, as it is at each search (cast.dlna.control.ClingManager puts one
// renderer stand-in on it while the phone is on Wi-Fi).
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.List;

public class ControlPoint {

    private final List<Device> network;
    private final List<Device> found = new ArrayList<>();

    public ControlPoint(List<Device> network) {
        this.network = network;
    }

    /** Searches the network: afterwards getDevices holds every device that answered. */
    public synchronized void search() {
        found.clear();
        found.addAll(network);
    }

    public synchronized List<Device> getDevices() {
        return new ArrayList<>(found);
    }
}
