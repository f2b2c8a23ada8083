/*
 * Binds selectable items to a RecyclerView grid: each cell shows a Picasso image loaded from the
 * item's description and the item's title. Tapping a cell reports its position through the
 * CodeCallback set by setOnItemClickListener. setItems swaps in a new list and refreshes every
 * cell.
 */
package com.fenrorex.app51zxw.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.SelectableItemEntity;
import com.fenrorex.app51zxw.callback.CodeCallback;

import java.util.List;

public class RecommendAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<SelectableItemEntity> items;
    /**
     * Can be null or set later; a click reads it when it happens, so a listener set after binding
     * still receives taps.
     */
    private CodeCallback itemClickListener;
    public RecommendAdapter(Context context, List<SelectableItemEntity> items) {
        super();
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int i) {
        RecommendViewHolder holder = (RecommendViewHolder) viewHolder;
        //数据
        final SelectableItemEntity item = items.get(i);
        // The image address is taken from the item's description; the placeholder shows until the
        // load finishes.
        RequestCreator request = Picasso.with(context).load(item.getDescription());
        request.placeholder(R.drawable.recycle_course);
        request.into(holder.icon);

        holder.name.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the position from the time of binding; with no listener set, the tap is
                // ignored.
                if (itemClickListener!=null) itemClickListener.onCode(i);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating against the parent without attaching it gives the cell the parent's layout
        // parameters, as RecyclerView requires.
        View v = LayoutInflater.from(context).inflate(R.layout.item_recycle_grad, viewGroup, false);
        RecommendViewHolder vh = new RecommendViewHolder(v);
        return vh;
    }

    /**
     * 改变数据层的值
     */
    public void setItems(List<SelectableItemEntity> items){
        // Keeps the given list itself and rebinds every cell.
        this.items = items;
        notifyDataSetChanged();
    }

    public final class RecommendViewHolder extends RecyclerView.ViewHolder {
        //课程图标
        public ImageView icon;
        //课程名称
        public TextView name;


        public RecommendViewHolder(View itemView) {
            super(itemView);
            icon=(ImageView)itemView.findViewById(R.id.ib_item_professional_course_icon);
            name=(TextView)itemView.findViewById(R.id.tv_item_professional_course_name);
        }
    }

    /**
     * Replaces any earlier listener; passing null turns click reporting off.
     */
    public void setOnItemClickListener(CodeCallback listener){
        itemClickListener=listener;
    }
}
