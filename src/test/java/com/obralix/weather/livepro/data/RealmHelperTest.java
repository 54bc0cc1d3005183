/*
 * Checks the Realm data layer that the application sets up at start. It covers address ordering
 * and deletion, a repeated insert of the current location, and change notification on held
 * settings. Each test takes the helper from DataManager's singleton and works on it directly. The
 * main looper is idled where a write or a notification only lands once it runs.
 */
package com.obralix.weather.livepro.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.obralix.weather.livepro.BaseApplication;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.data.models.AppSettings;
import com.obralix.weather.livepro.util.WeatherUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

@RunWith(RobolectricTestRunner.class)
public class RealmHelperTest {

    @Test
    public void applicationStartsTheDataLayerAndAddressesKeepTheirOrder() {
        // The runner builds the manifest's application, so the data layer is ready here with no
        // setup in the test.
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        RealmHelper helper = DataManager.getInstance().getRealmHelper();

        // A fresh database holds a single ads row. Realm results are live, so the later size
        // checks on all see inserts and deletes without a new query.
        RealmResults<Address> all = helper.getAllAddress();
        assertEquals(1, all.size());
        assertTrue(all.get(0).isAds());

        // Insertion order is ads, Oslo, Here, yet the checks below expect Here, Oslo, ads, so the
        // order comes from stored fields rather than insertion.
        helper.saveNewAddress(WeatherUtils.createAddress("Oslo, Norway", "Norway", 59.91, 10.75));
        Address current = new Address();
        current.setPriority(1);
        current.setCurrentAddress(true);
        current.setFormattedAddress("Here");
        helper.saveNewAddress(current);

        assertEquals(3, all.size());
        assertEquals("Here", all.get(0).getFormattedAddress());
        assertEquals("Oslo, Norway", all.get(1).getFormattedAddress());
        assertTrue(all.get(2).isAds());

        Address oslo = helper.getAddressByAddressName("Oslo, Norway");
        helper.deleteAddress(oslo);
        assertNull(helper.getAddressByAddressName("Oslo, Norway"));
        // Only the current address and the ads row remain, so an empty result shows that this
        // query leaves out both.
        assertEquals(2, all.size());
        assertTrue(helper.getAllAddressWithOutMyLocation().isEmpty());
    }

    @Test
    public void aSecondCurrentLocationInsertBeforeTheFirstCommitsAddsNoSecondRow() {
        RealmHelper helper = DataManager.getInstance().getRealmHelper();
        // Both inserts are issued before the looper runs; idling afterwards lets both finish, and
        // a single non-ads row must remain.
        helper.insertDefaultCurrentLocation();
        helper.insertDefaultCurrentLocation();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, helper.getAllAddressWithOutAds().size());
        assertTrue(helper.getCurrentAddress().isCurrentAddress());
    }

    @Test
    public void changingTheTemperatureUnitNotifiesHeldSettings() {
        RealmHelper helper = DataManager.getInstance().getRealmHelper();
        AppSettings settings = helper.getAppSettings();
        assertEquals("F", settings.realmGet$temperature());
        final List<String> seen = new ArrayList<>();
        settings.addChangeListener(new RealmChangeListener<AppSettings>() {
            @Override
            public void onChange(AppSettings changed) {
                seen.add(changed.realmGet$temperature());
            }
        });

        // The listener fires only when the main looper runs, so the idle is needed before checking
        // seen, which must hold exactly one change.
        helper.changeTemperature("C");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("C", settings.realmGet$temperature());
        assertEquals(1, seen.size());
        assertEquals("C", seen.get(0));
    }
}
