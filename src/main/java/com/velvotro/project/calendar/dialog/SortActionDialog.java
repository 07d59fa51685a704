/*
 * Presents a single-choice list of sort type names with the current choice checked. Tapping a row
 * records it, reports it through the optional listener and closes the dialog. onCreateView
 * inflates the layout, initView wires the title, close buttons and list, and refreshView loads the
 * names and the checked value into the adapter. refreshView depends on initView having created the
 * adapter. The close controls dismiss without reporting anything.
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

import com.velvotro.project.calendar.R;
import com.velvotro.project.calendar.utils.StringNameUtil;
import com.velvotro.project.commonlibrary.util.TextUtils;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

import java.util.ArrayList;
import java.util.List;

public class SortActionDialog extends BaseFragmentDialog {
	private View rootView;
	private ListView listView;
	protected ImageButton moreButton;
	private TextView title;
	private CategoryAdpter mCategoryAdpter;
	/**
	 * Value of the checked row. It is compared by string equality with each name, so a value not
	 * in the list leaves no row checked.
	 */
	protected String selectValue;

	public static SortActionDialog create(String defSelect) {
		SortActionDialog dialog = new SortActionDialog();
		dialog.selectValue = defSelect;
		return dialog;
	}

	static final class ViewHolder {
		public CheckedTextView name;
	}

	/**
	 * Fetched afresh from StringNameUtil on every refreshView call, using the dialog's context.
	 */
	public List<String> getDatas() {
		return StringNameUtil.SortType.getNameList(getContext());
	}

	static class CategoryAdpter extends BaseAdapter {
		private String checkData;
		private List<String> mDatas = new ArrayList<>();
		private LayoutInflater mInflater;

		@Override
		public int getCount() {
			// Treats a null list, which setData can store, as empty.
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

		public CategoryAdpter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row gets an empty holder as its tag. The text view is looked up on every call
			// below, for new and recycled rows alike.
			if (convertView == null) {

				ViewHolder holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.daillog_common_list_item, null);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.name = convertView.findViewById(R.id.tx_name);
			String val = getItem(position).toString();
			holder.name.setText(val);
			// A null checkData matches no row, so nothing is checked.
			holder.name.setChecked(val.equals(checkData));
			return convertView;
		}

		public void setData(List<String> datas) {
			mDatas = datas;
		}

		public void updateCheckValue(String value) {
			checkData = value;

		}
	}

	protected void initView() {
		title = rootView.findViewById(R.id.title_id);
		String titleName = getTitle();
		// An empty title leaves the layout's own text.
		if (!TextUtils.isEmpty(titleName)) {
			title.setText(titleName);
		}
		moreButton = rootView.findViewById(R.id.right_icon);
		// INVISIBLE rather than GONE keeps the button's space in the header.
		moreButton.setVisibility(View.INVISIBLE);
		rootView.findViewById(R.id.close_id).setOnClickListener(
				AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// save(false) only dismisses; the listener is not called.
						save(false);
					}
				}));
		rootView.findViewById(R.id.close_ll_id).setOnClickListener(
				AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						save(false);
					}
				}));
		listView = rootView.findViewById(R.id.list_id);
		mCategoryAdpter = new CategoryAdpter(getContext());
		listView.setAdapter(mCategoryAdpter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The selection is stored and the list refreshed before save, so selectValue
				// already holds the tapped name when the listener receives it.
				selectValue = String.valueOf(mCategoryAdpter.getItem(position)) + "";
				refreshView();
				save(true);
			}
		});
	}

	private void save(boolean save) {
		if (save && mOnClickListener != null) {
			mOnClickListener.onCloseClick(selectValue);
		}
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.dailog_common_list_comment, container);
		initView();
		refreshView();
		return rootView;
	}

	public final void refreshView() {
		mCategoryAdpter.setData(getDatas());
		// 更新选中
		mCategoryAdpter.updateCheckValue(selectValue);
		// Without this the list keeps showing the old rows and check marks.
		mCategoryAdpter.notifyDataSetChanged();
	}
	public interface OnClickListener {
		void onCloseClick(String value);
	}

	private SortActionDialog.OnClickListener mOnClickListener;

	public SortActionDialog setOnClickListener(SortActionDialog.OnClickListener onClickListener) {
		this.mOnClickListener = onClickListener;
		return this;
	}

	public String getTitle() {
		return "排序";
	}
}
