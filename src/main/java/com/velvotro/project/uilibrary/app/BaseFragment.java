/*
 * Base class for screens that builds its view once through onFirstCreateView and hands back that
 * same view on every later onCreateView. It logs each lifecycle callback with the fragment
 * instance. It also offers helpers for going back, for status bar text color and for a per-second
 * tick. The tick runs on a main-thread handler: onViewCreated starts it when
 * enableUpdateEverySecond returns true, each run calls updateEverySecond and re-posts itself, and
 * onDestroyView removes it. goBack runs the doBeforeGoBack hook, hides the soft keyboard and then
 * navigates up.
 */
package com.velvotro.project.uilibrary.app;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.orhanobut.logger.Logger;
import com.velvotro.project.commonlibrary.XApplication;

public abstract class BaseFragment extends Fragment {

    /**
     * Format string for Logger; the %s is filled with the fragment's toString in each lifecycle
     * log call that uses it.
     */
    private static final String TAG = "BaseFragment %s ";
    private Bundle savedState;
    /**
     * Holds the view from the first onCreateView. It is never cleared, so it outlives
     * onDestroyView and is handed back when the view is created again.
     */
    private View lastView;
    /**
     * Bound to the main looper so tick callbacks run on the UI thread and can touch views.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    // Calls updateEverySecond() and re-posts itself once per second
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            updateEverySecond();
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * The first tick fires one second after the call, not immediately.
     */
    private void start() {
        handler.postDelayed(runnable, 1000);
    }

    /**
     * Passing null drops every pending callback and message on this handler: the tick and anything
     * else posted to it.
     */
    private void stop() {
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Restarts the one-second period from now by dropping any pending tick first. Without stop() a
     * second chain would be posted and ticks would run twice per second. It starts the tick
     * whether or not enableUpdateEverySecond returns true.
     */
    public void resetEverySecond() {
        stop();
        start();
    }

    /**
     * Empty hook, run on the main thread once per second while the tick is active; subclasses
     * override it.
     */
    public void updateEverySecond() {

        
    }

    /**
     * Final, so each back navigation keeps the same order: hook, then keyboard, then navigation.
     * The keyboard is hidden while the focused view still belongs to this screen.
     */
    protected final void goBack() {
        doBeforeGoBack();
        hideKeyboard();
        // findNavController throws when the fragment is not inside a navigation host; the
        // exception is printed and the call returns without navigating.
        try {
            NavHostFragment.findNavController(this).navigateUp();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void doBeforeGoBack() {

    }

    /**
     * Subclasses return true to have onViewCreated start the per-second tick; it is read each time
     * a view is created.
     */
    public boolean enableUpdateEverySecond() {
        return false;
    }

    /**
     * Takes effect only on API 23 and above. Passing true sets the light status bar flag, which
     * draws dark icons and text, and false clears it. Other visibility flags already on the decor
     * view are kept. getActivity() must not be null here.
     */
    protected final void setStatusBarTextColor(boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Activity activity = getActivity();
            View decor = activity.getWindow().getDecorView();
            if (decor != null) {
                int ui = decor.getSystemUiVisibility();
                if (dark) {
                    ui &= ~0;
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                    ui |= 0;
                }
                decor.setSystemUiVisibility(ui);
            }
        }
    }

    @Override
    public Context getContext() {
        Context context = super.getContext();
        if (context == null) {
            context = XApplication.shareInstance().getContext();
        }
        return context;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Logger.d(TAG, this);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.d(TAG, this);
    }

    @Override
    public void onAttach(@NonNull Activity activity) {
        super.onAttach(activity);
        Logger.d(TAG, this);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Logger.d(TAG, this);
    }

    @Override
    public void onAttachFragment(@NonNull Fragment childFragment) {
        super.onAttachFragment(childFragment);
        Logger.d(TAG, this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        Logger.d(TAG, this);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        Logger.d(TAG, this);
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Logger.d(TAG, this);
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        Logger.d(TAG, this);
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Nullable
    @Override
    public Animator onCreateAnimator(int transit, boolean enter, int nextAnim) {
        Logger.d(TAG, this);
        return super.onCreateAnimator(transit, enter, nextAnim);
    }

    @Override
    public void onCreateContextMenu(@NonNull ContextMenu menu, @NonNull View v, @Nullable ContextMenu.ContextMenuInfo menuInfo) {
        Logger.d(TAG, this);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        Logger.d(TAG, this);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Called only while no view is cached, normally once per fragment instance; its result is
     * returned from every later onCreateView.
     */
    public abstract View onFirstCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState);

    // The view is created once and reused on later calls
    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.d("BaseFragment start %s ", this);
        // Once a view exists, the inflater, container and saved state passed to later calls are
        // ignored.
        if (lastView == null) {
            lastView = onFirstCreateView(inflater, container, savedInstanceState);
        }
        Logger.d("BaseFragment end %s ", this);
        return lastView;
    }

    @Override
    public void onDestroy() {
        Logger.d(TAG, this);
        super.onDestroy();
    }

    @Override
    public void onDestroyOptionsMenu() {
        Logger.d(TAG, this);
        super.onDestroyOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        Logger.d(TAG, this);
        super.onDestroyView();
        // Cancels the tick after the superclass call so no updateEverySecond runs once the view is
        // torn down.
        stop();
    }

    @Override
    public void onDetach() {
        Logger.d(TAG, this);
        super.onDetach();
    }

    @NonNull
    @Override
    public LayoutInflater onGetLayoutInflater(@Nullable Bundle savedInstanceState) {
        Logger.d(TAG, this);
        return super.onGetLayoutInflater(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Logger.d(TAG, this);
    }

    @Override
    public void onInflate(@NonNull Activity activity, @NonNull AttributeSet attrs, @Nullable Bundle savedInstanceState) {
        super.onInflate(activity, attrs, savedInstanceState);
        Logger.d(TAG, this);
    }

    @Override
    public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, this);
        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public void onLowMemory() {
        Logger.d(TAG, this);
        super.onLowMemory();
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        Logger.d(TAG, this);
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        Logger.d(TAG, this);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOptionsMenuClosed(@NonNull Menu menu) {
        Logger.d(TAG, this);
        super.onOptionsMenuClosed(menu);
    }

    @Override
    public void onPause() {
        Logger.d(TAG, this);
        super.onPause();
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode) {
        Logger.d(TAG, this);
        super.onPictureInPictureModeChanged(isInPictureInPictureMode);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        Logger.d(TAG, this);
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onPrimaryNavigationFragmentChanged(boolean isPrimaryNavigationFragment) {
        Logger.d(TAG, this);
        super.onPrimaryNavigationFragmentChanged(isPrimaryNavigationFragment);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Logger.d(TAG, this);
    }

    @Override
    public void onResume() {
        Logger.d(TAG, this);
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.d(TAG, this);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.d(TAG, this);
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.d(TAG, this);
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Logger.d(TAG, this);
        super.onViewCreated(view, savedInstanceState);
        // The tick starts only after the view exists, so updateEverySecond can use it from the
        // first run.
        if (enableUpdateEverySecond())
            start();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        Logger.d(TAG, this);
        super.onViewStateRestored(savedInstanceState);
    }

    private void hideKeyboard() {
        // Uses getContext(), which may be the application context when detached; the service
        // lookup works with either.
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Without an activity or a focused view there is no window token to hide the keyboard
        // from, so nothing is done.
        if (imm == null || getActivity() == null || getActivity().getCurrentFocus() == null) {
            return;
        }
        imm.hideSoftInputFromWindow(this.getActivity().getCurrentFocus().getWindowToken(), 0);
    }
}
