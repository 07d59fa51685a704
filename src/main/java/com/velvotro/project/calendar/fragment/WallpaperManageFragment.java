/*
 * Lets the user restyle one calendar event's wallpaper (static image, looping video, text colour
 * and filter) on a working copy of the event. A second copy is kept as the baseline that reset
 * restores and that save compares against. Tab buttons show one horizontal list at a time, and
 * item clicks write into the working copy and redraw a blurred background and the preview item,
 * which a one-second ticker also refreshes. Custom media comes from the camera, the system picker
 * or an in-app gallery destination; the gallery's chosen path comes back through the "CountDown"
 * preferences and galleryType when the view is created again. Save copies the active custom file
 * into the event's own folder and reads the "GM_CONFIGS" preference to decide whether a reward
 * video must be watched first. It then writes the edited bitmap, stores the event and navigates
 * back.
 */
package com.velvotro.project.calendar.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.adapter.DynamicRVAdapter;
import com.velvotro.project.calendar.adapter.FilterAdapter;
import com.velvotro.project.calendar.adapter.StaticRVAdapter;
import com.velvotro.project.calendar.adapter.TextColorAdapter;
import com.velvotro.project.calendar.dialog.BottomDialogFragment;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.calendar.utils.IntentUtils;
import com.velvotro.project.calendar.view.CalendarDetailItemView;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.EFilterType;
import com.velvotro.project.commonlibrary.bl.TTAdManagerHolder;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.EAdPositionCode;
import com.velvotro.project.commonlibrary.util.AppUtils;
import com.velvotro.project.commonlibrary.util.FileUtils;
import com.velvotro.project.commonlibrary.util.TextUtils;
import com.velvotro.project.commonlibrary.util.ToastUtils;
import com.velvotro.project.uilibrary.app.BaseFragment;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;
import com.velvotro.project.uilibrary.util.ImageFilter;
import com.velvotro.project.uilibrary.util.ResourceUtils;
import com.velvotro.project.uilibrary.view.Title1;
import com.velvotro.project.uilibrary.view.widgets.WallpaperEditView;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.Map;

import jp.wasabeef.glide.transformations.BlurTransformation;

/**
 * In the static and dynamic lists, positions 0 and 1 are the capture dialog and the in-app
 * gallery, position 2 is the custom file when the adapter has one, and presets follow. Every click
 * handler and the save gates below rely on this layout.
 */
public class WallpaperManageFragment extends BaseFragment {

    private RecyclerView staticWallpaperList;
    private RecyclerView dynamicWallpaperList;
    private RecyclerView textColorList;
    private RecyclerView filterWallpaperList;
    private View mView;
    private CheckedTextView staticWallpaper;
    private CheckedTextView filterWallpaper;
    private CheckedTextView dynamicWallpaper;
    private CheckedTextView textColor;
    private CheckedTextView reset;
    /**
     * A second main-thread handler, apart from handler, because stopUpdate clears everything on
     * handler. Work posted here, such as recycling the saved bitmap, still runs after the view is
     * destroyed.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    private StaticRVAdapter staticRVAdapter;
    private DynamicRVAdapter dynamicRVAdapter;
    private TextColorAdapter textColorAdapter;
    private FilterAdapter filterRVAdapter;
    /**
     * Overwritten from the event in initView and changed by onChangeFilter; save writes it back
     * into the event.
     */
    private int filterType = EFilterType.Original;
    private ImageView bg;
    private CheckedTextView mVideoMute;
    /**
     * Working copy that every control edits. It is null when initData finds no event, and
     * onViewCreated then leaves the screen before any view code reads it.
     */
    private CalendarEvent calendarEvent;
    private String selectWallpaperName = "wallpaper_1.png";
    private CalendarDetailItemView mCalendarDetailItemView;

    /**
     * Carries the ticker, the finishSave hop and the delayed post-ad save. stopUpdate removes all
     * of them at once, so anything still pending here when the view is destroyed is dropped.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself 1000 ms after each run, so once started the chain only ends when stopUpdate
     * clears the handler.
     */
    private Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            if (calendarEvent != null) {
                mCalendarDetailItemView.update(calendarEvent);
            }
            // 每秒执行一次
            handler.postDelayed(this, 1000);
        }
    };
    private TextView bottomTitleView;
    private TextView bottomMoreView;
    private WallpaperEditView mWallpaperView;
    /**
     * Set by the last committed item click (true for a dynamic item, false for a static one), not
     * by which tab is open. save uses it to decide the event's kind.
     */
    private boolean isVideo;
    /**
     * Keeps init to once per fragment instance. The view is created again when coming back from
     * the gallery destination, and then only refresh and the ticker run.
     */
    private boolean isInitialized = false;
    /**
     * The last blurred background Glide delivered, kept as the start frame of the next cross-fade.
     */
    private Drawable preDrawable;
    private Title1 title;
    /**
     * Destination id passed in by the caller; finishSave shows a success tip only when it equals
     * R.id.SettingsFragment.
     */
    private int page;
    /**
     * Baseline copy taken at load time. The reset button copies it back into calendarEvent,
     * updateResetButton and save compare against it with equals, and save copies its custom URLs
     * back for the inactive kind.
     */
    private CalendarEvent orinalCalendarEvent;

    @Override
    public View onFirstCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated through the base class hook; all view lookups happen later in onViewCreated,
        // which keeps the root in mView.
        return inflater.inflate(R.layout.fragment_wallpaper_manger, container, false);
    }


    /**
     * Called once per instance. It fills page, then the two event fields, or leaves both event
     * fields null when neither source has an event.
     */
    private void initData(Bundle arguments) {
        page = arguments.getInt(Constants.BoundleParam.BUNDLE_BACK_PAGE_ID);
        int eventId = arguments.getInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID);
        Logger.d("initData %d", eventId);
        // A cached event held by the events manager wins over a lookup by id, so the id argument
        // is ignored whenever a cache event exists.
        CalendarEvent event = CommonLib.shareInstance().getEventsManager().getCacheEvent() == null
                ? CommonLib.shareInstance().getEventsManager().getEventById(eventId)
                : CommonLib.shareInstance().getEventsManager().getCacheEvent();
        if (event == null) {
            return;
        }
        // Two separate copies: edits to the working copy must not alter the baseline, or reset and
        // the no-change check in save would stop working.
        calendarEvent = event.copy();
        orinalCalendarEvent = event.copy();
        Logger.d("initData event is: %s", event.getTitle());
    }

    /**
     * The right-hand action runs save, which may show an ad before anything is stored; the
     * left-hand action leaves without saving.
     */
    private void initTitle() {
        title = mView.findViewById(R.id.title_id);
        title.setTitle("设定壁纸");
        title.setRightText(R.string.s_save);
        title.setOnRightImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        title.setOnLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        title.setLeftImage(R.drawable.title_back);
    }

    /**
     * post rather than postDelayed, so the preview refreshes at once and then every second.
     */
    private void startUpdate() {
        handler.post(updateRunnable);
    }

    /**
     * Clears every callback and message on handler, not just the ticker.
     */
    private void stopUpdate() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Also run again by the reset button, which builds fresh adapters and listeners from the
     * restored copy. It returns after finding bg and the wallpaper view when there is no event,
     * leaving the other views unbound.
     */
    private void initView() {
        bg = mView.findViewById(R.id.bg_id);
        mWallpaperView = mView.findViewById(R.id.wallpaper_view_id);
        if (calendarEvent == null) {
            return;
        }
        // The filter is re-read from the event so that reset also restores it.
        filterType = calendarEvent.getFilterType();
        mVideoMute = mView.findViewById(R.id.video_mute_status_id);
        mVideoMute.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's checked state holds the opposite of the mute flag (set in
                // updateMuteStatus), so writing it back flips mute. For example, mute false leaves
                // the view checked; a click sets mute true, and updateMuteStatus then unchecks it.
                calendarEvent.setVideoMute(mVideoMute.isChecked());
                updateMuteStatus();
                updateVideo();
                updateResetButton();
            }
        }));

        mCalendarDetailItemView = mView.findViewById(R.id.calendar_event_id);

        reset = mView.findViewById(R.id.reset_btn_id);
        reset.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A copy, not the baseline itself, so later edits keep the baseline intact.
                // initView rebuilds the lists from it and performClick re-selects its saved
                // wallpaper.
                calendarEvent = orinalCalendarEvent.copy();
                initView();
                performClick();
            }
        }));
        // Order matters: the adapters must exist before updateMuteStatus reads the dynamic
        // selection, and the tab buttons must exist before performClick clicks one.
        initListView();
        initBottomViews();
        updateMuteStatus();
        updateResetButton();
    }

    /**
     * 更新壁纸
     */
    private void performClick() {
        // Maps the stored file name back to a list position. The last four characters are cut
        // ("dynamic_3.mp4" becomes "dynamic_3"), so the URL must be at least four long. The
        // drawable id is then found in the adapter and shifted past its leading entries. If the
        // event uses its custom file and the adapter has one, position 2 wins. The tab is clicked
        // first so its list is visible and its checked state drives updateVideo.
        if (calendarEvent.isVideo()) {
            int defaultClick_index = 0;
            int res = ResourceUtils.getDrawbleId(getContext(), calendarEvent.getBgVideoUrl().substring(0, calendarEvent.getBgVideoUrl().length() - 4));
            defaultClick_index = dynamicRVAdapter.indexOf(res);
            defaultClick_index += dynamicRVAdapter.extraSize();
            if (dynamicRVAdapter.existCustomerFile() && calendarEvent.isCustomizeVideo()) {
                defaultClick_index = 2;
            }
            dynamicWallpaper.performClick();
            onClickDynamicItem(defaultClick_index);
        } else {
            int defaultClick_index = 0;
            int res = ResourceUtils.getDrawbleId(getContext(), calendarEvent.getBgImgUrl().substring(0, calendarEvent.getBgImgUrl().length() - 4));
            defaultClick_index = staticRVAdapter.indexOf(res);
            defaultClick_index += staticRVAdapter.extraSize();
            if (staticRVAdapter.existCustomerFile() && calendarEvent.isCustomizeImage()) {
                defaultClick_index = 2;
            }
            staticWallpaper.performClick();
            onClickStaticItem(defaultClick_index);
        }
    }

    /**
     * Dynamic index 0 means no video is chosen, because onClickStaticItem resets the dynamic list
     * to 0; the mute toggle is then hidden but keeps its space. When a video is chosen, checked
     * means sound on and the label follows the mute flag.
     */
    private void updateMuteStatus() {
        mVideoMute.setVisibility(dynamicRVAdapter.getSelectIndex() == 0 ? View.INVISIBLE : View.VISIBLE);
        if (dynamicRVAdapter.getSelectIndex() != 0) {
            mVideoMute.setChecked(!calendarEvent.isVideoMute());
            mVideoMute.setText(calendarEvent.isVideoMute() ? "关闭" : "开启");
        }
    }

    private void updateResetButton() {
        // Relies on CalendarEvent.equals, so the button appears as soon as any compared field
        // differs from the baseline and hides again when edits are undone.
        reset.setVisibility(calendarEvent.equals(orinalCalendarEvent) ? View.GONE : View.VISIBLE);
    }

    /**
     * Builds the four horizontal lists. A custom file already recorded on the event is handed to
     * its adapter here, because existCustomerFile decides whether presets shift by one position.
     */
    private void initListView() {
        staticWallpaperList = mView.findViewById(R.id.static_wallpaper_list_id);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        staticWallpaperList.setLayoutManager(layoutManager);
        staticRVAdapter = new StaticRVAdapter(getContext());
        // An empty URL leaves the adapter without a custom tile, so presets start at position 2.
        if (!TextUtils.isEmpty(calendarEvent.getCustmizeWallpaperUrl())) {
            staticRVAdapter.setCustomerFile(new File(calendarEvent.getCustmizeWallpaperUrl()));
        }
        staticRVAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger.d("WallPaper onItemClick %d", position);
                onClickStaticItem(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        staticWallpaperList.setAdapter(staticRVAdapter);
        dynamicWallpaperList = mView.findViewById(R.id.dynamic_wallpaper_list_id);
        LinearLayoutManager dynamicLayoutManager = new LinearLayoutManager(getContext());
        dynamicLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        dynamicWallpaperList.setLayoutManager(dynamicLayoutManager);
        dynamicRVAdapter = new DynamicRVAdapter(getContext());
        if (!TextUtils.isEmpty(calendarEvent.getCustmizeDynamicPaperUrl())) {
            dynamicRVAdapter.setCustomerFile(new File(calendarEvent.getCustmizeDynamicPaperUrl()));
        }
        dynamicRVAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger.d("dynamicRVAdapter onItemClick %d", position);
                onClickDynamicItem(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        dynamicWallpaperList.setAdapter(dynamicRVAdapter);

        textColorList = mView.findViewById(R.id.text_color_list_id);
        LinearLayoutManager textColorLayoutManager = new LinearLayoutManager(getContext());
        textColorLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        textColorList.setLayoutManager(textColorLayoutManager);
        textColorAdapter = new TextColorAdapter(getContext());
        textColorAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Logger.d("dynamicRVAdapter onItemClick %d", position);
                onClickTextItem(position);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        textColorList.setAdapter(textColorAdapter);


        filterWallpaperList = mView.findViewById(R.id.filter_wallpaper_list_id);
        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(getContext());
        filterLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        filterWallpaperList.setLayoutManager(filterLayoutManager);
        filterRVAdapter = new FilterAdapter(getContext());
        // Filter items report only a position, which onChangeFilter stores as the filter type.
        filterRVAdapter.setOnSelectListener(new FilterAdapter.OnSelectListener() {
            @Override
            public void onSelect(int position) {
                onChangeFilter(position);
            }
        });
        filterWallpaperList.setAdapter(filterRVAdapter);
    }

    /**
     * Positions 0 and 1 only start a pick; the result comes back later through onActivityResult or
     * refresh and then lands here with position 2. Other positions commit: the static list drops
     * to 0 so only one kind stays selected. onChangeDynamicWallpaper must run before updateVideo
     * so the background is redrawn from the new URL.
     */
    private void onClickDynamicItem(int position) {
        if (position == 0) {
            selectVideo();
        } else if (position == 1) {
            selectFromGallery("video");
        } else {
            isVideo = true;
            onChangeDynamicWallpaper(position);
            dynamicRVAdapter.select(position);
            staticRVAdapter.select(0);
            updateVideo();
            updateMuteStatus();
            updateResetButton();
        }
    }

    /**
     * Mirrors the dynamic handler without updateVideo, because onChangeStaticWallpaper redraws the
     * background itself. The dynamic list drops to 0, which also hides the mute toggle.
     */
    private void onClickStaticItem(int position) {
        if (position == 0) {
            selectWallpaperPic();
        } else if (position == 1) {
            selectFromGallery("pic");
        } else {
            isVideo = false;
            onChangeStaticWallpaper(position);
            staticRVAdapter.select(position);
            dynamicRVAdapter.select(0);
            updateMuteStatus();
            updateResetButton();
        }
    }

    /**
     * The adapter turns the position into a colour string, which goes into the event and the
     * preview; the list scrolls to keep the chosen swatch visible.
     */
    private void onClickTextItem(int position) {
        String color = textColorAdapter.getSelectColor(position);
        textColorList.smoothScrollToPosition(position);
        onChangeTextColor(color);
        textColorAdapter.select(position);
        updateResetButton();
    }

    /**
     * The four tab buttons behave as a radio group: each calls reset to uncheck every tab and hide
     * every list, then shows its own. The "more" link opens the gallery for pictures while the
     * static tab is checked and for videos otherwise, and it is hidden on the text and filter
     * tabs.
     */
    private void initBottomViews() {
        bottomTitleView = mView.findViewById(R.id.bottom_title_id);
        bottomMoreView = mView.findViewById(R.id.bottom_more_id);
        bottomMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPic = staticWallpaper.isChecked();
                selectFromGallery(isPic ? "pic" : "video");
            }
        });

        staticWallpaper = mView.findViewById(R.id.static_wallpaper_btn_id);
        staticWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                staticWallpaper.setChecked(true);
                staticWallpaperList.setVisibility(View.VISIBLE);
                bottomTitleView.setText("静态壁纸");
                bottomMoreView.setVisibility(View.VISIBLE);
            }
        });
        dynamicWallpaper = mView.findViewById(R.id.dynamic_wallpaper_btn_id);
        dynamicWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                dynamicWallpaper.setChecked(true);
                dynamicWallpaperList.setVisibility(View.VISIBLE);
                bottomTitleView.setText("动态壁纸");
                bottomMoreView.setVisibility(View.VISIBLE);
            }
        });
        textColor = mView.findViewById(R.id.text_color_btn_id);
        textColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
                textColor.setChecked(true);
                textColorList.setVisibility(View.VISIBLE);
                // Opening the text tab re-selects the event's current colour, so the list
                // highlight and the preview match what is stored.
                String color = calendarEvent.getTextColor();
                int defaultClick_index = 0;
                defaultClick_index = textColorAdapter.indexOf(color);
                Logger.d("getBgVideoUrl1 getDrawbleId name = %s res=%s index = %s",
                        calendarEvent.getTextColor(), "" + color, "" + defaultClick_index);
                onClickTextItem(defaultClick_index);
                bottomTitleView.setText("文字颜色");
                bottomMoreView.setVisibility(View.INVISIBLE);
            }
        });
        filterWallpaper = mView.findViewById(R.id.filter_wallpaper_btn_id);
        filterWallpaper.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reapplies the stored filter and then redraws through udpateBg, whose video flag
                // follows the dynamic tab and is therefore false while the filter tab is open.
                reset();
                updateMuteStatus();
                filterWallpaper.setChecked(true);
                filterWallpaperList.setVisibility(View.VISIBLE);
                filterRVAdapter.notifyDataSetChanged();
                onChangeFilter(filterType);
                udpateBg();
                bottomTitleView.setText("滤镜");
                bottomMoreView.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Works on a copy whose video flag follows the dynamic tab, so the preview and background
     * match the visible tab without changing the working event. Glide loads the background path
     * with a blur of radius 25 and sampling 3, keeping the transformed result in its disk cache.
     */
    private void udpateBg() {
        CalendarEvent event = calendarEvent.copy();
        event.setVideo(dynamicWallpaper.isChecked());
        mWallpaperView.update(event);
        String path = ImageFilter.getCalendarEventBg(event, false);
        boolean isFileOk = new File(path).exists();
        BlurTransformation blurTransformation = new BlurTransformation(25, 3);
        Glide.with(getContext()).load(path).apply(RequestOptions.bitmapTransform(blurTransformation)).
                diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(new CustomTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // The first load has nothing to fade from and is set directly; later loads
                // cross-fade from the previous drawable over 1000 ms.
                if (preDrawable != null) {
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{preDrawable, resource});
                    bg.setImageDrawable(td);
                    td.startTransition(1000);
                } else {
                    bg.setImageDrawable(resource);
                }
                preDrawable = resource;
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {

            }
        });
    }

    private void updateVideo() {
        // Commits the tab state into the working event itself, unlike udpateBg, which only sets it
        // on a copy.
        calendarEvent.setVideo(dynamicWallpaper.isChecked());
        udpateBg();
    }

    /**
     * Stores the type for save and loads the blurred background straight into bg, with no
     * cross-fade and without updating preDrawable.
     */
    private void onChangeFilter(int type) {
        filterType = type;
        BlurTransformation blurTransformation = new BlurTransformation(25, 3);
        Glide.with(getContext()).load(ImageFilter.getCalendarEventBg(calendarEvent)).
                apply(RequestOptions.bitmapTransform(blurTransformation))
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE).into(bg);
    }

    /**
     * Turns a list position into a preset name. The custom flag is cleared first, so a preset
     * drops custom use while the custom URL stays. Without a custom file, position 3 becomes
     * "wallpaper_2.jpg". With one, position 2 selects the custom file and position 3 becomes
     * "wallpaper_1.jpg" (3 - 1 - 1).
     */
    private void onChangeStaticWallpaper(int position) {
        if (position == 0) {
            ToastUtils.showToast("自定义壁纸功能开发中！");
            return;
        }
        calendarEvent.setCustomizeImage(false);
        if (staticRVAdapter.existCustomerFile()) {
            if (position == 2) {
                calendarEvent.setCustomizeImage(true);
                calendarEvent.setCustmizeWallpaperUrl(staticRVAdapter.getCustomerFile().getAbsolutePath());
                udpateBg();
                return;
            }
            position--;
        }
        position--;
        String name = "wallpaper_" + position + ".jpg";
        calendarEvent.setBgImgUrl(name);
        udpateBg();
    }

    /**
     * The same arithmetic for videos: without a custom file position 3 gives "dynamic_2.mp4", and
     * with one position 4 does. Unlike the static version it does not redraw; onClickDynamicItem
     * calls updateVideo afterwards.
     */
    private void onChangeDynamicWallpaper(int position) {
        if (position == 0) {
            ToastUtils.showToast("自定义动态壁纸功能开发中！");
            return;
        }
        calendarEvent.setCustomizeVideo(false);
        if (dynamicRVAdapter.existCustomerFile()) {
            if (position == 2) {
                calendarEvent.setCustomizeVideo(true);
                calendarEvent.setCustmizeDynamicPaperUrl(dynamicRVAdapter.getCustomerFile().getAbsolutePath());
                return;
            }
            position--;
        }
        position--;
        String name = "dynamic_" + position + ".mp4";
        calendarEvent.setBgVideoUrl(name);
    }

    private void onChangeTextColor(String color) {
        calendarEvent.setTextColor(color);
        // The preview is updated at once instead of waiting for the next tick.
        mCalendarDetailItemView.update(calendarEvent);
    }

    /**
     * Lists are hidden with INVISIBLE rather than GONE, so they keep their layout space while
     * another tab's list is shown.
     */
    private void reset() {
        staticWallpaper.setChecked(false);
        dynamicWallpaper.setChecked(false);
        textColor.setChecked(false);
        filterWallpaper.setChecked(false);
        staticWallpaperList.setVisibility(View.INVISIBLE);
        dynamicWallpaperList.setVisibility(View.INVISIBLE);
        textColorList.setVisibility(View.INVISIBLE);
        filterWallpaperList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The full setup runs once per instance; a view created again, such as after the gallery
        // destination, only reads the gallery result and restarts the ticker.
        if (!isInitialized) {
            isInitialized = true;
            initData(getArguments());
            // Leaves before mView is set or any view is bound, so nothing below runs without an
            // event.
            if (calendarEvent == null) {
                goBack();
                return;
            }
            mView = view;
            initTitle();
            initView();
            performClick();
        }
        refresh();
        // onDestroyView stopped the ticker, so it starts again each time the view comes back.
        startUpdate();
    }

    /**
     * Reads the path the gallery destination left in the "CountDown" preferences.
     * selectFromGallery cleared that key and set galleryType before navigating, so galleryType is
     * null if the gallery was never opened. The key is not cleared here, so each later view
     * creation applies the same path again until the next gallery trip or doBeforeGoBack.
     */
    private void refresh() {
        String path = getContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE).getString("GALLERY_SELECTED_PATH", "");
        if (path != "" && galleryType != null) {
            switch (galleryType) {
                case "pic":
                    // displayImage selects the custom tile through onClickStaticItem, which sets
                    // isVideo; setVideo then fixes the event's own flag.
                    displayImage(path);
                    calendarEvent.setVideo(false);
                    break;
                case "video":
                    displayVideo(path);
                    calendarEvent.setVideo(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the ticker and drops every other task still pending on handler.
        stopUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private static final String TAG = "RewardVideoAd";
    /**
     * Permission request codes (100 to 103) come back through onRequestPermissionsResult, and
     * activity request codes (200 to 203) through onActivityResult.
     */
    private static final int PERMISSION_VIDEO_WITH_CAMERA = 100;
    private static final int PERMISSION_PIC_WITH_CAMERA = 101;
    private static final int PERMISSION_PIC_WITH_STORATE = 102;
    private static final int PERMISSION_VIDEO_WITH_STORATE = 103;
    private static final int VIDEO_WITH_CAMERA = 200;
    private static final int PIC_WITH_CAMERA = 201;
    private static final int PICK_PHOTO = 202;
    private static final int PICK_VIDEO = 203;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.w("WallpaperTag", " onRequestPermissionsResult " + requestCode + " permissions " + permissions + ", grantResults " + grantResults);
        switch (requestCode) {
            case PERMISSION_VIDEO_WITH_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //如果用户授权，则进入相机界面
                    ToastUtils.showToast("用户授权相机权限");
                    takeVideo();
                } else {
                    //如果用户拒绝，则弹窗打开设置提示开启
                    ToastUtils.showToast("用户拒绝相机权限");
                    Intent appDetailSettingIntent = IntentUtils.getAppDetailSettingIntent(getContext());
                    startActivity(appDetailSettingIntent);
                }
                break;
            case PERMISSION_PIC_WITH_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //如果用户授权，则进入相机界面
                    ToastUtils.showToast("用户授权相机权限");
                    startTakePicture();
                } else {
                    //如果用户拒绝，则弹窗打开设置提示开启
                    ToastUtils.showToast("用户拒绝相机权限");
                    Intent appDetailSettingIntent = IntentUtils.getAppDetailSettingIntent(getContext());
                    startActivity(appDetailSettingIntent);
                }
                break;
            case PERMISSION_PIC_WITH_STORATE:
                // 如果请求被取消，则结果数组为空。
                if (grantResults != null && grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // 权限被授予
                    ToastUtils.showToast("用户授权存储空间权限");
                    selectPicFromPhoto();
                } else {
                    // 权限被拒绝
                    ToastUtils.showToast("用户拒绝存储空间权限");
                    Intent appDetailSettingIntent = IntentUtils.getAppDetailSettingIntent(getContext());
                    startActivity(appDetailSettingIntent);
                }
                break;
            case PERMISSION_VIDEO_WITH_STORATE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //如果用户授权，则进入相册选择视频
                    ToastUtils.showToast("用户授权存储空间权限");
                    selectVideoFromPhoto();
                } else {
                    //如果用户拒绝，则弹窗打开设置提示开启
                    ToastUtils.showToast("用户拒绝存储空间权限");
                    Intent appDetailSettingIntent = IntentUtils.getAppDetailSettingIntent(getContext());
                    startActivity(appDetailSettingIntent);
                }
                break;
        }
    }


    /**
     * The capture and copy targets: mTarget* is the file in use, and mLastTemp* the one it
     * replaced, kept until the activity result shows whether the new capture succeeded.
     */
    private File mLastTempVideoFile;
    private File mTargetVideoFile;
    private File mLastTempPicFile;
    private File mTargetPicFile;
    /**
     * Written by the download listener of the first reward SDK.
     */
    private boolean mHasShowDownloadActive;
    private TTRewardVideoAd mttRewardVideoAd;
    private RewardVideoAD mgdtRewardVideoAd;
    /**
     * False selects the plain ad slot; true would request a 500 by 500 express slot.
     */
    private boolean mIsExpress = false; //是否请求模板广告
    /**
     * "pic" or "video", set by selectFromGallery and read by refresh to decide how to apply the
     * returned path.
     */
    private String galleryType;

    // 激励视频广告位 id
    private static final String RewardVideoAdId = "YOUR_TT_REWARD_VIDEO_CODE_ID";
    private static final String RewardVideoId = "YOUR_GDT_REWARD_VIDEO_POS_ID";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("WallpaperTag", " requestCode " + requestCode + " resultCode " + resultCode);
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null)
            {
                Log.d("WallpaperTag", "  onActivityResult: " + uri.toString());
            }
        }
        switch (requestCode) {
            case VIDEO_WITH_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null)
                        {
                            Log.d("WallpaperTag", "VIDEO_WITH_CAMERA onActivityResult: " + uri.toString());
                        }
                    }
                    // On success the replaced file is deleted in the background and the new one
                    // shown. On cancel the target pointer rolls back to it, so the previous custom
                    // file stays in use.
                    deleteFile(mLastTempVideoFile);
                    displayVideo(mTargetVideoFile.getAbsolutePath());
                } else {
                    mTargetVideoFile = mLastTempVideoFile;
                }
                break;
            case PIC_WITH_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    Log.d("WallpaperTag", "PIC_WITH_CAMERA onActivityResult: data " + data);
                    deleteFile(mLastTempPicFile);
                    displayImage(mTargetPicFile.getAbsolutePath());
                } else {
                    mTargetPicFile = mLastTempPicFile;
                }
                break;
            case PICK_PHOTO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleImageOnKitKat(data);
                }
                break;
            case PICK_VIDEO:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    handleVideoOnKitKat(data);
                }
                break;
        }
    }

    /**
     * Works out a file path from the Uri by its kind. A media document id has the form "type:id",
     * so "image:42" gives the selection "_id=42", and a download id must be all digits. The copy
     * itself reads from the Uri on the pool into a fresh cache file, deletes the replaced target,
     * then posts displayImage to the main thread.
     */
    private void handleImageOnKitKat(Intent data) {
        final String imagePath;
        final Uri uri = data.getData();
        // 如果是document类型的Uri，则通过document id处理
        if (DocumentsContract.isDocumentUri(getContext(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // 解析出数字格式的id
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                imagePath = getImagePath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.matches("\\d+")) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                imagePath = getImagePath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            imagePath = getImagePath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取图片路径即可
            imagePath = uri.getPath();
        }
        CommonLib.shareInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                File oldFile = mTargetPicFile;
                mTargetPicFile = initTargetPicFile();
                FileUtils.copy(uri, mTargetPicFile);
                if (oldFile != null) {
                    oldFile.delete();
                }
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        displayImage(mTargetPicFile.getAbsolutePath());
                    }
                });
            }
        });
    }

    /**
     * Uses handler, so a task still queued when the view is destroyed is removed by stopUpdate.
     */
    private void runOnUi(Runnable r) {
        handler.post(r);
    }

    /**
     * Same flow as the image handler but against the video tables, ending in displayVideo.
     */
    private void handleVideoOnKitKat(Intent data) {
        final String videoPath;
        final Uri uri = data.getData();
        // 如果是document类型的Uri，则通过document id处理
        if (DocumentsContract.isDocumentUri(getContext(), uri)) {
            String docId = DocumentsContract.getDocumentId(uri);
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // 解析出数字格式的id
                String id = docId.split(":")[1];
                String selection = MediaStore.Images.Media._ID + "=" + id;
                videoPath = getImagePath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, selection);
            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority()) && docId.matches("\\d+")) {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(docId));
                videoPath = getVideoPath(contentUri, null);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            // 如果是content类型的Uri，则使用普通方式处理
            videoPath = getVideoPath(uri, null);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // 如果是file类型的Uri，直接获取路径即可
            videoPath = uri.getPath();
        }
        CommonLib.shareInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                File oldFile = mTargetVideoFile;
                mTargetVideoFile = initTargetVideoFile();
                FileUtils.copy(uri, mTargetVideoFile);
                if (oldFile != null) {
                    oldFile.delete();
                }
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        displayVideo(mTargetVideoFile.getAbsolutePath());
                    }
                });
            }
        });
    }

    /**
     * Deletion runs on the pool, off the main thread; a null file is skipped inside the task, so
     * callers may pass a target that was never created.
     */
    private void deleteFile(File deleteFile) {
        CommonLib.shareInstance().getSingleThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                if (deleteFile != null) {
                    deleteFile.delete();
                }
            }
        });
    }

    /**
     * Returns null when the cursor is null, has no row or has no DATA column (a file manager's or
     * cloud app's provider). Only the DATA column of the first row is read.
     */
    private String getImagePath(Uri uri, String selection) {
        String path = null;
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = getContext().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Images.Media.DATA) >= 0) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Same as getImagePath but reads the video DATA column; null for no cursor, no row or no such
     * column.
     */
    private String getVideoPath(Uri uri, String selection) {
        String path = null;
        // 通过Uri和selection来获取真实的视频路径
        Cursor cursor = getContext().getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getColumnIndex(MediaStore.Video.Media.DATA) >= 0) {
                path = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
            }
            cursor.close();
        }
        return path;
    }

    /**
     * Records the path on both the event and the adapter, then selects position 2, the custom tile
     * once the adapter has a file. A null or empty path changes nothing.
     */
    private void displayImage(String url) {
        Log.w("WallpaperTag", " displayImage " + url);
        if (!TextUtils.isEmpty(url)) {
            calendarEvent.setCustmizeWallpaperUrl(url);
            staticRVAdapter.setCustomerFile(new File(url));
            onClickStaticItem(2);
        }
    }

    /**
     * Same as displayImage for videos; onClickDynamicItem(2) then redraws and shows the mute
     * toggle.
     */
    private void displayVideo(String url) {
        Log.w("WallpaperTag", " displayVideo " + url);
        if (!TextUtils.isEmpty(url)) {
            calendarEvent.setCustmizeDynamicPaperUrl(url);
            dynamicRVAdapter.setCustomerFile(new File(url));
            onClickDynamicItem(2);
        }
    }

    /**
     * True only when CAMERA is already granted. Otherwise it asks for camera and storage together
     * and returns false, and the action resumes in onRequestPermissionsResult. Both branches make
     * the same request; the rationale branch just shows a toast first.
     */
    private boolean initCameraPermission(int requestCode) {
        String[] perms = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                ToastUtils.showToast("用户曾拒绝打开相机权限");
                requestPermissions(perms, requestCode);
            } else {
                requestPermissions(perms, requestCode);
            }
            return false;
        }
        return true;
    }

    /**
     * True only when both storage permissions are granted; if either is missing both are requested
     * and false is returned.
     */
    private boolean initStoragePermission(int requestCode) {
        String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
        ) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ToastUtils.showToast("用户曾拒绝访问存储空间");
                requestPermissions(perms, requestCode);
            } else {
                requestPermissions(perms, requestCode);
            }
            return false;
        }
        return true;
    }

    /**
     * Builds "<app dir>/cache/video_<ms since boot>.mp4" and creates the parent folder, but not
     * the file, which the camera app writes.
     */
    private File initTargetVideoFile() {
        String dir = AppUtils.getDir(getContext()) + File.separator + "cache" + File.separator;
        long currentTimes = SystemClock.elapsedRealtime();
        File dst = new File(dir, "video_" + currentTimes + ".mp4");
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        return dst;
    }

    /**
     * The current target becomes the fallback before a fresh one is made, so onActivityResult can
     * delete it on success or restore it on cancel. From Android N a content Uri through the
     * FileProvider is required, since handing a file Uri to another app throws there. Capture is
     * limited to 10 seconds at quality 1, and the preview video is stopped while the camera app
     * runs.
     */
    private void takeVideo() {
        mLastTempVideoFile = mTargetVideoFile;
        mTargetVideoFile = initTargetVideoFile();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), "com.velvotro.project.calendar.FileProvider", mTargetVideoFile);
        } else {
            uri = Uri.fromFile(mTargetVideoFile);
        }
        Log.d("WallpaperTag", " startRecording original: " + mTargetVideoFile.getAbsolutePath());
        Log.d("WallpaperTag", " startRecording " + uri.toString());
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        startActivityForResult(intent, VIDEO_WITH_CAMERA);
        mWallpaperView.stopVideo();
    }

    /**
     * Same as initTargetVideoFile with an "image_" prefix and ".jpg" extension.
     */
    private File initTargetPicFile() {
        String dir = AppUtils.getDir(getContext()) + File.separator + "cache" + File.separator;
        long currentTimes = SystemClock.elapsedRealtime();
        File dst = new File(dir, "image_" + currentTimes + ".jpg");
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        return dst;
    }

    /**
     * Same rotation of target files as takeVideo; the camera app writes the photo straight into
     * the prepared file named by EXTRA_OUTPUT.
     */
    private void startTakePicture() {
        mLastTempPicFile = mTargetPicFile;
        mTargetPicFile = initTargetPicFile();
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getContext(), "com.velvotro.project.calendar.FileProvider", mTargetPicFile);
        } else {
            uri = Uri.fromFile(mTargetPicFile);
        }
        Log.d("WallpaperTag", " startTakePicture original: " + mTargetPicFile.getAbsolutePath());
        Log.d("WallpaperTag", " startTakePicture " + uri.toString());
        //准备启动相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定拍照结果的保存位置
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, PIC_WITH_CAMERA);
    }

    /**
     * A bottom sheet offers camera or album. Each choice checks its permission first, and when it
     * is missing the request result continues the same action.
     */
    private void selectWallpaperPic() {
        BottomDialogFragment bottomDialogFragment = new BottomDialogFragment();
        bottomDialogFragment.setOnClickListener(new BottomDialogFragment.IOnClickListener() {
            @Override
            public void onClickCamera() {
                if (initCameraPermission(PERMISSION_PIC_WITH_CAMERA)) {
                    startTakePicture();
                }
            }

            @Override
            public void onClickAlbum() {
                if (initStoragePermission(PERMISSION_PIC_WITH_STORATE)) {
                    selectPicFromPhoto();
                }
            }
        });
        bottomDialogFragment.show(getActivity().getSupportFragmentManager(), "BottomDialogFragment");
    }

    private void selectVideo() {
        BottomDialogFragment bottomDialogFragment = new BottomDialogFragment();
        bottomDialogFragment.setOnClickListener(new BottomDialogFragment.IOnClickListener() {
            @Override
            public void onClickCamera() {
                if (initCameraPermission(PERMISSION_VIDEO_WITH_CAMERA)) {
                    takeVideo();
                }
            }

            @Override
            public void onClickAlbum() {
                if (initStoragePermission(PERMISSION_VIDEO_WITH_STORATE)) {
                    selectVideoFromPhoto();
                }
            }
        });
        bottomDialogFragment.show(getActivity().getSupportFragmentManager(), "BottomDialogFragment");
    }

    /**
     * The picked item returns to onActivityResult under PICK_PHOTO.
     */
    private void selectPicFromPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, PICK_PHOTO);
    }


    private void selectVideoFromPhoto() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/*");
        startActivityForResult(intent, PICK_VIDEO);
    }

    /**
     * The stored path is cleared first so refresh cannot apply a path from an earlier trip; commit
     * writes it synchronously, before navigation. galleryType is kept for refresh, and any
     * navigation failure is caught and printed.
     */
    public void selectFromGallery(String type) {
        try {
            getContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE).edit()
                    .putString("GALLERY_SELECTED_PATH", "").commit();
            galleryType = type;
            Bundle param = new Bundle();
            param.putString("type", type);
            NavHostFragment.findNavController(this).navigate(R.id.action_gallery, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void doBeforeGoBack() {
        // The cache targets are deleted on the pool and the gallery key cleared, so no picked path
        // is applied to a later visit.
        super.doBeforeGoBack();
        deleteFile(mTargetVideoFile);
        deleteFile(mTargetPicFile);
        getContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE).edit()
                .putString("GALLERY_SELECTED_PATH", "").commit();
    }

    private void displayAd() {
        loadTTAd(RewardVideoAdId);
    }


    /**
     * Requests a reward video from the first SDK, asking for its permissions first. Any load error
     * falls back to loadGDTAd; on load the ad gets its listeners and is shown at once on the
     * activity.
     */
    private void loadTTAd(String adSlotId) {
        AdSlot adSlot;
        if (mIsExpress) {
            //模板广告需要传入期望广告view的宽、高
            adSlot = new AdSlot.Builder()
                    .setCodeId(adSlotId)
                    .setExpressViewAcceptedSize(500, 500)
                    .build();
        } else {
            adSlot = new AdSlot.Builder()
                    .setCodeId(adSlotId)
                    .build();
        }
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(getContext());

        TTAdNative mTTAdNative = ttAdManager.createAdNative(getContext().getApplicationContext());
        mTTAdNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "Callback --> " + "onError: " + code + ", " + message);
                loadGDTAd(RewardVideoId);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Log.e(TAG, "Callback --> " + "onRewardVideoAdLoad");

                mttRewardVideoAd = ad;
                mttRewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    // Starts false on every show and is set only by onRewardVerify. Closing
                    // reports whatever the flag holds at that moment.
                    boolean isShowAdSuccessfully = false;

                    @Override
                    public void onAdShow() {
                        Log.d(TAG, "Callback --> rewardVideoAd show");
                        isShowAdSuccessfully = false;
                    }

                    @Override
                    public void onAdVideoBarClick() {
                        Log.d(TAG, "Callback --> rewardVideoAd bar click");
                    }

                    @Override
                    public void onAdClose() {
                        Log.d(TAG, "Callback --> rewardVideoAd close");
                        onAdVerifyResult(isShowAdSuccessfully);
                    }

                    @Override
                    public void onVideoComplete() {
                        Log.d(TAG, "Callback --> rewardVideoAd complete");
                    }

                    // A playback error also falls back to the second SDK.
                    @Override
                    public void onVideoError() {
                        Log.e(TAG, "Callback --> rewardVideoAd error");
                        loadGDTAd(RewardVideoId);
                    }

                    @Override
                    public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg) {
                        String logString = "verify:" + rewardVerify + " amount:" + rewardAmount +
                                " name:" + rewardName + " errorCode:" + errorCode + " errorMsg:" + errorMsg;
                        Log.e(TAG, "Callback --> " + logString);
                        isShowAdSuccessfully = rewardVerify;
                    }

                    @Override
                    public void onSkippedVideo() {
                        Log.e(TAG, "Callback --> rewardVideoAd has onSkippedVideo");
                        // The ad stays open after a skip; its onAdClose reports the result.
                    }
                });
                // Only logs progress and tracks whether a download has become active; it plays no
                // part in the save decision.
                mttRewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                    @Override
                    public void onIdle() {
                        mHasShowDownloadActive = false;
                    }

                    @Override
                    public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadActive==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);

                        if (!mHasShowDownloadActive) {
                            mHasShowDownloadActive = true;
                        }
                    }

                    @Override
                    public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadPaused===totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFailed==totalBytes=" + totalBytes + ",currBytes=" + currBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        Log.d("DML", "onDownloadFinished==totalBytes=" + totalBytes + ",fileName=" + fileName + ",appName=" + appName);
                    }

                    @Override
                    public void onInstalled(String fileName, String appName) {
                        Log.d("DML", "onInstalled==" + ",fileName=" + fileName + ",appName=" + appName);
                    }
                });
                //展示广告
                mttRewardVideoAd.showRewardVideoAd(getActivity());
            }

            @Override
            public void onRewardVideoCached() {
                Log.e(TAG, "Callback --> " + "onRewardVideoCached");
            }
        });

    }

    /**
     * Requests a reward video from the second SDK. The reward flag is cleared on show, set by
     * onReward and reported on close, so saving needs onReward before onADClose. A load error only
     * shows a toast.
     */
    private void loadGDTAd(String adPosId) {
        mgdtRewardVideoAd = new RewardVideoAD(getContext(), adPosId, new RewardVideoADListener() {
            boolean isShowAdSuccessfully = false;
            @Override
            public void onADLoad() { // 广告加载成功，可在此回调后进行广告展示
                // 请先检查广告是否已经展示过
                if (!mgdtRewardVideoAd.hasShown()) {
                    // 在有效期内
                    if (SystemClock.elapsedRealtime() < (mgdtRewardVideoAd.getExpireTimestamp() - 1000)) {
                        mgdtRewardVideoAd.showAD();
                    } else {
                        ToastUtils.showToast("激励视频广告已过期，请再次请求广告后进行广告展示！");
                    }
                } else {
                    ToastUtils.showToast("此条广告已经展示过，请再次请求广告后进行广告展示！");
                }
            }

            @Override
            public void onVideoCached() {
                Log.i(TAG, "onVideoCached");
            }

            @Override
            public void onADShow() {
                Log.i(TAG, "onADShow");
                isShowAdSuccessfully = false;
            }

            @Override
            public void onADExpose() {
                Log.i(TAG, "onADExpose");
            }

            @Override
            public void onReward(Map<String, Object> map) {
                Log.i(TAG, "onReward " + map.get("transId"));
                isShowAdSuccessfully = true;
            }

            @Override
            public void onADClick() {
                Log.i(TAG, "onADClick");
            }

            @Override
            public void onVideoComplete() {
                Log.i(TAG, "onVideoComplete");
            }

            @Override
            public void onADClose() {
                Log.i(TAG, "onADClose");
                onAdVerifyResult(isShowAdSuccessfully);
            }

            @Override
            public void onError(AdError adError) {
                ToastUtils.showToast("请确保网络正常后重试！");
            }

        });
        mgdtRewardVideoAd.loadAD();
    }

    private void save() {
        // isVideo follows the last committed item, not the open tab, so browsing the filter or
        // text tab does not change the saved kind.
        calendarEvent.setVideo(isVideo);
        calendarEvent.setFilterType(filterType);
        // For event 7 this gives "<app dir>/wallpaper/customize/7_<ms since boot>_", to which
        // "video.mp4" or "wallpaper.jpg" is added.
        String customiezePrefix = AppUtils.getDir(getContext()) + File.separator + "wallpaper/customize/" + calendarEvent.getEventId() + "_" + SystemClock.elapsedRealtime() + "_";
        calendarEvent.setCustomizeImage(false);
        calendarEvent.setCustomizeVideo(false);
        // Only the custom file of the active kind is copied, and only when it is not already the
        // event's own copy (else the no-change check below never matches). The other kind's URL is
        // left as it was loaded: a file picked for it stays in the cache, which doBeforeGoBack empties.
        if (isVideo) {
            calendarEvent.setCustmizeWallpaperUrl(orinalCalendarEvent.getCustmizeWallpaperUrl());
        } else {
            calendarEvent.setCustmizeDynamicPaperUrl(orinalCalendarEvent.getCustmizeDynamicPaperUrl());
        }
        if (isVideo && dynamicRVAdapter.existCustomerFile() && !dynamicRVAdapter.getCustomerFile().getAbsolutePath().equals(orinalCalendarEvent.getCustmizeDynamicPaperUrl())) {
            File dest = new File(customiezePrefix + "video.mp4");
            String videoPath = dynamicRVAdapter.getCustomerFile().getAbsolutePath();
            // The event points at the new file at once, while the copy into it finishes later on
            // the pool.
            calendarEvent.setCustmizeDynamicPaperUrl(dest.getAbsolutePath());
            CommonLib.shareInstance().getSingleThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    FileUtils.copy(videoPath, dest);
                }
            });
        }
        if (!isVideo && staticRVAdapter.existCustomerFile() && !staticRVAdapter.getCustomerFile().getAbsolutePath().equals(orinalCalendarEvent.getCustmizeWallpaperUrl())) {
            File dest = new File(customiezePrefix + "wallpaper.jpg");
            String picPath = staticRVAdapter.getCustomerFile().getAbsolutePath();
            calendarEvent.setCustmizeWallpaperUrl(dest.getAbsolutePath());
            CommonLib.shareInstance().getSingleThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    FileUtils.copy(picPath, dest);
                }
            });
        }
        // The custom flag of the active kind is turned back on only when the custom tile, position
        // 2, is the selection.
        if (isVideo) {
            if (dynamicRVAdapter.existCustomerFile() && dynamicRVAdapter.getSelectIndex() == 2) {
                calendarEvent.setCustomizeVideo(true);
            }
        } else {
            if (staticRVAdapter.existCustomerFile() && staticRVAdapter.getSelectIndex() == 2) {
                calendarEvent.setCustomizeImage(true);
            }
        }
        // Nothing to store: the event equals the baseline and the wallpaper view reports no edit,
        // so the screen closes without an ad.
        if (orinalCalendarEvent.equals(calendarEvent) && !mWallpaperView.isChange()) {
            goBack();
            return;
        }
        SharedPreferences prefs = getContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        JSONObject jsonObject = JSONObject.parseObject(prefs.getString("GM_CONFIGS", "{}"));
        int adFlag = jsonObject.getIntValue("adFlag");
        boolean isGmEmpty = (jsonObject == null || jsonObject.size() == 0);
        boolean needShowNormal = calendarEvent.isCustomizeImage() || calendarEvent.isCustomizeVideo();
        if (needShowNormal) {
            // The ad is needed unless the config is non-empty and sets this position's key to 1.
            // With "{}" every gate counts; with customUpload set to 1, custom media alone needs no
            // ad.
            needShowNormal = !(!isGmEmpty && jsonObject.getIntValue(String.valueOf(EAdPositionCode.customUpload)) == 1);
        }
        // Dynamic gate: index 0 is the capture entry, 1 is the gallery and 2 is the custom file
        // when one exists. With no custom file, index 3 is "dynamic_2.mp4" (3 - 1 = 2). With one,
        // index 4 is "dynamic_2.mp4" (4 - 1 - 1 = 2). So dynamic_2 and later need the ad unless
        // the config turns it off. Each gated choice adds to the result, as each tile draws its own lock.
        if (calendarEvent.isVideo() && dynamicRVAdapter.getSelectIndex() >= 3 + (dynamicRVAdapter.existCustomerFile() ? 1 : 0)) {
            needShowNormal |= !(!isGmEmpty && jsonObject.getIntValue(String.valueOf(EAdPositionCode.dynamicWallpaper)) == 1);
        }
        // Static gate, same arithmetic: index 7, or 8 with a custom file, maps to
        // "wallpaper_6.jpg". This runs even for a video, because choosing a dynamic item resets
        // the static selection to 0.
        if (staticRVAdapter.getSelectIndex() >= 7 + (staticRVAdapter.existCustomerFile() ? 1 : 0)) {
            needShowNormal |= !(!isGmEmpty && jsonObject.getIntValue(String.valueOf(EAdPositionCode.staticWallpaper)) == 1);
        }
        // Text colours from index 7 up are gated.
        if (textColorAdapter.getSelectIndex() >= 7) {
            needShowNormal |= !(!isGmEmpty && jsonObject.getIntValue(String.valueOf(EAdPositionCode.textColor)) == 1);
        }
        // adFlag 1 or 4 turns off every gate, whatever the selections.
        if (adFlag == 1 || adFlag == 4) {
            needShowNormal = false;
        }
        if (!needShowNormal)
        {
            _save();
            return;
        }
        // Saving now waits for onAdVerifyResult; if starting the ad throws, a toast is shown and
        // nothing is saved.
        try {
            displayAd();
        } catch (Exception e) {
            ToastUtils.showToast("请开放本应用的权限后再重试！");
        }
    }

    /**
     * For a static wallpaper the event gets its cache path at once, the edited bitmap is taken on
     * the main thread, written as JPEG on the pool and recycled a second later. finishSave then
     * runs back on handler. A video event clears the cached path and finishes at once.
     */
    private void _save() {
        if (!calendarEvent.isVideo()) {
            String customizeCachePrefix = AppUtils.getDir(getContext()) + File.separator + "wallpaper/cache/" + calendarEvent.getEventId() + "_" + SystemClock.elapsedRealtime() + "_";
            File dest = new File(customizeCachePrefix + "cache_wallpaper.jpg");
            calendarEvent.setCacheBitmapUrl(dest.getAbsolutePath());
            Bitmap bitmap = mWallpaperView.getEditBitmap();
            CommonLib.shareInstance().getSingleThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    FileUtils.saveBitmap(bitmap, dest, Bitmap.CompressFormat.JPEG);
                    // On mainHandler, which stopUpdate leaves alone: the copy is released after the
                    // screen has gone back too.
                    mainHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (bitmap != null) {
                                bitmap.recycle();
                            }
                        }
                    }, 1000);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            finishSave();
                        }
                    });
                }
            });
        } else {
            calendarEvent.setCacheBitmapUrl(null);
            finishSave();
        }
    }

    /**
     * A cached event (one the events manager holds apart from its store) is replaced; otherwise
     * the stored event with the same id is updated. If neither exists nothing is persisted, but
     * the screen still goes back.
     */
    private void finishSave() {
        CalendarEvent event = CommonLib.shareInstance().getEventsManager().getCacheEvent();
        if (event != null) {
            CommonLib.shareInstance().getEventsManager().setCacheEvent(calendarEvent);
        } else if (CommonLib.shareInstance().getEventsManager().getEventById(calendarEvent.getEventId()) != null) {
            CommonLib.shareInstance().getEventsManager().update(calendarEvent);
        }
        goBack();
        if (page == R.id.SettingsFragment) {
            QMUITipDialog tipDialog;
            tipDialog = new QMUITipDialog.Builder(getContext()).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS).setTipWord("修改成功").create();
            tipDialog.show();
            // Posted on the root view, so the tip closes 1500 ms later whatever happens to
            // handler.
            mView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipDialog.dismiss();
                }
            }, 1500);
        }
    }

    /**
     * A verified reward saves 500 ms later on handler, so the save is dropped if the view is
     * destroyed first. Without a reward only a toast is shown and the edits stay unsaved.
     */
    private void onAdVerifyResult(boolean rewardVerify) {
        if (rewardVerify) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    _save();
                }
            }, 500);
        } else {
            ToastUtils.showToast("本功能查看完整广告后才能使用！");
        }
    }

    /**
     * Builds a label for ad types 0, 1 and 2, and an "unknown" label with the number for any other
     * value.
     */
    private String getAdType(int adType) {
        String result = "未知类型+type=" + adType;
        switch (adType) {
            case 0:
                result = "普通激励视频，type=" + adType;
                break;
            case 1:
                result = "Playable激励视频，type=" + adType;
                break;
            case 2:
                result = "纯Playable，type=" + adType;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The lists report taps with their position. Every long-click handler in this class is empty.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
