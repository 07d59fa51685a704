/*
 * Contract for storing the app's SettingModel and telling observers of changes. Unlike the events
 * observer, onUpdate receives the model itself.
 */
package com.velvotro.project.commonlibrary.def;

import com.velvotro.project.commonlibrary.model.SettingModel;

public interface ISettingManager {

    void notifyDataChanged();

    void save(SettingModel model);

    SettingModel getSettingModel();

    void addObserver(ISettingManagerObserver observer);

    void addWeakObserver(ISettingManagerObserver observer);

    void removeObserver(ISettingManagerObserver observer);

    interface ISettingManagerObserver {
        void onUpdate(SettingModel model);
    }
}
