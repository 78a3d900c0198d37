package com.example.orangebird.utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Pager page that reports when it is shown: onFragmentFirst on the first show, onFragmentVisible on
 * every show (after onFragmentFirst), onFragmentInVisible when hidden. Shown means the pager's
 * current page (user visible hint) while resumed, so coming back from another screen counts too.
 */
public abstract class BaseLazyLoadFragment extends Fragment {
    private View mRootView;
    private boolean isViewCreated = false;
    private boolean isFirstVisible = true;
    private boolean isShowing = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated once; a recreated view returns the same instance.
        if (mRootView == null) {
            mRootView = inflater.inflate(getLayoutId(), container, false);
            initView(mRootView);
        }
        isViewCreated = true;
        return mRootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isViewCreated) {
            dispatchVisible(isVisibleToUser && isResumed());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            dispatchVisible(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isViewCreated = false;
    }

    private void dispatchVisible(boolean visible) {
        if (visible == isShowing) {
            return;
        }
        isShowing = visible;
        if (visible) {
            if (isFirstVisible) {
                isFirstVisible = false;
                onFragmentFirst();
            }
            onFragmentVisible();
        } else {
            onFragmentInVisible();
        }
    }

    public abstract int getLayoutId();

    public abstract void initView(View view);

    public void onFragmentFirst() {
    }

    public void onFragmentVisible() {
    }

    public void onFragmentInVisible() {
    }

    public void gotoActivity(Class cls) {
        startActivity(new Intent(getContext(), cls));
    }
}
