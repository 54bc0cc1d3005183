/*
 * Turns a stream of typed queries into debounced address searches and passes only results for the
 * latest query to the view. Each search call pushes a query into a processor; after 600 ms without
 * a new one, the query becomes lastQuery and, if non-empty and online, goes to the repository. The
 * repository reports back through onSearchResult or onSearchError, and answers whose query differs
 * from lastQuery are dropped. saveAddress stores a picked address unless one with the same
 * formatted address is already in the Realm store.
 */
package com.obralix.weather.livepro.ui.search;

import android.os.Handler;

import com.utility.DateFormatter;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.remote.SearchCallback;
import com.obralix.weather.livepro.data.remote.task.SearchRepository;
import com.obralix.weather.livepro.ui.base.BasePresenter;
import com.obralix.weather.livepro.ui.search.models.AddressComponent;
import com.obralix.weather.livepro.ui.search.models.ResultSearch;
import com.obralix.weather.livepro.util.WeatherUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.processors.PublishProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class SearchPresenter extends BasePresenter<SearchResultView> implements SearchCallback {

    private SearchRepository repository;
    private PublishProcessor<String> queryProcessor;
    private Disposable searchSubscription;
    private String lastQuery;

    public SearchPresenter() {
        initRepository();
    }

    /**
     * Takes the long name of the last address component as the country, or an empty string when
     * the list is null or empty; for components [city, state, country] it returns the country
     * entry's long name.
     */
    private String getCountryName(AddressComponent component) {
        String country = "";
        if (component.address_components != null && !component.address_components.isEmpty()) {
            country = component.address_components.get(component.address_components.size() - 1).long_name;
        }
        return country;
    }

    private void initRepository() {
        // The repository gets this presenter as its callback, so search answers arrive in
        // onSearchResult and onSearchError.
        repository = new SearchRepository(this);
        initSearchDebounce();
    }

    private void initSearchDebounce() {

        queryProcessor = PublishProcessor.create();

        // Only the last query typed within 600 ms is sent to the search
        searchSubscription = queryProcessor.debounce(600, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String query) {
                        // Set even for an empty query, so any answer still in flight for an older
                        // query no longer matches and is ignored. Example: after 'Par' is sent and
                        // the user then types 'Paris', the late answer for 'Par' is dropped.
                        lastQuery = query;
                        if (!lastQuery.isEmpty()) {
                            if (DateFormatter.isNetworkConnected(getView().getContext())) {
                                getView().showSearchProgress();
                                repository.search(query);
                            } else {
                                getView().showNoNetworkDialog();
                            }
                        }
                    }
                });
    }

    @Override
    public void detachView() {
        // Disposed before the base detach so no debounced query can run after the view is gone.
        searchSubscription.dispose();
        queryProcessor = null;
        super.detachView();
    }

    public void saveAddress(final AddressComponent component) {
        // The duplicate check runs now, but the save runs 100 ms later on the Handler of the
        // calling thread, so this must be called from a thread with a Looper.
        if (DataManager.getInstance().getRealmHelper().getAddressByAddressName(component.formatted_address) == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Address address = WeatherUtils.createAddress(component.formatted_address, getCountryName(component), component.geometry.location.lat, component.geometry.location.lng);
                    DataManager.getInstance().getRealmHelper().saveNewAddress(address);
                }
            }, 100);
        }
    }

    public void search(String query) {
        queryProcessor.onNext(query);
    }

    @Override
    public void onSearchResult(String query, ResultSearch result) {
        // A null result list, a stale query or a detached view all leave the screen unchanged.
        if (query.equals(lastQuery) && result.results != null && getView() != null) {
            getView().showAddresses(result.results);
        }
    }

    @Override
    public void onSearchError(String query, String error) {
        if (query.equals(lastQuery) && getView() != null) {
            // An error for the current query shows an empty list, which turns on the 'no address'
            // message when the field is not blank.
            getView().showAddresses(new ArrayList<AddressComponent>());
        }
    }
}
