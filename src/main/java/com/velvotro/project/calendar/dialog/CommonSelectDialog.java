/*
 * Base class for a single-choice list dialog: subclasses supply the items through getDatas and the
 * heading through getTitle, and set selectValue before the dialog is shown. onCreateView inflates
 * the layout, initView wires the controls and creates the adapter, and refreshView pushes the
 * items and the checked value into it, so initView must run first. Picking a row stores it in
 * selectValue, redraws the checks and calls save; both close controls also call save, with the
 * value as it stands. save reports selectValue to the optional OnClickListener and then dismisses.
 */
package com.velvotro.project.calendar.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.util.TextUtils;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

import java.util.ArrayList;
import java.util.List;

//封装了通用改列表界面，
public abstract class CommonSelectDialog extends BaseFragmentDialog {
    private View rootView;
    private TextView title;
    /**
     * Protected and hidden by initView, so subclasses can reuse it.
     */
    protected ImageButton moreButton;
    private ListView listView;

    private CategoryAdpter mCategoryAdpter;
    /**
     * The checked item, compared by string equality with each row's text, so a value missing from
     * the list leaves no row checked.
     */
    protected String selectValue;
    private OnClickListener mOnClickListener;


    protected void initView() {
        title = rootView.findViewById(R.id.title_id);
        String titleName = getTitle();
        if (!TextUtils.isEmpty(titleName))
            this.title.setText(titleName);
        moreButton = rootView.findViewById(R.id.right_icon);
        moreButton.setVisibility(View.INVISIBLE);
        rootView.findViewById(R.id.close_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }));
        rootView.findViewById(R.id.close_ll_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }));
        listView = rootView.findViewById(R.id.list_id);
        mCategoryAdpter = new CategoryAdpter(getContext());
        listView.setAdapter(mCategoryAdpter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // String concatenation turns the adapter's Object item into the String stored as
                // the new selection.
                selectValue = mCategoryAdpter.getItem(position) + "";
                refreshView();
                save();
            }
        });

    }

    /**
     * Called after a pick and from the close controls, so closing without picking still reports
     * the preset value, which may be null.
     */
    private void save() {
        if (mOnClickListener != null)
            mOnClickListener.onCloseClick(selectValue);
        dismiss();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dailog_common_list, container);
        initView();
        refreshView();
        return rootView;
    }

    /**
     * Calls getDatas on every refresh, so a subclass that caches its list decides whether changes
     * show up.
     */
    public final void refreshView() {
        mCategoryAdpter.setData(getDatas());
        mCategoryAdpter.updateCheckValue(selectValue);
        mCategoryAdpter.notifyDataSetChanged();
    }

    /**
     * Returns this so the call can be chained after a create method.
     */
    public CommonSelectDialog setOnClickListener(OnClickListener l) {
        this.mOnClickListener = l;
        return this;
    }

    public static interface OnClickListener {
        void onCloseClick(String checkValue);
    }

    public abstract List<String> getDatas();

    public abstract String getTitle();


    static class CategoryAdpter extends BaseAdapter {
        private List<String> mDatas = new ArrayList<>();
        private LayoutInflater mInflater;
        private String checkData;

        public CategoryAdpter(Context ctx) {
            mInflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            // Guards against setData having been passed null.
            return mDatas == null ? 0 : mDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.daillog_common_list_item, null);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // 为view控件绑定数据
            holder.name = convertView.findViewById(R.id.tx_name);

            String text = getItem(position).toString();
            holder.name.setText(text); // 名称
            // A null checkData checks no row, since equals(null) is false.
            holder.name.setChecked(text.equals(checkData));
            return convertView;
        }


        public void setData(List<String> d) {
            this.mDatas = d;
        }

        public void updateCheckValue(String category) {
            checkData = category;
        }
    }

    final static class ViewHolder {
        public CheckedTextView name;
    }
}
