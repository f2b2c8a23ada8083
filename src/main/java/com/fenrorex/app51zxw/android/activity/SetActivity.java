/*
 * Builds the settings screen from one layout. init binds the two preference switches and one
 * shared click listener, and onResume recomputes the cache size each time the screen comes back
 * into view. Each switch writes to the default SharedPreferences on every change, so there is no
 * separate save step. The account and personal-data entries open the login screen instead when no
 * user is signed in. Clearing the cache empties the internal and external cache folders, then
 * refreshes the size label.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;

import java.io.File;
import java.util.Locale;

/**
 * 设置页
 * Account settings, the two playback/download switches the players and the download screens read
 * ("autoPlayOpen", "offlineSwitch"), clearing the cache folders, the personal-data list and the
 * about page.
 */
public class SetActivity extends BaseActivity {

    /**
     * Assigned in init, which onCreate runs before the first onResume, so showCacheSize always
     * finds it set.
     */
    private TextView cacheSizeText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_settings);
        init();
    }

    /**
     * The size is read here rather than only in onCreate, so the figure is current whenever the
     * screen returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showCacheSize();
    }

    protected void init() {
        ((TextView) findViewById(R.id.iv_top_title)).setText("设置");
        cacheSizeText = (TextView) findViewById(R.id.tv_set_cache_size);
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        Switch autoPlaySwitch = (Switch) findViewById(R.id.sw_set_autoplay);
        // The defaults differ: auto-play counts as on until the user turns it off, while the
        // mobile-download switch below counts as off until turned on.
        autoPlaySwitch.setChecked(preferences.getBoolean("autoPlayOpen", true));
        autoPlaySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so toggling does not block the UI thread.
                preferences.edit().putBoolean("autoPlayOpen", isChecked).apply();
            }
        });

        Switch mobileSwitch = (Switch) findViewById(R.id.sw_set_mobile_download);
        mobileSwitch.setChecked(preferences.getBoolean("offlineSwitch", false));
        mobileSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferences.edit().putBoolean("offlineSwitch", isChecked).apply();
            }
        });

        // One listener serves all five clickable views and dispatches on the view id; any other id
        // falls to default and does nothing.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.ibn_category_return:
                        finish();
                        break;
                    case R.id.tv_set_account:
                        if (AppUtils.getCurrentUser() == null) {
                            startActivity(new Intent(SetActivity.this, LoginActivity.class));
                        } else {
                            startActivity(new Intent(SetActivity.this, AccountSettingActivity.class));
                        }
                        break;
                    case R.id.rl_set_clear_cache:
                        clearCache();
                        break;
                    // Unlike the account entry, this one shows a toast explaining why the login
                    // screen opens.
                    case R.id.tv_set_person_info:
                        if (AppUtils.getCurrentUser() == null) {
                            ToastUtils.show("请先登录");
                            startActivity(new Intent(SetActivity.this, LoginActivity.class));
                        } else {
                            startActivity(new Intent(SetActivity.this, PersonInfoListActivity.class));
                        }
                        break;
                    case R.id.tv_set_about:
                        startActivity(new Intent(SetActivity.this, AboutPageActivity.class));
                        break;
                    default:
                        break;
                }
            }
        };
        findViewById(R.id.ibn_category_return).setOnClickListener(listener);
        findViewById(R.id.tv_set_account).setOnClickListener(listener);
        findViewById(R.id.rl_set_clear_cache).setOnClickListener(listener);
        findViewById(R.id.tv_set_person_info).setOnClickListener(listener);
        findViewById(R.id.tv_set_about).setOnClickListener(listener);
    }

    /**
     * Both cache folders are summed; getExternalCacheDir can return null, which folderSize counts
     * as 0. For example, 3,670,016 bytes gives 3670016 / 1024 / 1024 = 3.50, shown as "3.50M".
     * Locale.US keeps the decimal separator a dot whatever the device language.
     */
    private void showCacheSize() {
        long size = folderSize(getCacheDir()) + folderSize(getExternalCacheDir());
        cacheSizeText.setText(String.format(Locale.US, "%.2fM", size / 1024f / 1024f));
    }

    /**
     * The size is read again after deleting, so the label reflects whatever remains in the
     * folders.
     */
    private void clearCache() {
        deleteContents(getCacheDir());
        deleteContents(getExternalCacheDir());
        showCacheSize();
        ToastUtils.show("缓存已清除");
    }

    /**
     * Recurses into subfolders and sums file lengths. A null or missing path counts as 0, and a
     * listFiles result of null (for example, an unreadable folder) adds nothing.
     */
    private static long folderSize(File dir) {
        if (dir == null || !dir.exists()) {
            return 0;
        }
        if (dir.isFile()) {
            return dir.length();
        }
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                size += folderSize(file);
            }
        }
        return size;
    }

    /**
     * Empties dir but keeps dir itself, so both cache folders still exist afterwards. Subfolders
     * are emptied before their own delete() call because File.delete only removes an empty
     * directory.
     */
    private static void deleteContents(File dir) {
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
