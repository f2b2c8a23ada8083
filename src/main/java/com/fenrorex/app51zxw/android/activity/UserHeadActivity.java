/*
 * Screen that lets the user pick an avatar from a server-supplied list shown in a four-column
 * grid. onCreate binds views, sets up the empty list and adapter, then requests the avatars for
 * the user's Uid; the reply fills avatars and currentAvatarId. Tapping a picture sends its
 * AvatarId and, once the server accepts, moves the check mark by updating currentAvatarId and
 * redrawing the grid. The progress bar is shown for each request and hidden on both success and
 * error.
 */
package com.fenrorex.app51zxw.android.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.util.ApiClient;
import com.fenrorex.app51zxw.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *         <p>
 *        选择头像页
 *         </p>
 */
public class UserHeadActivity extends BaseActivity {
    @BindView(R.id.rv_update_avatar)
    RecyclerView recyclerView;
    @BindView(R.id.pb_user_head)
    ProgressBar progressBar;
    @BindView(R.id.iv_top_title)
    TextView title;
    @BindView(R.id.ibn_category_return)
    ImageButton backBtn;
    private AvatarAdapter adapter;
    /**
     * Each entry holds the keys "AvatarId" and "Url" copied from one AvatarList element; the
     * adapter reads this list directly for its count and bindings.
     */
    private List<Map<String,String>> avatars;
    /**
     * Id of the avatar drawn with the check mark; replaced by the server's CurrentUserAvatar on
     * load and by the picked id after a successful set.
     */
    private String currentAvatarId;

    protected void init() {
        initViews();
        initEvents();
    }

    private void initViews() {
        title.setText("头像设置");
    }

    private void initEvents() {
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        // The list and current id are set before the adapter is attached because getItemCount and
        // onBindViewHolder read them.
        avatars = new ArrayList<>();
        currentAvatarId = "";
        adapter = new AvatarAdapter();
        recyclerView.setAdapter(adapter);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_head);
        ButterKnife.bind(this);
        init();
        // Runs after init so the adapter and avatars list exist when the reply arrives.
        loadAvatars();

    }

    private void loadAvatars() {
        progressBar.setVisibility(View.VISIBLE);
        Map<String,String> params = new HashMap<>();
        params.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.example/Account/QueryUserAvatar", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject resDatas) {
                progressBar.setVisibility(View.GONE);
                // Reply fields used are CurrentUserAvatar, a string, and AvatarList, an array of
                // objects each with AvatarId and Url.
                currentAvatarId = resDatas.getString("CurrentUserAvatar");
                JSONArray array = resDatas.getJSONArray("AvatarList");
                // Appends to avatars, which only this single call from onCreate fills, so the list
                // is built once per activity.
                for (Object item : array) {
                    JSONObject obj = (JSONObject) item;
                    Map<String, String> avatar = new HashMap<>();
                    avatar.put("AvatarId", obj.getString("AvatarId"));
                    avatar.put("Url", obj.getString("Url"));
                    avatars.add(avatar);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * avatar is final because the anonymous callback reads its AvatarId after the request
     * completes.
     */
    private void setAvatar(final Map<String,String> avatar) {
        progressBar.setVisibility(View.VISIBLE);
        Map<String,String> params = new HashMap<>();
        params.put("AvatarId", avatar.get("AvatarId"));
        params.put("Uid", AppUtils.getUserId());
        ApiClient.getInstance().postSigned("https://webapi.example/Account/SetUserAvatar", params, new ApiClient.ResultCallback() {
            @Override
            public void onSuccess(JSONObject resDatas) {
                progressBar.setVisibility(View.GONE);
                // The check mark moves only after the server confirms; the whole grid is redrawn
                // since both the old and the new selected items change.
                currentAvatarId = avatar.get("AvatarId");
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Adapter over the outer avatars and currentAvatarId fields, holding no data of its own.
     */
    private class AvatarAdapter extends RecyclerView.Adapter {
        private class AvatarViewHolder extends RecyclerView.ViewHolder {
            ImageView avatarView;
            ImageView selectView;

            public AvatarViewHolder(View view) {
                super(view);
                avatarView = view.findViewById(R.id.iv_user_avatar);
                selectView = view.findViewById(R.id.iv_select);
            }
        }

        @Override
        public int getItemCount() {
            return avatars.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_user_avatar, null, false);
            return new AvatarViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            AvatarViewHolder holder = (AvatarViewHolder) viewHolder;
            final Map<String,String> avatar = avatars.get(i);
            RequestCreator request = Picasso.with(UserHeadActivity.this).load(avatar.get("Url"));
            request.placeholder(R.drawable.head_placeholder);
            request.into(holder.avatarView);
            // Visibility is set in both branches because holders are recycled and may still show a
            // previous item's mark; with currentAvatarId "7", only the item whose AvatarId is "7"
            // shows it.
            if (avatar.get("AvatarId").equals(currentAvatarId)) {
                holder.selectView.setVisibility(View.VISIBLE);
            }
            else {
                holder.selectView.setVisibility(View.GONE);
            }
            // Each bind replaces the listener, so a recycled holder always sets the avatar of its
            // current position.
            holder.avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setAvatar(avatar);
                }
            });
        }
    }
}
