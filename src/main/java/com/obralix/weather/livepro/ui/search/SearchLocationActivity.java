/*
 * Runs the location search screen: typed text feeds the presenter, and the presenter calls back to
 * fill the result list, show progress or report no network. Results are kept in one list shared
 * with the adapter, so showAddresses refreshes it in place and then notifies the adapter. Picking
 * a result checks the network, asks the presenter to save that address and closes the screen. The
 * close icon first clears a non-empty query and only closes the screen when the field is already
 * empty.
 */
package com.obralix.weather.livepro.ui.search;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.utility.DateFormatter;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.ui.base.BaseActivity;
import com.obralix.weather.livepro.ui.search.adapter.SearchAddressAdapter;
import com.obralix.weather.livepro.ui.search.models.AddressComponent;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.AdViews;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.util.ArrayList;

public class SearchLocationActivity extends BaseActivity implements View.OnClickListener, AddressSelectListener, SearchResultView {

    public MaterialDialog networkDialog;
    private ImageView searchIcon;
    private ImageView closeIcon;
    private EditText searchEditText;
    private RecyclerView addressRecycler;
    private TextView noAddressText;
    private SearchAddressAdapter adapter;
    /**
     * Same list instance the adapter reads; it is only cleared and refilled, never replaced, so
     * the adapter keeps seeing current data.
     */
    private ArrayList<AddressComponent> addresses = new ArrayList<>();
    private SearchPresenter presenter;
    private View progressBar;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_location);
        context = this;

        // The presenter is attached before setupListeners adds the text watcher, because that
        // watcher calls the presenter on the first edit.
        presenter = new SearchPresenter();
        presenter.attachView(this);

        initViews();
        setupRecycler();

        searchIcon.setOnClickListener(this);
        closeIcon.setOnClickListener(this);

        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is attached again each time the screen returns to
        // the foreground.
        loadAds();

    }

    @Override
    protected void onDestroy() {
        // Detaching first disposes the presenter's debounced search before the activity is torn
        // down.
        presenter.detachView();
        super.onDestroy();
    }

    private void initViews() {
        searchIcon = (ImageView) findViewById(R.id.iv_search);
        closeIcon = (ImageView) findViewById(R.id.iv_close);

        searchEditText = (EditText) findViewById(R.id.et_search);
        addressRecycler = (RecyclerView) findViewById(R.id.rv_address);
        noAddressText = (TextView) findViewById(R.id.tv_no_address_found);
        progressBar = findViewById(R.id.progress_bar);
    }

    private void setupRecycler() {
        adapter = new SearchAddressAdapter(context, addresses, this);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        addressRecycler.setLayoutManager(manager);
        addressRecycler.setItemAnimator(new DefaultItemAnimator());
        addressRecycler.setAdapter(adapter);
    }

    private void loadAds() {
        AdManager.attachBannerAd((ViewGroup) findViewById(R.id.ll_ads_container), AdViews.bannerAd2);
    }

    private void setupListeners() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Fires on every keystroke; the presenter debounces, so only the text that stays
                // unchanged for 600 ms starts a search.
                presenter.search(searchEditText.getText().toString().trim());

                // Any stale 'no address' message is hidden right away while the new query is
                // pending.
                updateNoAddressVisibility(false);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is consumed, and it just hides the keyboard; the search
                // itself already follows from the text watcher.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    DateFormatter.hideKeyboard(context, searchEditText);
                    handled = true;
                }
                return handled;
            }
        });
    }

    @Override
    public void onAddressSelected(final AddressComponent component) {
        // Without a network nothing is saved and the screen stays open with the no-network dialog.
        if (!WeatherUtils.isNetworkConnected(context)) {
            showNoNetworkDialog();
        } else {
            presenter.saveAddress(component);
            finish();
        }
    }

    @Override
    public void showAddresses(ArrayList<AddressComponent> result) {
        // Called for results, errors and a cleared query alike, so it is also where the progress
        // bar set by showSearchProgress is hidden.
        progressBar.setVisibility(View.GONE);
        addresses.clear();
        addresses.addAll(result);
        adapter.notifyDataSetChanged();

        if (addresses.isEmpty()) updateNoAddressVisibility(true);
        else updateNoAddressVisibility(false);
    }

    /**
     * The message shows only when the field holds non-blank text and the list came back empty; a
     * blank field always hides it, so clearing the query never shows it.
     */
    public void updateNoAddressVisibility(boolean noAddress) {
        if (searchEditText.getText().toString().trim().isEmpty()) {
            noAddressText.setVisibility(View.GONE);
        } else {
            if (noAddress) {
                noAddressText.setVisibility(View.VISIBLE);
            } else {
                noAddressText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showSearchProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNoNetworkDialog() {
        // The previous dialog is handed to WeatherUtils.showWifiDialog and its return value kept
        // for the next call.
        networkDialog = WeatherUtils.showWifiDialog(context, networkDialog);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                DateFormatter.hideKeyboard(context, searchEditText);
                // Goes through the same debounced path as typing, so it runs 600 ms later and
                // replaces any query still waiting.
                presenter.search(searchEditText.getText().toString().trim());
                break;
            case R.id.iv_close:
                if (searchEditText.getText().toString().isEmpty()) {
                    finish();
                } else {
                    // Clearing the text fires the watcher with an empty query, which the presenter
                    // does not search; the empty showAddresses call then empties the list and
                    // hides the progress bar.
                    searchEditText.setText("");
                    DateFormatter.hideKeyboard(context, searchEditText);
                    showAddresses(new ArrayList<AddressComponent>());
                }
                break;
        }
    }
}
