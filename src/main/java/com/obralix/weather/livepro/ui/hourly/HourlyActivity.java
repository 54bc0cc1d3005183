/*
 * Shows the hourly forecast for an address passed in the "address_id" and "time_zone" extras.
 * onCreate reads the extras, attaches HourlyPresenter and shows the progress bar. Each onResume
 * attaches the banner ad and posts presenter.loadWeather 200 ms later. The presenter calls
 * showSettings, which builds the adapter over hourlyItems, and then showHourlyData, which inserts
 * null ad slots and refreshes the list. Pending handler callbacks are cleared in onDestroy before
 * the presenter detaches, so a late load cannot reach a detached view.
 */
package com.obralix.weather.livepro.ui.hourly;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.utility.DateFormatter;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.DataHour;
import com.obralix.weather.livepro.ui.base.BaseActivity;
import com.obralix.weather.livepro.ui.hourly.adapter.HourlyAdapter;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.AdViews;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.util.ArrayList;

public class HourlyActivity extends BaseActivity implements View.OnClickListener,HourlyView{

    private Context context;
    private HourlyPresenter presenter;

    private View backButton;
    private ImageView backgroundImage;
    private RecyclerView hourlyList;
    private View progressBar;
    private String addressId;
    private String timeZone;
    private HourlyAdapter adapter;
    private ArrayList<DataHour> hourlyItems = new ArrayList<>();
    private Handler handler = new Handler();

    private void readExtras() {
        Bundle extras = this.getIntent().getExtras();
        // If either extra is missing its field stays null. A missing address_id makes loadWeather
        // return at once, so the progress bar stays visible.
        if (extras != null && extras.containsKey("address_id")) {
            addressId = extras.getString("address_id");
        }
        if (extras != null && extras.containsKey("time_zone")) {
            timeZone = extras.getString("time_zone");
        }
    }

    private void findViews() {
        backButton = findViewById(R.id.btn_back);
        progressBar = findViewById(R.id.progress_bar);
        backgroundImage = (ImageView) findViewById(R.id.iv_background);
        hourlyList = (RecyclerView) findViewById(R.id.rv_hourly);

        progressBar.setVisibility(View.VISIBLE);
    }



    @Override
    public void showBackgroundResource(int resource) {
        WeatherUtils.loadImageRes(context, resource, backgroundImage);
    }

    @Override
    public void showBackgroundUrl(String url) {
        // A null or empty URL leaves the current background unchanged.
        if (url != null && !url.isEmpty()) {
            WeatherUtils.loadImage(context, backgroundImage, url, WeatherUtils.backgroundRes);
        }
    }

    @Override
    public void showSettings(AppSettings settings) {
        // A new adapter is built on every call, once per loadWeather and so once per resume. The
        // time zone from the extras is passed along.
        adapter = new HourlyAdapter(context, hourlyItems, settings, timeZone);
        LinearLayoutManager llm = new LinearLayoutManager(context);
        hourlyList.setLayoutManager(llm);
        hourlyList.setItemAnimator(new DefaultItemAnimator());
        hourlyList.setAdapter(adapter);
        // This hides the progress bar on a repeat load when rows from an earlier load are already
        // present.
        if(!hourlyItems.isEmpty()){
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts a null after every two real items, in place. For example, [A,B,C,D,E] becomes
     * [A,B,null,C,D,null,E]. If the list ends right after a pair, a null is appended, so [A,B]
     * becomes [A,B,null]. An empty list is left unchanged.
     */
    public void insertAdPlaceholders(ArrayList<DataHour> items) {
        int mainContentCounter = 0;

        // items.size() is read again on each pass because the list grows during the loop.
        for (int i=0; i<items.size(); i++) {
            // The index here is the null that was just inserted, so the count restarts.
            if (mainContentCounter == 2) {
                // it's time for an ad
                mainContentCounter = 0;
            } else {
                // this is a main content view
                mainContentCounter++;
                if (mainContentCounter == 2) {
                    items.add((i + 1), null);
                }
            }
        }
    }

    @Override
    public void showHourlyData(ArrayList<DataHour> hours) {
        // This mutates the caller's list, so the same ArrayList must not be passed in twice.
        insertAdPlaceholders(hours);
        // hourlyItems is refilled in place rather than reassigned, keeping the same list object
        // that was handed to the adapter.
        hourlyItems.clear();
        hourlyItems.addAll(hours);
        // adapter is non-null here because the presenter always calls showSettings before
        // showHourlyData.
        adapter.notifyDataSetChanged();
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hourly);
        context = this;
        readExtras();
        presenter = new HourlyPresenter();
        presenter.attachView(this);
        findViews();
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // This drops a loadWeather call that is still pending, so it cannot run after the
        // presenter detaches.
        handler.removeCallbacksAndMessages(null);
        presenter.detachView();
        super.onDestroy();
    }

    private void showAdsBanner(){
        if (AdViews.bannerAd2 != null) {
            ViewGroup adContainer = (ViewGroup) this.findViewById(R.id.ll_ads_container);
            if (AdViews.bannerAd2.isEnabled()) {
                AdManager.attachBannerAd(adContainer, AdViews.bannerAd2);
                // This assumes hourlyList sits in a LinearLayout. It leaves 50 dp at the bottom
                // for the banner, and repeating it on each resume gives the same result.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) hourlyList.getLayoutParams();
                lp.bottomMargin = DateFormatter.dpToPx(context,50);
                hourlyList.setLayoutParams(lp);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        showAdsBanner();
        final Runnable r = new Runnable() {
            public void run() {
                presenter.loadWeather(addressId);
            }
        };
        // The data is reloaded on every resume. loadWeather removes its previous Realm listener
        // first, so repeated calls do not stack listeners.
        handler.postDelayed(r, 200);
    }
}
