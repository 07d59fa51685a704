/*
 * Lists the repeat options from StringNameUtil.RepeatName in a ListView and lets the user pick
 * one. create sets the preselected value, and onCreateView inflates the layout and calls initView
 * to wire the close controls and the list. refreshView then loads the names and the checked value
 * into CategoryAdpter. Tapping a row stores its text in selectValue, refreshes, reports the value
 * to the listener and dismisses, while the close button and its row dismiss without reporting. The
 * top-right button is hidden but still keeps its space in the layout.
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
import com.velvotro.project.calendar.utils.StringNameUtil;
import com.velvotro.project.commonlibrary.util.TextUtils;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

import java.util.ArrayList;
import java.util.List;

public class EventRepeatDialog extends BaseFragmentDialog {


  private CategoryAdpter mCategoryAdpter;
  private ListView listView;


  public interface OnClickListener {

    void onCloseClick(String value);

  }


  public EventRepeatDialog setOnClickListener(OnClickListener onClickListener) {
    this.mOnClickListener = onClickListener;
    return this;
  }

  private OnClickListener mOnClickListener;
  protected String selectValue;


  private View rootView;


  public static EventRepeatDialog create(String value) {
    EventRepeatDialog commonListDialog = new EventRepeatDialog();
    commonListDialog.selectValue = value;
    return commonListDialog;
  }


  /**
   * Built from the context on each call, so every refreshView gets a fresh list.
   */
  public List<String> getDatas() {
    return StringNameUtil.RepeatName.getNameList(getContext());
  }

  protected ImageButton moreButton;

  protected void initView() {
    title = rootView.findViewById(R.id.title_id);
    String title = getTitle();
    if (!TextUtils.isEmpty(title)) {
      this.title.setText(title);
    }
    moreButton = rootView.findViewById(R.id.right_icon);
    moreButton.setVisibility(View.INVISIBLE);
    ImageButton closeButton = rootView.findViewById(R.id.close_id);
    closeButton.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        save(false);
      }
    }));
    rootView.findViewById(R.id.close_ll_id).setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        save(false);
      }
    }));
    listView = rootView.findViewById(R.id.list_id);
    CategoryAdpter categoryAdpter = new CategoryAdpter(getContext());

    listView.setAdapter(categoryAdpter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped row's text becomes the selection before the list is refreshed and the value
        // is reported.
        selectValue = String.valueOf(mCategoryAdpter.getItem(position)) + "";

        refreshView();
        save(true);
      }
    });
    // Set before onCreateView calls refreshView, which depends on it.
    mCategoryAdpter = categoryAdpter;
  }

  private TextView title;

  public String getTitle() {
    return "事件重复";
  }


  private void save(boolean save) {
    if (save && mOnClickListener != null) {
      mOnClickListener.onCloseClick(selectValue);
    }
    dismiss();
  }


  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.dailog_common_list_repeat, container);
    initView();
    refreshView();
    return rootView;
  }

  /**
   * This adapter's setData does not notify, so notifyDataSetChanged here redraws the rows with the
   * new list and the new checked value.
   */
  public final void refreshView() {
    mCategoryAdpter.setData(getDatas());
    mCategoryAdpter.updateCheckValue(selectValue);
    mCategoryAdpter.notifyDataSetChanged();
  }


  static class CategoryAdpter extends BaseAdapter {

    private List<String> mDatas;

    public void setData(List<String> datas) {
      mDatas = datas;
    }

    public void updateCheckValue(String value) {
      this.checkData = value;
    }

    private String checkData;

    @Override
    public int getCount() {
      // A null list counts as empty.
      return mDatas == null ? 0 : mDatas.size();
    }

    public CategoryAdpter(Context context) {
      mDatas = new ArrayList<>();
      this.mInflater = LayoutInflater.from(context);
    }

    private LayoutInflater mInflater;

    @Override
    public Object getItem(int position) {
      return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * Reuses convertView through its tag, but looks the name view up again on every call, so the
     * holder only carries it between calls.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (convertView == null) {
        holder = new ViewHolder();

        convertView = mInflater.inflate(R.layout.daillog_common_list_item, null);


        convertView.setTag(holder);
      } else {

        holder = (ViewHolder) convertView.getTag();
      }
      holder.name = convertView.findViewById(R.id.tx_name);
      String strValue = getItem(position).toString();
      holder.name.setText(strValue);
      // A row is checked only when its text equals the selected value exactly.
      holder.name.setChecked(strValue.equals(checkData));

      return convertView;
    }


  }


  static final class ViewHolder {
    public CheckedTextView name;

  }
}
