/*
 * Shows the calendar home page in one of two layouts and handles screen recording of it. The
 * layout follows the home page style in the shared setting model: each layout is inflated from its
 * ViewStub the first time it is needed, then the two are swapped by visibility, and setting
 * changes re-run the same switch. User actions from HomePageView either navigate to the detail,
 * add, update or settings destinations, or open dialogs. Recording runs startRecord, then the
 * permission callback, then binding RecordService, then startScreenRecord, then the system consent
 * screen, then onActivityResult and setUpData. The record listener then schedules stopRecord after
 * the chosen number of seconds.
 */
package com.velvotro.project.calendar.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.dialog.CategoryDialog;
import com.velvotro.project.calendar.dialog.EventCategoryDialog;
import com.velvotro.project.calendar.dialog.RecordScreenDialog;
import com.velvotro.project.calendar.dialog.WidegetGuideDialog;
import com.velvotro.project.calendar.service.RecordListener;
import com.velvotro.project.calendar.service.RecordService;
import com.velvotro.project.calendar.utils.CommonUtil;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.calendar.utils.PermissionUtils;
import com.velvotro.project.calendar.utils.ToastUtil;
import com.velvotro.project.calendar.view.HomePageView;
import com.velvotro.project.calendar.view.OnHomePageAction;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.Constant;
import com.velvotro.project.commonlibrary.annotation.EHomePageStyle;
import com.velvotro.project.commonlibrary.def.ISettingManager;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.commonlibrary.util.TextUtils;
import com.velvotro.project.uilibrary.app.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the OnHomePageAction for whichever HomePageView is inflated, so both layouts report
 * their actions here.
 */
public class HomePageFragment extends BaseFragment implements OnHomePageAction {
    private View mView;
    /**
     * Containers inflated from ViewStubs; each stays null until its style is first shown, and once
     * set it is never inflated again.
     */
    private View homePageView;
    private View homeSimplePageView;
    /**
     * The HomePageView inside each container; null-checked wherever the matching layout may not
     * exist yet.
     */
    private HomePageView fullPage;
    private HomePageView simplePage;

    /**
     * Read from the arguments in initData; when true it is also passed to the pages and turns the
     * settings action into goBack.
     */
    private boolean enableDrag = false;
    private final int SCREEN_CAPTURE_REQUEST_CODE = 124;
    private List<String> needPermissions = new ArrayList<>();
    private PermissionUtils permissionUtils = null;
    /**
     * Passed to RecordService both on direct start and as the "isAudio" and "quality" extras of
     * the foreground service intent.
     */
    public boolean isAudio = true;
    public double quality = 1;
    private Activity mActivity;
    /**
     * The pending auto-stop task, kept so that a new recording start can cancel the previous one
     * before scheduling its own.
     */
    private Runnable runnableRecord;
    private Handler handlerRecord = new Handler(Looper.getMainLooper());
    /**
     * Holds the "RECORDSREEN" flag: true once recording starts, false after it stops or when the
     * fragment is destroyed.
     */
    private final SharedPreferences sp = getContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE);
    /**
     * Recording length in seconds as chosen in RecordScreenDialog; a value of 0 is replaced by 10
     * when recording starts.
     */
    private int duration;

    @Override
    public boolean enableUpdateEverySecond() {
        return true;
    }

    @Override
    public View onFirstCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_page, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mView = view;
        mActivity = getActivity();
        // initData must run before updateView, because updateView hands enableDrag to the page it
        // shows.
        initData();
        updateView(CommonLib.shareInstance().getSettingManager().getSettingModel());
        // Registered after the first render, so later setting saves re-run updateView; the
        // observer field keeps the instance referenced for as long as the fragment lives.
        CommonLib.shareInstance().getSettingManager().addWeakObserver(this.observer);
    }

    private void initData() {
        if (getArguments() != null)
            enableDrag = getArguments().getBoolean(Constants.BoundleParam.BUNDLE_ENABLE_DRAG_ID, false);
    }

    private void updateView(SettingModel settingModel) {
        Logger.d(" getHomePageStyle " + settingModel.getHomePageStyle());
        if (settingModel.getHomePageStyle() == EHomePageStyle.FullScreen) {
            // ViewStub.inflate replaces the stub in the hierarchy, so it may run only once; the
            // null check makes later switches reuse the inflated view.
            if (homePageView == null) {
                ViewStub homePageSub = mView.findViewById(R.id.home_page_view_sub_id);
                homePageSub.inflate();
                homePageView = mView.findViewById(R.id.home_page_view_id);
                // Both layouts use the same root id, so the lookup is scoped to its own container
                // to get the right page.
                fullPage = homePageView.findViewById(R.id.home_page_root_id);
                fullPage.setOnHomePageAction(this);
            }
            homePageView.setVisibility(View.VISIBLE);
            fullPage.setEnableDrag(enableDrag);
            fullPage.refreshDatas();

            // The other layout is hidden with INVISIBLE rather than removed, so after one switch
            // both pages exist and both keep ticking in updateEverySecond.
            if (homeSimplePageView != null) {
                homeSimplePageView.setVisibility(View.INVISIBLE);
            }
        } else {
            if (homeSimplePageView == null) {
                ViewStub homeSimplePageSub = mView.findViewById(R.id.home_simple_page_view_sub_id);
                homeSimplePageSub.inflate();
                homeSimplePageView = mView.findViewById(R.id.home_simple_page_view_id);
                simplePage = homeSimplePageView.findViewById(R.id.home_page_root_id);
                simplePage.setOnHomePageAction(this);
            }
            simplePage.setEnableDrag(enableDrag);
            simplePage.refreshDatas();
            homeSimplePageView.setVisibility(View.VISIBLE);

            if (homePageView != null) {
                homePageView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClickItem(CalendarEvent calendarEvent) {
        try {
            // The event id is the only data passed to the detail destination, under
            // BUNDLE_NAME_EVENT_ID.
            Logger.d("BUNDLE_NAME_EVENT_ID onClickItem %s id is =%d ", calendarEvent.getTitle(), calendarEvent.getEventId());
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID, calendarEvent.getEventId());
            NavHostFragment.findNavController(this).navigate(R.id.home_page_2_detail, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreateCalendarEvent() {
        try {
            // The cached event is cleared before opening the add screen.
            CommonLib.shareInstance().getEventsManager().setCacheEvent(null);
            NavHostFragment.findNavController(this).navigate(R.id.home_page_2_add_event);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRecordImageClickEvent() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        RecordScreenDialog recordScreenDialog = RecordScreenDialog.create();
        recordScreenDialog.setOnStartListener(new RecordScreenDialog.OnStartListener() {
            @Override
            public void onStart(int second) {
                // The chosen seconds are stored before startRecord, because the record listener
                // reads duration only later, when the service reports that recording has started.
                duration = second;
                recordScreenDialog.dismiss();
                startRecord();
            }
        });
        recordScreenDialog.show(fm, "initRecord");
    }

    @Override
    public void onWidgetImageClickEvent() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        WidegetGuideDialog widegetGuideDialog = WidegetGuideDialog.create();
        widegetGuideDialog.setOnClickListener(new WidegetGuideDialog.OnClickListener() {
            @Override
            public void onCloseClick() {
                widegetGuideDialog.dismiss();
            }
        });
        widegetGuideDialog.show(fm, "initWidget");
    }

    @Override
    public void onEditEvent(CalendarEvent calendarEvent) {
        try {
            // The cache is cleared here as well, and only the event id goes to the update screen.
            CommonLib.shareInstance().getEventsManager().setCacheEvent(null);
            Logger.d("onEditEvent %s ", calendarEvent.getTitle());
            Bundle bundle = new Bundle();
            bundle.putInt(Constants.BoundleParam.BUNDLE_NAME_EVENT_ID,
                    calendarEvent.getEventId());
            NavHostFragment.findNavController(this)
                    .navigate(R.id.home_page_2_update_event, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGoToSettings() {
        // With drag enabled, the settings action leaves this screen instead of opening settings.
        if (enableDrag) {
            goBack();
        } else {
            try {
                Bundle bundle = new Bundle();
                NavHostFragment.findNavController(this).navigate(R.id.home_page_2_settings, bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void updateEverySecond() {
        // Ticks every page that has been inflated, including the hidden one.
        if (fullPage != null)
            fullPage.update();
        if (simplePage != null)
            simplePage.update();

    }

    @Override
    public void onTitleClick() {
        SettingModel settingModel = CommonLib.shareInstance().getSettingManager().getSettingModel();
        // An empty stored category falls back to CATEGORY_ALL before it preselects the dialog.
        String category = TextUtils.isEmpty(settingModel.getCategory()) ?
                Constant.DefaultValue.CATEGORY_ALL : settingModel.getCategory();
        // 获取选择的 分类
        CategoryDialog categoryDialog = CategoryDialog.create(category);
        categoryDialog.setOnClickListener(new EventCategoryDialog.OnClickListener() {
            @Override
            public void onCloseClick(String category) {
                // The choice is saved to the shared setting model and both pages are refreshed so
                // they reflect it.
                settingModel.setCategory(category);
                CommonLib.shareInstance().getSettingManager().save(settingModel);
                refreshDatas();
            }
        });
        categoryDialog.show(getActivity().getSupportFragmentManager(), "selectCategory");
    }

    private ISettingManager.ISettingManagerObserver observer = new ISettingManager.ISettingManagerObserver() {
        @Override
        public void onUpdate(SettingModel settingModel) {
            updateView(settingModel);
        }
    };

    @Override
    public void onStartDrag() {
        // Debounces saving: a drag that starts within 100 ms of the previous drag's end cancels
        // that save, so a quick series of drags writes once.
        handler.removeCallbacks(saveRunnable);
    }

    @Override
    public void onEndDrag() {
        handler.postDelayed(saveRunnable, 100);
    }

    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            // Persists the current top event back through the events manager.
            CommonLib.shareInstance().getEventsManager().update(
                    CommonLib.shareInstance().getEventsManager().getTopEvent());
        }
    };

    private void refreshDatas() {
        if (fullPage != null)
            fullPage.refreshDatas();
        if (simplePage != null)
            simplePage.refreshDatas();
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 123 re-runs the same permission request, with the same grant path as
        // startRecord, when the user returns to this screen.
        if (requestCode == 123) {
            permissionUtils.request(needPermissions, new PermissionUtils.CallBack() {
                @Override
                public void grantAll() {
                    if (!isServiceRunning()) {
                        Intent intent = new Intent(mActivity, RecordService.class);
                        mActivity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                    } else {
                        startScreenRecord();
                    }
                }
            });
        } else if (requestCode == SCREEN_CAPTURE_REQUEST_CODE) {
            // Any result other than RESULT_OK means no consent: a toast is shown and stopRecord
            // releases the bound service.
            if (resultCode == Activity.RESULT_OK) {
                setUpData(resultCode, data);
            } else {
                ToastUtil.showShort(mActivity,"取消录屏");
                stopRecord();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 123 is forwarded; permissionUtils is set once startRecord has run.
        if (requestCode == 123) {
            permissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast assumes the binder is RecordService's local RecordBinder, meaning the
            // service runs in this process.
            RecordService.RecordBinder recordBinder = (RecordService.RecordBinder) iBinder;
            recordService = recordBinder.getRecordService();
            // The listener is attached before startScreenRecord so the start and stop callbacks
            // are not missed.
            recordService.addRecordListener(recordListener);
            startScreenRecord();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            // An unexpected disconnect stops a ready recording and reports failure.
            if (recordService != null) {
                if (recordService.isReady()) {
                    recordService.stopRecord();
                }
            }
            ToastUtil.showShort(mActivity,"录屏失败");
        }
    };

    private RecordListener recordListener = new RecordListener() {
        @Override
        public void onStartRecord() {
            sp.edit().putBoolean("RECORDSREEN", true).commit();
            // Example: with duration 30 the stop runs after 30 * 1000 = 30000 ms; with 0 it runs
            // after 10000 ms.
            if (duration == 0) duration = 10;
            // Cancelling the old task keeps a repeated start from triggering an earlier stop.
            if (runnableRecord != null) handlerRecord.removeCallbacks(runnableRecord);
            runnableRecord = new Runnable() {
                @Override
                public void run() {
                    stopRecord();
                }
            };
            handlerRecord.postDelayed(runnableRecord, duration * 1000);
        }

        @Override
        public void onStopRecord(String path) {
            ToastUtil.showLong(mActivity,"录屏成功，请到相册或者文件管理查看");
            sp.edit().putBoolean("RECORDSREEN", false).commit();
        }
    };

    private RecordService recordService;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared even if no recording was active.
        sp.edit().putBoolean("RECORDSREEN", false).commit();
        try {
            // The service is stopped and unbound only when it appears in the running list; a
            // failure from unbindService is caught and printed.
            if (isServiceRunning()) {
                if (recordService != null) {
                    if (recordService.isReady()) {
                        recordService.stopRecord();
                    }
                }
                mActivity.unbindService(mServiceConnection);
                permissionUtils = null;
                needPermissions = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startRecord() {
        // The permissions go into a shared list because request code 123 in onActivityResult
        // requests the same list again.
        needPermissions.add(Manifest.permission.RECORD_AUDIO);
        needPermissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        needPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommonUtil.init(mActivity);
        permissionUtils = new PermissionUtils(mActivity, this);
        permissionUtils.request(needPermissions, new PermissionUtils.CallBack() {
            @Override
            public void grantAll() {
                // When the service is not running, binding creates it and onServiceConnected
                // continues the flow; otherwise recording starts at once using the recordService
                // already held.
                if (!isServiceRunning()) {
                    Intent intent = new Intent(mActivity, RecordService.class);
                    mActivity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    startScreenRecord();
                }
            }
        });
    }

    public void stopRecord() {
        if (recordService != null) {
            if (recordService.isReady()) {
                recordService.stopRecord();
            }
        }
        // Unbinding only happens while the service is listed as running.
        if (isServiceRunning()) {
            mActivity.unbindService(mServiceConnection);
        }
    }

    /**
     * This does nothing without a bound service or while it is already recording. A service that
     * is not ready first needs the user's consent from the system capture screen. The answer comes
     * back under SCREEN_CAPTURE_REQUEST_CODE. A ready service starts recording directly.
     */
    private void startScreenRecord() {
        if (recordService != null) {
            if (!recordService.ismIsRunning()) {
                if (!recordService.isReady()) {
                    MediaProjectionManager mProjectionManager = (MediaProjectionManager) mActivity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    if (mProjectionManager != null) {
                        Intent captureIntent = mProjectionManager.createScreenCaptureIntent();
                        // Checks that some activity can show the consent screen before launching
                        // it; if none can, only a toast is shown.
                        if (mActivity.getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                            startActivityForResult(captureIntent, SCREEN_CAPTURE_REQUEST_CODE);
                        } else {
                            ToastUtil.showShort(mActivity,"暂时无法录制");
                        }
                    }
                } else {
                    recordService.startRecord(isAudio, quality);
                }
            }
        }
    }

    private void setUpData(int result, Intent data) {
        if (recordService != null) {
            // Does nothing if a recording is already in progress.
            if (!recordService.ismIsRunning()) {
                // On Android O and later, the consent result and the recording options travel as
                // extras of a foreground service start; on earlier versions they are handed to the
                // bound service, which starts recording right away.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    Intent service = new Intent(mActivity, RecordService.class);
                    service.putExtra("code", result);
                    service.putExtra("data", data);
                    service.putExtra("isAudio", isAudio);
                    service.putExtra("quality", quality);
                    mActivity.startForegroundService(service);
                } else {
                    recordService.setResultData(result, data);
                    recordService.startRecord(isAudio, quality);
                }
            }
        }

    }

    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        // Matches by the fully qualified class name; a null or empty list counts as not running.
        List<ActivityManager.RunningServiceInfo> runningServices = manager.getRunningServices(Integer.MAX_VALUE);
        if (runningServices == null || runningServices.size() == 0) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo rs : runningServices) {
            if ("com.velvotro.project.calendar.service.RecordService".equals(rs.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
