/*
 * Grid adapter for choosing a widget background. update sets how many tiles show and which preset
 * set getBg draws from, select moves the activated frame, and taps go out through the listener as
 * positions. count is 0 until update is called, so the grid is empty before that.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.fragment.WidgetFragment;
import com.velvotro.project.calendar.widget.WidgetUtils;

/**
 * Background tiles of the widget set-up grid, by position as WidgetUtils.getBg counts them: tile 0
 * is the event's own background, then the presets (6 tiles for the 4x2 and 2x2 widgets, 4 for 4x1).
 * A tap hands on the position.
 */
public class AppWidgetBgAdapter extends BaseAdapter {
    private final LayoutInflater mLayoutInflater;
    private WidgetFragment.OnItemClickListener mOnItemClickListener;
    /**
     * Preset set passed to WidgetUtils.getBg; update chooses it together with count.
     */
    private String widgetType = WidgetUtils.APPWIDGET_4_2;
    private int count = 0;
    private int selectIndex = 0;

    public AppWidgetBgAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void update(boolean full) {
        widgetType = full ? WidgetUtils.APPWIDGET_4_2 : WidgetUtils.APPWIDGET_4_1;
        // The count includes tile 0, so a full widget gets presets at positions 1 to 5 and a 4x1
        // widget at positions 1 to 3.
        count = full ? 6 : 4;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(WidgetFragment.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void select(int position) {
        selectIndex = position;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The recycled tile is reused when given. Every view state below is set on each call, so
        // nothing from the tile's former position carries over.
        View view = convertView != null ? convertView : mLayoutInflater.inflate(R.layout.widget_bg_item, parent, false);
        ImageView imageView = view.findViewById(R.id.widget_bg_image);
        TextView nameView = view.findViewById(R.id.widget_bg_name);
        // Tile 0 has no image and shows its name label instead; all other tiles hide the label.
        if (position == 0) {
            imageView.setImageDrawable(null);
            nameView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageResource(WidgetUtils.getBg(position, widgetType));
            nameView.setVisibility(View.GONE);
        }
        // A tap does not change selectIndex here; the listener must call select to move the frame.
        view.setActivated(position == selectIndex);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener != null) {
                    // position is the final parameter captured at this bind, so the listener
                    // receives the tile's current position.
                    mOnItemClickListener.onItemClick(v, position);
                }
            }
        });
        return view;
    }
}
