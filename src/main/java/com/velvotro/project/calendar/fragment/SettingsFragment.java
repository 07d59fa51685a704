/*
 * Builds the settings screen and keeps its rows in step with the shared settings model obtained
 * from CommonLib's setting manager. onViewCreated stores the root view, then initTitle and
 * initSettings look up each row, give it an icon and label, and bind both the row and its right
 * icon to the same action. The actions open dialogs, navigate to other screens, open web pages,
 * copy a share text, or launch another app with a web-link fallback. Toggles write to settingModel
 * and save it, while the registered observer passes every model it receives to updateSettings,
 * which redraws the right side of four rows. Taps on the version label are counted to reach
 * MainActivity's device-info switch.
 */
package com.velvotro.project.calendar.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.navigation.fragment.NavHostFragment;

import com.velvotro.project.calendar.MainActivity;
import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.dialog.HomePageStyleDialog;
import com.velvotro.project.calendar.dialog.HomeWallpaperDialog;
import com.velvotro.project.calendar.dialog.LockScreenDialog;
import com.velvotro.project.calendar.dialog.RecommendDialogFragment;
import com.velvotro.project.calendar.dialog.SortActionDialog;
import com.velvotro.project.calendar.dialog.WidegetGuideDialog;
import com.velvotro.project.calendar.lockscreen.BadgeUtil;
import com.velvotro.project.calendar.lockscreen.LockScreenService;
import com.velvotro.project.calendar.utils.Constants;
import com.velvotro.project.calendar.utils.StringNameUtil;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.annotation.EHomePageStyle;
import com.velvotro.project.commonlibrary.annotation.ESortType;
import com.velvotro.project.commonlibrary.def.ISettingManager;
import com.velvotro.project.commonlibrary.model.SettingModel;
import com.velvotro.project.commonlibrary.util.PackageUtils;
import com.velvotro.project.uilibrary.app.BaseFragment;
import com.velvotro.project.uilibrary.view.Title1;
import com.velvotro.project.uilibrary.view.widgets.SettingItem;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

public class SettingsFragment extends BaseFragment {
    private SettingItem lockScreenItem, wallpaperItem, homePageStyleItem;
    private SettingItem displayMoreAndPassItem, readPointItem;
    private SettingItem sortItem, shareItem;
    private SettingItem feedbackItem, guideItem;
    private SettingItem widgetItem;

    private Title1 title;

    /**
     * Number of version-label taps in the current burst. It is reset to zero 200 ms after a tap,
     * unless the next tap arrives first.
     */
    private int clickCount = 0;
    /**
     * Handler that runs the delayed reset of clickCount, so the counter is only read and written
     * on the main thread.
     */
    private Handler handler =  new Handler(Looper.getMainLooper()/*Looper is my ui thread*/);

    private ISettingManager mSettingManager;
    /**
     * Local copy of the settings. The constructor reads it from the manager, and updateSettings
     * replaces it on every observer callback, so the dialogs and toggles always edit the most
     * recent model this fragment has received.
     */
    private SettingModel settingModel;

    /**
     * Root view of the layout, set in onViewCreated. Every findViewById call and the delayed tip
     * dismissal go through it, so it must be assigned before initTitle or initSettings runs.
     */
    private View mView;

    /**
     * Observer that forwards each pushed model to updateSettings. It is kept in a field so that it
     * stays reachable for as long as the fragment exists.
     */
    private ISettingManager.ISettingManagerObserver mSettingManagerObserver = new ISettingManager.ISettingManagerObserver() {
        @Override
        public void onUpdate(SettingModel settingModel) {
            updateSettings(settingModel);
        }
    };

    public SettingsFragment() {
        // The manager and its model are fetched as soon as the fragment object is built, before
        // any view exists. That way settingModel is never null when a row handler later runs.
        mSettingManager = CommonLib.shareInstance().getSettingManager();
        settingModel = mSettingManager.getSettingModel();
    }


    @Override
    public View onFirstCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without attaching, since the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    private void initHomePageStyleDialog() {
        // Each tap builds a new dialog and shows it on the activity's fragment manager, so several
        // taps can stack several dialogs.
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

        HomePageStyleDialog homePageStyleDialog = HomePageStyleDialog.create(settingModel);
        homePageStyleDialog.setCustomTitle(getString(R.string.setting_home_page_style))
                .setOnClickListener(new HomePageStyleDialog.OnClickListener() {
                    @Override
                    public void onChangeStatus(boolean isFull) {
                        // True maps to FullScreen and false to Simple. The model is saved before
                        // the dialog is refreshed, so the dialog shows the stored value.
                        settingModel.setHomePageStyle(isFull?EHomePageStyle.FullScreen:EHomePageStyle.Simple);
                        mSettingManager.save(settingModel);
                        homePageStyleDialog.refreshView(settingModel);
                    }

                    @Override
                    public void onCloseClick() {
                        homePageStyleDialog.dismiss();
                    }
                });
        homePageStyleDialog.show(supportFragmentManager, "initHomePageStyleDialog");
    }

    private void initHomeWallpaperDialog() {
        // This dialog gets no listener or model here; anything it does happens inside the dialog
        // itself.
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        HomeWallpaperDialog homeWallpaperDialog = new HomeWallpaperDialog();
        homeWallpaperDialog.show(supportFragmentManager, "initHomeWallpaperDialog");
    }

    private void initLockScreenDialog() {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

        LockScreenDialog lockScreenDialog = LockScreenDialog.create(settingModel);
        lockScreenDialog.setCustomTitle(getString(R.string.lock_screen_style))
                .setOnClickListener(new LockScreenDialog.OnClickListener() {
                    @Override
                    public void onChangeStatus(boolean isOn) {
                        // The new state is saved first and LockScreenService.update is called
                        // afterwards, so the service is notified only once the change has been
                        // stored.
                        settingModel.setLockScreenOn(isOn);
                        mSettingManager.save(settingModel);
                        LockScreenService.update(getContext());
                        lockScreenDialog.refreshView(settingModel);
                    }

                    @Override
                    public void onCloseClick() {
                        lockScreenDialog.dismiss();
                    }
                });
        lockScreenDialog.show(supportFragmentManager, "lock screen");
    }

    private void initSettings() {
        lockScreenItem = mView.findViewById(R.id.lock_screen_id);

        // Every row in this method is bound twice, once through the right icon and once through
        // the row itself, and both paths call the same action. The third argument of init is true
        // for some rows and false for others.
        lockScreenItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLockScreenDialog();
            }
        });
        lockScreenItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initLockScreenDialog();
            }
        });

        lockScreenItem.init(R.drawable.settings_lock_screen, R.string.setting_lock_screen, true);

        widgetItem = mView.findViewById(R.id.widget_id);
        widgetItem.init(R.drawable.settings_widget, R.string.setting_widget, true);
        widgetItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWidget();
            }
        });
        widgetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initWidget();
            }
        });

        widgetItem = mView.findViewById(R.id.open_zmsj);
        widgetItem.init(R.drawable.settings_zmsz, R.string.setting_zmsz, true);
        widgetItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openZMSJ();
            }
        });
        widgetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openZMSJ();
            }
        });

        widgetItem = mView.findViewById(R.id.open_deyan);
        widgetItem.init(R.drawable.settings_deyan, R.string.setting_deyan, false);
        widgetItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDEYAN();
            }
        });
        widgetItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDEYAN();
            }
        });

        homePageStyleItem = mView.findViewById(R.id.home_page_id);
        homePageStyleItem.init(R.drawable.settings_home_page_style, R.string.setting_home_page_style, true);
        homePageStyleItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHomePageStyleDialog();
            }
        });
        homePageStyleItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHomePageStyleDialog();
            }
        });

        wallpaperItem = mView.findViewById(R.id.home_wallpaper_id);
        wallpaperItem.init(R.drawable.settings_wallpaper, R.string.setting_home_wallpaper, true);
        wallpaperItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHomeWallpaperDialog();
            }
        });
        wallpaperItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initHomeWallpaperDialog();
            }
        });

        // The two handlers of this row are identical. Each flips the flag and clears the app badge
        // only when the flag has just become false, then saves. Neither handler touches the row's
        // icon; updateSettings redraws it.
        readPointItem = mView.findViewById(R.id.red_point_id);
        readPointItem.init(R.drawable.settings_redpoint, R.string.setting_red_point_mention, true);
        readPointItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingModel.setRedPointMention(!settingModel.isRedPointMention());
                if (!settingModel.isRedPointMention()) {
                    BadgeUtil.removeBadge(getActivity());
                }
                mSettingManager.save(settingModel);
            }
        });
        readPointItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingModel.setRedPointMention(!settingModel.isRedPointMention());
                if (!settingModel.isRedPointMention()) {
                    BadgeUtil.removeBadge(getActivity());
                }
                mSettingManager.save(settingModel);
            }
        });

        displayMoreAndPassItem = mView.findViewById(R.id.show_more_and_past);
        displayMoreAndPassItem.init(R.drawable.settings_display_more_and_pass, R.string.setting_show_more_and_pass, true);
        displayMoreAndPassItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only flips and saves the flag. For example, true becomes false and the icon
                // changes later through updateSettings.
                settingModel.setDisplayPastOrFuture(!settingModel.isDisplayPastOrFuture());
                mSettingManager.save(settingModel);
            }
        });
        displayMoreAndPassItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingModel.setDisplayPastOrFuture(!settingModel.isDisplayPastOrFuture());
                mSettingManager.save(settingModel);
            }
        });

        sortItem = mView.findViewById(R.id.sort_id);
        // Tapping this row opens the sort-choice dialog in clickSort, not the sort screen
        // directly.
        sortItem.init(R.drawable.settings_sort, R.string.setting_sort, false);
        sortItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSort();
            }
        });
        sortItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickSort();
            }
        });

        guideItem = mView.findViewById(R.id.guide);
        guideItem.init(R.drawable.settings_guide, R.string.setting_guide, true);
        guideItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initNewUserGuide();
            }
        });
        guideItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initNewUserGuide();
            }
        });

        feedbackItem = mView.findViewById(R.id.feedback);
        feedbackItem.init(R.drawable.settings_feedback, R.string.setting_feedback, true);

        feedbackItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFeedback();
            }
        });
        feedbackItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initFeedback();
            }
        });

        shareItem = mView.findViewById(R.id.recommendation);
        shareItem.init(R.drawable.settings_share_to_friend, R.string.setting_share, true);
        shareItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });
        shareItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareApp();
            }
        });

        SettingItem protocolItem = mView.findViewById(R.id.protocol_info);
        protocolItem.init(R.drawable.settings_protocol, R.string.setting_protocol, true);
        protocolItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtocol();
            }
        });
        protocolItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProtocol();
            }
        });

        SettingItem privacyItem = mView.findViewById(R.id.privacy_info);
        privacyItem.init(R.drawable.settings_privacy, R.string.setting_privacy, false);
        privacyItem.onRightIconClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacy();
            }
        });
        privacyItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPrivacy();
            }
        });

        // The version label shows the package version name after a fixed prefix, and each tap
        // feeds the click counter in enableDeviceInfo.
        TextView versionTV = mView.findViewById(R.id.version);
        versionTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enableDeviceInfo();
            }
        });
        versionTV.setText("版本：" + PackageUtils.getVersionName());
        // The observer is registered only after all four rows that updateSettings dereferences
        // have been assigned, and before notifyDataChanged. Any notification sent by that call can
        // therefore reach updateSettings without hitting a null row.
        mSettingManager.addWeakObserver(mSettingManagerObserver);
        mSettingManager.notifyDataChanged();
    }

    private void showProtocol() {
        showInBrowser("http://www.company.example/about/djsagreement.html");
    }

    private void showPrivacy() {
        showInBrowser("http://www.company.example/about/djsprivacy.html");
    }

    /**
     * Builds a plain VIEW intent for the given address and starts it from the hosting activity,
     * letting the system choose the app that handles it.
     */
    private void showInBrowser(String url) {
        Intent intent= new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        getActivity().startActivity(intent);
    }

    private void initTitle(){
        title = mView.findViewById(R.id.setting_title_id);
        // The left image is wired to goBack, and the right image is set to 0 instead of a drawable
        // id.
        title.setTitle("设置");
        title.setOnLeftImageClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        title.setLeftImage(R.drawable.settings_back);
        title.setRightImage(0);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The status bar text color is set to true while the screen is visible and back to false
        // in onPause, so each resume and pause flips it as a pair.
        setStatusBarTextColor(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setStatusBarTextColor(false);
    }

    private void openZMSJ() {
        // startThirdApp throws if the package cannot be launched. In that case the Throwable is
        // caught and the matching web link is opened instead, tagged with the device type.
        try {
            startThirdApp("com.deepaso.FlipClockMini");
        } catch (Throwable t) {
            Intent intent = createOpenThirdAppIntent();
            intent.setData(Uri.parse("https://links.example/j/andjs?device=" + getDeviceType()));
            getContext().startActivity(intent);
        }
    }

    private void openDEYAN() {
        // Same pattern as openZMSJ, with a different package name and fallback link.
        try {
            startThirdApp("com.zerone.deyan");
        } catch (Throwable t) {
            Intent intent = createOpenThirdAppIntent();
            intent.setData(Uri.parse("https://links.example/j/deyanfx?device=" + getDeviceType()));
            getContext().startActivity(intent);
        }
    }


    /**
     * Same try-then-link pattern as openZMSJ and openDEYAN, with its own package and link.
     */
    private void openHDM() {
        try {
            startThirdApp("com.deepaso.hdm");
        } catch (Throwable t) {
            Intent intent = createOpenThirdAppIntent();
            intent.setData(Uri.parse("https://links.example/j/andjshdm?device=" + getDeviceType()));
            getContext().startActivity(intent);
        }
    }

    /**
     * Starts from the raw Build.MANUFACTURER value and replaces it with a fixed spelling when the
     * lowercased value contains one of five substrings, covering four brand groups. The first
     * match wins, and any other manufacturer string is returned unchanged, for example a value
     * matching none of the substrings goes into the device query parameter as-is.
     */
    private String getDeviceType() {
        String type = Build.MANUFACTURER;
        if (Build.MANUFACTURER.toLowerCase().contains("xiaomi")) {
            type = "Xiaomi";
        } else if (Build.MANUFACTURER.toLowerCase().contains("huawei")
                || Build.MANUFACTURER.toLowerCase().contains("nova")) {
            type = "HUAWEI";
        } else if (Build.MANUFACTURER.toLowerCase().contains("oppo")) {
            type = "OPPO";
        } else if (Build.MANUFACTURER.toLowerCase().contains("vivo")) {
            type = "vivo";
        }
        return type;
    }

    private void startThirdApp(String packageName) {
        PackageManager pm = getContext().getPackageManager();
        // PackageManager.getLaunchIntentForPackage returns null when the package has no launcher
        // activity, for example when the app is not installed. The getComponent call then throws,
        // and that exception is the signal the callers catch to take their fallback path.
        Intent intent = pm.getLaunchIntentForPackage(packageName);

        String className = intent.getComponent().getClassName();

        // Only the launcher activity's class name is kept. A fresh MAIN/LAUNCHER intent is then
        // built for that exact component, with NEW_TASK and RESET_TASK_IF_NEEDED, so the other app
        // starts in its own task.
        intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        intent.setComponent(new ComponentName(packageName, className));
        getContext().startActivity(intent);
    }

    /**
     * Returns an intent with no data. Callers must set the address before starting it. The
     * BROWSABLE category limits handlers to ones that accept links opened from a browser.
     */
    private Intent createOpenThirdAppIntent() {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        return intent;
    }

    /**
     * Replaces the local model and redraws four rows: home page style and sort type as text with
     * an arrow, and the red point and past/future flags as on/off icons. Because it dereferences
     * all four rows, it must only run after initSettings has found them.
     */
    private void updateSettings(SettingModel settingModel) {
        this.settingModel = settingModel;
        homePageStyleItem.updateRight(settingModel.getHomePageStyle() == EHomePageStyle.FullScreen ? R.string.home_screen_style_full : R.string.home_screen_style_simple, R.drawable.arrow_right);
        sortItem.updateRight(settingModel.getSortType() == ESortType.Time ? R.string.sort_type_time : R.string.sort_type_customize, R.drawable.arrow_right);
        readPointItem.updateRight(settingModel.isRedPointMention() ? R.drawable.settings_on : R.drawable.settings_off);
        displayMoreAndPassItem.updateRight(settingModel.isDisplayPastOrFuture() ? R.drawable.settings_on : R.drawable.settings_off);
    }

    void initFeedback() {
        try {
            Bundle bundle = new Bundle();
            // NavController.navigate throws, for example an IllegalArgumentException when the
            // action cannot be reached from the current destination. Such a failure is printed
            // instead of crashing, which is why the navigating methods here share this try/catch
            // form.
            NavHostFragment.findNavController(this).navigate(R.id.settings_to_feedback, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initFindAnswer() {
        try {
            Bundle bundle = new Bundle();
            // Same guarded navigation as initFeedback, toward the find-answer destination.
            NavHostFragment.findNavController(this).navigate(R.id.settings_to_find_answer, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initNewUserGuide() {
        try {
            Bundle bundle = new Bundle();
            // Same guarded navigation, toward the guide destination, with an empty bundle.
            NavHostFragment.findNavController(this).navigate(R.id.settings_to_guide, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void initWidget() {
        FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();

        // The dialog only has a close action, which dismisses it; it writes nothing to the
        // settings.
        WidegetGuideDialog widegetGuideDialog = WidegetGuideDialog.create();
        widegetGuideDialog.setOnClickListener(new WidegetGuideDialog.OnClickListener() {
            @Override
            public void onCloseClick() {
                widegetGuideDialog.dismiss();
            }
        });
        widegetGuideDialog.show(supportFragmentManager, "initWidget");
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mView must be stored before initTitle and initSettings, because both look up views
        // through it.
        mView = view;
        initTitle();
        initSettings();
    }

    void shareApp() {
        Context context = getContext();
        // The recommendation text is read once when the dialog is built. onCopy then puts that
        // same string on the clipboard each time it fires.
        String text = context.getResources().getString(R.string.recommend_text);
        RecommendDialogFragment recommendDialogFragment = new RecommendDialogFragment();
        recommendDialogFragment.setOnClickListener(new RecommendDialogFragment.IOnClickListener() {
            @Override
            public void onCopy() {
                ClipboardManager cliMa = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                cliMa.setPrimaryClip(ClipData.newPlainText("推荐好友", text));

                final QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext())
                        .setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS)
                        .setTipWord("复制成功")
                        .create();
                tipDialog.show();
                // The success tip is dismissed 1500 ms later through mView.postDelayed, so the
                // delay runs on the fragment's root view.
                mView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tipDialog.dismiss();
                    }
                }, 1500);
            }
        });
        recommendDialogFragment.show(getActivity().getSupportFragmentManager(), "RecommendDialogFragment");
    }

    private void gotoSort() {
        try {
            Bundle bundle = new Bundle();
            // The sort screen is opened with the drag flag set to true in its bundle. It is
            // reached only after the user picks the non-time sort in clickSort.
            bundle.putBoolean(Constants.BoundleParam.BUNDLE_ENABLE_DRAG_ID, true);
            NavHostFragment.findNavController(this).navigate(R.id.settings_to_sort, bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void clickSort() {

        // The current model is read from the manager, not from the field, so the dialog starts on
        // the stored sort type, shown by its localized name.
        SettingModel settingModel = mSettingManager.getSettingModel();
        String name = StringNameUtil.SortType.getName(getContext(), settingModel.getSortType());

        SortActionDialog sortBottomDialog = SortActionDialog.create(name);
        sortBottomDialog.setOnClickListener(new SortActionDialog.OnClickListener() {
            @Override
            public void onCloseClick(String selectedName) {

                // A null selection means the dialog closed without a choice, so nothing is saved
                // or changed.
                if(selectedName == null) {
                    return;
                }

                // Only a name equal to the localized Time name counts as sorting by time. Any
                // other non-null name selects Manunal, which is saved, drawn through
                // updateSettings, and followed by navigation to the sort screen.
                boolean sortByTime = selectedName.equals(StringNameUtil.SortType.getName(getContext(),ESortType.Time));
                SettingModel settingModel = CommonLib.getInstance().getSettingManager().getSettingModel();
                settingModel.setSortType(sortByTime?ESortType.Time:ESortType.Manunal);
                mSettingManager.save(settingModel);
                updateSettings(settingModel);
                if(!sortByTime) {
                    gotoSort();
                }

            }
        });
        sortBottomDialog.show(getActivity().getSupportFragmentManager(), "SortActionDialog");
    }

    // Tapping the version label more than five times in quick succession enables device info.
    private void enableDeviceInfo() {
        // Each tap cancels the pending reset. While the count is at most five, a new 200 ms reset
        // is scheduled. On the sixth tap, with every gap under 200 ms, the else branch calls
        // MainActivity. No reset is scheduled on that path, so later taps in the same burst also
        // reach it.
        clickCount++;
        handler.removeCallbacksAndMessages(null);
        if (clickCount <= 5) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    clickCount = 0;
                }
            }, 200);
        } else {
            ((MainActivity) getActivity()).enableDeviceInfo();
        }
    }

}
