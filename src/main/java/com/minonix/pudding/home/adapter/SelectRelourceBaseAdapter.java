/*
 * Shows categories in a RecyclerView with one row layout, each row holding a Glide-loaded
 * thumbnail, a title and a total count. setItems swaps the list and refreshes it. onBindViewHolder
 * tags each row's root with its item, so the single shared click listener can pass the tapped item
 * to the SelectRelourceCallBack given at construction.
 */
package com.minonix.pudding.home.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.minonix.pudding.model.HomePageRsp;
import com.minonix.pudding.xiaocan.R;

import java.util.List;

public class SelectRelourceBaseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * May be null, and clicks then do nothing.
     */
    private SelectRelourceCallBack callBack;
    private List<HomePageRsp.HomePageCateItem> items;
    private Context context;

    public SelectRelourceBaseAdapter(Context context, SelectRelourceCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public HomePageRsp.HomePageCateItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Keeps the caller's list reference itself, so later changes to that list show up only after
     * another notify.
     */
    public void setItems(@NonNull List<HomePageRsp.HomePageCateItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<HomePageRsp.HomePageCateItem> getItems() {
        return items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent but not attached, because RecyclerView attaches the row itself
        // and the row still needs the parent's layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_resource_item, parent, false);
        return new IconViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IconViewHolder viewHolder = (IconViewHolder)holder;
        // Glide decodes the thumbnail as a bitmap and shows icon_home_default_01 until the image
        // arrives.
        HomePageRsp.HomePageCateItem item = getItem(position);
        // glide 加载
        Glide.with(context)
                .load(item.getThumb())
                .asBitmap()
                .placeholder(R.drawable.icon_home_default_01)
                .into(viewHolder.imIcon);

        viewHolder.tvTitle.setText(item.getTitle());
        // total_count is a format string filled with the total; the label is hidden when the total
        // is zero or less.
        viewHolder.tvAllCount.setText(context.getString(R.string.total_count, item.getTotal()));
        viewHolder.tvAllCount.setVisibility(item.getTotal() <= 0 ? View.GONE : View.VISIBLE);

        // The tag is set on every bind because a recycled row must carry its current item.
        viewHolder.rl_root.setTag(item);
        viewHolder.rl_root.setOnClickListener(itemClickListener);
    }

    @Override
    public int getItemCount() {
        // Reports zero rows until setItems has been called.
        return items == null ? 0 : items.size();
    }

    public static class IconViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.im_icon)
        ImageView imIcon;
        @BindView(R.id.tv_title)
        TextView tvTitle;
        @BindView(R.id.tv_all_count)
        TextView tvAllCount;
        @BindView(R.id.rl_root)
        RelativeLayout rl_root;

        public IconViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * One listener serves every row and finds the clicked item from the view's tag.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            HomePageRsp.HomePageCateItem item = (HomePageRsp.HomePageCateItem)v.getTag();
            if (callBack != null) {
                callBack.onItemClickLisntener(item);
            }
        }
    };

    public interface SelectRelourceCallBack {
        void onItemClickLisntener(HomePageRsp.HomePageCateItem cateItem);
    }
}
