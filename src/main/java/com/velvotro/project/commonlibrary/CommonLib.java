/*
 * Builds one process-wide instance that sets up the shared Context, logging and three managers
 * once, then hands those managers out through interface-typed getters. Callers must run init
 * before the getters return anything but null. Inside init, XApplication gets the Context before
 * any manager starts, because CategoryManager.init reads it through XApplication.shareInstance().
 * A single-thread executor is created along with the instance and exposed for background work.
 */
package com.velvotro.project.commonlibrary;

import android.content.Context;

import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.CsvFormatStrategy;
import com.orhanobut.logger.DiskLogAdapter;
import com.orhanobut.logger.Logger;
import com.orhanobut.logger.PrettyFormatStrategy;
import com.velvotro.project.commonlibrary.bl.CategoryManager;
import com.velvotro.project.commonlibrary.bl.EventsManager;
import com.velvotro.project.commonlibrary.bl.SettingManager;
import com.velvotro.project.commonlibrary.def.ICategoryManager;
import com.velvotro.project.commonlibrary.def.IEventsManager;
import com.velvotro.project.commonlibrary.def.ISettingManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 1. 通用逻辑，初始化工作
 * 2. 每个小功能及其部分，需定一个接口如下面类似（IXxxManager）。
 */

public class CommonLib {
  private static CommonLib  instance;

  private CategoryManager categoryManager;
  private EventsManager   eventsManager;
  private SettingManager  settingManager;

  /**
   * Created eagerly with the instance; tasks submitted here run one at a time, in the order they
   * were submitted.
   */
  private ExecutorService singleThreadPool = Executors.newSingleThreadExecutor();

  private CommonLib() {
  }

  public ExecutorService getSingleThreadPool() { return singleThreadPool; }

  /**
   * Lazy creation with a second null check inside the lock, so threads racing on first access
   * build only one instance. shareInstance returns null until this has run once.
   */
  public static CommonLib getInstance() {
    if (instance == null) {
      synchronized (CommonLib.class) { if (instance == null) { instance = new CommonLib(); } }
    }
    return instance;
  }

  /**
   * Adds two adapters, a pretty console one and a CSV disk one, both tagged "TagPolar". Each call
   * adds more adapters, so every line would be logged again per extra call; the guard in init
   * keeps this to one call.
   */
  private void initLog() {
    Logger.addLogAdapter(
        new AndroidLogAdapter(
            PrettyFormatStrategy.newBuilder().tag("TagPolar").build()
        )
    );
    Logger.addLogAdapter(
        new DiskLogAdapter(
            CsvFormatStrategy.newBuilder().tag("TagPolar").build()
        )
    );
  }

  public static CommonLib shareInstance() { return instance; }

  public ICategoryManager getCategoryManager() { return categoryManager; }

  public IEventsManager getEventsManager() { return eventsManager; }

  public ISettingManager getSettingManager() { return settingManager; }

  // 1. 初始化通用逻辑
  public void init(Context context) {
    // eventsManager is set early in init, so a second call returns here without re-adding log
    // adapters or rebuilding the managers.
    if (eventsManager != null)
      return;

    // Must run before the managers start: CategoryManager.init gets its SharedPreferences from
    // this Context and would throw NullPointerException on a null one.
    XApplication.getInstance().init(context);
    initLog();

    eventsManager = new EventsManager();
    eventsManager.init();

    settingManager = new SettingManager();
    settingManager.init();

    categoryManager = new CategoryManager();
    categoryManager.init();
  }
}
