/*
 * Announces a newly earned medal. The int passed in picks the texts. Values 1 to 5 are sign-in
 * streak levels that keep the layout's icon and only change the title and description. Values 11
 * to 13 are study medals that also swap the icon. Any other value leaves the layout's defaults.
 * The show button opens MyMedalActivity and closes the dialog.
 */
package com.fenrorex.app51zxw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.activity.MyMedalActivity;

public class NewMedalDialog extends Dialog {
    private Context context;
    private TextView describeText;
    private ImageView gifView;
    private ImageView medalIcon;
    /**
     * Set by the caller and read once in onCreate to pick the texts and the icon.
     */
    private int medalType;
    private TextView titleText;

    public NewMedalDialog(Context context, int medalType) {
        super(context, R.style.UpdateDialog);
        this.context = context;
        this.medalType = medalType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_new_medal);
        //居中显示
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        describeText = findViewById(R.id.tv_describe);
        TextView showText = findViewById(R.id.tv_show);
        gifView = findViewById(R.id.iv_gif);
        medalIcon = findViewById(R.id.iv_medal);
        titleText = findViewById(R.id.tv_title);
        //加载勋章背景动图
        ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(context).asGif().load(Integer.valueOf(R.drawable.medal_bg))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA)).into(gifView);
        // For example, medalType 3 gives the title "打卡达人Lv3" and a 30-day streak text. This chain
        // and the three study checks below are separate ifs, but no value matches more than one of
        // them.
        if(medalType == 5) {
            describeText.setText("已连续打卡 120 天");
            titleText.setText("打卡达人Lv5");
        } else if(medalType == 4) {
            describeText.setText("已连续打卡 60 天");
            titleText.setText("打卡达人Lv4");
        } else if(medalType == 3) {
            describeText.setText("已连续打卡 30 天");
            titleText.setText("打卡达人Lv3");
        } else if(medalType == 2) {
            describeText.setText("已连续打卡 14 天");
            titleText.setText("打卡达人Lv2");
        } else if(medalType == 1) {
            describeText.setText("已连续打卡 7 天");
            titleText.setText("打卡达人Lv1");
        }
        // Only the study medals replace the icon; the sign-in levels show whatever icon the layout
        // defines.
        if(medalType == 11) {
            medalIcon.setImageResource(R.drawable.medal_study_on);
            describeText.setText("累计打卡 10 天");
            titleText.setText("学习达人");
        }
        if(medalType == 12) {
            medalIcon.setImageResource(R.drawable.medal_solider_on);
            describeText.setText("累计打卡 50 天");
            titleText.setText("学习标兵");
        }
        if(medalType == 13) {
            medalIcon.setImageResource(R.drawable.medal_star_on);
            describeText.setText("累计打卡 100 天");
            titleText.setText("学习之星");
        }

        findViewById(R.id.tv_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The medal list is started from the Context given to the constructor, and the
                // dialog is dismissed right after.
                Intent intent = new Intent(context, MyMedalActivity.class);
                context.startActivity(intent);
                dismiss();
            }
        });

        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }
}
