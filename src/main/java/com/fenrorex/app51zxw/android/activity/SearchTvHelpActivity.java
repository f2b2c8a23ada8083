/*
 * Shows fixed help text for when no casting television is found. It sets the shared title bar
 * text, fills the body with five numbered hints separated by blank lines, and wires the title
 * bar's return button.
 */
package com.fenrorex.app51zxw.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;

/**
 * 投屏帮助页
 * Opened from TvLinkActivity when no television shows up: what a device needs for casting.
 */
public class SearchTvHelpActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_tv_cast_help);
        ((TextView) findViewById(R.id.iv_top_title)).setText("搜不到电视怎么办");
        ((TextView) findViewById(R.id.tv_tv_help)).setText(
                "1. 请确认手机和电视（或盒子）连接的是同一个WiFi网络。\n\n"
                        + "2. 请确认电视支持DLNA投屏：可在电视的设置中打开“多屏互动”或“无线投屏”等功能，"
                        + "也可在电视上安装支持DLNA的投屏接收应用。\n\n"
                        + "3. 将电视、路由器重启后，回到选择投屏设备页点击“刷新”重新搜索。\n\n"
                        + "4. 部分路由器开启了“AP隔离”，会使同一网络中的设备互相看不到，请在路由器设置中关闭。\n\n"
                        + "5. 投屏时请保持手机屏幕常亮并停留在本应用中。");
        // The return button only calls finish(), which pops this screen and returns to whichever
        // screen started it.
        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
