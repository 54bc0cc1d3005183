/*
 * Hosts one pager page and places a WeatherDetailsView for its address in a frame container. The
 * view is taken from MainActivity's shared map when present, after detaching it from any old
 * parent, or else created and stored in that map under this page's id. Id and position arrive as
 * arguments read in onCreate, before onCreateView builds the view. Resume and stop are passed on
 * to the detail view as onViewReady and onViewHidden.
 */
package com.obralix.weather.livepro.ui.main.weather;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.utility.Logger;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.ui.base.BaseFragment;
import com.obralix.weather.livepro.ui.main.MainActivity;
import com.obralix.weather.livepro.util.WeatherUtils;

public class AddressFragment extends BaseFragment {

    private String addressId = "";
    private int position = 0;

    private WeatherDetailsView weatherFragment;
    private FrameLayout detailsContainer;

    public AddressFragment() {
    }

    public static AddressFragment newInstance( String id, int position ) {
        Bundle args = new Bundle();
        args.putString("address_id", id);
        args.putInt("position", position);
        AddressFragment fragment = new AddressFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The view loads the id without its prefix but is stored under the prefixed id, so wrap pages
     * keep views separate from the real pages.
     */
    private void attachWeatherFragment(int position) {

        weatherFragment = new WeatherDetailsView(getContext(),((MainActivity)getContext()).getFragmentListener());
        weatherFragment.loadAddress(position,stripPrefix(addressId));

        if(WeatherUtils.addressCountWithoutAds >= 4){
            weatherFragment.setLockAddressHidden(true);
        } else {
            weatherFragment.setLockAddressHidden(false);
        }

        ((MainActivity)getContext()).putWeatherFragment(addressId,weatherFragment);

    }

    /**
     * Removes every "first_" and "last_"; for example "first_42" and "last_42" both become "42".
     */
    private String stripPrefix(String rawString){
        return rawString.replaceAll("first\\_","").replaceAll("last\\_","");
    }

    @Override
    protected void initView(View v) {
        Logger.error("address_id: " + addressId);
        detailsContainer = (FrameLayout) v.findViewById(R.id.fr_weather_details);

        // Details are only set up when hosted by MainActivity, which the casts below need, and
        // only for a non-empty id.
        if(getContext().getClass().toString().contains("MainActivity")) {

            if(!addressId.isEmpty()) {

                if(((MainActivity)getContext()).getWeatherFragments().containsKey(addressId)) {
                    weatherFragment = ((MainActivity)getContext()).getWeatherFragments().get(addressId);

                    // A view that already has a parent must be removed before addView, or Android
                    // throws IllegalStateException.
                    if(weatherFragment.getParent() != null) {
                        Logger.error("PARENT VIEW EXIST");
                        ((ViewGroup)weatherFragment.getParent()).removeView(weatherFragment);
                    }

                } else{
                    attachWeatherFragment(position);
                }

                detailsContainer.removeAllViews();
                detailsContainer.addView(weatherFragment);
            }
        }


        // The last wrap page reloads weather and address on creation; the first wrap page only
        // refreshes the address.
        if(addressId.contains("last_")){
            weatherFragment.refreshWeather();
            weatherFragment.refreshAddressView();
        }

        if(addressId.contains("first_")){
            weatherFragment.refreshAddressView();
        }

    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate(savedInstanceState);
        // Read here so initView, run later from onCreateView, sees the id and position.
        addressId = getArguments().getString("address_id");
        position = getArguments().getInt("position");
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.fragment_address, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // The detail view is null when the page has no id or is not hosted by MainActivity, so
        // both lifecycle hooks check it.
        if(weatherFragment!= null)
            weatherFragment.onViewReady();

        super.onResume();
    }

    @Override
    public void onStop() {
        if(weatherFragment!= null)
            weatherFragment.onViewHidden();

        super.onStop();
    }
}
