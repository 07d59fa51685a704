/*
 * Keeps the application Context in a lazily created singleton for code that has no Context of its
 * own. init stores getApplicationContext() rather than the passed object, so the static field does
 * not hold on to an Activity. getContext returns null before init, and shareInstance returns null
 * before getInstance.
 */
package com.velvotro.project.commonlibrary;

import android.content.Context;

// 有context的xxx
public class XApplication {
  private static XApplication instance;
  private              Context        context;

  private XApplication() {
  }

  public static XApplication getInstance() {
    if (instance == null) {
      synchronized (XApplication.class) {
        if (instance == null) {
          instance = new XApplication();
        }
      }
    }
    return instance;
  }

  public static XApplication shareInstance() {
    return instance;
  }

  public void init(Context context) {
    this.context = context.getApplicationContext();
  }

  public Context getContext() {
    return context;
  }
}
