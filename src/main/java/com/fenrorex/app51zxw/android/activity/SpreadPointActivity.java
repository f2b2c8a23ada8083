/*
 * Shows the points-for-promotion screen. On creation it sizes the share panel from the screen
 * width, then starts three independent requests that fill in the QR code image, the user's total
 * points and a ranking list. Two radio groups pick the panel background and keep each other's
 * selection in step. Tapping the share button copies the panel into shareBitmap and opens
 * ShareImageDialog with shareHandler: handler messages 1 and 2 send that bitmap to WeChat, and 3
 * saves it to the media store and opens a system share chooser. If saving fails for lack of write
 * permission, onRequestPermissionsResult finishes the share with the same shareBitmap.
 */
package com.fenrorex.app51zxw.android.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.webView.WebViewActivity;
import com.fenrorex.app51zxw.dialog.ShareImageDialog;
import com.fenrorex.app51zxw.util.AppUtils;
import com.fenrorex.app51zxw.util.ApiClient;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 赚积分活动页面
 */
public class SpreadPointActivity extends BaseActivity {
    @BindView(R.id.iv_top_title)
    TextView tvTitle;
    @BindView(R.id.ll_share)
    LinearLayout llShare;
    @BindView(R.id.iv_qrcode)
    ImageView ivQRcode;
    @BindView(R.id.tv_total_point)
    TextView tvTotalPoint;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.rg_share_type)
    RadioGroup rgShareType;
    @BindView(R.id.rg_share_top_type)
    RadioGroup rgShareTopType;
    @BindView(R.id.rb_share_type0)
    RadioButton rb0;
    @BindView(R.id.rb_share_type1)
    RadioButton rb1;
    @BindView(R.id.rb_share_top_type0)
    RadioButton rbTop0;
    @BindView(R.id.rb_share_top_type1)
    RadioButton rbTop1;
    @BindView(R.id.pb_load_image)
    ProgressBar pbLoadImage;

    private RankAdapter rankAdapter;
    private ShareImageDialog shareDialog;
    /**
     * Backing data for RankAdapter, one map per ranked user with the keys userName and total.
     * loadRankList appends to it and the adapter reads it by position.
     */
    private ArrayList<Map<String, String>> rankList = new ArrayList<>();
    /**
     * Kept so onRequestPermissionsResult can close the explanation that is shown while the system
     * permission prompt is up.
     */
    private AlertDialog permissionDialog = null;
    /**
     * Copy of llShare, taken again on each share tap. Every share route in shareHandler and
     * onRequestPermissionsResult reads this field, so it stays null until the share button has
     * been tapped once.
     */
    private Bitmap shareBitmap;
    /**
     * msg.what picks the target: 1 is a WeChat chat, 2 is WeChat moments, 3 is any app through the
     * system chooser, and other values do nothing. Returning false lets the Handler's own
     * handleMessage run after this callback.
     */
    private Handler shareHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1://分享到微信好友
                case 2://发朋友圈
                    //判断手机是否安装微信

                    if (!AppUtils.isWeixinInstalled(SpreadPointActivity.this)) {
                        com.hjq.toast.ToastUtils.show("请先安装微信");
                    } else {
                        IWXAPI api;// 通过WXAPIFactory工厂，获取IWXAPI的实例
                        api = WXAPIFactory.createWXAPI(SpreadPointActivity.this, "YOUR_WECHAT_APP_ID");
                        WXImageObject imageObject = new WXImageObject(shareBitmap);
                        WXMediaMessage msgImage = new WXMediaMessage();
                        msgImage.mediaObject = imageObject;
                        SendMessageToWX.Req req = new SendMessageToWX.Req();// 用于分享时不可或缺的参数，必须要有。
                        req.transaction = String.valueOf(System.currentTimeMillis());//唯一标识，用于分享回调出区分
                        req.message = msgImage;
                        // Message 1 maps to scene 0 and message 2 to scene 1, the WeChat SDK's
                        // values for a chat session and for moments.
                        req.scene = (msg.what == 1) ? 0 : 1;
                        api.sendReq(req);
                    }
                    break;
                case 3://其他
                    // Any exception in this block, including one from saving the image, lands in
                    // the catch. The catch asks for write permission when it is missing; otherwise
                    // it shows an error toast.
                    try {
                        // 保存到SD卡
                        String url = MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, null, null);
                        // insertImage returns null when it fails, and Uri.parse throws on null, so
                        // a failed save also lands in the catch below.
                        String shareUrl = Uri.parse(url).toString();
                        Uri uri = Uri.parse(shareUrl);
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent = Intent.createChooser(shareIntent, "宣传得积分");
                        startActivity(shareIntent);
                        AppUtils.reportAppShare();
                    } catch (Exception e) {
                        // Whether the user gets the permission prompt or the toast depends only on
                        // the current grant state, not on which step failed. Request code 17 is
                        // the value that onRequestPermissionsResult matches.
                        if (ContextCompat.checkSelfPermission(SpreadPointActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SpreadPointActivity.this);
                            builder.setTitle("写入文件权限使用说明：");
                            builder.setMessage("需要写入文件权限保存截图");
                            permissionDialog = builder.create();
                            // Places the explanation at the top of the screen. It stays open until
                            // onRequestPermissionsResult dismisses it.
                            permissionDialog.getWindow().setGravity(Gravity.TOP);
                            permissionDialog.show();
                            //没有权限的时候，向用户申请权限
                            ActivityCompat.requestPermissions(SpreadPointActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 17);
                        } else {
                            com.hjq.toast.ToastUtils.show("分享失败，请稍后重试");
                        }
                    }
                default:
                    break;
            }
            return false;
        }
    });

    /**
     * Must run after ButterKnife.bind, because every view field it touches is filled by binding.
     */
    private void initViews() {
        tvTitle.setText("宣传得积分");
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // The available width is the screen width minus two 13dp insets. The panel height keeps a
        // 750:906 width-to-height ratio, so 750px of width gives 906px and 1000px gives 1208px;
        // integer division truncates any fraction.
        int width = displayMetrics.widthPixels - com.superluo.textbannerlibrary.utils.DisplayUtils.dp2px(this, 13 * 2);
        int height = width * 906 / 750;
        llShare.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        rankAdapter = new RankAdapter();
        recyclerView.setAdapter(rankAdapter);
        // This is checked before any listener is attached, so the initial selection changes
        // neither the background nor the other group.
        rbTop0.setChecked(true);
        // The two groups mirror each other: picking in either one sets the same background and
        // checks the matching button in the other group. The echo stops after one round, because
        // checking a button that is already checked does not fire the listener again.
        rgShareType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_share_type0) {
                    llShare.setBackgroundResource(R.drawable.spread_bg);
                    rbTop0.setChecked(true);
                } else {
                    llShare.setBackgroundResource(R.drawable.spread_bg2);
                    rbTop1.setChecked(true);
                }
            }
        });
        // Mirror of the listener above, driven from the top row of buttons.
        rgShareTopType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_share_top_type0) {
                    llShare.setBackgroundResource(R.drawable.spread_bg);
                    rb0.setChecked(true);
                } else {
                    llShare.setBackgroundResource(R.drawable.spread_bg2);
                    rb1.setChecked(true);
                }
            }
        });
    }

    /**
     * Posts the user's id and shows totalIncome from the reply. On error nothing on screen
     * changes.
     */
    private void loadSpreadInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.learning-site.example/MemberPoint/QueryUserWxSpreadInfo", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                String totalIncome = result.getString("totalIncome");
                tvTotalPoint.setText(totalIncome);
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    /**
     * Sends no parameters. Each rankList entry in the reply becomes one map with userName and
     * total, appended in reply order, so the adapter numbers them 1, 2, 3 in that order. Errors
     * are ignored and the list stays as it was.
     */
    private void loadRankList() {
        Map<String, String> params = new HashMap<>();
        ApiClient.getInstance().postSigned("https://webapi.learning-site.example/MemberPoint/QueryHighestWxSpread", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                JSONArray jsonArray = result.getJSONArray("rankList");
                for (final Object o : jsonArray) {
                    JSONObject jsonObject = (JSONObject) o;
                    Map<String, String> map = new HashMap<>();
                    map.put("userName", jsonObject.getString("userName"));
                    map.put("total", jsonObject.getString("total"));
                    rankList.add(map);
                }
                rankAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String err) {

            }
        });
    }

    /**
     * All five ids reach this method through the binding's debounced listeners.
     */
    @OnClick(value = {R.id.ibn_category_return, R.id.tv_video_link, R.id.tv_show_mall, R.id.tv_show_my_spread, R.id.iv_share_button})
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.ibn_category_return:
                // Closes through App, the same object this activity was pushed onto in onCreate.
                App.getInstance().finishActivity(this);
                break;
            case R.id.tv_video_link:
                Intent intent1 = new Intent(this, WebViewActivity.class);
                intent1.putExtra("webURL", "https://m.learning-site.example/AppClient/WxSpreadHelper");
                startActivity(intent1);
                break;
            case R.id.tv_show_mall:
                startActivity(new Intent(this, MallActivity.class));
                break;
            case R.id.tv_show_my_spread:
                startActivity(new Intent(this, SpreadRecordActivity.class));
                break;
            case R.id.iv_share_button:
                // The copy must be taken before the dialog is built, because the dialog and every
                // later share message use this bitmap. The panel is captured at its current size,
                // with whatever QR image has loaded so far.
                prepareShareBitmap(llShare);
                if (shareBitmap != null) {
                    shareDialog = new ShareImageDialog(this, shareBitmap);
                    shareDialog.setCanceledOnTouchOutside(true);
                    // Gives the dialog the handler whose message codes choose the share target.
                    shareDialog.setHandler(shareHandler);
                    shareDialog.show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Asks the server for a QR image link for this user, then loads that link as a bitmap with
     * Glide. The progress bar is hidden on each of the three outcomes: image ready, image failed
     * or request failed.
     */
    private void loadQrCode() {
        ApiClient.getInstance().getJson("https://m.learning-site.example/WxMpFuns/CreateSpreadQR?uid=" + AppUtils.getUserId(), new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject result) {
                String url = result.getString("QRlink");
                RequestBuilder<Bitmap> requestBuilder = Glide.with(SpreadPointActivity.this).asBitmap();
                requestBuilder.load(url);
                requestBuilder.into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                pbLoadImage.setVisibility(View.GONE);
                                ivQRcode.setImageBitmap(resource);
                                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                                // The QR side is 26% of the same inset width used for the panel,
                                // so 1000px gives a 260px square.
                                int shareQCodeWH = (int) ((displayMetrics.widthPixels - com.superluo.textbannerlibrary.utils.DisplayUtils.dp2px(SpreadPointActivity.this, 13 * 2)) * 0.26);
                                ivQRcode.setLayoutParams(new LinearLayout.LayoutParams(shareQCodeWH, shareQCodeWH));
                                // The LinearLayout params just set extend MarginLayoutParams,
                                // which is why this cast holds and a margin can be added to them.
                                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ivQRcode.getLayoutParams();
                                // The bottom margin is 8% of the panel height from initViews. For
                                // an inset width of 1000px the panel is 1208px tall and the margin
                                // is (int) 96.64 = 96px.
                                int shareReportH = (int) ((displayMetrics.widthPixels - com.superluo.textbannerlibrary.utils.DisplayUtils.dp2px(SpreadPointActivity.this, 13 * 2)) * 906 / 750 * 0.08);
                                params.setMargins(0, 0, 0, shareReportH);
                                ivQRcode.setLayoutParams(params);
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {

                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                pbLoadImage.setVisibility(View.GONE);
                                com.hjq.toast.ToastUtils.show("加载失败，请稍后重试");
                            }
                        });
            }

            @Override
            public void onError(String err) {
                pbLoadImage.setVisibility(View.GONE);
                com.hjq.toast.ToastUtils.show("加载失败，请重试");
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spread_point);
        ButterKnife.bind(this);
        App.getInstance().pushActivity(this);
        initViews();
        loadQrCode();
        loadSpreadInfo();
        loadRankList();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The explanation dialog is closed for any request code, before the result is examined.
        // isFinishing skips the dismiss once the activity is going away.
        if (permissionDialog != null && !isFinishing()) {
            permissionDialog.dismiss();
        }
        // Runs the same save-and-share steps as message 3 once the permission asked for there (code 17) is granted.
        if (requestCode == 17) {
            // Only the first result is checked, because the request asked for one permission. A
            // denial ends here with no message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 保存到SD卡
                String url = MediaStore.Images.Media.insertImage(getContentResolver(), shareBitmap, null, null);
                // With no surrounding try on this path, a failed insert is caught by testing the
                // returned value.
                if (url == null) {
                    com.hjq.toast.ToastUtils.show("分享失败，请稍后重试");
                    return;
                }
                String shareUrl = Uri.parse(url).toString();
                Uri uri = Uri.parse(shareUrl);
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                shareIntent = Intent.createChooser(shareIntent, "宣传得积分");
                startActivity(shareIntent);
                AppUtils.reportAppShare();
            }
        }
    }

    /**
     * Stores the copy in shareBitmap rather than returning it. The drawing-cache settings are
     * applied around the capture, and the cache is released right after.
     */
    private void prepareShareBitmap(View v) {
        v.setDrawingCacheEnabled(true);
        v.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        v.setDrawingCacheBackgroundColor(Color.WHITE);
        shareBitmap = createViewBitmap(v);
        v.destroyDrawingCache();
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its current size over a white fill, so
     * transparent parts of the panel come out white. Bitmap.createBitmap throws if the view has
     * zero width or height, as it does before its first layout.
     */
    public Bitmap createViewBitmap(View v) {
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(),
                v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Adapter for the ranking list. It reads the activity's rankList and holds no data of its own.
     */
    private class RankAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return rankList.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RankViewHolder rankViewHolder = (RankViewHolder) holder;
            Map<String, String> map = rankList.get(position);
            rankViewHolder.nameView.setText(map.get("userName"));
            rankViewHolder.pointView.setText(map.get("total"));
            // The rank shown is position + 1, so the first row reads 1.
            rankViewHolder.numView.setText((position + 1) + "");
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_spread_rank, null, false);
            return new RankViewHolder(view);
        }

        /**
         * Looks up the three text views once per inflated row, so binding a row does not repeat
         * findViewById.
         */
        private class RankViewHolder extends RecyclerView.ViewHolder {
            TextView nameView;
            TextView pointView;
            TextView numView;

            public RankViewHolder(View view) {
                super(view);
                numView = view.findViewById(R.id.tv_num);
                nameView = view.findViewById(R.id.tv_name);
                pointView = view.findViewById(R.id.tv_point);
            }
        }
    }
}
