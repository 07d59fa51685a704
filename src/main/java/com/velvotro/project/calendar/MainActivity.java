/*
 * Runs the app's main-screen startup. Once the privacy agreement is accepted, it asks for calendar
 * and base permissions whenever the stored day of month differs from today's. It then sets up
 * analytics and the two ad SDKs, fetches a remote ad config, and covers the screen with a loading
 * image until a splash ad ends or a timer fires. The config flows from an OkHttp request into the
 * configs field, is saved as GM_CONFIGS by setAdConfig, and is read back by showSplashAd, so a
 * splash ad depends on config saved before the current request is handled. The ad callbacks that
 * end a splash call hideLoading, which hides the overlays and shows the pop-up dialog at most
 * once. Permission requests use distinct request codes that onRequestPermissionsResult routes,
 * chaining the base set after a calendar grant and answering a pending camera callback.
 */
package com.velvotro.project.calendar;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.mob.MobSDK;
import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.dialog.AcceptProtocolDialog;
import com.velvotro.project.calendar.dialog.AdDialogFragment;
import com.velvotro.project.calendar.dialog.NewUserGuideDialog;
import com.velvotro.project.calendar.lockscreen.LockScreenService;
import com.velvotro.project.calendar.utils.CDBadgeUtil;
import com.velvotro.project.calendar.utils.CommonUtils;
import com.velvotro.project.calendar.utils.DeviceIdUtils;
import com.velvotro.project.calendar.utils.IntentUtils;
import com.velvotro.project.calendar.utils.SimulateRequestUtil;
import com.velvotro.project.calendar.widget.WidgetUtils;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.bl.TTAdManagerHolder;
import com.velvotro.project.commonlibrary.util.AppUtils;
import com.velvotro.project.commonlibrary.util.FileUtils;
import com.velvotro.project.commonlibrary.util.ToastUtils;
import com.velvotro.project.uilibrary.activity.BaseActivity;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.commonsdk.UMConfigure;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MainActivity extends BaseActivity {
    private FloatingActionButton floatingActionButton;
    /**
     * Holds the initCameraPermission caller while a camera request is pending.
     * onRequestPermissionsResult answers it once and resets it to null, and initCameraPermission
     * reads a null field as "no request was started".
     */
    private IRequestPermissionCallback mIRequestCameraPermissionCallback;
    /**
     * Request codes 1 to 5 are distinct so onRequestPermissionsResult can tell which group
     * answered. CAMERA_RESULT_CODE is also the startActivityForResult code in openSysCamera; that
     * result arrives through a separate callback.
     */
    private static final int STORAGE_RESULT_CODE = 3;
    private static final int ALBUM_RESULT_CODE = 2;
    private static final int CAMERA_RESULT_CODE = 4;
    private static final int CALENDAR_RESULT_CODE = 1;
    private static final int AD_PERMISSION_RESULT_CODE = 5;
    /**
     * Passed as the timeout argument of loadSplashAd in showTTAd; the onTimeout callback then runs
     * hideLoading.
     */
    private static final int AD_TIME_OUT = 4000;

    /**
     * Created lazily on the first getConfigs call and reused after that.
     */
    private OkHttpClient okHttpClient;
    /**
     * Set once showAdDialog has evaluated the config, whether or not the dialog appeared. Repeated
     * hideLoading calls from several ad callbacks therefore show it at most once.
     */
    private boolean adDialogShowed = false;
    /**
     * Set when showAdDialog threw, for example while configs is still null. The getConfigs handler
     * then retries showAdDialog after the config is stored.
     */
    private boolean adDialogShowFail = false;
    /**
     * The "data" object of the last parsed config response, assigned on OkHttp's callback thread;
     * null until a response parses.
     */
    private JSONObject configs;
    private ImageView mLoadingView;
    /**
     * Made visible only while a splash ad is requested; hideLoading hides it again.
     */
    private FrameLayout mSplashContainer;
    // splash 代码id
    private String mTTSplashCodeId = "YOUR_TT_SPLASH_CODE_ID";
    private String mGDTSplashCodeId = "YOUR_GDT_SPLASH_CODE_ID";

    /**
     * Bound to the main looper so delayed runnables touch views on the UI thread; onDestroy clears
     * its pending work.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LockScreenService.update(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
        // mLoadingView and mSplashContainer must be looked up before initAcceptProtocolDialog
        // runs. Its path can reach hideLoading synchronously (an ad init exception) as well as the
        // delayed runnables that use these views.
        setContentView(R.layout.activity_main);
        mLoadingView = findViewById(R.id.loading_id);
        mSplashContainer = findViewById(R.id.splash_container);
        SoftHideKeyBoardUtil.assistActivity(this);
        floatingActionButton = findViewById(R.id.fab);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Replace with your own action", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });

        TextView deviceInfo = this.findViewById(R.id.app_info);
        // Builds diagnostic text: the version name on its own line, then the res_type string, the
        // density, and the window width x height, separated by commas. enableDeviceInfo later sets
        // this view visible.
        String info = AppUtils.getAppVersionName(this) + " \n"
                + getResourceType(this) + ","
                + "Density:" + AppUtils.getDensity(this) + ","
                + AppUtils.getWindowWidth(this) + "x" + AppUtils.getWindowHeigh(this);
        deviceInfo.setText(info);

        // Permissions, SDK setup and ads all wait behind the protocol check, either here or in the
        // dialog's accept callback.
        initAcceptProtocolDialog();
    }

    public static String getResourceType(Context context) {
        return context.getString(R.string.res_type);
    }

    // 若有新版本则拷贝assets中内容到缓存
    private void initResource() {
        // Copying runs only when the installed version code is greater than the stored one, and
        // the default 0 makes the first run copy. Example: stored 12 and installed 13 copies; a
        // later run with 13 stored and 13 installed returns here.
        if (AppUtils.getAppVersionCode(MainActivity.this) <= getPreVersionCode()) {
            return;
        }
        String wallpaperPath = AppUtils.getStaticWallpaperPath();
        String posterPath = AppUtils.getDir(getBaseContext()) + File.separator + "poster";
        String dynamicWallpaperPath = AppUtils.getDynamicWallpaperPath();
        try {
            Logger.e("start to initResource");
            File wallpaper = new File(wallpaperPath);
            wallpaper.mkdirs();
            FileUtils.copyAssets(getBaseContext(), "wallpaper", wallpaperPath);
            File poster = new File(posterPath);
            poster.mkdirs();
            FileUtils.copyAssets(getBaseContext(), "poster", posterPath);
            File dynamicWallpaperFile = new File(dynamicWallpaperPath);
            dynamicWallpaperFile.mkdirs();
            FileUtils.copyAssets(getBaseContext(), "dynamic_wallpaper", dynamicWallpaperPath);
            // The version is saved only after all three asset folders copied without an exception.
            // After a failed copy, the next call still sees an older stored version and copies
            // again.
            saveVersionCode();
            Logger.d("copy asset end");
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(e, "copy asset error");
        }
    }

    private int getPreVersionCode() {
        // PRE_VERSION_CODE lives in the same "CountDown" preferences that hold this activity's
        // other flags.
        SharedPreferences share = getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        return share.getInt("PRE_VERSION_CODE", 0);
    }

    private void saveVersionCode() {
        int currentVersionCode = AppUtils.getAppVersionCode(MainActivity.this);
        SharedPreferences sp = getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        // commit writes synchronously, so the new version is persisted before initResource
        // returns.
        sp.edit().putInt("PRE_VERSION_CODE", currentVersionCode).commit();
    }


    // 以下操作必须在 mLoadingView 初始化完成之后
    private void initLoadingView() {
        // Fades from fully opaque to transparent over 2000 ms. setFillAfter keeps the transparent
        // state until the end listener removes the view from layout with GONE.
        AlphaAnimation alpha = new AlphaAnimation(1, 0);
        alpha.setFillAfter(true);
        alpha.setDuration(2000);
        mLoadingView.startAnimation(alpha);
        alpha.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mLoadingView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    /**
     * 首先读取全局shared_prefrence,如果判断是初次打开,则显示新手指导对话框，如果不是初次打开，则什么都不做。
     */
    private void initFirstGuide() {
        SharedPreferences sharedPreferences = this.getBaseContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE);

        // Holds the day of month (1 to 31) of the last permission prompt; the default 0 never
        // matches, so a first launch asks. Only the day is compared, so a prompt on the 15th
        // suppresses prompts on a later month's 15th as well.
        int nDay = sharedPreferences.getInt("REQUEST_PERMISSION_DAY", 0);
        final Calendar c = Calendar.getInstance();
        int nowDay = c.get(Calendar.DAY_OF_MONTH);
        if (nDay != nowDay) {
            requestCalendarPrivilege();
            // Only one request may be open at a time: while the calendar one is, the base set is
            // asked after its grant, in onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
                requestOtherBasePrivilege();
            }
            sharedPreferences.edit().putInt("REQUEST_PERMISSION_DAY", nowDay).commit();
        }
        // SDK setup and the ad steps run on every call, independent of the permission branch
        // above.
        initUMeng();
        
        // init Ader
        getConfigs();
        // The ad managers are initialised before showSplashAd so showTTAd or showGDTAd can use
        // them.
        initTTAd();
        initGDTAd();
        showSplashAd();

        MobSDK.submitPolicyGrantResult(true, null);

        WidgetUtils.reloadAllWidgets(this);
        sharedPreferences.edit().putBoolean("RECORDSREEN", false).commit(); // 退出动态壁纸
        // FIRST_GUIDE defaults to true and is cleared before the guide is shown, so the guide and
        // initPush run only on the first call with fresh preferences.
        if (sharedPreferences.getBoolean("FIRST_GUIDE", true)) {
            sharedPreferences.edit().putBoolean("FIRST_GUIDE", false).commit();
            FragmentManager fm = getSupportFragmentManager();
            NewUserGuideDialog newUserGuideDialog = NewUserGuideDialog.create();
            newUserGuideDialog.show(fm, "initNewUserGuide");
            initPush();
        }
    }

    private void initUMeng() {
        UMConfigure.setLogEnabled(false);//发布时取消日志
        UMConfigure.init(this, 2, "");
    }

    private void initTTAd() {
        try {
            // An exception here, or in initGDTAd, ends the loading state at once through
            // hideLoading instead of waiting for a splash callback.
            TTAdManagerHolder.init(this);
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }

    private void initGDTAd() {
        try {
            GDTADManager.getInstance().initWith(this, "YOUR_GDT_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
            hideLoading();
        }
    }


    private void initPush() {
        // Queues two identical messages whose third arguments are 1440 and 10080, the second seven
        // times the first.
        SimulateRequestUtil.sendPush(3, "快来添加重要日子倒计时~", 24 * 60, null, null);
        SimulateRequestUtil.sendPush(3, "快来添加重要日子倒计时~", 24 * 60 * 7, null, null);
    }

    private void initAcceptProtocolDialog() {
        SharedPreferences sp = this.getBaseContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        // ACCEPT_PROTOCOL defaults to false, so the dialog appears on each launch until the user
        // accepts once. Acceptance is stored before initFirstGuide runs.
        if (sp.getBoolean("ACCEPT_PROTOCOL", false)) {
            // 已经同意协议隐私授权
            initFirstGuide();
            // 初始化 loading 控制，6s 超时 loading 必须关闭，暂时不处理广告逻辑
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mLoadingView.setVisibility(View.GONE);
                }
            }, 6000);
        } else {
            AcceptProtocolDialog dialog = new AcceptProtocolDialog();
            dialog.setOnClickListener(new AcceptProtocolDialog.IOnClickListener() {
                @Override
                public void onDeny() {
                    // Denying closes the activity without storing anything, so the dialog returns
                    // on the next launch.
                    MainActivity.this.finish();
                }

                @Override
                public void onAccept() {
                    sp.edit().putBoolean("ACCEPT_PROTOCOL", true).commit();
                    MainActivity.this.initFirstGuide();
                }
            });
            dialog.show(getSupportFragmentManager(), "initAcceptProtocolDialog");
        }
    }

    /**
     * Hides both overlays and then offers the pop-up dialog. It can run several times per launch
     * (a click followed by time-over, or an init catch block), and showAdDialog's flag keeps
     * repeats from showing a second dialog.
     */
    private void hideLoading() {
        mLoadingView.setVisibility(View.GONE);
        mSplashContainer.setVisibility(View.GONE);
        showAdDialog();
    }

    /**
     * 广告1
     */
    private void showAdDialog() {
        try {
            if (adDialogShowed) {
                return;
            }
            // getIntValue yields 0 for a missing key. Example: adFlag 0 with mainPop_open 1 shows
            // the dialog; adFlag 1 or 4, or mainPop_open 0, skips it but still marks it handled.
            int adflag = configs.getIntValue("adFlag");
            int adOpen = configs.getIntValue("mainPop_open");
            // If configs is null or lacks a mainPop object, these chained reads throw. The catch
            // then records the failure instead of marking the dialog handled, which lets
            // getConfigs retry.
            JSONObject mainPop = configs.getJSONObject("mainPop");
            String mainPop_img = mainPop.getString("mainPop_img");
            String mainPop_url = mainPop.getString("mainPop_url");
            String mainPop_package = mainPop.getString("mainPop_packagename");
            if (adflag != 1 && adflag != 4 && adOpen == 1) {
                AdDialogFragment adDialog = new AdDialogFragment(mainPop_img, mainPop_url, mainPop_package);
                adDialog.show(getSupportFragmentManager(), "AdDialogFragment");
            }
            adDialogShowed = true;
        } catch (Exception e) {
            e.printStackTrace();
            adDialogShowFail = true;
        }
    }

    private void setAdConfig() {
        SharedPreferences sharedPreferences = this.getBaseContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        // A failed request leaves configs null; the config saved on an earlier launch is kept.
        if (configs == null) {
            return;
        }
        try {
            // Saves the whole config as a JSON string under GM_CONFIGS for showSplashAd to read on
            // a later run. If serialising throws, an empty object is stored, which showSplashAd
            // reads as all flags 0.
            sharedPreferences.edit().putString("GM_CONFIGS", configs.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
            sharedPreferences.edit().putString("GM_CONFIGS", "{}").commit();
        }

    }

    /**
     * 广告2
     * 具体逻辑：
     * 使用已存储的广告配置决定是否展示启动广告，
     * 未存储广告配置时不显示
     */
    private void showSplashAd() {
        try {
            SharedPreferences sharedPreferences = this.getBaseContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE);
            // A missing GM_CONFIGS becomes "{}", giving adFlag 0 and launchAd 0, which allows both
            // splash types.
            String GM_CONFIGS = sharedPreferences.getString("GM_CONFIGS", "{}");
            JSONObject jsonObject = JSON.parseObject(GM_CONFIGS);
            int adflag = jsonObject.getIntValue("adFlag");
            int launchAdType = jsonObject.getIntValue("launchAd");
            // launchAd 0 allows both networks, 2 allows only TT, and 3 allows only GDT; adFlag 1
            // or 4 disables both. Example: adFlag 0 with launchAd 3 gives TT false and GDT true,
            // so showGDTAd runs.
            boolean showTTSplashAd = adflag != 1 && adflag != 4 && (launchAdType == 0 || launchAdType == 2);
            boolean showGDTSplashAd = adflag != 1 && adflag != 4 && (launchAdType == 0 || launchAdType == 3);
            // CALENDAR_EVENT_ADD_COUNT comes from the same preferences. At its default 0, no
            // splash is requested even when the config allows one.
            int eventCount = sharedPreferences.getInt("CALENDAR_EVENT_ADD_COUNT", 0);
            // 只有事件数量不少于1的支持展示广告
            if ((!showTTSplashAd && !showGDTSplashAd) || eventCount < 1) {
                // 不满足条件，不展示，2s后直接 hide
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.mLoadingView.setVisibility(View.GONE);
                        // 正常展示广告
                        MainActivity.this.showAdDialog();
                    }
                }, 2000);
                return;
            }
            // The container is made visible before loading so a splash view has a visible parent.
            // When both types are allowed, TT is chosen and GDT is not tried.
            mSplashContainer.setVisibility(View.VISIBLE);
            if (showTTSplashAd) {
                showTTAd();
            } else if (showGDTSplashAd) {
                showGDTAd();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An unparsable stored config lands here, so the splash is skipped and the overlays
            // close at once.
            hideLoading();
        }
    }

    // ttad
    private void showTTAd() {
        TTAdManager ttAdManager = TTAdManagerHolder.get();
        TTAdManagerHolder.get().requestPermissionIfNecessary(this);
        TTAdNative mTTAdNative = ttAdManager.createAdNative(getApplicationContext());
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mTTSplashCodeId) //广告位id
                .setImageAcceptedSize(1080, 1920)  //这个参数设置即可，不影响开屏广告展示
                .build();
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @Override
            public void onError(int i, String s) {
                // A load error and a timeout both end the splash immediately through hideLoading.
                hideLoading();
            }

            @Override
            public void onTimeout() {
                hideLoading();
            }

            //请求成功之后展示开屏广告
            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                if (ttSplashAd == null) {
                    return;
                }
                //获取SplashView
                View view = ttSplashAd.getSplashView();
                if (view != null && mSplashContainer != null ) {
                    // Earlier children are removed so only the newly loaded splash view fills the
                    // container.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中,注意开屏广告view：width =屏幕宽；height=屏幕高即可，由于内部处理了高，这里设置宽高无效
                    mSplashContainer.addView(view);
                }
                //设置广告交互监听回调
                ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int i) {
                        // A click, a skip and the natural end all leave the splash through
                        // hideLoading.
                        hideLoading();
                    }

                    @Override
                    public void onAdShow(View view, int i) {

                    }

                    @Override
                    public void onAdSkip() {
                        hideLoading();
                    }

                    @Override
                    public void onAdTimeOver() {
                        hideLoading();
                    }
                });
            }
        }, AD_TIME_OUT);
    }

    // gdtad
    private void showGDTAd() {
        // Dismissal, no fill and a click end the splash through hideLoading; the remaining
        // callbacks are left empty.
        SplashAD splashAD = new SplashAD(this, mGDTSplashCodeId, new SplashADListener() {
            @Override
            public void onADDismissed() {
                hideLoading();
            }

            @Override
            public void onNoAD(AdError adError) {
                Log.e("MainActivity", String.valueOf(adError));
                hideLoading();
            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADClicked() {
                hideLoading();
            }

            @Override
            public void onADTick(long l) {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADLoaded(long l) {

            }
        });
        if (mSplashContainer != null) {
            // fetchAndShowIn both loads the ad and displays it inside the container that
            // showSplashAd made visible.
            splashAD.fetchAndShowIn(mSplashContainer);
        }
    }

    private void getConfigs() {
        try {
            // A TreeMap iterates keys alphabetically, so queryParams receives them in a fixed
            // order: app, channel, device, lang, platform, sysversion, uuid, version, vip.
            Map<String, String> params = new TreeMap<>();
            params.put("app", this.getString(R.string.app_flag));
            params.put("version", AppUtils.getAppVersionName(this));
            params.put("device", android.os.Build.MODEL);
            params.put("uuid", DeviceIdUtils.getDeviceId(this));
            params.put("sysversion", android.os.Build.VERSION.RELEASE);
            params.put("lang", CommonUtils.getLanguage(this));
            params.put("platform", "android");
            params.put("channel", AnalyticsConfig.getChannel(this));
            params.put("vip", "0");
            String query = CommonUtils.queryParams(params);
            String url = "https://api.example/configs" + "?" + query;
            if (null == okHttpClient) {
                okHttpClient = new OkHttpClient();
            }
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Call call = okHttpClient.newCall(request);
            // Built on the calling thread, which is the main thread on both paths into
            // initFirstGuide (onCreate and the accept click). The no-argument constructor binds
            // that thread's looper, so handleMessage runs there and can write preferences and show
            // dialogs.
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Message 1 is sent only after configs parsed. Storing the config and retrying
                    // a failed showAdDialog happen here, in that order, so the retry sees the new
                    // config.
                    if (msg.what == 1) {
                        setAdConfig();
                        if(adDialogShowFail){
                            showAdDialog();
                        }
                    }
                }
            };
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // configs is still null on this activity's only request, so setAdConfig
                    // returns and the config saved earlier stays.
                    setAdConfig();
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read fully as a string on OkHttp's callback thread; an empty
                    // body leaves configs and storage unchanged.
                    String res = response.body().string();
                    if (!res.isEmpty()) {
                        try {
                            JSONObject res_json = JSON.parseObject(res);
                            // Only the "data" member is kept. getString turns it into text that is
                            // parsed again, so it may be a nested object or a string holding one.
                            String dataStr = res_json.getString("data");
                            configs = JSONObject.parseObject(dataStr);
                            Message msg = new Message();
                            msg.what = 1;
                            handler.sendMessage(msg);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A malformed response lands here; configs keeps its previous value,
                            // so setAdConfig either stores that value again or returns.
                            setAdConfig();
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            setAdConfig();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        CDBadgeUtil.checkBadge(this);
    }

    public void requestCalendarPrivilege() {
        String[] permissionGroup = new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR};
        // Only WRITE_CALENDAR is checked, but both calendar permissions are requested. Both
        // branches make the same request; the rationale branch only adds a toast first.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_CALENDAR)) {
                //用户之前拒绝过或没有勾选“不再询问”
                ToastUtils.showToast("请允许访问日历从而支持提醒功能");
                ActivityCompat.requestPermissions(this, permissionGroup, CALENDAR_RESULT_CODE);
            } else {
                //首次申请或用户勾选了“不再询问”
                ActivityCompat.requestPermissions(this, permissionGroup, CALENDAR_RESULT_CODE);
            }
        }
    }

    public void requestOtherBasePrivilege() {
        String[] permissionGroup = new String[]{Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE};
        // Stops at the first permission not yet granted and requests the whole group once, instead
        // of making one request per missing permission.
        for (String permission : permissionGroup) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                    ToastUtils.showToast("请手动打开对应的权限，否则功能将受限！");
                    ActivityCompat.requestPermissions(this, permissionGroup, AD_PERMISSION_RESULT_CODE);
                } else {
                    ActivityCompat.requestPermissions(this, permissionGroup, AD_PERMISSION_RESULT_CODE);
                }
                break;
            }
        }
    }

    public void requestStoragePrivilege() {
        String[] permissionGroup = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Decided by WRITE_EXTERNAL_STORAGE alone. When it is missing, the request also includes
        // CAMERA and READ_EXTERNAL_STORAGE, answered under STORAGE_RESULT_CODE.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                //用户之前拒绝过或没有勾选“不再询问”
                ToastUtils.showToast("请允许访问文件从而选择壁纸");
                ActivityCompat.requestPermissions(this, permissionGroup, STORAGE_RESULT_CODE);
            } else {
                //首次申请或用户勾选了“不再询问”
                ActivityCompat.requestPermissions(this, permissionGroup, STORAGE_RESULT_CODE);
            }
        }
    }

    public void initCameraPermission(IRequestPermissionCallback mIRequestCameraPermissionCallback) {
        String[] permissionGroup = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Only CAMERA decides whether to ask. The parameter shadows the field, so these
        // assignments store the caller's callback for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ToastUtils.showToast("用户曾拒绝打开相机权限");
                ActivityCompat.requestPermissions(this, permissionGroup, CAMERA_RESULT_CODE);
                this.mIRequestCameraPermissionCallback = mIRequestCameraPermissionCallback;
            } else {
                ActivityCompat.requestPermissions(this, permissionGroup, CAMERA_RESULT_CODE);
                this.mIRequestCameraPermissionCallback = mIRequestCameraPermissionCallback;
            }
        }
        // When no request was started, the field stays null and the caller gets true at once.
        // Example: with camera already granted, onResult(true) runs here; with camera missing, the
        // callback is stored and the answer comes later.
        if (mIRequestCameraPermissionCallback != null && this.mIRequestCameraPermissionCallback == null) {
            mIRequestCameraPermissionCallback.onResult(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Null or empty grantResults (a cancelled request) count as a denial.
        boolean isAllSuccess = grantResults != null && grantResults.length > 0;
        if (isAllSuccess) {
            for (int grantResult : grantResults) {
                // A single denied entry makes the whole group count as failed.
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllSuccess = false;
                }
            }
        }
        switch (requestCode) {
            case CAMERA_RESULT_CODE:
                if (isAllSuccess) {
                    //提示用户授权成功
                    ToastUtils.showToast("用户授权相机权限");
                    if(null != mIRequestCameraPermissionCallback){
                        mIRequestCameraPermissionCallback.onResult(true);
                        mIRequestCameraPermissionCallback = null;
                    }
                } else {
                    ToastUtils.showToast("用户拒绝相机权限");
                    if(null != mIRequestCameraPermissionCallback){
                        mIRequestCameraPermissionCallback.onResult(false);
                        mIRequestCameraPermissionCallback = null;
                    }
                    // After a camera denial, the app's system settings page opens so the user can
                    // grant the permission there.
                    startActivity(IntentUtils.getAppDetailSettingIntent(this));
                }

                break;
            case STORAGE_RESULT_CODE:
                if (!isAllSuccess) {
                    ToastUtils.showToast("访问照片、媒体内容和文件权限申请失败，请设置允许后分享");
                }
                break;
            case CALENDAR_RESULT_CODE:
                if (isAllSuccess) {
                    // Events-manager setup waits for the calendar grant; the base permission group
                    // is asked only after it.
                    CommonLib.shareInstance().getEventsManager().initAfterPermission();
                    requestOtherBasePrivilege();
                } else {
                    ToastUtils.showToast("日历权限申请失败");
                }
                break;
            case AD_PERMISSION_RESULT_CODE:
                if (!isAllSuccess) {
                    ToastUtils.showToast("申请权限失败，功能可能受限，请在设置中手动对应的权限！");
                }
                break;
            default:
                break;
        }
    }

    private Uri getImageContentUri(File imageFile) {
        String filePath = imageFile.getAbsolutePath();
        // Looks the file up in MediaStore by matching its absolute path against the DATA column.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=? ",
                new String[]{filePath}, null);//根据数据库地址找到所在id

        if (cursor != null && cursor.moveToFirst()) {//如果找到了，返回id
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            // The row id is appended as the last path segment of the external images base; for
            // example, id 42 becomes the segment "42".
            Uri baseUri = Uri.parse("content://media/external/images/media");
            return Uri.withAppendedPath(baseUri, "" + id);
        } else {
            //没有则在数据库添加，并返回
            if (imageFile.exists()) {
                // A file that exists but has no MediaStore row is inserted with only its path, and
                // the new row's URI is returned. A missing file gives null.
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, filePath);
                return getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private void openSysAlbum() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        // Accepts any image type from the external images collection; the pick returns with
        // ALBUM_RESULT_CODE.
        galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(galleryIntent, ALBUM_RESULT_CODE);
    }

    private void openSysCamera() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File originalPhotoFile = null;
        try {
            originalPhotoFile = createOriImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If the file cannot be created, no camera intent starts and the caller gets no signal.
        if (originalPhotoFile != null) {
            Uri photoURI = null;
            //判断当前版本的Android系统
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                photoURI = Uri.fromFile(originalPhotoFile);
            } else {
                photoURI = FileProvider.getUriForFile(this, this.getPackageName() + ".provider", originalPhotoFile);
            }

            // EXTRA_OUTPUT makes the camera write the full image into that file instead of
            // returning a thumbnail.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(cameraIntent, CAMERA_RESULT_CODE);
        }
    }

    private File createOriImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "HomePic_" + timeStamp;
        // Images go in an OriPicture folder under the app-specific external Pictures directory,
        // created on first use.
        File storageDir = new File(this.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if (!storageDir.exists()) {
            storageDir.mkdirs();
        }
        return File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
    }

    public void enableDeviceInfo(){
        // Reveals the version and screen text that onCreate filled in.
        TextView deviceInfo = this.findViewById(R.id.app_info);
        deviceInfo.setVisibility(View.VISIBLE);
        ToastUtils.showToast("显示设备信息");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message on this handler, including the
        // 2000 ms and 6000 ms runnables, so they cannot touch views after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        // Widgets are reloaded here and in initFirstGuide, so they refresh both when the screen
        // opens and when it is destroyed.
        WidgetUtils.reloadAllWidgets(this);
    }

}
