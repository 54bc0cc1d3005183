/*
 * Side menu view that inflates the navigation layout, creates and attaches its own
 * NavigationPresenter, and routes each menu row's click to an action. Rows either start an
 * activity, open an external store or mail app, or show an ad, and most then ask the host to close
 * the menu through NavigationMenuListener. The host must supply that listener before the first
 * click, since onClick calls it without a null check.
 */
package com.obralix.weather.livepro.ui.navigation;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.utility.DateFormatter;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.ui.base.BaseCustomView;
import com.obralix.weather.livepro.ui.mylocation.MyLocationActivity;
import com.obralix.weather.livepro.ui.settings.SettingsActivity;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.ResourceConstants;
import com.obralix.weather.livepro.util.WeatherUtils;

public class NavigationView extends BaseCustomView implements View.OnClickListener, NavigationContract {
    private View root;

    private Context context;

    private LinearLayout homeMenu;
    private LinearLayout editMenu;
    private LinearLayout fullVersionMenu;
    private LinearLayout settingsMenu;
    private LinearLayout feedbackMenu;
    private LinearLayout rateMenu;
    private LinearLayout moreMenu;
    private LinearLayout giftMenu;
    private TextView versionText;

    private NavigationMenuListener menuListener;

    private NavigationPresenter presenter;

    public NavigationView(Context context) {
        super(context);
        this.context = context;
        createView();
    }

    /**
     * The version label is fixed text rather than read from the package.
     */
    private void setVersionNumber() {
        versionText.setText("1.0");
    }

    /**
     * Tries the app store's own URI first and falls back to the web listing when no installed app
     * can handle it, which raises ActivityNotFoundException.
     */
    private void openStore() {

        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.obralix.weather.livepro")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=com.obralix.weather.livepro")));
        }

    }

    /**
     * Same app-first, web-fallback pattern as openStore, aimed at the developer listing.
     */
    private void openDeveloperPage() {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://developer?id=ObraLix+Co.,+Ltd")));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/developer?id=ObraLix+Co.,+Ltd")));
        }
    }

    @Override
    public void onSettingsChanged(AppSettings settings) {

    }

    /**
     * GONE rather than INVISIBLE, so the hidden row takes no space in the menu.
     */
    public void setGiftMenuVisible(boolean visible) {
        if (visible)
            giftMenu.setVisibility(View.VISIBLE);
        else
            giftMenu.setVisibility(View.GONE);

    }

    /**
     * Only detaches the presenter, which removes its settings listener; the base class's dialog
     * clearing is not run here.
     */
    @Override
    public void releaseResources() {
        presenter.detachView();
    }

    @Override
    protected void initViews() {
        versionText = (TextView) root.findViewById(R.id.tv_version_number);

        homeMenu = (LinearLayout) root.findViewById(R.id.ll_home_setting_menu);
        editMenu = (LinearLayout) root.findViewById(R.id.ll_edit_setting_menu);
        fullVersionMenu = (LinearLayout) root
                .findViewById(R.id.ll_get_full_version);
        settingsMenu = (LinearLayout) root
                .findViewById(R.id.ll_setting_menu);
        feedbackMenu = (LinearLayout) root
                .findViewById(R.id.ll_feedback_setting_menu);
        rateMenu = (LinearLayout) root.findViewById(R.id.ll_rate_setting_menu);
        moreMenu = (LinearLayout) root.findViewById(R.id.ll_more_setting_menu);
        giftMenu = (LinearLayout) root.findViewById(R.id.ll_gift_setting_menu);

        // The gift row starts hidden until a caller turns it on.
        setGiftMenuVisible(false);
    }

    @SuppressLint("InflateParams")
    public void createView() {
        // Inflated with no parent and then added to this frame, so the layout's root becomes this
        // view's only child.
        root = LayoutInflater.from(context).inflate(R.layout.view_navigation_menu, null);
        addView(root);

        // The presenter is attached before loadSettings so that settings changes have a view to
        // report to.
        presenter = new NavigationPresenter();
        presenter.attachView(this);

        // Must follow inflation, since every row is looked up in root, and must precede the click
        // wiring below, which needs those rows.
        initViews();
        setVersionNumber();
        presenter.loadSettings();

        homeMenu.setOnClickListener(this);
        editMenu.setOnClickListener(this);

        settingsMenu.setOnClickListener(this);
        fullVersionMenu.setOnClickListener(this);

        feedbackMenu.setOnClickListener(this);
        rateMenu.setOnClickListener(this);
        moreMenu.setOnClickListener(this);
        giftMenu.setOnClickListener(this);

    }

    public void sendFeedback() {
        // Sends a send intent carrying a single recipient address, an empty subject and
        // placeholder body text; the chooser lets the user pick which app handles it.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/email");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                new String[]{"support@app.example"});

        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "...");

        context.startActivity(Intent.createChooser(emailIntent, "Send Feedback:"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home_setting_menu:
                // The home row plays the fade animation and does not ask for the menu to close,
                // unlike the other rows.
                homeMenu.startAnimation(ResourceConstants.fadeAnimation);
                menuListener.onHomeMenuClicked();
                break;
            case R.id.ll_edit_setting_menu:
                // When location is off, the host is told instead of opening the location screen;
                // in either case the menu is then closed.
                boolean isEnabled = DateFormatter.isLocationEnabled(context);

                if (isEnabled) {
                    context.startActivity(new Intent(context, MyLocationActivity.class));
                } else {
                    menuListener.onLocationDisabled();
                }
                menuListener.onMenuClosed();
                break;
            case R.id.ll_get_full_version:
                WeatherUtils.openPlayStore(context);

                menuListener.onMenuClosed();
                break;
            case R.id.ll_setting_menu:

                context.startActivity(new Intent(context, SettingsActivity.class));

                menuListener.onMenuClosed();
                break;

            case R.id.ll_feedback_setting_menu:
                sendFeedback();
                menuListener.onMenuClosed();
                break;
            case R.id.ll_rate_setting_menu:
                openStore();
                menuListener.onMenuClosed();
                break;
            case R.id.ll_more_setting_menu:
                openDeveloperPage();

                menuListener.onMenuClosed();
                break;
            case R.id.ll_gift_setting_menu:
                // The menu is closed before the interstitial ad is requested.
                menuListener.onMenuClosed();
                AdManager.showInterstitialAd(context);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    public void setNavigationMenuListener(NavigationMenuListener menuListener) {
        this.menuListener = menuListener;
    }

}
