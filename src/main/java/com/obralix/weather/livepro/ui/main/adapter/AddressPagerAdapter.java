/*
 * Feeds a ViewPager with one AddressFragment per address, plus an extra page at each end when
 * there are two or more, so paging wraps. The constructor copies the address ids and builds all
 * page fragments up front; getItem looks them up after making sure a WeatherDetailsView for that
 * page's address exists in the shared weatherFragments map, keyed here by plain address id.
 * reloadData hides every cached detail view, then refreshes or creates the one for the page shown.
 * Positions become address indexes through toAddressIndex.
 */
package com.obralix.weather.livepro.ui.main.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import com.utility.Logger;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.ui.main.weather.AddressFragment;
import com.obralix.weather.livepro.ui.main.weather.AddressFragmentListener;
import com.obralix.weather.livepro.ui.main.weather.WeatherDetailsView;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.util.ArrayList;
import java.util.Map;

public class AddressPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> addressIds = new ArrayList<>();
    private ArrayList<Address> addresses;
    /**
     * Page fragments indexed by pager position, not by address index.
     */
    private SparseArray<AddressFragment> fragments = new SparseArray<>();
    /**
     * Map shared with the caller; the adapter keys it by plain address id, so a wrap page and the
     * real page it mirrors resolve to the same entry here.
     */
    private Map<String, WeatherDetailsView> weatherFragments;

    private Context context;
    private AddressFragmentListener listener;

    public AddressPagerAdapter( FragmentManager manager, Context context, ArrayList<Address> addresses, Map<String, WeatherDetailsView> weatherFragments, AddressFragmentListener listener ) {
        super(manager);
        this.context = context;
        this.weatherFragments = weatherFragments;
        this.addresses = addresses;
        this.listener = listener;

        // A null list becomes empty, so getCount returns 0 and no pages are built.
        if(addresses == null)
            this.addresses = new ArrayList<>();

        loadAddressIds();
        createFragments();
    }

    /**
     * First and last pages get "first_" and "last_" prefixes, which AddressFragment uses to
     * refresh those pages and strips before loading; with addresses A, B, C the count is 5 and
     * positions 0 to 4 get first_C, A, B, C, last_A.
     */
    private void createFragments() {

        fragments.clear();

        for(int i = 0; i < getCount(); i++) {
            String id = getAddressId(i);

            if(getCount() > 1) {

                if(i == 0)
                    id = "first_" + id;

                if(i == getCount() - 1)
                    id = "last_" + id;

            }

            AddressFragment fragment = AddressFragment.newInstance(id,i);
            fragments.put(i,fragment);
        }

    }

    private void loadAddressIds(){

        addressIds = new ArrayList<>();

        for(int i = 0; i < addresses.size(); i++) {
            addressIds.add(addresses.get(i).getId());
        }

    }

    private void createWeatherFragment( int position ) {
        // An empty id comes from an out-of-range position, and no view is made for it; an existing
        // entry is kept, so each address id gets one view.
        if ( !getAddressId(position).isEmpty() ) {
            if ( !weatherFragments.containsKey(getAddressId(position)) ) {
                WeatherDetailsView weatherFragment = new WeatherDetailsView(context, listener);
                weatherFragment.loadAddress(position,getAddressId(position));
                weatherFragment.setFragmentListener(listener);

                // Same threshold MainPresenter uses for its lock labels: 4 or more hides the lock
                // on the new view.
                if(WeatherUtils.addressCountWithoutAds >= 4){
                    weatherFragment.setLockAddressHidden(true);
                } else {
                    weatherFragment.setLockAddressHidden(false);
                }

                weatherFragments.put(getAddressId(position),weatherFragment);
            }
        }
    }

    /**
     * Calls onViewHidden on every cached detail view; any exception is swallowed so reloadData
     * still goes on.
     */
    private void hideWeatherViews() {
        try {
            for ( Map.Entry<String, WeatherDetailsView> entry : weatherFragments.entrySet() )
                if ( weatherFragments.get(entry.getKey()) != null )
                    weatherFragments.get(entry.getKey()).onViewHidden();
        } catch ( Exception e ) {

        }
    }

    public int getAddressCount() {
        return addresses == null ? 0 : addresses.size();
    }

    /**
     * Returns "" for negative or out-of-range positions instead of throwing; with a single address
     * every position from 0 up maps to index 0 and so returns that id.
     */
    public String getAddressId( int position ) {

        String result = "";

        try {
            int index = toAddressIndex(position);
            if(index < addressIds.size() && position >= 0)
                result = addressIds.get(index);
        } catch (Exception e){
            Logger.error(e);
        }

        return result;
    }

    public void setWeatherFragments( Map<String, WeatherDetailsView> weatherFragments ) {
        this.weatherFragments = weatherFragments;
    }

    /**
     * All views are hidden first, then only the page shown is refreshed, or created if the map
     * lacks it; setPosition comes before refreshWeather.
     */
    public void reloadData( int position ) {

        Logger.debug("reloadData: " + position);

        hideWeatherViews();

        if(weatherFragments.containsKey(getAddressId(position))) {
            weatherFragments.get(getAddressId(position)).setPosition(position);
            weatherFragments.get(getAddressId(position)).refreshWeather();
        } else {
            createWeatherFragment(position);
        }

    }

    // With more than one address, an extra page is added at each end so the pager can wrap around
    @Override
    public int getCount() {
        int count = addresses.size();
        return count > 1 ? count + 2 : count ;
    }

    @Override
    public Fragment getItem( int position ) {

        AddressFragment addressFragment;

        try {

            // The detail view is created before the page is returned, so the map holds it for this
            // address; on failure a page with an empty id is returned, which loads no details.
            createWeatherFragment(position);
            addressFragment = fragments.get(position);

        } catch ( Exception e ) {

            Logger.error(e);
            addressFragment = AddressFragment.newInstance("",0);
        }

        return addressFragment;
    }

    // Maps a pager position to an address index; the extra end pages point to the last and first address
    private int toAddressIndex(int position){

        int index = 0;
        int count = addressIds.size();

        // Example with 3 ids: position 0 gives 2, position 4 gives 0, position 2 gives 1; with 0
        // or 1 ids every position gives 0.
        if(addressIds.size() > 1){

            if(position == 0){
                index  = count -1;
            } else if(position == count+1){
                index = 0;
            } else {
                index = position-1;
            }
        }
        return index;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
