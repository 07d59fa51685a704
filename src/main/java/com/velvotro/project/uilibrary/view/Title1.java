/*
 * A title bar view that inflates a layout holding a title text and three tappable items: left,
 * right and a left record item. Click listeners on each of these are wrapped by
 * AvoidDoubleClickListenerUtil. The right and record items stay disabled for 800 ms after
 * construction, through a main-looper handler whose pending task onDetachedFromWindow cancels. The
 * image setters turn an item into an icon by clearing its text, and a resource ID of 0 removes the
 * icon.
 */
package com.velvotro.project.uilibrary.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velvotro.project.uilibrary.R;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;
import com.velvotro.project.uilibrary.util.ViewUtils;

public class Title1 extends FrameLayout {
    private TextView left;
    private TextView right;
    private TextView titleTv;
    private View mView;
    private Context mContext;
    private TextView leftRecord;
    /**
     * Bound to the main looper, so the delayed re-enable runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public Title1(Context context) {
        this(context, null);
    }

    public Title1(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Title1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout goes inside this FrameLayout and the returned
        // view is this view itself, so the lookups below search the inflated children.
        mView = inflater.inflate(R.layout.title_3_item, this, true);
        titleTv = mView.findViewById(R.id.content_item);
        left = mView.findViewById(R.id.left_item);
        right = mView.findViewById(R.id.right_item);
        leftRecord = mView.findViewById(R.id.left_item_record);
        ViewUtils.setAlphaChange(left,right);
        // Taps on the right and record items within 800 ms of construction do nothing, while the
        // left item and the title respond at once.
        right.setEnabled(false);
        leftRecord.setEnabled(false);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                right.setEnabled(true);
                leftRecord.setEnabled(true);
            }
        }, 800);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Removes the pending enable runnable, so the buttons are enabled here in its place: a
        // view attached again would otherwise keep them disabled.
        handler.removeCallbacksAndMessages(null);
        right.setEnabled(true);
        leftRecord.setEnabled(true);
    }

    public void setLeftImage(int res) {
        // The text is cleared so that only the icon shows, and res 0 clears the icon too, leaving
        // the item empty.
        left.setText("");
        if (res == 0) {
            left.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(res);
            // The intrinsic-bounds setter is used because a drawable freshly loaded from resources
            // has no bounds yet. The icon goes in the left slot.
            left.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }
    }

    public void setLeftText(String res) {
        left.setText(res);
    }

    public void setOnLeftImageClick(OnClickListener onClickListener) {
        left.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(onClickListener));
    }

    public void setOnRightImageClick(OnClickListener onClickListener) {
        right.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(onClickListener));
    }

    public void setOnLeftRecordImageClick(OnClickListener onClickListener) {
        leftRecord.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(onClickListener));
    }

    public void setOnContentClick(OnClickListener onClickListener) {
        titleTv.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(onClickListener));
    }


    public void setRightImage(int res) {
        right.setText("");
        if (res == 0) {
            right.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = mContext.getResources().getDrawable(res);
            // The icon goes in the right slot, after any text.
            right.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
        }
    }

    /**
     * res is a string resource ID, and clearing the drawables keeps an icon set earlier from
     * showing beside the text.
     */
    public void setRightText(int res) {
        right.setText(res);
        right.setCompoundDrawables(null, null, null, null);
    }

    public void setLeftRecordImageVisible(boolean isVisible) {
        // INVISIBLE keeps the item's space in the layout, so the other items do not shift when it
        // is hidden.
        leftRecord.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The int overload takes a string resource ID, and a number that is not one makes setText
     * throw Resources.NotFoundException.
     */
    public void setTitle(int title) {
        titleTv.setText(title);
    }

    public TextView getTitle() {
        return titleTv;
    }


    public void setTitle(String title) {
        titleTv.setText(title);
    }

    public void setColor(int color) {
        titleTv.setTextColor(color);
    }

    public void setBold() {
        // Fake bold draws the current font thicker rather than switching to a bold typeface.
        titleTv.getPaint().setFakeBoldText(true);
    }
}
