/*
 * Lists event categories from the shared category manager. Tapping a row picks it, reports it to
 * the listener and closes; the add button opens ConfirmInputDialogFragment to create a category;
 * swiping a row left reveals a 删除 action. onCreateView inflates the layout, initView wires the
 * buttons and the RecyclerView with its swipe helper, and refreshView pushes the current list and
 * the selected value into CategoryAdpter. Every change, whether a pick, an add or a delete, goes
 * through refreshView, which reads the list from the manager again. Deleting a category also
 * deletes its events through the events manager, and the close controls dismiss without reporting.
 */
package com.velvotro.project.calendar.dialog;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orhanobut.logger.Logger;
import com.velvotro.project.calendar.R;
import com.velvotro.project.commonlibrary.CommonLib;
import com.velvotro.project.commonlibrary.Constant;
import com.velvotro.project.commonlibrary.util.TextUtils;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;
import com.qmuiteam.qmui.recyclerView.QMUIRVItemSwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeAction;
import com.qmuiteam.qmui.recyclerView.QMUISwipeViewHolder;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.recyclerview.animators.FadeInLeftAnimator;

public class EventCategoryDialog extends BaseFragmentDialog {


  private CategoryAdpter mCategoryAdpter;
  private RecyclerView recyclerView;


  public interface OnClickListener {

    void onCloseClick(String value);

  }


  /**
   * Returns this so the call can be chained after create.
   */
  public EventCategoryDialog setOnClickListener(OnClickListener onClickListener) {
    this.mOnClickListener = onClickListener;
    return this;
  }

  private OnClickListener mOnClickListener;
  /**
   * The value shown as checked. It starts as the value given to create and changes when a row is
   * tapped.
   */
  protected String selectValue;


  private View rootView;


  public static EventCategoryDialog create(String value) {
    EventCategoryDialog commonListDialog = new EventCategoryDialog();
    commonListDialog.selectValue = value;
    return commonListDialog;
  }


  /**
   * Returns the stored categories, read on every call. onClickAction indexes it by adapter
   * position, so its order must match what the adapter shows.
   */
  public List<String> getDatas() {
    return CommonLib.shareInstance().getCategoryManager().getDatas();
  }


  /**
   * Uses rootView, so it can only run from onCreateView after inflation. The local title holds the
   * text, while this.title is the TextView field.
   */
  protected void initView() {
    title = rootView.findViewById(R.id.title_id);
    String title = getTitle();
    if (!TextUtils.isEmpty(title)) {
      this.title.setText(title);
    }
    // The top-right button opens the add-category input dialog.
    ImageButton moreButton = rootView.findViewById(R.id.right_icon);
    moreButton.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        add();
      }
    }));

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
    initListView();
  }

  private TextView title;

  private final void initListView() {
    recyclerView = rootView.findViewById(R.id.list_id);
    // false: with a single action, true would make a full swipe end in onSwiped (which does
    // nothing) instead of showing 删除.
    final QMUIRVItemSwipeAction mSwipeAction = new QMUIRVItemSwipeAction(false, new QMUIRVItemSwipeAction.Callback() {
      @Override
      public int getSwipeDirection(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // the first row cannot be swiped, the others swipe left
        if (viewHolder.getAdapterPosition() == 0) {
          return QMUIRVItemSwipeAction.SWIPE_NONE;
        } else {
          return QMUIRVItemSwipeAction.SWIPE_LEFT;
        }
      }

      @Override
      public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

      }

      @Override
      public void onClickAction(QMUIRVItemSwipeAction swipeAction, RecyclerView.ViewHolder selected, QMUISwipeAction action) {
        super.onClickAction(swipeAction, selected, action);
        // The holder's adapter position indexes a freshly read list, so the manager's list must
        // not have changed since the last refreshView.
        String option = getDatas().get(selected.getAdapterPosition());
        switch (action.getText()) {
          case "删除":
            // The all-categories entry cannot be removed. Returning here also skips
            // swipeAction.clear() below, so the swipe action stays shown.
            if (option.equals(Constant.DefaultValue.CATEGORY_ALL)) {
              return;
            }
            // Both removals happen before refreshView, so the rebuilt list no longer contains the
            // row.
            CommonLib.shareInstance().getCategoryManager().remove(option);
            CommonLib.shareInstance().getEventsManager().batchDeleteEventsByCategory(option);
            refreshView();
            break;
        }
        // Closes the open swipe after the action has run.
        swipeAction.clear();
      }
    });

    mSwipeAction.attachToRecyclerView(recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.setItemAnimator(new FadeInLeftAnimator());
    CategoryAdpter categoryAdpter = new CategoryAdpter(getContext());

    recyclerView.setAdapter(categoryAdpter);

    // A tap sets selectValue to that row's text, moves the check mark, and save(true) hands the
    // value to the listener and dismisses.
    categoryAdpter.setOnSwapItemClick(new CategoryAdpter.MyViewHolder.OnSwapItemClick() {
      @Override
      public void onItemClick(int position) {
        selectValue = String.valueOf(mCategoryAdpter.getItem(position)) + "";

        refreshView();
        save(true);
      }
    });

    // The tap listener and refreshView both use this field, so refreshView must not run before
    // initListView.
    mCategoryAdpter = categoryAdpter;
  }

  public String getTitle() {
    return "分类管理";
  }

  private void add() {
    // A one-line input with empty starting text and no link.
    ConfirmInputDialogFragment categoryDialog = new ConfirmInputDialogFragment("添加分类", "", "请输入分类名称", null, 1);
    categoryDialog.setOnClickListener(new ConfirmInputDialogFragment.IOnClickListener() {

      @Override
      public void onConfirm(String text) {
        // Empty or null text adds nothing and shows no tip.
        if (text == null || text.length() <= 0) {
          return;
        }
        // A duplicate name only shows a tip for 1500 ms. The dismiss is posted on the
        // RecyclerView, which runs it on the main thread.
        if (CommonLib.shareInstance().getCategoryManager().checkExist(text)) {
          QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext()).setTipWord("分类已存在").create();
          tipDialog.show();
          Runnable runnable = new Runnable() {
            @Override
            public void run() {
              tipDialog.dismiss();
            }
          };
          recyclerView.postDelayed(runnable, 1500);
          return;
        }
        // The new category only appears in the list after refreshView reads it back from the
        // manager.
        CommonLib.shareInstance().getCategoryManager().add(text);
        refreshView();
        QMUITipDialog tipDialog = new QMUITipDialog.Builder(getContext()).setIconType(QMUITipDialog.Builder.ICON_TYPE_SUCCESS).setTipWord("添加分类成功").create();
        tipDialog.show();
        Runnable runnable = new Runnable() {
          @Override
          public void run() {
            tipDialog.dismiss();
          }
        };
        recyclerView.postDelayed(runnable, 1500);
      }

      @Override
      public void onLinkClick() {

      }
    });
    categoryDialog.show(getActivity().getSupportFragmentManager(),
        "ConfirmCategoryDialogFragment");
  }

  /**
   * With save true, selectValue is reported to the listener before dismissing; with false, the
   * dialog only dismisses.
   */
  private void save(boolean save) {
    if (save && mOnClickListener != null) {
      mOnClickListener.onCloseClick(selectValue);
    }
    dismiss();
  }


  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.dailog_common_list_category, container);
    initView();
    // Must follow initView, because refreshView needs mCategoryAdpter.
    refreshView();
    return rootView;
  }

  public final void refreshView() {
    mCategoryAdpter.setData(getDatas());
    mCategoryAdpter.updateCheckValue(selectValue);
  }


  static class CategoryAdpter extends RecyclerView.Adapter<CategoryAdpter.MyViewHolder> {

    private List<String> mDatas;

    protected MyViewHolder.OnSwapItemClick mOnSwapItemClick;
    Context context;

    public void setData(List<String> datas) {
      mDatas = datas;
      // The holders are recorded again as they are bound with the new data.
      this.mViewHolderList.clear();
      this.notifyDataSetChanged();
    }

    /**
     * The value is only stored here. refreshView calls setData first, and its notifyDataSetChanged
     * only schedules a rebind, so rows bound afterwards already see the new value.
     */
    public void updateCheckValue(String value) {
      this.checkData = value;
    }

    private String checkData;


    public CategoryAdpter(Context context) {
      mDatas = new ArrayList<>();
      this.context = context;
      // One delete action shared by every holder. Its text is matched by the switch in
      // onClickAction, so the two strings must stay equal.
      mDeleteAction = new QMUISwipeAction.ActionBuilder().textSize(QMUIDisplayHelper.sp2px(context, 14))
          .textColor(Color.WHITE)
          .backgroundColor(0xFFFE3C30)
          .paddingStartEnd(QMUIDisplayHelper.dp2px(context, 14))
          .text("删除")
          .build();
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
      View itemView = LayoutInflater.from(viewGroup.getContext())
          .inflate(R.layout.daillog_common_list_item, viewGroup, false);

      // The click listener reads holder.position at click time, and initViewItem updates that
      // value on each bind.
      final CategoryViewHolder itemHolder = new CategoryViewHolder(itemView);
      itemHolder.addSwipeAction(mDeleteAction);
      itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mOnSwapItemClick != null) {
            mOnSwapItemClick.onItemClick(itemHolder.position);
          }
        }
      });
      return itemHolder;
    }


    /**
     * Holds the holders bound since the last setData; duplicates are skipped when a holder is
     * bound again.
     */
    List<MyViewHolder> mViewHolderList = new ArrayList<>();


    final QMUISwipeAction mDeleteAction;

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder viewHolder, int i) {
      // Every bind fills the holder, so a recycled row shows its new position's name.
      if (!mViewHolderList.contains(viewHolder)) {
        mViewHolderList.add(viewHolder);
      }
      initViewItem(viewHolder, i);
    }

    public void initViewItem(MyViewHolder viewHolder, int i) {
      CategoryViewHolder holder = ((CategoryViewHolder) viewHolder);
      String strValue = getItem(i).toString();
      holder.position = i;
      holder.name.setText(strValue);
      // A row is checked only when its text equals the selected value exactly.
      holder.name.setChecked(strValue.equals(checkData));
    }


    @Override
    public int getItemCount() {
      // A null list counts as empty, so no rows are shown.
      int count = mDatas == null ? 0 : mDatas.size();

      Logger.d(" mAppList getItemCount %d ", count);
      return count;
    }


    @Override
    public long getItemId(int position) {
      return position;
    }

    public Object getItem(int position) {
      return mDatas.get(position);
    }


    public void setOnSwapItemClick(MyViewHolder.OnSwapItemClick mOnSwapItemClick) {
      this.mOnSwapItemClick = mOnSwapItemClick;
    }


    /**
     * position keeps the row index of the holder's last bind, which the row's click listener
     * reads.
     */
    public abstract static class MyViewHolder extends QMUISwipeViewHolder {
      int position;

      public OnSwapItemClick mOnSwapItemClick;

      public interface OnSwapItemClick {
        void onItemClick(int position);
      }

      public MyViewHolder(View itemView) {
        super(itemView);
      }


    }


    public static class CategoryViewHolder extends MyViewHolder {
      public CheckedTextView name;

      public CategoryViewHolder(View itemView) {
        super(itemView);
        name = itemView.findViewById(R.id.tx_name);

      }
    }

  }
}
