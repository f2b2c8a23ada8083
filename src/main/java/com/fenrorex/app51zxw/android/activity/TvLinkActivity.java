/*
 * Screen for choosing a cast device found through the shared ClingManager. onCreate binds views,
 * wires the back, help, Wi-Fi settings and refresh buttons, and registers a search callback that
 * writes up to three device friendly names into fixed TextViews. A search runs on onStart while no
 * devices are held and on refresh; picking a device returns its friendly name under the "device"
 * extra with result code 111 and finishes. onDestroy removes the callback again.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cast.dlna.control.ClingManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenrorex.app51zxw.R;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.model.meta.Device;

/**
 *         <p>
 *         投屏设备链接页
 *         </p>
 */
public class TvLinkActivity extends BaseActivity {

    @BindView(R.id.iv_top_title)
    TextView titleView;
    @BindView(R.id.tv_search_tv)
    TextView searchTv;
    @BindView(R.id.tv_refresh)
    TextView tvRefresh;
    @BindView(R.id.tv_wifi_set)
    TextView tvWifi;

    /**
     * Fixed device slots: tvTv1 also shows search status, while tvTv2 and tvTv3 stay hidden until
     * a second or third device is listed.
     */
    private TextView tvTv1,tvTv2,tvTv3;
    /**
     * Last list read from ClingManager; it starts empty so the first onStart searches, and each
     * completed search replaces it as a whole.
     */
    private List<Device> devices = new ArrayList<Device>();

    /**
     * Must run after ButterKnife.bind because it uses the bound titleView, searchTv, tvWifi and
     * tvRefresh; the three device slots are looked up by id here instead of being bound.
     */
    protected void init() {
        titleView.setText("选择投屏设备");
        tvTv1= (TextView) findViewById(R.id.tv_tv1);
        tvTv2= (TextView) findViewById(R.id.tv_tv2);
        tvTv3= (TextView) findViewById(R.id.tv_tv3);

        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               finish();
            }
        });
        searchTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(TvLinkActivity.this,SearchTvHelpActivity.class);
                startActivity(intent);
            }
        });
        tvWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                startActivity(intent);
            }
        });
        // Refresh resets the slots itself and then calls startSearch(true), which resets them once
        // more before searching.
        tvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tvTv1.setText("正在搜索...");
                tvTv2.setVisibility(View.GONE);
                tvTv3.setVisibility(View.GONE);
                startSearch(true);
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tv_link);
        ButterKnife.bind(this);
        init();
        // Registered on the shared ClingManager instance and cleared in onDestroy; each completed
        // search re-reads the whole device list.
        ClingManager.getInstance(this).setSearchCallback(new ClingManager.DeviceSearchCallback() {
            @Override
            public void onSearchComplete() {
                devices = ClingManager.getInstance(TvLinkActivity.this).getDevices();
                // With no devices, slot 1 shows a not-found message and drops its click listener
                // so a device from an earlier search can no longer be picked.
                if (devices.size()==0){
                    tvTv1.setText("没有搜索到设备");
                    tvTv1.setOnClickListener(null);
                    tvTv2.setVisibility(View.GONE);
                    tvTv3.setVisibility(View.GONE);
                }
                // Devices map to slots by position: index 0 to tvTv1, 1 to tvTv2, 2 to tvTv3; with
                // five devices the fourth and fifth fall to the default case and are not shown.
                for (int i = 0; i < devices.size(); i++) {
                    final Device device = devices.get(i);

                    switch(i){
                        case 0:
                            tvTv1.setText(device.getDetails().getFriendlyName());
                            tvTv1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                       Intent intent=new Intent();
                                       intent.putExtra("device",device.getDetails().getFriendlyName());
                                       // The caller receives only result code 111 and the friendly
                                       // name in the "device" extra, not the Device object.
                                       setResult(111,intent);
                                       finish();
                                }
                            });
                            break;
                        case 1:
                            tvTv2.setVisibility(View.VISIBLE);
                            tvTv2.setText(device.getDetails().getFriendlyName());
                            tvTv2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent=new Intent();
                                    intent.putExtra("device",device.getDetails().getFriendlyName());
                                    setResult(111,intent);
                                    finish();
                                }
                            });
                            break;
                        case 2:
                            tvTv3.setVisibility(View.VISIBLE);
                            tvTv3.setText(device.getDetails().getFriendlyName());
                            tvTv3.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent=new Intent();
                                    intent.putExtra("device",device.getDetails().getFriendlyName());
                                    setResult(111,intent);
                                    finish();
                                }
                            });
                            break;
                            default:
                        break;

                    }
                }
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Detach the search callback from the shared manager before the activity is destroyed.
        ClingManager.getInstance(this).setSearchCallback(null);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Searches only while the list is empty, so coming back to a screen that already lists
        // devices keeps them without a new search.
        if (devices.isEmpty()) {
            resetDevices();
            startSearch(true);
            return;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        resetDevices();
    }

    private void resetDevices() {

    }

    /**
     * With tip true the slots are reset to the searching state first; the outcome is handled by
     * the callback set in onCreate.
     */
    private void startSearch(boolean tip) {
        if (tip) {
            tvTv1.setText("正在搜索...");
            tvTv2.setVisibility(View.GONE);
            tvTv3.setVisibility(View.GONE);
        }
        ClingManager.getInstance(this).search();
    }

}
