/*
 * Shows a string through one of five stacked animated text views inflated from text_animator_view,
 * with only the chosen one visible. The views are kept in listHTextView in a fixed order, and
 * animationType is used directly as an index into that list. That index picks the visible view and
 * also the view that animates new text in setText. Size and color changes go to all five views, so
 * a later type switch keeps the same look. Attributes are read before inflation and applied once
 * the list is filled.
 */
package com.velvotro.project.uilibrary.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.hanks.htextview.base.HTextView;
import com.orhanobut.logger.Logger;
import com.velvotro.project.commonlibrary.annotation.EAnimationType;
import com.velvotro.project.uilibrary.R;
import com.velvotro.project.uilibrary.view.widgets.htextview.evaporate.EvaporateTextView;
import com.velvotro.project.uilibrary.view.widgets.htextview.line.LineTextView;
import com.velvotro.project.uilibrary.view.widgets.htextview.none.NoneTextView;
import com.velvotro.project.uilibrary.view.widgets.htextview.rainbow.RainbowTextView;
import com.velvotro.project.uilibrary.view.widgets.htextview.scale.ScaleTextView;

import java.util.ArrayList;
import java.util.List;

public class TextAnimatorView extends FrameLayout {

    /**
     * Order matters: each view's position here must equal its EAnimationType value, because the
     * type is used as the index.
     */
    private List<HTextView> listHTextView = new ArrayList<>();
    private View mRootView;
    int textAnimatorTextSize;
    int textAnimatorTextColor;
    private boolean hasTextColor;
    private int animationType = EAnimationType.Evaporate;
    private String text = "AAAA";

    public TextAnimatorView(Context context) {
        super(context);
        init(null, 0);
    }

    public TextAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public TextAnimatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs, defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyleAttr) {
        // Reads the attributes into fields first; they can only reach the children after the
        // inflate and lookups below have filled the list.
        initCustomAttrs(getContext(), attrs);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = layoutInflater.inflate(R.layout.text_animator_view, this, true);
        mEvaporateTextView = mRootView.findViewById(R.id.EvaporateTextView);
        listHTextView.add(mEvaporateTextView);
        mRainbowTextView = mRootView.findViewById(R.id.RainbowTextView);
        listHTextView.add(mRainbowTextView);
        mLineTextView = mRootView.findViewById(R.id.LineTextView);
        listHTextView.add(mLineTextView);
        mScaleTextView = mRootView.findViewById(R.id.ScaleTextView);
        listHTextView.add(mScaleTextView);
        mNoneTextView = mRootView.findViewById(R.id.NoneTextView);
        listHTextView.add(mNoneTextView);
        // Hides every view except the one at the default animationType.
        updateAnimation();
        // Without a text_color attribute, or without attributes at all, the children keep the
        // size and color from the layout.
        if (hasTextColor) {
            update(textAnimatorTextSize, textAnimatorTextColor);
        }
    }

    private void initCustomAttrs(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return;
        }
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TextAnimatorView);
        // getDimension returns pixels, or 30 when the attribute is absent; update later applies
        // the value with COMPLEX_UNIT_PX, so no second conversion happens.
        textAnimatorTextSize = (int) typedArray.getDimension(R.styleable.TextAnimatorView_text_size, 30);
        textAnimatorTextColor = typedArray.getColor(R.styleable.TextAnimatorView_text_color, -1);
        // getColor alone cannot tell an absent color from its default, so presence is read
        // separately.
        hasTextColor = typedArray.hasValue(R.styleable.TextAnimatorView_text_color);
        typedArray.recycle();
    }

    public void setText(String text) {
        Logger.d("setText =%s", text);
        this.text = text;
        // Only the visible view animates; the hidden ones keep whatever text they last had.
        listHTextView.get(animationType).animateText(this.text);
    }

    public void update(int textAnimatorTextSize, int textAnimatorTextColor) {
        Logger.d("update textAnimatorTextSize: %d textAnimatorTextColor =%d", textAnimatorTextSize, textAnimatorTextColor);
        updateTextColor(textAnimatorTextColor);
        updateTextSize(textAnimatorTextSize);
    }

    public void updateTextColor(int textAnimatorTextColor) {
        Logger.d("updateTextColor textAnimatorTextColor: %d  ", textAnimatorTextColor);
        this.textAnimatorTextColor = textAnimatorTextColor;
        for (HTextView hTextView : listHTextView) {
            hTextView.setTextColor(textAnimatorTextColor);
        }
    }

    public void updateTextSize(int textAnimatorTextSize) {
        Logger.d("updateTextSize textAnimatorTextSize: %d  ", textAnimatorTextSize);
        this.textAnimatorTextSize = textAnimatorTextSize;
        for (HTextView hTextView : listHTextView) {
            // Sizes are taken as raw pixels, matching the value getDimension produced in
            // initCustomAttrs.
            hTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textAnimatorTextSize);
        }
    }

    EvaporateTextView mEvaporateTextView;
    RainbowTextView mRainbowTextView;
    LineTextView mLineTextView;
    ScaleTextView mScaleTextView;
    NoneTextView mNoneTextView;

    public void updateAnimation(int animationType) {
        // The same type returns early, so the visibility loop runs only on a real change.
        if (animationType == this.animationType) {
            return;
        }
        // Any value above None is clamped to None, e.g. None + 1 shows the last view in the list
        // instead of indexing past it.
        if (animationType > EAnimationType.None) {
            this.animationType = EAnimationType.None;
        } else {
            this.animationType = animationType;
        }
        // This does not resend this.text, so the newly shown view keeps what it held before until
        // the next setText.
        updateAnimation();
    }

    private void updateAnimation() {
        for (int i = 0; i < listHTextView.size(); i++) {
            if (i == animationType) {
                listHTextView.get(i).setVisibility(VISIBLE);
            } else {
                listHTextView.get(i).setVisibility(GONE);
            }
        }
    }

}
