/*
 * Shows gallery categories as vertical rows, each a title over a horizontal nested list of images.
 * update copies the base URL, thumbnail setting and category list out of a GalleryDatas object,
 * along with a type. Every bind creates a fresh GalleryItemAdapter for the row's nested list and
 * hands it those values plus the category's own images. A path reported by any nested adapter is
 * passed on to the single listener registered with setOnSwapItemClick.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.model.GalleryDatas;

import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ItemViewHolder> {

    Context context;

    /**
     * Handed unchanged to each nested adapter, which downloads only for "pic" and "video".
     */
    public String type = "";
    public String baseUrl = "";
    public String thumbnail = "";

    /**
     * Null until update is first called, so getItemCount reports 0 and no row is bound before data
     * arrives.
     */
    List<GalleryDatas.category> mCategoryList;

    public GalleryAdapter(Context context) {
        this.context = context;
    }

    public List<GalleryDatas.category> getDatas() {
        return mCategoryList;
    }

    @NonNull
    @Override
    public GalleryAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_category, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull GalleryAdapter.ItemViewHolder holder, int position) {
        // Every bind sets the holder up for its position, nested list included.
        initViewItem(holder, position);
    }


    @Override
    public int getItemCount() {
        int count = (mCategoryList == null) ? 0 : mCategoryList.size();
        Logger.d(" mCategoryList getItemCount %d ", count);
        return count;
    }

    public void initViewItem(GalleryAdapter.ItemViewHolder holder, int position) {
        GalleryDatas.category data = mCategoryList.get(position);
        // Stored before initItemAdapter runs, because that method reads the image list from
        // holder.data; swapping the order would read the previous row's data or null.
        holder.data = data;
        holder.category.setText(data.getCat());

        // A new horizontal layout manager on each bind, so a recycled row does not keep the
        // previous category's scroll offset and starts at the first image.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.listView.setLayoutManager(mLayoutManager);
        holder.listView.setItemAnimator(new FadeInLeftAnimator());

        initItemAdapter(holder);
    }

    /**
     * Points only at the nested adapter created by the latest bind; rows bound earlier keep their
     * own instances.
     */
    protected GalleryItemAdapter mGalleryItemAdapter;

    protected void initItemAdapter(GalleryAdapter.ItemViewHolder holder) {
        mGalleryItemAdapter = new GalleryItemAdapter(context);
        holder.listView.setAdapter(mGalleryItemAdapter);

        // Every row gets the same type, base URL and thumbnail setting from update; only the image
        // list differs per row.
        mGalleryItemAdapter.update(type, baseUrl, thumbnail ,holder.data.getList());

        mGalleryItemAdapter.setOnSwapItemClick(new GalleryItemAdapter.ItemViewHolder.OnSwapItemClick() {
            @Override
            public void onItemClick(String path) {
                // The listener is read when the click happens, not at bind time, so one set after
                // binding still gets the path; with none set the path is dropped.
                if (mOnSwapItemClick != null) {
                    mOnSwapItemClick.onItemClick(path);
                }
            }
        });
    }

    public void update(GalleryDatas gallery, String type) {
        this.type = type;
        baseUrl = gallery.getBaseUrl();
        thumbnail = gallery.getThumbnail();
        mCategoryList = gallery.getInfo();

        // Every visible row goes through initViewItem again with the new list.
        notifyDataSetChanged();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public OnSwapItemClick mOnSwapItemClick;

        public interface OnSwapItemClick {
            /**
             * Called with the local file path that a nested tile reports.
             */
            void onItemClick(String path);
        }

        public TextView category;
        public RecyclerView listView;

        GalleryDatas.category data;

        public ItemViewHolder(View itemView) {
            super(itemView);
            category = itemView.findViewById(R.id.category_name);
            listView = itemView.findViewById(R.id.listView);
        }

    }

    protected ItemViewHolder.OnSwapItemClick mOnSwapItemClick;

    public void setOnSwapItemClick(ItemViewHolder.OnSwapItemClick listener) {
        this.mOnSwapItemClick = listener;
    }

}
