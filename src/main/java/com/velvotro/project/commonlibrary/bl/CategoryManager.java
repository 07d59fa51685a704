/*
 * Keeps category names in an in-memory list mirrored as one JSON string in SharedPreferences. init
 * loads that string, or seeds and saves five defaults when it is absent. add and remove change the
 * list and then rewrite the whole JSON. XApplication must be initialised before init, and init
 * must run before add or remove, because it sets sharedPreferences.
 */
package com.velvotro.project.commonlibrary.bl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;
import com.velvotro.project.commonlibrary.Constant;
import com.velvotro.project.commonlibrary.XApplication;
import com.velvotro.project.commonlibrary.def.ICategoryManager;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// 1. 列表基本存储（但是不写具体某个类）
public class CategoryManager implements ICategoryManager {
  private SharedPreferences sharedPreferences;

  private Gson             gson = new Gson();
  private List<String> list = new ArrayList<>();

  private List<String> createData() {
    List<String> list = new ArrayList<>();
    list.add(Constant.DefaultValue.CATEGORY_ALL);
    list.add("工作");
    list.add("学习");
    list.add("纪念日");
    list.add("倒计时");

    return list;
  }

  @Override
  public void add(String name) {
    // Duplicates are not rejected; callers can check with checkExist first.
    list.add(name);
    this.save();
  }

  @Override
  public void remove(String name) {
    // Removes every equal entry, not just the first: ["工作","学习","工作"] minus "工作" leaves ["学习"]. A
    // null name throws NullPointerException.
    Iterator<String> iterator = list.iterator();
    while (iterator.hasNext()) {
      if (name.equals(iterator.next())) {
        iterator.remove();
      }
    }

    this.save();
  }

  @Override
  public boolean checkExist(String category) {
    return list.contains(category);
  }

  @Override
  public List<String> getDatas() {
    // Returns the live list, so caller changes alter the manager's state but are saved only at the
    // next add or remove.
    return list;
  }

  public void init() {
    // 1. 从shpref获取数据
    sharedPreferences = XApplication.shareInstance().getContext().getSharedPreferences(Constant.SP.SharedPreferencesName, Context.MODE_PRIVATE);
    // The "" default marks a missing key, which happens on first launch.
    String json = sharedPreferences.getString(Constant.SP.KEY_CATEGORY_LIST, "");

    // 2. json解析数据
    if (json.isEmpty()) {
      list = createData();
      this.save();
    } else {
      Type type = new TypeToken<ArrayList<String>>() {
      }.getType();
      list = gson.fromJson(json, type);
    }
  }

  private void save() {
    String json = gson.toJson(list);
    Logger.d("save(): %s ", json);

    // commit writes synchronously on the calling thread; its success flag is ignored.
    sharedPreferences.edit().putString(Constant.SP.KEY_CATEGORY_LIST, json).commit();
  }
}
