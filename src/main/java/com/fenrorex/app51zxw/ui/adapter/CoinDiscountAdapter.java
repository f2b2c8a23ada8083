/*
 * Shows RangeEntity items as checkable cells in a RecyclerView, each with a two-line label and an
 * image loaded by Picasso from getLabel. Selection lives in the adapter as selectedCoinId and is
 * matched against each item's getStart(). A tap only reports the position to the CodeCallback, and
 * bound checked states change when setSelectedCoin stores a new id and rebinds every row.
 */
package com.fenrorex.app51zxw.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import com.fenrorex.app51zxw.R;
import com.fenrorex.app51zxw.android.entity.RangeEntity;
import com.fenrorex.app51zxw.callback.CodeCallback;

import java.util.ArrayList;

public class CoinDiscountAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<RangeEntity> coins;

    private CodeCallback itemClickListener;
    /**
     * Compared with getStart(), not with the list position; it starts at 0, so an item whose start
     * is 0 shows checked before any selection is set.
     */
    private int selectedCoinId;

    public CoinDiscountAdapter(Context context, ArrayList<RangeEntity> data) {
        this.context = context;
        coins = data;
    }

    @Override
    public int getItemCount() {
        return coins.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        CoinViewHolder viewHolder = (CoinViewHolder) holder;
        RangeEntity coin = coins.get(position);
        viewHolder.checkBox.setText(coin.getEnd() + "元\n" + coin.getStep() + "V");
        RequestCreator creator = Picasso.with(context).load(coin.getLabel());
        creator.into(viewHolder.tipsView);
        // Set on every bind because holders are recycled; without it a reused CheckBox would keep
        // the previous item's state.
        viewHolder.checkBox.setChecked(selectedCoinId == coin.getStart());

        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) {
                    // Sends the position captured at bind time, not the item's start value; the
                    // CheckBox has already toggled itself, so its look can differ from
                    // selectedCoinId until the next rebind.
                    itemClickListener.onCode(position);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coin_discount,  parent, false);
        return new CoinViewHolder(view);
    }

    public void setSelectedCoin(int id) {
        this.selectedCoinId = id;
        // Rebinds every row so that only rows whose start equals id show checked.
        this.notifyDataSetChanged();
    }

    public void setOnItemClickListener(CodeCallback listener) {
        this.itemClickListener = listener;
    }

    static class CoinViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        ImageView tipsView;

        public CoinViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_coin);
            tipsView = (ImageView) itemView.findViewById(R.id.iv_tips);
        }
    }
}
