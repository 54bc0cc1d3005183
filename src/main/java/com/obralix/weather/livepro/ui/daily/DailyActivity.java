/*
 * Shows the daily forecast list for one saved address, with a banner ad and native ad slots inside
 * the list. onCreate reads the address id and time zone extras, attaches a DailyPresenter and
 * finds the views. Each onResume attaches the banner and, 200 ms later, asks the presenter to load
 * the address. The presenter calls back through DailyView: showSettings builds the adapter over
 * this activity's dataDays list, and showDailyData refills that same list with ad slots inserted,
 * so the adapter sees the new rows without being rebuilt.
 */
package com.obralix.weather.livepro.ui.daily;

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
import android.widget.TextView;

import com.utility.DateFormatter;
import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.data.models.weather.DataDay;
import com.obralix.weather.livepro.ui.base.BaseActivity;
import com.obralix.weather.livepro.ui.daily.adapter.DailyAdapter;
import com.obralix.weather.livepro.util.AdManager;
import com.obralix.weather.livepro.util.AdViews;
import com.obralix.weather.livepro.util.WeatherUtils;

import java.util.ArrayList;

public class DailyActivity extends BaseActivity implements View.OnClickListener, DailyView {

    private Context context;

    private DailyPresenter presenter;

    private ImageView backgroundView;
    private RecyclerView dayList;
    private DailyAdapter adapter;

    private View backButton;
    private View progressBar;

    private TextView titleView;
    /**
     * Both extras may be absent; a null addressId makes loadDay return without showing anything,
     * so the progress bar stays visible.
     */
    private String addressId;

    /**
     * This one list is shared with the adapter by reference; it is cleared and refilled in place
     * and never reassigned.
     */
    private ArrayList<DataDay> dataDays = new ArrayList<>();
    private String timeZone;
    private Handler handler = new Handler();

    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey("address_id")) {
            addressId = extras.getString("address_id");
        }
        if (extras != null && extras.containsKey("time_zone")) {
            timeZone = extras.getString("time_zone");
        }
    }

    private void initViews() {
        backButton = findViewById(R.id.btn_back);
        progressBar = findViewById(R.id.progress_bar);
        titleView = (TextView) findViewById(R.id.tv_title);
        backgroundView = (ImageView) findViewById(R.id.iv_background);
        dayList = (RecyclerView) findViewById(R.id.rv_hourly);

        titleView.setText(context.getString(R.string.lbl_daily_weather));
    }

    private void loadAds() {
        if (AdViews.bannerAd2 != null) {
            ViewGroup viewGroup = (ViewGroup) findViewById(R.id.ll_ads_container);
            if (AdViews.bannerAd2.isEnabled()) {
                AdManager.attachBannerAd(viewGroup, AdViews.bannerAd2);
                // The cast requires the list's parent to be a LinearLayout; the 50 dp bottom
                // margin keeps the last rows out from under the banner.
                LinearLayout.LayoutParams linearLayoutParams = (LinearLayout.LayoutParams) dayList.getLayoutParams();
                linearLayoutParams.bottomMargin = DateFormatter.dpToPx(context, 50);
                dayList.setLayoutParams(linearLayoutParams);
            }
        }
    }

    @Override
    public void showBackgroundResource(int backgroundRes) {
        WeatherUtils.loadImageRes(context, backgroundRes, backgroundView);
    }

    @Override
    public void showSettings(AppSettings settings) {
        // A new adapter is built on every load, and it must exist before showDailyData calls
        // notifyDataSetChanged; the presenter keeps that order.
        adapter = new DailyAdapter(context, dataDays, settings, timeZone);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        dayList.setLayoutManager(layoutManager);
        dayList.setItemAnimator(new DefaultItemAnimator());
        dayList.setAdapter(adapter);

        // Rows are already present here only when an earlier load filled dataDays.
        if (!dataDays.isEmpty()) {

            progressBar.setVisibility(View.GONE);
        }
    }

    // Inserts a null entry (an ad slot) after every second day.
    public void insertAdSlots(ArrayList<DataDay> list) {
        // Trace for days A,B,C,D: at i=1 the counter reaches 2 and null goes in at 2; at i=2 that
        // null resets the counter; at i=4 null goes in at 5, giving A,B,null,C,D,null. The loop
        // re-reads list.size() on each pass, so it also walks the inserted entries, and an empty
        // list is left as is.
        int interval = 2;
        int counter = 0;
        for (int i = 0; i < list.size(); i++) {
            if (counter == interval)
                counter = 0;
            else if (++counter == interval)
                list.add(i + 1, null);
        }
    }

    @Override
    public void showDailyData(ArrayList<DataDay> days) {
        // The incoming list is padded in place before it is copied into dataDays.
        insertAdSlots(days);
        dataDays.clear();
        dataDays.addAll(days);
        adapter.notifyDataSetChanged();

        // The spinner is hidden even when days is empty, so an empty result still ends the
        // spinner.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showWallpaper(String wallpaperUrl) {
        if (wallpaperUrl != null && !wallpaperUrl.isEmpty()) {
            WeatherUtils.loadImage(context, backgroundView, wallpaperUrl, WeatherUtils.backgroundRes);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hourly);

        context = this;

        readExtras();

        presenter = new DailyPresenter();
        presenter.attachView(this);

        initViews();

        backButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        // Removes the Realm change listener and any pending load so that neither reaches this
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        presenter.detachView();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        loadAds();

        // Every resume reloads. The presenter swaps its Realm listener instead of adding another,
        // and onDestroy drops this post if the activity goes away first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                presenter.loadDay(addressId);
            }
        }, 200);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }
}
