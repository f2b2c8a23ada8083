// Stand-in for the DLNA controller library's ClingManager (the library is not served by Maven Central, and no UPnP
// network can be reached here; the code imported it under several package names, all pointed here). It owns the
// Cling ControlPoint; the stand-in network holds one renderer, StandInRenderer "Stand-in TV", which search finds:
// the search answers through DeviceSearchCallback.onSearchComplete on the main looper one second later, after which
// getDevices lists it.
package cast.dlna.control;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;

import java.util.Collections;
import java.util.List;

public class ClingManager {

    public interface DeviceSearchCallback {
        void onSearchComplete();
    }

    private static ClingManager instance;

    private final ControlPoint controlPoint =
            new ControlPoint(Collections.<Device>singletonList(new StandInRenderer("Stand-in TV")));
    private DeviceSearchCallback searchCallback;

    public static synchronized ClingManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClingManager();
        }
        return instance;
    }

    public void setSearchCallback(DeviceSearchCallback callback) {
        this.searchCallback = callback;
    }

    public void search() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                controlPoint.search();
                if (searchCallback != null) {
                    searchCallback.onSearchComplete();
                }
            }
        }, 1000);
    }

    public List<Device> getDevices() {
        return controlPoint.getDevices();
    }

    public ControlPoint getControlPoint() {
        return controlPoint;
    }
}
