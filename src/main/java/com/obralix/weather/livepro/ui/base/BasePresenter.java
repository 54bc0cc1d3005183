package com.obralix.weather.livepro.ui.base;

/**
 * Base class for presenters.
 *
 * @param <V> The type of View attached to the presenter.
 */
public abstract class BasePresenter<V extends MvpView> {
    private V view;

    public void detachView() {
        view = null;
    }

    public void attachView(V view) {
        this.view = view;
    }

    /**
     * Returns null before attachView and after detachView. Code running late must allow for that.
     */
    public V getView() {
        return view;
    }
}
