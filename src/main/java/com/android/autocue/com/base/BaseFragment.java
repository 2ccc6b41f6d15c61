package com.android.autocue.com.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.perishable.acrophobia.memory.R;

import lib.app.core.common.presenter.BasePresenter;

/**
 * Base fragment that wraps the subclass layout in a shared container. It reports visibility
 * changes through onUserVisible and onUserInvisible.
 */
public abstract class BaseFragment<P extends BasePresenter> extends Fragment {

    public int visibleState;

    public P presenter;
    public LoadingDialog loadingDialog;

    public boolean userVisible = false;
    public boolean viewCreated = false;

    public abstract int getLayoutId();

    public abstract void initView();

    public void onUserInvisible() {
    }

    public void onUserVisible() {
    }

    public void dismissLoading() {
        if (isActivityFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    public void releasePresenter() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
        dismissLoading();
    }

    /**
     * A fragment with no activity counts as finishing, so loading calls do nothing then.
     */
    public boolean isActivityFinishing() {
        Activity activity = getActivity();
        if (activity != null) {
            return activity.isFinishing();
        }
        return true;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The shell is inflated without a parent. The subclass layout is added into its root_view
        // container and fills it. A layout id of 0 leaves the container empty.
        View baseView = inflater.inflate(R.layout.fragment_base, null);
        int layoutResID = getLayoutId(); //得到子界面布局文件
        if (layoutResID != 0) {
            // 得到布局文件
            View view = getActivity().getLayoutInflater().inflate(layoutResID, null);
            if (view != null) {
                FrameLayout frameLayout = baseView.findViewById(R.id.root_view); //得到容器
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                frameLayout.addView(view, layoutParams);
            }
        }
        return baseView;
    }

    @Override
    public void onDestroy() {
        releasePresenter();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // This also runs from onDestroy, so releasePresenter can be called twice for one fragment.
        releasePresenter();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // On pause, onUserInvisible fires only if setUserVisibleHint marked the fragment visible.
        if (userVisible) {
            onUserInvisible();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When visibleState is VISIBLE and the view exists, the fragment counts as visible.
        // Otherwise the flag from setUserVisibleHint decides.
        if (visibleState == View.VISIBLE && viewCreated) {
            this.onUserVisible();
        } else if (userVisible) {
            onUserVisible();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        initView();
    }

    @Override
    public void setUserVisibleHint(boolean isUserVisible) {
        super.setUserVisibleHint(isUserVisible);
        // Hints that arrive before onViewCreated are not recorded, so userVisible stays false
        // until a hint comes after the view exists.
        if (viewCreated) {
            if (isUserVisible) {
                userVisible = true;
                onUserVisible();
            } else {
                userVisible = false;
                onUserInvisible();
            }
        }
    }
}
