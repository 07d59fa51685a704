/*
 * Fetches an online listing for one media type and shows it through GalleryAdapter. onViewCreated
 * sets up the title, list and adapter once per fragment instance, then starts an OkHttp request
 * whose callbacks run on a background thread. The parsed result is posted to the main-thread
 * handler before the adapter is touched. The adapter's selection callback writes the chosen path
 * to the preferences and goes back, which is the screen's only output.
 */
package com.velvotro.project.calendar.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.adapter.GalleryAdapter;
import com.velvotro.project.commonlibrary.model.GalleryDatas;
import com.velvotro.project.commonlibrary.util.ToastUtils;
import com.velvotro.project.uilibrary.app.BaseFragment;
import com.velvotro.project.uilibrary.view.Title1;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Online gallery, opened by action_gallery with argument "type" = "pic" or "video". Loads the
 * GalleryDatas listing of that type from the address in R.string.gallery_list_url, shows one row
 * per category, and when GalleryAdapter reports a downloaded file it stores the path in
 * CountDown/GALLERY_SELECTED_PATH and goes back; WallpaperManageFragment applies it in refresh.
 */
public class GalleryFragment extends BaseFragment {

    private View mView;
    private GalleryAdapter mGalleryAdapter;
    private OkHttpClient okHttpClient;
    /**
     * Bound to the main looper so that runnables posted from OkHttp's callback threads run on the
     * UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public View onFirstCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A non-null mView means setup already ran for this instance. Returning here prevents a
        // second adapter and a second request.
        if (mView != null) {
            return;
        }
        mView = view;
        // Missing arguments or a missing type both fall back to "pic"; any value other than
        // "video" gets the static title.
        String type = getArguments() == null ? "pic" : getArguments().getString("type", "pic");

        Title1 title = mView.findViewById(R.id.title_id);
        title.setTitle("video".equals(type) ? "动态壁纸" : "静态壁纸");
        title.setLeftImage(R.drawable.title_back);
        title.setOnLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        RecyclerView listView = mView.findViewById(R.id.listView);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The list sits in a scroll view, so every row is laid out and none is recycled.
        listView.setNestedScrollingEnabled(false);
        mGalleryAdapter = new GalleryAdapter(getContext());
        mGalleryAdapter.setOnSwapItemClick(new GalleryAdapter.ItemViewHolder.OnSwapItemClick() {
            @Override
            public void onItemClick(String path) {
                // commit writes synchronously on the main thread, before the fragment goes back.
                getContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE).edit()
                        .putString("GALLERY_SELECTED_PATH", path).commit();
                goBack();
            }
        });
        listView.setAdapter(mGalleryAdapter);
        loadGallery(type);
    }

    private void loadGallery(final String type) {
        // One client is created lazily and reused for later loads.
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        // type fills the format argument of the gallery_list_url string.
        Request request = new Request.Builder().url(getString(R.string.gallery_list_url, type)).build();
        // enqueue runs the call off the main thread, and both callbacks below also run on a
        // background thread.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("GalleryFragment", "onFailure: ", e);
                // On failure only a toast is shown; the list stays empty and no retry is made.
                ToastUtils.showToast("请确保网络正常后重试！");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read as a string whatever the HTTP status. An error page then fails
                // to parse or lacks a true status, and it is dropped below.
                String res = response.body().string();
                final GalleryDatas gallery;
                try {
                    // Gson leaves a missing image thumbnail null, so GalleryDatas falls back to
                    // url + suffix.
                    gallery = new Gson().fromJson(res, GalleryDatas.class);
                } catch (Exception e) {
                    Log.d("GalleryFragment", "parse: ", e);
                    return;
                }
                // Gson returns null for an empty body, and a false status is treated like no data;
                // both leave the list unchanged.
                if (gallery == null || !gallery.getStatus()) {
                    return;
                }
                // The adapter may be changed only on the main thread, so the update is posted
                // through the main-looper handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        mGalleryAdapter.update(gallery, type);
                    }
                });
            }
        });
    }
}
