/*
 * Loading-indicator and context contract shared by activities, fragments and custom views.
 */
package com.obralix.weather.livepro.ui.base;

import android.content.Context;

public interface BaseView extends MvpView {
    void showLoading(String message);

    void showLoading();

    void hideLoading();

    Context getContext();
}
