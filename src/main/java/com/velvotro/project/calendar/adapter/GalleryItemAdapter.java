/*
 * Shows one category's images as tiles and saves the full image or video to app storage when a
 * tile is tapped. The SharedPreferences file "CountDownGallery" maps remote URLs to local file
 * paths. Binding reads it to show a saved thumbnail and hide the download icon, and background
 * downloads write to it once they succeed. Downloads run on CommonLib's pool and report through a
 * Handler made on the creating thread, which updates the views, records the path and passes it to
 * the listener. update must set type, base URL and thumbnail setting before a tap can pick a
 * download.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.model.GalleryDatas;
import com.velvotro.project.commonlibrary.util.AppUtils;
import com.velvotro.project.commonlibrary.util.FileUtils;
import com.qmuiteam.qmui.widget.QMUILoadingView;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class GalleryItemAdapter extends RecyclerView.Adapter<GalleryItemAdapter.ItemViewHolder> {

    Context context;

    /**
     * Chooses the download on tap: "pic" uses saveWebPictureToLocal, "video" uses
     * saveWebVideoToLocal, and any other value starts none.
     */
    public String type = "";
    public String baseUrl = "";
    public String thumbnail = "";

    List<GalleryDatas.category.image> mImageList;

    public GalleryItemAdapter(Context context) {
        this.context = context;
    }

    public List<GalleryDatas.category.image> getDatas() {
        return mImageList;
    }

    @NonNull
    @Override
    public GalleryItemAdapter.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.gallery_item, parent, false);
        ItemViewHolder vh = new ItemViewHolder(view);

        // Two slots, local path then remote key, written by the tap path or the worker just before
        // a message is sent and read by the handler; one pair per holder, reused on every tap.
        String imagePath[] = new String[2];

        // Created on the thread running onCreateViewHolder, the main thread for a RecyclerView, so
        // handleMessage may touch views even when the worker sends. what 0 means failed, what 1
        // means saved.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                vh.loadingView.setVisibility(View.GONE);
                if (msg.what == 0) {
                    // On failure the download icon returns so the tile can be tapped again.
                    vh.downloadView.setVisibility(View.VISIBLE);
                } else if (msg.what == 1) {
                    String path = imagePath[0];
                    String key = imagePath[1];

                    SharedPreferences preferences = context.getSharedPreferences("CountDownGallery", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the next bind of this image finds the path
                    // and keeps the download icon hidden.
                    preferences.edit().putString(key, path).commit();

                    if (mOnSwapItemClick != null) {
                        mOnSwapItemClick.onItemClick(path);
                    }

                }
            }
        };

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                vh.downloadView.setVisibility(View.GONE);
                vh.loadingView.setVisibility(View.VISIBLE);

                // vh.data is the item of the latest bind, so a recycled holder acts on what it
                // shows now.
                String imgName = vh.data.getUrl();

                // The file name is the image's url field, placed under "wallpaper/gallery/" in the
                // app directory.
                String imgPath = AppUtils.getDir(context) + File.separator + "wallpaper/gallery/";

                String picPath = imgPath + imgName;

                File desc = new File(picPath);

                String originalUrl = vh.data.getOriginalUrl(baseUrl);
                SharedPreferences preferences = context.getSharedPreferences("CountDownGallery", Context.MODE_PRIVATE);
                String path = preferences.getString(originalUrl, "");
                // A path already stored for this original URL means it was saved before: success
                // is reported at once with that path and nothing is downloaded.
                if (path != "") {
                    Message message = new Message();
                    imagePath[0] = path;
                    imagePath[1] = originalUrl;
                    message.what = 1;
                    handler.sendMessage(message);
                    return;
                }
                // A name that resolves outside the gallery folder, e.g. one containing "../", is
                // refused and the download icon comes back.
                if (!isInsideDir(new File(imgPath), desc)) {
                    handler.sendEmptyMessage(0);
                    return;
                }
                CommonLib.shareInstance().getSingleThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {

                        int state = 0; //0 加载失败 1 成功

                        switch (type) {
                            case "pic":
                                if (FileUtils.saveWebPictureToLocal(originalUrl, desc)) {
                                    state = 1;
                                }
                                break;
                            case "video":
                                if (FileUtils.saveWebVideoToLocal(originalUrl, desc)) {
                                    state = 1;
                                }
                                break;
                            // For any other type the task ends without a message, so the handler
                            // never runs and the loading view stays shown.
                            default:
                                return;
                        }

                        Message message = new Message();

                        // picPath is sent even when state is 0; the handler uses the path only
                        // when what is 1.
                        imagePath[0] = picPath;
                        imagePath[1] = originalUrl;
                        message.what = state;

                        handler.sendMessage(message);

                    }
                });
            }
        });
        return vh;
    }


    @Override
    public void onBindViewHolder(@NonNull GalleryItemAdapter.ItemViewHolder holder, int position) {
        initViewItem(holder, position);
    }

    @Override
    public int getItemCount() {
        int count = (mImageList == null) ? 0 : mImageList.size();
        Logger.d(" mImageList getItemCount %d ", count);
        return count;
    }

    public void initViewItem(GalleryItemAdapter.ItemViewHolder holder, int position) {

        GalleryDatas.category.image imageData = mImageList.get(position);

        String imgName = imageData.getUrl();

        String thumbnailUrl = imageData.getThumbnailUrl(baseUrl, this.thumbnail);

        String originalUrl = imageData.getOriginalUrl(baseUrl);

        SharedPreferences preferences = context.getSharedPreferences("CountDownGallery", Context.MODE_PRIVATE);
        // An empty string is the default when no saved file has been recorded for a URL.
        String thumbnailPath = preferences.getString(thumbnailUrl, "");
        String originalPath = preferences.getString(originalUrl, "");

        String url = thumbnailUrl;
        holder.data = imageData;

        // A saved thumbnail loads from disk; otherwise Glide loads the remote URL and a background
        // copy is started for later binds. Until one copy succeeds, each such bind queues another
        // attempt.
        if (thumbnailPath != "") {
            url = thumbnailPath;
        } else {
            cacheThumbail(thumbnailUrl, imgName);
        }

        // Reset on every bind because holders are recycled: shown by default, hidden only when the
        // original is already saved.
        holder.downloadView.setVisibility(View.VISIBLE);

        if (originalPath != "") {
            holder.downloadView.setVisibility(View.GONE);
        }

        Glide.with(context).load(url).into(holder.imageView);
    }

    private void cacheThumbail(String thumbnailUrl, String imgName) {
        // One slot for the local path, filled by the worker before it sends.
        String imagePath[] = new String[1];

        // On success records thumbnailUrl to path; on failure nothing is stored, so the thumbnail
        // stays uncached and is fetched again on a later bind.
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    String path = imagePath[0];
                    SharedPreferences preferences = context.getSharedPreferences("CountDownGallery", Context.MODE_PRIVATE);
                    preferences.edit().putString(thumbnailUrl, path).commit();
                }
            }
        };

        // Thumbnails go to "wallpaper/gallery_thumbail/" in the app directory, apart from full
        // images but under the same file name.
        String smPath = AppUtils.getDir(context) + File.separator + "wallpaper/gallery_thumbail/";
        String path = smPath + imgName;
        File desc = new File(path);
        if (!isInsideDir(new File(smPath), desc)) {
            return;
        }

        CommonLib.shareInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {

                int state = 0; //0 加载失败 1 成功

                if (FileUtils.saveWebPictureToLocal(thumbnailUrl, desc)) {
                    state = 1;
                }
                Message message = new Message();
                imagePath[0] = path;
                message.what = state;
                handler.sendMessage(message);
            }
        });

    }

    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links, and needs the base
     * plus a separator as prefix. With base /a/gallery, /a/gallery/x.jpg passes, while
     * /a/gallery2/x.jpg and /a/gallery itself (from an empty name) fail. Any IOException counts as
     * outside.
     */
    private static boolean isInsideDir(File dir, File target) {
        try {
            String base = dir.getCanonicalPath();
            return target.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Replaces the settings and the list, then rebinds every visible tile; a null list gives zero
     * items.
     */
    public void update(String type, String baseUrl, String thumbnail, List<GalleryDatas.category.image> imageList) {
        this.type = type;
        this.baseUrl = baseUrl;
        this.thumbnail = thumbnail;

        this.mImageList = imageList;

        notifyDataSetChanged();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public OnSwapItemClick mOnSwapItemClick;

        public interface OnSwapItemClick {
            /**
             * Called with the local path of the saved file.
             */
            void onItemClick(String path);
        }

        public ImageView imageView;
        public ImageView downloadView;
        public QMUILoadingView loadingView;

        GalleryDatas.category.image data;

        public ItemViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imageView);
            downloadView = itemView.findViewById(R.id.downloadView);
            loadingView = itemView.findViewById(R.id.loadingView);
        }

    }

    protected ItemViewHolder.OnSwapItemClick mOnSwapItemClick;

    public void setOnSwapItemClick(ItemViewHolder.OnSwapItemClick listener) {
        this.mOnSwapItemClick = listener;
    }

}
