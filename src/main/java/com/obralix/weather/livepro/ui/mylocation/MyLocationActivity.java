/*
 * Screen for managing saved locations: a list of stored addresses, an on/off switch for the
 * current location, an edit mode that shows delete controls, and a button to add a location.
 * MyLocationPresenter loads and watches the data and calls back through showAddresses,
 * showCurrentLocationState and setEditVisible, while clicks and deletions go to the presenter.
 * Adding a location, toggling the current location and opening an address all need a network
 * connection; without one, a dialog offers the Wi-Fi settings. Opening an address broadcasts a
 * navigation request with its name and closes the screen.
 */
package com.obralix.weather.livepro.ui.mylocation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DateFormatter;
import com.utility.Logger;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.AdViews;
import com.obralix.weather.livepro.util.ResourceConstants;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.ui.base.BaseActivity;
import com.obralix.weather.livepro.ui.mylocation.adapter.MyLocationAdapter;
import com.obralix.weather.livepro.ui.search.SearchLocationActivity;

import java.util.ArrayList;
import java.util.List;

public class MyLocationActivity extends BaseActivity
        implements View.OnClickListener,
        MyLocationView,
        MyLocationAdapter.AddressActionListener {

    private RecyclerView recyclerView;
    private MyLocationAdapter adapter;
    /**
     * Shared by reference with the adapter, so showAddresses refills it in place instead of
     * replacing it.
     */
    private List<Address> addresses = new ArrayList<>();

    private LinearLayout addLocationLayout;
    private View backButton;
    private ImageView editButton;
    private TextView currentLocationText;
    private Context context;
    private MyLocationPresenter presenter;
    private MaterialDialog dialog;

    private boolean editMode = false;
    /**
     * Mirrors the last state the presenter showed; a tap on the switch requests its opposite.
     */
    private boolean currentLocationEnabled = false;

    private void initViews() {
        addLocationLayout = (LinearLayout) findViewById(R.id.ll_add_my_location);
        currentLocationText = (TextView) findViewById(R.id.tv_current_my_location);
        backButton = findViewById(R.id.btn_back_my_location);
        editButton = (ImageView) findViewById(R.id.iv_edit_my_location);

        recyclerView = (RecyclerView) findViewById(R.id.rv_my_location);

        adapter = new MyLocationAdapter(context, addresses, false, this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(adapter);
    }

    private void loadAds() {
        AdManager.attachBannerAd((ViewGroup)findViewById(R.id.ll_ads_container), AdViews.bannerAd2);
    }

    private void toggleEditMode() {
        editMode = !editMode;

        // The adapter redraws its rows only after notifyDataSetChanged below.
        adapter.setShowDelete(editMode);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onAddressDeleted(Address address) {
        // The list is not changed here; the presenter's Realm change listener pushes the updated
        // list back through showAddresses.
        presenter.deleteAddress(address);
    }

    @Override
    public void showAddresses(ArrayList<Address> addresses) {
        this.addresses.clear();
        this.addresses.addAll(addresses);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void showCurrentLocationState(boolean enable) {
        this.currentLocationEnabled = enable;

        if (this.currentLocationEnabled) {
            currentLocationText.setBackgroundResource(R.drawable.btn_on);
            currentLocationText.setText(getString(R.string.lbl_on));
        } else {
            currentLocationText.setBackgroundResource(R.drawable.btn_off);
            currentLocationText.setText(getString(R.string.lbl_off));
        }
    }

    @Override
    public void setEditVisible(boolean visible) {
        if (!visible) {
            editButton.setVisibility(View.GONE);
            // Hides the delete controls and leaves edit mode.
            editMode = false;
            adapter.setShowDelete(false);
        } else {
            editButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddressClicked(String addressName) {
        if (!DateFormatter.isNetworkConnected(context)) {
            showNoConnectionDialog();
        } else {
            // Any receiver registered for this action string gets the address name along with the
            // page navigation action.
            Intent intent = new Intent("RECEIVER_APPLICATION");
            intent.putExtra("action", "NAVIGATE_PAGE");
            intent.putExtra("address_name", addressName);
            sendBroadcast(intent);

            finish();
        }
    }

    public void showNoConnectionDialog() {
        // A new dialog is built only when none is on screen, so repeated taps without a network
        // don't stack dialogs.
        if (dialog == null || !dialog.isShowing()) {
            String message = context.getString(R.string.lbl_alert_not_connect);
            dialog = new MaterialDialog.Builder(context)
                    .content(message)
                    .negativeText(context.getString(R.string.lbl_cancel))
                    .positiveText(context.getString(R.string.lbl_turn_on))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Show wifi settings
                            Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                            // Request code 800 marks the return from the Wi-Fi settings screen.
                            startActivityForResult(wifiSettingsIntent, 800);
                        }
                    }).build();
            // Failures while showing the dialog are logged rather than thrown.
            try {
                dialog.show();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }


    @Override
    public void onBackPressed() {
        // Leaving is blocked until at least one saved address exists or the current location is
        // turned on.
        if (addresses.isEmpty() && !currentLocationEnabled) {
            showMessageDialog(context.getString(R.string.lbl_alert_add_least_one_location));
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_add_my_location:
                if (DateFormatter.isNetworkConnected(context)) {
                    context.startActivity(new Intent(this, SearchLocationActivity.class));
                } else {
                    showNoConnectionDialog();
                }
                break;
            case R.id.tv_current_my_location:
                if (!DateFormatter.isNetworkConnected(context)) {
                    showNoConnectionDialog();
                    return;
                }
                // The presenter updates the switch before storing the state, so
                // currentLocationEnabled changes through showCurrentLocationState.
                boolean enabled = !this.currentLocationEnabled;
                presenter.setCurrentLocationEnabled(enabled);

                break;
            case R.id.btn_back_my_location:
                // The back and edit buttons both play the shared fade animation before acting.
                backButton.startAnimation(ResourceConstants.fadeAnimation);
                onBackPressed();
                break;
            case R.id.iv_edit_my_location:
                editButton.startAnimation(ResourceConstants.fadeAnimation);
                toggleEditMode();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_location);
        // context must be set before initViews builds the adapter, and the presenter
        // attached before loadData calls back into the view.
        context = this;
        presenter = new MyLocationPresenter();
        presenter.attachView(this);

        initViews();

        presenter.loadData();

        // Listeners are attached after loadData, so the first state is shown before any tap can be
        // handled.
        addLocationLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        editButton.setOnClickListener(this);
        currentLocationText.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Detaching first removes the presenter's Realm listener before the activity is torn down.
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is attached again each time the screen returns to
        // the foreground.
        loadAds();
    }
}
