/*
 * Base for fragments that inflate the layout from setLayoutResourceID once, then run initView and
 * initData in that order. The view and context are cached on the first onCreateView, and
 * gotoActivity starts activities from that context.
 */
package com.example.orangebird.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
    private View mContentView;
    private Context mContext;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Later calls return the cached view without rerunning initView or initData.
        if (mContentView == null) {
            mContentView = inflater.inflate(setLayoutResourceID(), container,false);
            mContext = getContext();
            initView();
            initData();
        }
        return mContentView;
    }

    protected abstract int setLayoutResourceID();

    protected abstract void initView();

    protected abstract void initData();

    public View getContentView() {
        return mContentView;
    }

    public Context getMContext(){
        return mContext;
    }

    /**
     * Needs onCreateView to have run first, since mContext is null before that.
     */
    public void gotoActivity(Class cls){
        Intent intent = new Intent(mContext, cls);
        mContext.startActivity(intent);
    }
}
