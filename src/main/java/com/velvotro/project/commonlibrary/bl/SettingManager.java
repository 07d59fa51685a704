/*
 * Holds the app settings as one SettingModel, stored as JSON under "SETTINGS" in the same
 * "CountDown" preferences file the events use, and tells observers about changes. init() must run
 * first: it loads the model or saves a new default one, and it sets the preferences that save()
 * writes to. save() replaces the model, writes it and notifies; notifyDataChanged() notifies with
 * the current model without writing it. Strong observers are told before weak ones.
 */
package com.velvotro.project.commonlibrary.bl;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.orhanobut.logger.Logger;
import com.velvotro.project.commonlibrary.XApplication;
import com.velvotro.project.commonlibrary.def.ISettingManager;
import com.velvotro.project.commonlibrary.model.SettingModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SettingManager implements ISettingManager {

    private SettingModel settingModel;

    private Gson gson = new Gson();
    private List<ISettingManagerObserver> observerList = Collections.synchronizedList(new ArrayList<ISettingManagerObserver>());
    private List<WeakReference<ISettingManagerObserver>> weakObserverList = Collections.synchronizedList(new ArrayList<WeakReference<ISettingManagerObserver>>());

    private SharedPreferences sharedPreferences;

    /**
     * Drops cleared weak references before notifying the rest, so dead entries do not pile up in
     * the weak list.
     */
    private synchronized void onUpdate(SettingModel settingModel) {
        for (ISettingManagerObserver observer : observerList) {
            observer.onUpdate(settingModel);
        }
        Iterator<WeakReference<ISettingManagerObserver>> iterator = weakObserverList.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().get() == null) {
                iterator.remove();
            }
        }
        for (WeakReference<ISettingManagerObserver> ref : weakObserverList) {
            ISettingManagerObserver obs = ref.get();
            if (obs != null) {
                obs.onUpdate(settingModel);
            }
        }
    }
    @Override
    public void addObserver(ISettingManagerObserver observer) {
        observerList.add(observer);
    }

    @Override
    public void addWeakObserver(ISettingManagerObserver observer) {
        weakObserverList.add(new WeakReference<ISettingManagerObserver>(observer));
    }

    @Override
    public SettingModel getSettingModel() {
        // Returns the live instance, not a copy: edits to it are not stored until it is passed to
        // save().
        return settingModel;
    }

    public void init() {
        sharedPreferences = XApplication.shareInstance().getContext().getSharedPreferences("CountDown", Context.MODE_PRIVATE);
        String ret = sharedPreferences.getString("SETTINGS", "");
        // A new default model is saved at once, which also notifies any observers already
        // registered.
        if (ret.isEmpty()) {
            settingModel = new SettingModel();
            this.save(settingModel);
            return;
        } else {
            Logger.d("loadSetting: %s ", ret);
            settingModel = gson.fromJson(ret, SettingModel.class);
        }
    }

    @Override
    public void notifyDataChanged() {
        onUpdate(settingModel);
    }

    @Override
    public void removeObserver(ISettingManagerObserver observer) {
        observerList.remove(observer);
    }

    @Override
    public void save(SettingModel settingModel) {
        this.settingModel = settingModel;
        // commit() writes synchronously before observers are told, so they are notified after the
        // model is stored.
        sharedPreferences.edit().putString("SETTINGS", gson.toJson(this.settingModel)).commit();
        Logger.d("save: %s ", gson.toJson(this.settingModel));
        onUpdate(this.settingModel);
    }
}
