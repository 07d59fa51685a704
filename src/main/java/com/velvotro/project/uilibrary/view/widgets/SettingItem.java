/*
 * Settings row with a left icon and text, right text and icon, a comment field and a divider. The
 * constructors inflate the row into this view and, when XML attributes are present, apply them in
 * initCustomAttrs. Code can later set the same parts through the public init overload and
 * updateRight. onRightIconClick gives the right icon and right text the same listener. The comment
 * field and the right_icon_id view are looked up on every call instead of being cached.
 */
package com.velvotro.project.uilibrary.view.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.velvotro.project.uilibrary.R;

import static com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener;

public class SettingItem extends FrameLayout {
    /**
     * Returned by inflate with attachToRoot true, so this is the view itself.
     */
    private View mRootView;
    private ImageView leftIcon;
    private ImageView rightIcon;
    private TextView leftText;
    private TextView rightText;

    public SettingItem(@NonNull Context context) {
        super(context);
        init(null, 0);
    }

    public SettingItem(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public SettingItem(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs,defStyleAttr);
    }

    private void init(AttributeSet attrs, int defStyle){
        LayoutInflater inflater = (LayoutInflater) getContext().
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mRootView = inflater.inflate(R.layout.setting_item, this, true);
        leftIcon = mRootView.findViewById(R.id.left_icon);
        rightIcon = mRootView.findViewById(R.id.right_icon);
        leftText = mRootView.findViewById(R.id.left_text);
        rightText = mRootView.findViewById(R.id.right_text);

        if(attrs != null){
            initCustomAttrs(getContext(), attrs);
        }

        // Makes the row clickable so it receives touches and shows pressed state.
        mRootView.setClickable(true);
        mRootView.setOnClickListener(createAvoidDoubleClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        }));
    }

    /**
     * Unset attributes fall back to text_size_49 and color_smoke for both texts. getDimension
     * returns pixels, so sizes are set with COMPLEX_UNIT_PX to avoid scaling them a second time.
     */
    private void initCustomAttrs(Context c, AttributeSet attrs){
        float defaultTextSize = c.getResources().getDimension(R.dimen.text_size_49);
        int defaultTextColor = c.getResources().getColor(R.color.color_smoke);
        TypedArray typedArray = c.obtainStyledAttributes(attrs, R.styleable.SettingItem);
        leftText.setText(typedArray.getString(R.styleable.SettingItem_left_text));
        float leftTextSize = typedArray.getDimension(R.styleable.SettingItem_left_text_size, defaultTextSize);
        leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        leftText.setTextColor(typedArray.getColor(R.styleable.SettingItem_left_text_color, defaultTextColor));

        rightText.setText(typedArray.getString(R.styleable.SettingItem_right_text));
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimension(R.styleable.SettingItem_right_text_size, defaultTextSize));
        rightText.setTextColor(typedArray.getColor(R.styleable.SettingItem_right_text_color, defaultTextColor));

        Drawable leftIconDrawable = typedArray.getDrawable(R.styleable.SettingItem_left_icon);
        leftIcon.setImageDrawable(leftIconDrawable);
        // Without a left_icon drawable the icon is hidden with GONE; the right icon's visibility
        // is not changed here.
        leftIcon.setVisibility(leftIconDrawable == null ? GONE : VISIBLE);
        rightIcon.setImageDrawable(typedArray.getDrawable(R.styleable.SettingItem_right_icon));

        View dividerView = mRootView.findViewById(R.id.divider_id);
        // A true divider_visibility hides the divider with GONE; the default false shows it.
        boolean dividerVisibility = typedArray.getBoolean(R.styleable.SettingItem_divider_visibility, false);
        if(dividerVisibility)
            dividerView.setVisibility(GONE);
        else dividerView.setVisibility(VISIBLE);

        // Only a non-zero offset is applied, and the cast requires ll_id's parent to be a
        // RelativeLayout.
        int rightMarginRight = typedArray.getDimensionPixelOffset(R.styleable.SettingItem_right_margin_right, 0);
        if(rightMarginRight != 0){
            ConstraintLayout ll = mRootView.findViewById(R.id.ll_id);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ll.getLayoutParams();
            lp.rightMargin = rightMarginRight;
            ll.setLayoutParams(lp);
        }
        // Recycled after the last read, so typedArray must not be read after this.
        typedArray.recycle();
    }

    public EditText getComment(){
        return mRootView.findViewById(R.id.right_edit_text_id);
    }

    /**
     * Public overload of init for rows built in code. A leftIcon of 0 clears the image and hides
     * it with GONE. A false divider uses INVISIBLE and keeps its space, unlike the GONE used by
     * the XML attribute.
     */
    public void init(int leftIcon, int leftText, boolean divider){
        this.leftIcon.setImageResource(leftIcon);
        this.leftIcon.setVisibility(leftIcon == 0? GONE :VISIBLE);
        this.leftText.setText(leftText);
        mRootView.findViewById(R.id.divider_id).setVisibility(divider ? VISIBLE : INVISIBLE);
    }

    /**
     * The listener is wrapped separately for each view, so a tap on either the icon or the text
     * reaches the same handler.
     */
    public void onRightIconClick(OnClickListener onClickListener){
        rightIcon.setOnClickListener(createAvoidDoubleClickListener(onClickListener));
        rightText.setOnClickListener(createAvoidDoubleClickListener(onClickListener));
    }

    public void setComment(String comment){
        EditText commentView = mRootView.findViewById(R.id.right_edit_text_id);
        commentView.setText(comment);
    }

    public void setCommentVisiblity(int visiblity){
        mRootView.findViewById(R.id.right_edit_text_id).setVisibility(visiblity);
    }

    /**
     * Looks up right_icon_id, a different id from the rightIcon field (right_icon) that
     * updateRight changes.
     */
    public void setRightImage(Drawable drawable){
        ImageView imageView = mRootView.findViewById(R.id.right_icon_id);
        imageView.setImageDrawable(drawable);
    }

    public ImageView getRightImage(){
        return mRootView.findViewById(R.id.right_icon_id);
    }

    public void setRightImageVisiblity(int visiblity){
        mRootView.findViewById(R.id.right_icon_id).setVisibility(visiblity);
    }

    /**
     * Each updateRight overload replaces only the parts it takes, and the others keep their
     * values.
     */
    public void updateRight(int iconId){
        rightIcon.setImageResource(iconId);
    }
    public void updateRight(String text){
        rightText.setText(text);
    }
    public void updateRight(int textId, int iconId){
        rightText.setText(textId);
        rightIcon.setImageResource(iconId);
    }
    public void updateRight(String text, int iconId){
        rightText.setText(text);
        rightIcon.setImageResource(iconId);
    }
}
