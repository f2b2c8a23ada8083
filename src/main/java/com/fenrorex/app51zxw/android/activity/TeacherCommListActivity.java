/*
 * Shows one course's comments in a paged list loaded from the remark web API, and lets the user
 * open a reply panel for one comment, post comments or replies with optional images, like, delete
 * and report remarks. onCreate runs init and then loadComments. XListView load-more callbacks
 * advance commentPage, and CommentAdapter callbacks drive the reply panel through onReplyClick and
 * loadReplies. Sending goes from ChatBottomView through onSendMessage, which uploads images first
 * if any are picked, and then into sendRemark. The fields parentId, replyTargetName, atUserId and
 * videoId are shared across these callbacks and decide where a new remark belongs. A non-null
 * replyBottomView marks the reply panel as open.
 */
package com.fenrorex.app51zxw.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.app.App;
import com.fenrorex.app51zxw.android.entity.CategoryEntity;
import com.fenrorex.app51zxw.android.view.ChatBottomView;
import com.fenrorex.app51zxw.android.xlistView.XListView;
import com.fenrorex.app51zxw.adapter2.CommentAdapter;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.luck.picture.lib.entity.LocalMedia;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the listener for the comment list, both bottom input views and both
 * adapters, so every callback reads and writes the same fields.
 */
public class TeacherCommListActivity extends BaseActivity implements XListView.XListViewListener, ChatBottomView.ChatBottomListener, CommentAdapter.OnCommentActionListener {

    private ProgressBar progressBar;
    // 评论列表分页
    private int commentPage = 1;
    /**
     * Reset to 1 whenever the reply panel opens or a delete succeeds while the panel is open.
     */
    private int replyPage = 1;
    /**
     * Holds the id of the comment chosen with the main input's reply button, not a name.
     * sendRemark uses it as BelongId when parentId is empty. Touching above the focused view
     * clears it.
     */
    private String replyTargetName = "";
    /**
     * Id of the comment whose reply panel is open, or empty when the panel is closed. When set, it
     * takes priority over replyTargetName as the remark's parent.
     */
    private String parentId = "";
    /**
     * Member id sent as AtUid with each new remark.
     */
    private String atUserId = "";
    // 视频Id
    private String videoId = "";
    /**
     * When non-empty, it replaces the locally detected IP in the send and report requests.
     */
    private String ip = "";
    /**
     * Read from the "Teacher" intent extra and handed to both adapters as the owner name.
     */
    private String teacherName = "";
    private XListView commentList, replyList;
    // 当前课程的评论信息
    private ArrayList<CategoryEntity> comments, replies;
    private CommentAdapter commentAdapter, replyAdapter;
    /**
     * replyBottomView stays null until onReplyClick and is set back to null by the panel's close
     * button.
     */
    private ChatBottomView commentBottomView, replyBottomView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_comments_list);
        // Read before init so the name is ready when the first page is handed to the adapter.
        teacherName = getIntent().getStringExtra("Teacher");
        init();
        loadComments();
    }

    /**
     * Wires the main list and input. The reply list only gets its adapter and listeners later, in
     * onReplyClick.
     */
    protected void init() {
        progressBar = (ProgressBar) findViewById(R.id.pb_note);
        ((TextView)findViewById(R.id.iv_top_title)).setText("评论");
        commentList = (XListView) findViewById(R.id.lv_comments_content);
        commentList.setPullRefreshEnable(false); // 下拉刷新
        commentList.setXListViewListener(this); // 设置上拉加载监听
        comments = new ArrayList<>();
        // 设置适配器
        commentAdapter = new CommentAdapter(this, comments);
        commentAdapter.setListener(this);
        commentList.setAdapter(commentAdapter);
        // Kept invisible until loadComments succeeds for the first time.
        commentList.setVisibility(View.INVISIBLE);

        replyList = (XListView) findViewById(R.id.lv_comments_replay);
        commentBottomView = (ChatBottomView) findViewById(R.id.chat_bottom_view);
        commentBottomView.setChatBottomListener(this);
        // The listener is attached before initView.
        commentBottomView.initView();

        findViewById(R.id.ibn_category_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Requests page commentPage with 20 items per page and appends the parsed rows to comments.
     * Load-more is enabled only while commentPage is below the server's PageCount. For example,
     * with PageCount 3, page 2 leaves load-more on and page 3 turns it off.
     */
    private void loadComments() {
        // The spinner is shown only for the first page. Later pages load without it.
        if (commentPage == 1) progressBar.setVisibility(View.VISIBLE);
        Map<String, Object> params = new HashMap<>();
        params.put("Cid", getIntent().getStringExtra("courseId"));
        params.put("OrderBy", 1);
        params.put("CurrentUid", AppUtils.getUserId());
        params.put("PageIndex", commentPage);
        params.put("NotTopFirst", true);
        params.put("PageSize", 20);
        ApiClient.getInstance().postSigned("https://webapi.example/Remark/QueryRemarks", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject apiResponse) {
                progressBar.setVisibility(View.GONE);
                // 解析返回的JSON对象
                ArrayList<CategoryEntity> newComments = new ArrayList<>();
                JSONObject dataObj = apiResponse.getJSONObject("data");
                JSONArray jsonArray = dataObj.getJSONArray("Result"); // 评论数组
                for (int i = 0; i < jsonArray.size(); i++) {
                    CategoryEntity comment = new CategoryEntity();
                    JSONObject commentObj = (JSONObject) jsonArray.get(i);
                    comment.setId(commentObj.getString("Remarkid"));
                    comment.setName(commentObj.getString("VideoName"));
                    // Remark fields go into CategoryEntity slots by position, not by meaning:
                    // content goes into parentId, date into code, avatar into subtitle, the like
                    // flag into expanded, the like count into priority, pinned into visible,
                    // member id into iconUrl, and Articleid into level. Other methods read level
                    // back as the video id.
                    comment.setParentId(commentObj.getString("Content"));
                    comment.setCode(commentObj.getString("CreatedDate"));
                    comment.setSubtitle(commentObj.getString("UserAvatar"));
                    comment.setExpanded(commentObj.getBoolean("IsCurrentUserEndorse"));
                    comment.setCount(commentObj.getInteger("ReplyCount"));
                    comment.setPriority(commentObj.getInteger("EndorseCount"));
                    comment.setVisible(commentObj.getBoolean("SetTop"));
                    comment.setIconUrl(commentObj.getString("MemberId"));
                    comment.setLevel(commentObj.getInteger("Articleid"));
                    comment.setSelected(commentObj.getBoolean("IsCustomerSrvice"));
                    comment.ignoreIndex(commentObj.getIntValue("RemarkType"));
                    List<String> tags = new ArrayList<>();
                    // The double cast lets the JSONArray be iterated as JSONObjects. An element
                    // that is not an object would throw ClassCastException.
                    for (JSONObject obj : (Iterable<JSONObject>) (Iterable) commentObj.getJSONArray("Images")) {
                        tags.add(obj.getString("FilePath"));
                    }
                    comment.setTags(tags);
                    // 回复列表
                    JSONArray replies = commentObj.getJSONArray("Replys");
                    ArrayList<CategoryEntity> _replies = new ArrayList<>();
                    for (int j = 0; j < replies.size(); j++) {
                        CategoryEntity reply = new CategoryEntity();
                        JSONObject replyObj = (JSONObject) replies.get(j);
                        reply.setId(replyObj.getString("RemarkidR"));
                        reply.setName(replyObj.getString("UserNameR"));
                        reply.setParentId(replyObj.getString("ContentR"));
                        reply.setCode(replyObj.getString("CreatedDateR"));
                        reply.setSubtitle(replyObj.getString("UserAvatarR"));
                        reply.setTitle(replyObj.getString("AtUserNameR"));
                        reply.setSelected(replyObj.getBoolean("IsCustomerSrvice"));
                        reply.setIconUrl(replyObj.getString("MemberIdR"));
                        reply.ignoreIndex(replyObj.getIntValue("RemarkTypeR"));
                        List<String> images = new ArrayList<>();
                        for (JSONObject obj : (Iterable<JSONObject>) (Iterable) replyObj.getJSONArray("ImagesR")) {
                            images.add(obj.getString("FilePath"));
                        }
                        reply.setTags(images);
                        _replies.add(reply);
                    }
                    comment.setChildren(_replies);
                    newComments.add(comment);
                }
                // Rows are appended, so pages build up over time. Only onRefresh empties the list
                // first.
                comments.addAll(newComments);
                commentList.setVisibility(View.VISIBLE);
                if (commentPage < dataObj.getInteger("PageCount")) {
                    commentList.setPullLoadEnable(true);
                } else {
                    commentList.setPullLoadEnable(false);
                }
                // The adapter receives the same list reference along with the owner name.
                if (commentAdapter != null) {
                    commentAdapter.setOwnerName(teacherName);
                    commentAdapter.setComments(comments);
                }
            }
            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
                // Steps the page back so the next load-more asks for the same page again. For
                // example, if page 3 fails, commentPage returns to 2 and the next onLoadMore
                // requests 3 again.
                if (commentPage > 1) commentPage -= 1;
                com.hjq.toast.ToastUtils.show("服务器异常，请稍后重试！");
            }
        });
    }

    /**
     * Loads one page of replies for the comment in parentId within videoId and appends them to
     * replies. No page size is sent. Any exception thrown while building the request is swallowed.
     */
    private void loadReplies() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("Vid", videoId);
            params.put("CurrentUid", AppUtils.getUserId());
            params.put("BelongId", parentId);
            params.put("PageIndex", replyPage);
            ApiClient.getInstance().postSigned("https://webapi.example/Remark/QueryReplys", params, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject apiResponse) {
                    ArrayList<CategoryEntity> newComments = new ArrayList<>();
                    JSONObject dataObj = apiResponse.getJSONObject("data");
                    JSONArray jsonArray = dataObj.getJSONArray("Result"); // 评论数组
                    for (int i = 0; i < jsonArray.size(); i++) {
                        CategoryEntity comment = new CategoryEntity();
                        JSONObject commentObj = (JSONObject) jsonArray.get(i);
                        comment.setId(commentObj.getString("RemarkidR"));
                        comment.setName(commentObj.getString("UserNameR"));
                        // This response uses the key "Content" for the text, unlike "ContentR" in
                        // the replies embedded in a comment.
                        comment.setParentId(commentObj.getString("Content"));
                        comment.setIconUrl(commentObj.getString("MemberIdR"));
                        comment.setCode(commentObj.getString("CreatedDate"));
                        comment.setSubtitle(commentObj.getString("UserAvatarR"));
                        comment.setTitle(commentObj.getString("AtUserNameR"));
                        comment.setLevel(commentObj.getInteger("ArticleidR"));
                        comment.ignoreIndex(commentObj.getIntValue("RemarkTypeR"));
                        List<String> tags = new ArrayList<>();
                        for (JSONObject obj : (Iterable<JSONObject>) (Iterable) commentObj.getJSONArray("ImagesR")) {
                            tags.add(obj.getString("FilePath"));
                        }
                        comment.setTags(tags);
                        comment.setSelected(commentObj.getBoolean("IsCustomerSrvice"));
                        newComments.add(comment);
                    }
                    // The list appended here is the one most recently assigned to replies.
                    // setComments then hands that list to replyAdapter, which also covers the new
                    // list created by onDeleteClick.
                    replies.addAll(newComments);
                    replyList.setVisibility(View.VISIBLE);
                    if (replyPage < dataObj.getInteger("PageCount")) {
                        replyList.setPullLoadEnable(true);
                    } else {
                        replyList.setPullLoadEnable(false);
                    }
                    if (commentAdapter != null) {
                        replyAdapter.setOwnerName(teacherName);
                        replyAdapter.setComments(replies);
                    }
                }
                @Override
                public void onError(String error) {
                    // Same rollback as for comments, so a failed reply page is requested again on
                    // the next load-more.
                    if (replyPage > 1) replyPage -= 1;
                    com.hjq.toast.ToastUtils.show("服务器异常，请稍后重试！");
                }
            });
        } catch (Exception ignored) {}
    }

    /**
     * Pull-to-refresh is disabled on the list, so this runs from onDeleteClick. It restarts at
     * page 1 and empties the list, notifying the adapter so old rows disappear before the reload
     * arrives.
     */
    @Override
    public void onRefresh() {
        commentPage = 1;
        if (comments != null && comments.size() > 0) {
            comments.clear();
            if (comments != null) {
                commentAdapter.notifyDataSetChanged();
            }
        }
        loadComments();
    }

    @Override
    public void onLoadMore() {
        commentPage += 1;
        loadComments();
    }

    /**
     * On ACTION_DOWN above the top of the focused view, it hides the soft keyboard. If the reply
     * panel is open, it first copies that panel's at-user id into atUserId; otherwise it clears
     * atUserId. Because commentBottomView exists after init, its branch runs: it hides that input
     * and drops any pending reply target. The InputMethodManager path runs only when
     * commentBottomView is null.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = this.getCurrentFocus();
            // isTouchAboveView returns false for a null focus view, so v is non-null inside this
            // block.
            if (isTouchAboveView(v, event)) {
                if (replyBottomView != null) {
                    replyBottomView.hideSoftInput();
                    atUserId = replyBottomView.getAtUserId();
                } else {
                    atUserId = "";
                }
                if (commentBottomView != null) {
                    commentBottomView.hideSoftInput();
                    replyTargetName = "";
                } else if (v.getWindowToken() != null) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        // IllegalArgumentException and ArrayIndexOutOfBoundsException thrown during normal
        // dispatch are logged, and the event is then reported as not consumed.
        try {
            return super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException exception) {
            Log.e("ImageOriginPager-error", "未知错误！");
        } catch (ArrayIndexOutOfBoundsException exception) {
            Log.e("ImageOriginPager-error", "未知错误！");
        }
        return false;
    }

    @Override
    public void onLoginRequired() {
        showLoginPrompt();
    }

    @Override
    public void showLoginPrompt() {

    }

    /**
     * Takes videoId from the comment's level. With the reply panel open, only the hint changes and
     * the parent stays parentId. Otherwise the main input gets a reply hint, and replyTargetName
     * takes the comment id, so the next send becomes a reply to that comment. atUserId changes
     * only when the comment carries a member id.
     */
    @Override
    public void onReplyButtonClick(CategoryEntity comment) {
        videoId = String.valueOf(comment.getLevel());
        if (replyBottomView != null) {
            replyBottomView.setReplyHint("@" + comment.getName());
        } else {
            commentBottomView.setReplyHint("回复: " + comment.getName());
            replyTargetName = comment.getId();
        }
        if (comment.getIconUrl() != null) {
            atUserId = comment.getIconUrl();
        }
    }

    // 有选中图片时先上传图片，再发送评论
    @Override
    public void onSendMessage(String message, ArrayList<LocalMedia> selected) {
        if (selected != null && selected.size() > 0) {
            // 显示发送中的进度框
            final KProgressHUD hud = KProgressHUD.create(this);
            hud.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
            hud.setLabel("正在发送...");
            hud.setCancellable(false);
            hud.setAnimationSpeed(2);
            hud.setDimAmount(0.5f);
            hud.show();
            // 上传需要用到的内容及其列表
            JSONObject param = new JSONObject();
            JSONArray picArray = new JSONArray();
            for (LocalMedia item : selected) {
                JSONObject picItem = new JSONObject();
                picItem.put("picName", item.getFileName());
                // For paths that start with "content", the real path is sent instead of the
                // content URI.
                if (item.getAvailablePath().startsWith("content")) {
                    picItem.put("picPath", item.getRealPath());
                } else {
                    picItem.put("picPath", item.getAvailablePath());
                }
                picArray.add(picItem);
            }
            param.put("pic", picArray);
            param.put("uid", AppUtils.getUserId());
            param.put("vid", videoId);
            ApiClient.getInstance().uploadImages("https://www.example/newan/api/UploadFile/UpLoadImageFromRemarkNew", param, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject apiResponse) {
                    if (!isFinishing()) {
                        hud.dismiss();
                    }
                    // The keys of fileData are the uploaded image ids. For example, keys a and b
                    // become "a,b," and the loop below trims this to "a,b". If fileData is
                    // missing, no remark is sent.
                    JSONObject imgObj = apiResponse.getJSONObject("fileData");
                    if (imgObj != null) {
                        String imgIds = "";
                        for (String key: imgObj.keySet()) {
                            imgIds += key + ",";
                        }
                        while (imgIds.endsWith(",")) {
                            imgIds = imgIds.substring(0, imgIds.length() - 1);
                        }
                        sendRemark(message, imgIds);
                    }
                }
                @Override
                public void onError(String error) {
                    // 上传失败，提示
                    if (!isFinishing()) {
                        hud.dismiss();
                        com.hjq.toast.ToastUtils.show("图片上传失败" + error);
                    }
                }
            });
        } else {
            // With no images selected, the text is sent straight away with an empty image id
            // string, so no ImageIds parameter is added.
            sendRemark(message, "");
        }
    }

    @Override
    public void onCommentClick(CategoryEntity item) {
        App.getInstance().finishVideoMiniActivity();
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra("courseId", getIntent().getStringExtra("courseId"));
        intent.putExtra("commentIntentName", true);
        intent.putExtra("itemId", String.valueOf(item.getLevel()));
        startActivity(intent);
    }

    @Override
    public void onImageClick(List<String> images, int index) {
        // Opens the browser only for a valid index. For example, with 3 images, index 3 is
        // ignored.
        if (images.size() > 0 && images.size() > index) {
            com.kevin.photo_browse.PhotoBrowse builder = com.kevin.photo_browse.PhotoBrowse.with(this);
            builder.showType(com.kevin.photo_browse.ShowType.MULTIPLE_URL);
            builder.url(images);
            builder.position(Integer.valueOf(index));
            builder.show();
        }
    }

    @Override
    public void onDeleteClick(final String commentId) {
        Map<String, String> params = new HashMap<>();
        params.put("Rid", commentId);
        params.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.example/Remark/DelUserRemark", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject apiResponse) {
                com.hjq.toast.ToastUtils.show(apiResponse.getString("msg"));
                if (replyBottomView != null) {
                    replies = new ArrayList<>();
                    replyPage = 1;
                    loadReplies();
                }
                onRefresh();
            }
            @Override
            public void onError(String error) {
                com.hjq.toast.ToastUtils.show(error);
            }
        });
    }

    // 发送评论信息
    private void sendRemark(String message, String imageIds) {
        try {
            Map<String, String> params = new HashMap<>();
            params.put("Vid", videoId);
            params.put("Uid", AppUtils.getUserId());
            // 有父评论或回复对象时为回复，否则为一级评论
            if (parentId.length() <= 0 && replyTargetName.length() <= 0) {
                params.put("RemarkType", "0");
            } else {
                params.put("RemarkType", "1");
            }
            params.put("Content", message);
            params.put("BelongId", parentId.length() > 0 ? parentId : replyTargetName);
            params.put("AtUid", atUserId);
            // The locally detected IP is set first, and a non-empty ip field then overwrites it
            // under the same key.
            if (AppUtils.getLocalIpAddress(this) != null) {
                params.put("IP", AppUtils.getLocalIpAddress(this));
            }
            if (!ip.equals("")) {
                params.put("IP", ip);
            }
            if (imageIds.length() > 0) {
                params.put("ImageIds", imageIds);
            }
            // Device brand and model are joined with no separator.
            params.put("Summary", android.os.Build.BRAND + android.os.Build.MODEL);
            ApiClient.getInstance().postSigned("https://webapi.example/Remark/AddNewRemark", params, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject apiResponse) {
                    // The list is updated only when remark.States is true. The message toast and
                    // input clearing below run either way.
                    if (apiResponse.getJSONObject("remark").getBoolean("States")) {
                        CategoryEntity comment = new CategoryEntity();
                        JSONObject remarkObj = apiResponse.getJSONObject("remark");
                        comment.setId(remarkObj.getString("Remarkid"));
                        comment.setParentId(remarkObj.getString("Content"));
                        comment.setSubtitle(remarkObj.getString("UserAvatar"));
                        comment.setCount(remarkObj.getInteger("ReplyCount"));
                        comment.setPriority(remarkObj.getInteger("EndorseCount"));
                        comment.setIconUrl(remarkObj.getString("MemberId"));
                        comment.setLevel(remarkObj.getInteger("Vid"));
                        comment.setName(remarkObj.getString("UserName"));
                        comment.setTitle(remarkObj.getString("AtUserName"));
                        List<String> tags = new ArrayList<>();
                        for (JSONObject obj: (Iterable<JSONObject>) (Iterable) remarkObj.getJSONArray("Images")) {
                            tags.add(obj.getString("FilePath"));
                        }
                        comment.setTags(tags);
                        comment.setSelected(remarkObj.getBoolean("IsCustomerSrvice"));
                        // The timestamp is the device's current local time in the same style as
                        // the list, not a value from the server.
                        comment.setCode(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date()));
                        // 更新评论列表
                        if (replyBottomView != null) {
                            // With the reply panel open, the new remark is also shown at the end
                            // of the panel's list.
                            replies.add(comment);
                            replyAdapter.notifyDataSetChanged();
                        }
                        String targetId = parentId.length() > 0 ? parentId : replyTargetName;
                        for (CategoryEntity entry: comments) {
                            if (entry.getId().equals(targetId)) {
                                // A reply is added under its parent in the main list only while
                                // the parent shows fewer than 5 children. For example, if the
                                // parent already has 5, the reply appears only in the reply panel.
                                if (entry.getChildren().size() < 5) {
                                    entry.getChildren().add(comment);
                                    commentAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                        // A top-level comment has no target and goes to the head of the list.
                        if (targetId.length() <= 0) {
                            comment.setChildren(new ArrayList<CategoryEntity>());
                            comments.add(0, comment);
                            commentAdapter.setComments(comments);
                        }
                    }
                    com.hjq.toast.ToastUtils.show(apiResponse.getString("msg"));
                    if (replyBottomView != null) {
                        replyBottomView.clearInput();
                    }
                    commentBottomView.clearInput();
                }
                @Override
                public void onError(String error) {
                    com.hjq.toast.ToastUtils.show(error);
                }
            });
        } catch (Exception ignored) {}
    }

    @Override
    public void onLikeClick(final String commentId) {
        Map<String, String> params = new HashMap<>();
        params.put("Rid", commentId);
        params.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.example/Remark/ChangeEndorse", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject apiResponse) {
                for (CategoryEntity commentItem: comments) {
                    if (commentItem.getId().equals(commentId)) {
                        commentItem.setExpanded(apiResponse.getString("ActionFeedback").equals("ADD"));
                        commentItem.setPriority(apiResponse.getInteger("EndorseCount"));
                    }
                }
                commentAdapter.setComments(comments);
            }
            @Override
            public void onError(String error) {
                com.hjq.toast.ToastUtils.show(error);
            }
        });
    }

    @Override
    public void onReportSubmit(String itemId, Integer reason) {
        submitReport(itemId, reason);
    }

    // 投诉信息
    private void submitReport(String itemId, Integer reasonCode) {
        try {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("Rid", itemId);
            params.put("Uid", AppUtils.getUserId());
            params.put("Reason", reasonCode);
            if(AppUtils.getLocalIpAddress(this) != null){
                params.put("IP",AppUtils.getLocalIpAddress(this));
            }
            if(!ip.equals("")){
                params.put("IP",ip);
            }
            ApiClient.getInstance().postSigned("https://webapi.example/Remark/ReportRemark", params, new ApiClient.ResultCallback() {
                @Override
                public void onSuccess(JSONObject apiResponse) {
                    com.hjq.toast.ToastUtils.show(apiResponse.getString("msg"));
                }
                @Override
                public void onError(String error) {
                    com.hjq.toast.ToastUtils.show(error);
                }
            });
        } catch (Exception e) {}
    }

    // 判断当前的触控位置是否在特定的控件上方
    private boolean isTouchAboveView(View view, MotionEvent ev) {
        if (view != null) {
            int[] l = {0, 0}; // x, y坐标数组
            view.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + view.getHeight(),
                    right = left + view.getWidth();
            if (ev.getY() > top) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onReplyClick(final String replyId, final String videoId, final String atUserId) {
        this.videoId = videoId;
        replies = new ArrayList<>();
        replyPage = 1;
        findViewById(R.id.ll_comment_replay).setVisibility(View.VISIBLE);
        // Closing the panel clears parentId and atUserId and nulls replyBottomView. Later sends
        // then fall back to top-level comments or to replyTargetName.
        findViewById(R.id.iv_replay_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.ll_comment_replay).setVisibility(View.GONE);
                parentId = "";
                replyBottomView = null;
                TeacherCommListActivity.this.atUserId = "";
            }
        });
        parentId = replyId;
        this.atUserId = atUserId;
        // A new adapter is built over the new replies list each time the panel opens, so replies
        // from the previously opened comment are not kept.
        replyAdapter = new CommentAdapter(this, replies);
        replyAdapter.setListener(this);
        replyList.setAdapter(replyAdapter);
        replyList.setPullRefreshEnable(false); // 下拉刷新
        // The request is asynchronous, so the load-more listener and replyBottomView below are set
        // up before its response can arrive.
        loadReplies();

        replyList.setXListViewListener(new XListView.XListViewListener() {
            @Override
            public void onRefresh() {
            }

            // Pull-to-refresh is disabled on this list, so only load-more does anything. It moves
            // to the next reply page.
            @Override
            public void onLoadMore() {
                replyPage++;
                loadReplies();
            };
        });

        replyBottomView = (ChatBottomView) findViewById(R.id.replay_bottom_view);
        replyBottomView.setChatBottomListener(this);
        replyBottomView.setAtUserId(atUserId);
        replyBottomView.initView();
    }
}
