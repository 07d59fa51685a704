/*
 * Backs a RecyclerView of fixed recording lengths: each row shows one DURATIONS entry with a
 * seconds suffix, and the row at selectIndex is drawn in its selected state. A row tap calls
 * select, which stores the index and rebinds every row. getSelectDuration then maps the chosen row
 * to its length in seconds.
 */
package com.velvotro.project.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Single-choice row of recording lengths for RecordScreenDialog. The first entry is selected until
 * the user taps another one.
 */
public class DurationAdapter extends RecyclerView.Adapter<DurationAdapter.DurationHolder> {
    /**
     * Lengths in seconds, in display order.
     */
    private static final int[] DURATIONS = {5, 10, 15, 30, 60};

    private final LayoutInflater mLayoutInflater;
    /**
     * Index into DURATIONS, not a length; getSelectDuration maps it, e.g. index 3 gives 30
     * seconds.
     */
    private int selectIndex = 0;

    public DurationAdapter(Context context) {
        mLayoutInflater = LayoutInflater.from(context);
    }

    public int getSelectDuration() {
        return DURATIONS[selectIndex];
    }

    public void select(int index) {
        this.selectIndex = index;
        // A full rebind is needed because both the previously selected row and the new one change
        // their selected state.
        notifyDataSetChanged();
    }

    @Override
    public DurationHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DurationHolder(mLayoutInflater.inflate(R.layout.recordscreen_duration_item, parent, false));
    }

    @Override
    public void onBindViewHolder(DurationHolder holder, int position) {
        holder.name.setText(DURATIONS[position] + "秒");
        holder.name.setSelected(position == selectIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time rather than captured at bind,
                // so a recycled holder reports the row it currently shows.
                select(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return DURATIONS.length;
    }

    static class DurationHolder extends RecyclerView.ViewHolder {
        TextView name;

        DurationHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.duration_name_id);
        }
    }
}
