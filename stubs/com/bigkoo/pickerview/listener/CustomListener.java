// Stand-in for Android-PickerView's CustomListener (com.bigkoo.pickerview): receives the custom layout, called while the picker is built.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface CustomListener {
    void customLayout(View v);
}
