// Stand-in for com.jaygoo.widget.OnRangeChangedListener of the RangeSeekBar library (not served by any registry):
// the callbacks RangeSeekBar sends while its value changes.
package com.jaygoo.widget;

public interface OnRangeChangedListener {
    void onRangeChanged(RangeSeekBar view, float leftValue, float rightValue, boolean isFromUser);

    void onStartTrackingTouch(RangeSeekBar view, boolean isLeft);

    void onStopTrackingTouch(RangeSeekBar view, boolean isLeft);
}
