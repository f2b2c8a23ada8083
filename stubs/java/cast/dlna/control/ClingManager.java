// Stand-in for the DLNA controller library's ClingManager (the library is not served by Maven Central, and no UPnP
// network can be reached here; the code imported it under several package names, all pointed here). It owns the
// Cling ControlPoint; the stand-in network holds one renderer, StandInRenderer "Stand-in TV", which search finds
// when the phone is on a local network (Wi-Fi or Ethernet: UPnP search does not cross mobile data, where it finds none):
// the search answers through DeviceSearchCallback.onSearchComplete on the main looper one second later, after which
// getDevices lists it.
package cast.dlna.control;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;

import java.util.ArrayList;
import java.util.List;

public class ClingManager {

    public interface DeviceSearchCallback {
        void onSearchComplete();
    }

    private static ClingManager instance;

    private final Device tv = new StandInRenderer("Stand-in TV");
    // The devices the phone's local network reaches.
    private final List<Device> network = new ArrayList<>();
    private final ControlPoint controlPoint = new ControlPoint(network);
    private final Context context;
    private DeviceSearchCallback searchCallback;

    private ClingManager(Context context) {
        this.context = context;
    }

    public static synchronized ClingManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClingManager(context.getApplicationContext());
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
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
                network.clear();
                if (info != null && info.isConnected()
                        && (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET)) {
                    network.add(tv);
                }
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
