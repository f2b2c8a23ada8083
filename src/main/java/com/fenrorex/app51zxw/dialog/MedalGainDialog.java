/*
 * Builds a medal card from the name and count passed in, then shares a snapshot of that card. The
 * snapshot goes to a WeChat chat or Moments through the WeChat SDK, or is saved to the gallery and
 * offered to any app through the system chooser. Each share that gets under way is reported
 * through AppUtils and closes the dialog. cardView is found in onCreate, so the share methods work
 * only after the dialog has been shown.
 */
package com.fenrorex.app51zxw.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.util.AppUtils;
import com.hjq.toast.ToastUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Share card for an earned medal: the medal, its name and the count behind it (sign-in days,
 * shares or study days). The card is shared as a picture to WeChat friends, Moments or any app.
 */
public class MedalGainDialog extends Dialog {
    /**
     * Kept for the WeChat check, the content resolver and for starting the chooser activity.
     */
    private Context context;
    private String medalName;
    /**
     * What the count means depends on the medal: days of sign-in streak, number of shares, or days
     * of study.
     */
    private int count;
    private View cardView;

    public MedalGainDialog(Context context, String medalName, int count) {
        super(context, R.style.UpdateDialog);
        this.context = context;
        this.medalName = medalName;
        this.count = count;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_medal_gain);
        //居中显示
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        window.setGravity(Gravity.CENTER);
        // Only this view is drawn by captureCard, so its area is what the shared picture shows.
        cardView = findViewById(R.id.ll_card);
        ImageView medalImage = findViewById(R.id.iv_medal);
        TextView titleText = findViewById(R.id.tv_title);
        TextView describeText = findViewById(R.id.tv_describe);
        titleText.setText("我获得了「" + medalName + "」勋章");
        // medalName must not be null, since equals is called on it; names are matched exactly.
        if (medalName.equals("打卡达人")) {
            medalImage.setImageResource(R.drawable.medal_sign_on);
            describeText.setText("已连续打卡 " + count + " 天");
        } else if (medalName.equals("分享达人")) {
            medalImage.setImageResource(R.drawable.medal_share_on);
            describeText.setText("APP端分享给好友累计 " + count + " 次");
        } else {
            if (medalName.equals("学习之星")) {
                medalImage.setImageResource(R.drawable.medal_star_on);
            } else if (medalName.equals("学习标兵")) {
                medalImage.setImageResource(R.drawable.medal_solider_on);
            } else {
                // Any name other than the four matched ones gets this image, and it still gets the
                // study-days text below.
                medalImage.setImageResource(R.drawable.medal_study_on);
            }
            describeText.setText("累计学习 " + count + " 天");
        }
        findViewById(R.id.tv_wx).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeixin(SendMessageToWX.Req.WXSceneSession);
            }
        });
        findViewById(R.id.tv_wx_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToWeixin(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
        findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shareToOthers();
            }
        });
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Draws the medal card into a bitmap of its current size.
     */
    private Bitmap captureCard() {
        // createBitmap throws for a width or height of 0, so a card that has not been laid out yet
        // is captured as a blank 1×1 image instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(cardView.getWidth(), 1), Math.max(cardView.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        // Renders the card and its children as they currently look onto the bitmap.
        cardView.draw(new Canvas(bitmap));
        return bitmap;
    }

    private void shareToWeixin(int scene) {
        // Without WeChat the share is abandoned with a toast, and the dialog stays open.
        if (!AppUtils.isWeixinInstalled(context)) {
            ToastUtils.show("请先安装微信");
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID");
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = new WXImageObject(captureCard());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as the request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = message;
        // The scene is WXSceneSession for a chat or WXSceneTimeline for Moments, as passed by the
        // two buttons.
        req.scene = scene;
        api.sendReq(req);
        // The share is reported as soon as the request is handed to WeChat, before any reply from
        // it.
        AppUtils.reportAppShare();
        dismiss();
    }

    private void shareToOthers() {
        try {
            // Saves the snapshot to the device gallery with no title or description; the returned
            // content URI string becomes the shared stream.
            String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), captureCard(), null, null);
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");
            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
            context.startActivity(Intent.createChooser(shareIntent, "分享勋章"));
            AppUtils.reportAppShare();
            dismiss();
        } catch (Exception e) {
            ToastUtils.show("保存图片失败");
        }
    }
}
