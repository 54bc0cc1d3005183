/*
 * Checks the home-screen widget under Robolectric, from the RemoteViewsFactory of WidgetService up
 * to WidgetProvider's views in ShadowAppWidgetManager. Addresses are saved with increasing created
 * values. The tests expect item 0 to show Oslo (1000) first and Hanoi (2000) after a WIDGET_NEXT
 * broadcast, while getCount stays at one item per address, or a single placeholder when none
 * exist. Weather for a saved address is stored asynchronously, so weatherOf polls until it exists
 * before its values are compared. setUp gathers the application, the store helper and the widget
 * manager shadow that all tests share.
 */
package com.obralix.weather.livepro.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterViewFlipper;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService.RemoteViewsFactory;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.TestSupport;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.weather.WeatherEntity;
import com.obralix.weather.livepro.ui.main.MainActivity;
import com.obralix.weather.livepro.ui.main.adapter.AddressPagerAdapter;
import com.obralix.weather.livepro.ui.widget.view.WidgetProvider;
import com.obralix.weather.livepro.ui.widget.view.WidgetService;
import com.obralix.weather.livepro.util.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private Application app;
    private RealmHelper realm;
    /**
     * Robolectric's shadow of AppWidgetManager. It creates widgets from a provider and a layout
     * and returns the view each one currently shows.
     */
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        TestSupport.gateway();
        app = RuntimeEnvironment.getApplication();
        realm = DataManager.getInstance().getRealmHelper();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private Address save(String name, double lat, double lng, long created) {
        // Country is left empty. created is set before saving, and the tests give Oslo 1000 and
        // Hanoi 2000.
        Address address = WeatherUtils.createAddress(name, "", lat, lng);
        address.setCreated(created);
        realm.saveNewAddress(address);
        return address;
    }

    /** The factory as WidgetService hands it to the host, started as the service starts it. */
    private RemoteViewsFactory factory(int widgetId) {
        WidgetService service = Robolectric.setupService(WidgetService.class);
        // Passes the widget id as EXTRA_APPWIDGET_ID on an intent aimed at WidgetService, the form
        // in which onGetViewFactory receives it.
        RemoteViewsFactory factory = service.onGetViewFactory(new Intent(app, WidgetService.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        factory.onCreate();
        factory.onDataSetChanged();
        return factory;
    }

    private View item(RemoteViewsFactory factory) {
        // Always reads position 0, inflating its RemoteViews into a throwaway FrameLayout parent
        // so the texts can be read. The tests expect that position to switch to the next address
        // after WIDGET_NEXT.
        return factory.getViewAt(0).apply(app, new FrameLayout(app));
    }

    private static int size(RemoteViews views) {
        // Gives the byte size of the RemoteViews once written to a Parcel, which grows with each
        // action the views hold.
        Parcel parcel = Parcel.obtain();
        views.writeToParcel(parcel, 0);
        return parcel.dataSize();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private WeatherEntity weatherOf(Address address) {
        // Weather is stored after the address, so this waits until an entity exists for the
        // address id.
        TestSupport.idleUntil(() -> realm.getWeatherEntity(address.realmGet$id()) != null);
        return realm.getWeatherEntity(address.realmGet$id());
    }

    @Test
    public void factoryShowsEachAddressWithItsWeatherInFahrenheitAndCelsius() {
        Address oslo = save("Oslo, Norway", 59.91, 10.75, 1000);
        Address hanoi = save("Hanoi, Vietnam", 21.03, 105.85, 2000);
        RemoteViewsFactory factory = factory(1);
        // Two saved addresses give two items, even before any weather has been stored.
        assertEquals(2, factory.getCount());

        WeatherEntity osloWeather = weatherOf(oslo);
        View view = item(factory);
        assertEquals("Oslo, Norway", text(view, R.id.tv_address_widgets));
        // Expects the stored current temperature rounded to a whole number; for example, 41.6
        // gives 42.
        assertEquals("" + Math.round(osloWeather.realmGet$currently().realmGet$temperature()),
                text(view, R.id.tv_temperature_widgets));
        assertEquals("O F", text(view, R.id.tv_temperature_type));
        assertEquals(WeatherUtils.getConditionText(osloWeather.realmGet$currently().realmGet$summary(), app),
                text(view, R.id.tv_summary_widget));
        // Expects two-digit hours and minutes, a space, then at least one more character.
        assertTrue(text(view, R.id.tv_date_time).matches("\\d\\d:\\d\\d .+"));
        // The right arrow shows here with two addresses. With none, the placeholder test expects
        // it GONE.
        assertEquals(View.VISIBLE, view.findViewById(R.id.iv_right_item_widget).getVisibility());
        // Redrawing (each minute) gives views of the same size, not ever more actions.
        assertEquals(size(factory.getViewAt(0)), size(factory.getViewAt(0)));

        app.sendBroadcast(new Intent("WIDGET_NEXT"));
        // Waits for Hanoi's weather before the unit changes, and keeps its stored Fahrenheit value
        // for the expected text.
        double hanoiF = weatherOf(hanoi).realmGet$currently().realmGet$temperature();
        realm.changeTemperature("C");
        // Runs the main-thread work queued by the unit change before the item is drawn again.
        shadowOf(Looper.getMainLooper()).idle();
        view = item(factory);
        assertEquals("Hanoi, Vietnam", text(view, R.id.tv_address_widgets));
        assertEquals("O C", text(view, R.id.tv_temperature_type));
        // Rounds the Fahrenheit value, converts it, then rounds again. For example, 80.6 becomes
        // 81, then (81 - 32) / 1.8 = 27.2, which is shown as 27.
        assertEquals("" + Math.round((Math.round(hanoiF) - 32) / 1.8), text(view, R.id.tv_temperature_widgets));
        // Reloads of addresses without stored weather add no items.
        assertEquals(2, factory.getCount());
    }

    @Test
    public void providerUpdateBindsTheFlipperAndTheButtons() {
        save("Oslo, Norway", 59.91, 10.75, 1000);
        // Applies each update into a fresh AppWidgetHostView, so setRemoteAdapter binds the flipper.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
        // createWidget runs the provider's update for the new widget with the widget_provider
        // layout. With one address stored, both arrows are expected to be hidden.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_provider);
        View first = widgets.getViewFor(id);
        assertEquals(View.GONE, first.findViewById(R.id.btn_next_widget).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.btn_previous_widget).getVisibility());

        // A second address is saved after the widget exists, so the arrows must appear only after
        // the next update.
        save("Hanoi, Vietnam", 21.03, 105.85, 2000);
        // The factory's WIDGET_UPDATE_BUTTONS goes first: the host idles the main looper while an
        // update binds WidgetService, and would hand a queued broadcast to the provider inside its
        // own onReceive, which no device does.
        shadowOf(Looper.getMainLooper()).idle();
        // Pushes an update to the existing widgets. The idle after it lets the update and its
        // queued work finish before the view is read.
        WeatherUtils.updateWidgets(app);
        shadowOf(Looper.getMainLooper()).idle();
        View host = widgets.getViewFor(id);
        AdapterViewFlipper flipper = host.findViewById(R.id.adapter_view_flipper);
        // The flipper's adapter, bound through setRemoteAdapter, now reports both addresses.
        assertEquals(2, flipper.getAdapter().getCount());
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_next_widget).getVisibility());
        assertEquals(View.VISIBLE, host.findViewById(R.id.btn_previous_widget).getVisibility());

        // Clicks each button, then gathers every broadcast action the application has sent.
        // containsAll ignores order and any other broadcasts, and the gathered list serves as the
        // failure message.
        for (int button : new int[]{R.id.btn_previous_widget, R.id.btn_next_widget, R.id.btn_refresh_widget}) {
            host.findViewById(button).performClick();
        }
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertTrue(sent.toString(), sent.containsAll(List.of("WIDGET_PREVIOUS", "WIDGET_NEXT", "WIDGET_REFRESH")));
    }

    @Test
    public void tappingAnItemOpensMainActivityOnThatAddressPage() {
        // No current-location entry arrives later to reorder the main screen's pages.
        realm.getCurrentLocationSettings();
        // Current location is switched off before the addresses are saved.
        realm.changeStateCurrentLocationSettings(false);
        save("Oslo, Norway", 59.91, 10.75, 1000);
        Address hanoi = save("Hanoi, Vietnam", 21.03, 105.85, 2000);
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widget_provider);
        // The flipper from the widget's view serves as the parent that the item is applied into
        // below.
        AdapterViewFlipper flipper = widgets.getViewFor(id).findViewById(R.id.adapter_view_flipper);
        RemoteViewsFactory factory = factory(id);
        // Moves the factory to Hanoi and waits for its weather, so item 0 shows Hanoi.
        app.sendBroadcast(new Intent("WIDGET_NEXT"));
        weatherOf(hanoi);

        // The host shows the service's item in the flipper; RemoteViewsService marks each item
        // as a collection child, which lets its fill-in intent take part in clicks.
        RemoteViews remote = factory.getViewAt(0);
        remote.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        View item = remote.apply(app, flipper);
        // A one-item adapter hands back the applied view, so the item sits inside the flipper as
        // it would on a host.
        flipper.setAdapter(new BaseAdapter() {
            public int getCount() { return 1; }
            public Object getItem(int position) { return null; }
            public long getItemId(int position) { return position; }
            public View getView(int position, View convertView, ViewGroup parent) { return item; }
        });
        item.findViewById(R.id.ll_widgets).performClick();

        // The click starts MainActivity, and its intent names the address in address_name.
        Intent open = shadowOf(app).getNextStartedActivity();
        assertNotNull(open);
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("Hanoi, Vietnam", open.getStringExtra("address_name"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager_addresses);
        // MainActivity built from that intent must settle on Hanoi's page. The wait compares the
        // id at the current item with Hanoi's id.
        TestSupport.idleUntil(() -> hanoi.realmGet$id().equals(
                ((AddressPagerAdapter) pager.getAdapter()).getAddressId(pager.getCurrentItem())));
    }

    @Test
    public void aFactoryDestroyedWhileLocatingStopsListening() {
        // Stores the default current-location entry and idles so it exists before the factory
        // starts.
        realm.insertDefaultCurrentLocation();
        shadowOf(Looper.getMainLooper()).idle();
        RemoteViewsFactory factory = factory(1);
        factory.onDestroy();
        // After onDestroy, no receiver remains for ACTION_TIME_TICK, the broadcast the system
        // sends each minute.
        assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(Intent.ACTION_TIME_TICK)));
        // The lookup it started ends after it is gone.
        TestSupport.idleUntil(() -> realm.getCurrentAddress().realmGet$latitude() != 0);
    }

    @Test
    public void withNoAddressOnePlaceholderItemAndOfflineRefreshOnlyWarns() {
        // The factory is created while there is still a connection and no address.
        RemoteViewsFactory factory = factory(1);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Refresh while offline only shows the not-connected toast. NEXT is sent too, with only
        // the placeholder to move to.
        app.sendBroadcast(new Intent("WIDGET_REFRESH"));
        app.sendBroadcast(new Intent("WIDGET_NEXT"));
        TestSupport.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals(app.getString(R.string.lbl_alert_not_connect), ShadowToast.getTextOfLatestToast());

        // With no address there is one placeholder item, with dashes for temperature and summary.
        assertEquals(1, factory.getCount());
        View view = item(factory);
        assertEquals(app.getString(R.string.lbl_location_not_found), text(view, R.id.tv_address_widgets));
        assertEquals("--", text(view, R.id.tv_temperature_widgets));
        assertEquals("--", text(view, R.id.tv_summary_widget));
        // Both the right arrow and the second refresh icon are hidden on the placeholder.
        assertEquals(View.GONE, view.findViewById(R.id.iv_right_item_widget).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.iv_refresh_second).getVisibility());
    }
}
