/*
 * Frame-layout base for custom views that borrows its loading and message dialogs from the hosting
 * BaseActivity. The constructor binds the host only when the context is a BaseActivity and
 * notifies it through onViewAttached. Otherwise the reference stays null and every dialog call
 * becomes a no-op.
 */
package com.obralix.weather.livepro.ui.base;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseCustomView extends FrameLayout implements ActivityAwareView {
    private BaseActivity baseActivity;

    public BaseCustomView(Context context) {
        super(context);
        bindActivity(context);
    }

    private void bindActivity(Context context) {
        if (context instanceof BaseActivity) {
            baseActivity = (BaseActivity) context;
            baseActivity.onViewAttached();
        }
    }

    protected abstract void initViews();

    public void onViewReady() {

    }

    public void onViewHidden() {

    }

    /**
     * Clears both the host's message dialog and its progress dialog; subclasses that override this
     * must call super to keep that.
     */
    public void releaseResources() {
        if (baseActivity != null)
            baseActivity.dismissMessageDialog();

        if (baseActivity != null)
            baseActivity.hideLoading();

    }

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

    public BaseActivity getBaseActivity() {
        return baseActivity;
    }
}
