/*
 * RecyclerView adapter of fixed text colour swatches for the widget set-up screen. selectColor
 * maps a colour value back to its tile so a stored choice can be shown. A tap reports the colour
 * at the tapped position to the listener. The highlight moves only when selectColor is called.
 */
package com.velvotro.project.calendar.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.fragment.WidgetFragment;

/**
 * Horizontal list of widget text colours. A tap hands on the colour value itself; the first tile
 * hands on 0, which the widgets read as "the event's own colour".
 */
public class AppWidgetTextColorAdapter extends RecyclerView.Adapter<AppWidgetTextColorAdapter.ColorHolder> {
    /**
     * Index 0 must stay 0: bind draws it light grey with a label, and selectColor(0) finds it
     * there.
     */
    private static final int[] COLORS = {0, Color.WHITE, Color.BLACK, 0xFFFF8A3D, 0xFF3F7FD9,
            0xFFE53935, 0xFF43A047, 0xFFFDD835, 0xFF8E24AA};

    private final LayoutInflater mLayoutInflater;
    private WidgetFragment.OnItemClickListener mOnItemClickListener;
    private int selectIndex = -1;

    public AppWidgetTextColorAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(WidgetFragment.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Highlights the tile of this colour; none when the colour is not in the list.
     */
    public void selectColor(int color) {
        // Reset first so that a colour not in COLORS clears the highlight; the values are
        // distinct, so at most one index matches.
        selectIndex = -1;
        for (int i = 0; i < COLORS.length; i++) {
            if (COLORS[i] == color) {
                selectIndex = i;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ColorHolder holder = new ColorHolder(mLayoutInflater.inflate(R.layout.widget_text_color_item, parent, false));
        // The listener is attached once per holder at creation, and the position is read at tap
        // time. NO_POSITION occurs while a row is being removed or is not yet laid out, and it is
        // skipped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, COLORS[position]);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        int color = COLORS[position];
        // Colour 0 would be fully transparent, so light grey is drawn behind the label instead.
        holder.colorView.setBackgroundColor(color == 0 ? Color.LTGRAY : color);
        holder.colorView.setText(color == 0 ? holder.itemView.getContext().getString(R.string.widget_color_event) : "");
        holder.itemView.setActivated(position == selectIndex);
    }

    @Override
    public int getItemCount() {
        return COLORS.length;
    }

    static class ColorHolder extends RecyclerView.ViewHolder {
        TextView colorView;

        ColorHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.widget_color_view);
        }
    }
}
