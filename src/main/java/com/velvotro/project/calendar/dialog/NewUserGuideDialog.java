/*
 * Runs a three-page onboarding guide in a ViewPager, with a row of dots marking the current page
 * and a button on each page. Page buttons carry the next page's index as their tag, and the last
 * one carries "enter"; dots carry their own index. Every tap goes through onClickPage, which
 * either dismisses on "enter" or moves both the pager and the dots to the tagged index. Swipes
 * update the dots through PageChangeListener, and currentIndex tracks the single enabled dot.
 */
package com.velvotro.project.calendar.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.velvotro.project.calendar.R;
import com.velvotro.project.uilibrary.dialog.BaseFragmentDialog;
import com.velvotro.project.uilibrary.util.AvoidDoubleClickListenerUtil;

import java.util.ArrayList;
import java.util.List;

public class NewUserGuideDialog extends BaseFragmentDialog {
    private View rootView;

    public static NewUserGuideDialog create() {
        return new NewUserGuideDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_new_user_guide, container);
        init();
        return rootView;
    }

    /**
     * initData must run first because the adapter is built from the views list it fills.
     */
    private void init() {
        initData();
        vp = this.rootView.findViewById(R.id.vp_guide);
        adapter = new GuideViewPagerAdapter(views);
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(new PageChangeListener());

        initDots();
    }

    private void initData() {
        views = new ArrayList<>();
        for (int i = 0; i < pics.length; i++) {
            // Each page is inflated once and kept in views, so the pager reuses the same view
            // objects as pages come and go.
            View view = LayoutInflater.from(getContext()).inflate(pics[i], null);
            Button btNext = view.findViewById(R.id.btn_user_guide);
            // The tag holds the index of the next page: the button on page 0 leads to 1, and the
            // button on page 1 leads to 2.
            btNext.setTag(i + 1);
            btNext.setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickPage(v);
                }
            }));
            // The last page's button is retagged with "enter", replacing its index, so tapping it
            // ends the guide instead of moving past the last page.
            if (i == pics.length - 1) {
                btNext.setTag("enter");
            }
            views.add(view);
        }
    }


    private void initDots() {
        // Expects ll to hold at least pics.length ImageView children, one dot per page, in order.
        LinearLayout ll = this.rootView.findViewById(R.id.ll);

        dots = new ImageView[pics.length];

        for (int i = 0; i < pics.length; i++) {
            dots[i] = (ImageView) ll.getChildAt(i);
            dots[i].setEnabled(false);

            dots[i].setOnClickListener(AvoidDoubleClickListenerUtil.createAvoidDoubleClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickPage(v);
                }
            }));
            // A dot's tag is its own index, so tapping the third dot jumps to page 2.
            dots[i].setTag(i);
        }

        // Page 0 starts as the only enabled dot, matching the pager's initial page.
        currentIndex = 0;
        dots[currentIndex].setEnabled(true);
    }


    private void onClickPage(View view) {
        // Integer tags never equal "enter", so they fall through to the index branch.
        if (view.getTag().equals("enter")) {
            onFinishGuide();
        } else {
            int position = (Integer) view.getTag();
            // If the pager reports the new page through PageChangeListener, the dots have already
            // moved and setCurDot below finds the position current and returns.
            setCurView(position);
            setCurDot(position);
        }
    }

    private void onFinishGuide() {
        dismiss();
    }

    private void setCurDot(int positon) {
        // Returns early for a negative position or when that dot is already current, so the swap
        // below runs only on a real change.
        if (positon < 0 || positon > pics.length) {
            return;
        }
        if (currentIndex == positon) {
            return;
        }
        // Enables the new dot before disabling the old one; currentIndex is updated last so the
        // old dot can still be found.
        dots[positon].setEnabled(true);
        dots[currentIndex].setEnabled(false);

        currentIndex = positon;
    }

    private void setCurView(int position) {
        // Out-of-range positions are ignored, so a tag past the last page does nothing.
        if (position < 0) {
            return;
        }
        if (position >= pics.length) {
            return;
        }

        vp.setCurrentItem(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    private ViewPager vp;
    private GuideViewPagerAdapter adapter;
    private List<View> views;

    private ImageView[] dots;
    private int currentIndex;

    /**
     * One layout per guide page; the page count, the dot count and the last-page check all come
     * from this array's length.
     */
    private static final int[] pics = {R.layout.guid_view1,
            R.layout.guid_view2,
            R.layout.guid_view3
    };

    /**
     * Adapter over pre-inflated page views; each page's own view is its key object, which
     * isViewFromObject compares by identity.
     */
    static class GuideViewPagerAdapter extends PagerAdapter {
        private List<View> views;

        public GuideViewPagerAdapter(List<View> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            if (views != null) {
                return views.size();
            }
            return 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only detaches the view; it stays in the list for reuse.
            container.removeView(views.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A view can have only one parent, so it is detached from any earlier pager before
            // being added; removeAllViews clears every page from that pager, not just this one.
            ViewPager viewPager = (ViewPager) views.get(position).getParent();
            if (viewPager != null) {
                viewPager.removeAllViews();
            }
            container.addView(views.get(position), 0);
            return views.get(position);
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the dots in step when the user swipes rather than taps.
            setCurDot(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }
}
