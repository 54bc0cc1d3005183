/*
 * Shared activity base that owns one message dialog and one progress dialog, builds both through
 * WeatherUtils, and lends them to fragments and custom views through the BaseView methods.
 * onCreate applies the entry transition and creates the message dialog, and showMessageDialog
 * rebuilds that dialog if onDestroy has already cleared it. Touches are dispatched normally, and a
 * touch that ends outside a focused EditText also closes the soft keyboard.
 */
package com.obralix.weather.livepro.ui.base;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.util.WeatherUtils;

public abstract class BaseActivity extends AppCompatActivity implements BaseView {
    /**
     * Reused for every message; it is null before onCreate and after onDestroy.
     */
    private com.afollestad.materialdialogs.MaterialDialog messageDialog;
    private ProgressDialog progressDialog;

    private void createMessageDialog() {
        this.messageDialog = WeatherUtils.createOkDialog(this);
    }

    @TargetApi(value = Build.VERSION_CODES.LOLLIPOP)
    private void applyTransition() {
        // On API 21 and later the activity enters with the slide-in-from-right and fade-out
        // animations; older devices keep the system default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.fade_out);
        }
    }

    @Override
    public void showLoading(String message) {
        // A dialog is built only when none is showing, so a loading message already on screen is
        // kept rather than replaced.
        if (!isProgressDialogShowing()) {
            hideLoading();
            progressDialog = WeatherUtils.showProgressDialogWithMessage(this, message);
        }
    }

    public boolean isMessageDialogShowing() {
        return messageDialog != null && messageDialog.isShowing();
    }

    public void showMessageDialog(String message) {
        // The previous message is dismissed first, so a null or blank message simply clears
        // whatever was showing.
        dismissMessageDialog();

        if (message == null || message.trim().isEmpty())
            return;

        // Needed after onDestroy, which sets the dialog to null.
        if (messageDialog == null) {
            createMessageDialog();
        }
        // Failures while setting the content or showing the dialog are ignored.
        try {
            messageDialog.setContent(message);
            messageDialog.show();
        } catch (Exception e) {
        }

    }

    public boolean isProgressDialogShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void onViewAttached() {

    }

    @Override
    public void showLoading() {
        // Any showing dialog is dismissed first, so this variant always replaces it and only one
        // progress dialog stays on screen.
        hideLoading();
        progressDialog = WeatherUtils.showProgressDialog(this);
    }

    @Override
    public void hideLoading() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void dismissMessageDialog() {
        if (messageDialog != null && messageDialog.isShowing())
            try {
                messageDialog.dismiss();
            } catch (Exception e) {
            }
    }

    @Override
    public android.content.Context getContext() {
        // The activity itself serves as the context for views and presenters.
        return this;
    }

    // Hides the soft keyboard when a touch ends outside the focused EditText
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Focus is read before dispatch, so the keyboard check runs only when an EditText held
        // focus as the touch arrived.
        View v = getCurrentFocus();

        boolean ret = super.dispatchTouchEvent(event);
        if (v instanceof EditText) {
            View w = getCurrentFocus();
            int scrcoords[] = new int[2];
            w.getLocationOnScreen(scrcoords);
            // Converts the raw screen point into the focused view's parent coordinates so it can
            // be compared with the view's bounds; for example rawX 150, left 20 and screen x 100
            // give 70, which is inside when the view spans 20 to 120.
            float x = event.getRawX() + w.getLeft() - scrcoords[0];
            float y = event.getRawY() + w.getTop() - scrcoords[1];

            if (event.getAction() == MotionEvent.ACTION_UP
                    && (x < w.getLeft() || x >= w.getRight()
                    || y < w.getTop() || y > w.getBottom())) {

                // Errors from the input method service are ignored.
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow()
                            .getCurrentFocus().getWindowToken(), 0);

                } catch (Exception e) {
                }
            }
        }
        return ret;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        applyTransition();
        createMessageDialog();
    }

    @Override
    protected void onDestroy() {
        // Dialogs are dismissed before their references are dropped, so none stays shown against
        // the destroyed activity.
        hideLoading();
        dismissMessageDialog();

        // Release dialog
        messageDialog = null;
        progressDialog = null;

        super.onDestroy();
    }


}
