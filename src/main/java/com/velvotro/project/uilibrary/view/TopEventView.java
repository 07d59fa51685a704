/*
 * Shows one calendar event in one of two layouts: a day layout when the event's display unit is
 * Day, and a normal layout otherwise. updateEvent picks the layout and creates its ViewHolder on
 * first use by inflating a ViewStub. It then fills the holder's texts, enables it (starting its
 * rotating image), disables the other holder and swaps the background. The event is kept so
 * update() can redraw it, and passing null hides both holders. After a non-null call only one
 * holder is enabled.
 */
package com.velvotro.project.uilibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvotro.project.commonlibrary.annotation.EDisplayUnit;
import com.velvotro.project.commonlibrary.model.CalendarEvent;
import com.velvotro.project.uilibrary.R;
import com.velvotro.project.uilibrary.util.DimenUtils;
import com.velvotro.project.uilibrary.view.widgets.TextAnimatorView;

import static com.velvotro.project.uilibrary.util.CalendarEventUiUtils.getDurationDisplayViaUnit;
import static com.velvotro.project.uilibrary.util.CalendarEventUiUtils.getEventName;
import static com.velvotro.project.uilibrary.util.CalendarEventUiUtils.getTargetDay;
import static com.velvotro.project.uilibrary.util.CalendarEventUiUtils.getTargetDayShort;
import static com.velvotro.project.uilibrary.util.CalendarEventUiUtils.getUnit;

public class TopEventView extends FrameLayout {
    private Context mContext;
    /**
     * Inflating with attachToRoot true returns the root, so this is the view itself; both
     * ViewStubs are looked up from it.
     */
    private View mView;

    private CalendarEvent topCalendarEvent;

    /**
     * Stays null until the first Day event, which is why every use of it is null-checked.
     */
    private ViewHolder mDayViewHolder;

    private ViewHolder mNormalViewHolder;

    public TopEventView(@NonNull Context context) {
        this(context, null);
    }

    public TopEventView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TopEventView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){
        mContext = context;
        LayoutInflater inflater = (LayoutInflater) context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.top_event_view,this,true) ;
    }

    /**
     * Re-renders the last event given to updateEvent; if none was given yet, it takes the null
     * branch.
     */
    public void update(){
        updateEvent(topCalendarEvent);
    }

    public void updateEvent(CalendarEvent event){
        topCalendarEvent = event;
        // Only visibility changes here, using INVISIBLE so the holders keep their layout space;
        // each holder's enabled state is left as it was.
        if(event == null){
            if(mDayViewHolder != null && mDayViewHolder.mView != null) mDayViewHolder.mView.setVisibility(INVISIBLE);
            if(mNormalViewHolder != null && mNormalViewHolder.mView != null) mNormalViewHolder.mView.setVisibility(INVISIBLE);
            return;
        }
        boolean isDayEvent = event.getUnit() == EDisplayUnit.Day;
        if(isDayEvent){
            if(mDayViewHolder == null){
                // Must run once per stub, because inflating a ViewStub removes it from the
                // hierarchy and a second lookup would not find it.
                mDayViewHolder = new ViewHolder(mView, R.id.day_view_stub_id, R.id.day_view_id);
            }
            mDayViewHolder.mView.setVisibility(VISIBLE);
            mDayViewHolder.updateEvent(topCalendarEvent, true);
            mDayViewHolder.enable(true);
            // Disabling the other holder hides it with GONE and stops its rotation, so only one
            // layout takes space.
            if(mNormalViewHolder != null){
                mNormalViewHolder.enable(false);
            }
            // The day layout sits on a transparent background, the normal layout on the event
            // background.
            mView.setBackgroundResource(R.drawable.bg_transparent);
        }else {
            if(mNormalViewHolder == null){
                mNormalViewHolder = new ViewHolder(mView, R.id.normal_view_stub_id, R.id.normal_view_id);
            }
            mNormalViewHolder.mView.setVisibility(VISIBLE);
            mNormalViewHolder.updateEvent(topCalendarEvent, false);
            mNormalViewHolder.enable(true);
            if(mDayViewHolder != null){
                mDayViewHolder.enable(false);
            }
            mView.setBackgroundResource(R.drawable.bg_top_calendar_event);
        }
    }

    /**
     * Wraps one inflated layout variant. isEnable remembers whether its animation was last started
     * or stopped, so repeated enable calls don't restart it.
     */
    public static class ViewHolder {
        private View mView;
        private TextView eventName;
        private TextView targetDay;
        private TextAnimatorView leftDays;
        private ImageView animImageView;
        private TextView unit;

        private boolean isEnable;

        public ViewHolder(View stubView, int stubId, int viewId){
            init(stubView, stubId, viewId);
        }

        /**
         * Inflates the stub into the parent, then finds the inflated layout by viewId and its
         * child views inside it. animImageView can be null if the layout has no img view, and
         * enable checks for that.
         */
        private void init(View stubView, int stubId, int viewId){
            ViewStub viewStub = stubView.findViewById(stubId);
            viewStub.inflate();

            mView = stubView.findViewById(viewId);

            eventName = mView.findViewById(R.id.tx_event_name);
            leftDays = mView.findViewById(R.id.tx_left_day);
            targetDay = mView.findViewById(R.id.target_date_id);
            animImageView = mView.findViewById(R.id.img);
            unit = mView.findViewById(R.id.unit_id);
        }

        /**
         * isDay selects the short target-date form. DimenUtils picks the size of the
         * remaining-duration text from the string before it is set. An empty unit string removes
         * the unit view with GONE.
         */
        public void updateEvent(CalendarEvent event, boolean isDay){
            eventName.setText(getEventName(event));
            targetDay.setText(isDay ? getTargetDayShort(event) : getTargetDay(event));
            String date = getDurationDisplayViaUnit(event);
            leftDays.updateTextSize(DimenUtils.getTopEventAnimatorTextSize(mView.getContext(), date));
            leftDays.setText(date);
            String unitText = getUnit(event);
            unit.setText(unitText);
            unit.setVisibility(unitText.isEmpty() ? GONE : VISIBLE);
        }

        /**
         * Visibility is applied on every call, but the animation work is skipped when enable
         * equals the stored state. The exception is a holder marked enabled with no animation
         * attached, which is restarted. Example: enable(true) twice with the animation still
         * attached starts it once; enable(false) then enable(true) clears it and starts it again.
         */
        private void enable(boolean enable){
            mView.setVisibility(enable ? VISIBLE : GONE);
            if(animImageView == null) return;
            boolean canSkip = enable == isEnable;

            if(animImageView.getAnimation() == null && isEnable) canSkip = false;
            if(canSkip) return;
            isEnable = enable;
            if(enable){
                animImageView.setVisibility(VISIBLE);
                Animation rotateAnim = animImageView.getAnimation();
                // The rotation is loaded once and reused from the image view on later enables.
                if(rotateAnim == null){
                    rotateAnim = AnimationUtils.loadAnimation(mView.getContext(), R.anim.rotate_anim);
                    animImageView.setAnimation(rotateAnim);
                }
                animImageView.startAnimation(rotateAnim);
            }else {
                if(animImageView.getAnimation() != null){
                    animImageView.clearAnimation();
                }
                animImageView.setVisibility(GONE);
            }
        }
    }
}
