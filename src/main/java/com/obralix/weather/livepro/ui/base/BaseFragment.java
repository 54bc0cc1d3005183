/*
 * Fragment base that forwards loading calls to its hosting BaseActivity, bound in onAttach when
 * the context is one. Before attachment, or under any other host, those calls do nothing. When the
 * fragment is destroyed it clears the host's message and progress dialogs, and it declares no
 * options menu of its own.
 */
package com.obralix.weather.livepro.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public abstract class BaseFragment extends Fragment implements BaseView {
    private BaseActivity baseActivity;

    @Override
    public void showLoading(String message) {
        if (baseActivity != null)
            baseActivity.showLoading(message);
    }

    @Override
    public void showLoading() {
        if (baseActivity != null)
            baseActivity.showLoading();
    }

    @Override
    public void hideLoading() {
        if (baseActivity != null)
            baseActivity.hideLoading();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.onViewAttached();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    @Override
    public void onDestroy() {
        if (baseActivity != null)
            baseActivity.dismissMessageDialog();

        if (baseActivity != null)
            baseActivity.hideLoading();

        super.onDestroy();
    }

    protected abstract void initView(View rootView);

}
