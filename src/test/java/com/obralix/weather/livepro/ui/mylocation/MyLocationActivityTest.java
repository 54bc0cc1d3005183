/*
 * Drives the saved-locations screen under Robolectric from both ends. One test adds a place
 * through the search screen and follows it onto the main pager, into the list, and into the
 * navigation broadcast sent when the row is tapped. The other deletes a stored place, checks that
 * its id leaves the morning and afternoon location lists, and checks that back is refused while no
 * location is left. The screens update asynchronously, so each check waits with
 * TestSupport.idleUntil instead of asserting at once. The rows and row helpers force a fixed-size
 * layout so the RecyclerView has child views to read.
 */
package com.obralix.weather.livepro.ui.mylocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.TestSupport;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.prefs.AppPreferences;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.ui.main.MainActivity;
import com.obralix.weather.livepro.ui.main.adapter.AddressPagerAdapter;
import com.obralix.weather.livepro.ui.search.SearchLocationActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLocationActivityTest {
    /**
     * Obtained through the same DataManager.getInstance() that the preferences come from. The
     * tests read the store through it after the screens have written to it.
     */
    private final RealmHelper helper = DataManager.getInstance().getRealmHelper();

    @Test
    public void anAddedPlaceShowsOnTheMainPagesAndInMyLocationsAndATapOpensItsPage() {
        TestSupport.gateway();
        MyLocationActivity my = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        // Expects no stored address at the start, so the list has no rows before anything is
        // added.
        assertTrue(rows(my).isEmpty());
        my.findViewById(R.id.ll_add_my_location).performClick();
        // Under Robolectric the click only records the intent. The search screen is then built
        // from that intent by hand.
        Intent next = shadowOf(my).getNextStartedActivity();
        assertEquals(SearchLocationActivity.class.getName(), next.getComponent().getClassName());

        SearchLocationActivity search = Robolectric.buildActivity(SearchLocationActivity.class, next).setup().get();
        ((EditText) search.findViewById(R.id.et_search)).setText("Oslo");
        RecyclerView results = search.findViewById(R.id.rv_address);
        // Search results arrive later, so this polls until the list reads exactly one row, Oslo,
        // Norway.
        TestSupport.idleUntil(() -> rows(results, R.id.tv_address).equals(List.of("Oslo, Norway")));
        results.getChildAt(0).findViewById(R.id.tv_address).performClick();
        // Advances the main looper's clock by 200 ms so work the tap posts with a delay can run
        // before the list is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The MyLocationActivity instance built before the search shows the new row without being
        // rebuilt.
        TestSupport.idleUntil(() -> rows(my).equals(List.of("Oslo, Norway")));
        Address oslo = helper.getAddressByAddressName("Oslo, Norway");
        assertEquals("Norway", oslo.getCountry());
        // Allows 1e-4 degrees of difference, so 59.9139 must match to four decimals.
        assertEquals(59.9139, oslo.getLatitude(), 1e-4);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.view_pager_addresses);
        // pageIds gives an empty list while the pager has no adapter, so this keeps polling until
        // Oslo's page appears.
        TestSupport.idleUntil(() -> pageIds(pager).contains(oslo.getId()));

        // row does not lay the list out again. It relies on the layout done by the rows call in
        // the wait above.
        row(my, 0).findViewById(R.id.ll_my_location).performClick();
        List<Intent> all = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Earlier broadcasts may be in the list, so only the last one, sent by the tap, is
        // checked.
        Intent sent = all.get(all.size() - 1);
        assertEquals("RECEIVER_APPLICATION", sent.getAction());
        assertEquals("NAVIGATE_PAGE", sent.getStringExtra("action"));
        assertEquals("Oslo, Norway", sent.getStringExtra("address_name"));
        assertTrue(my.isFinishing());
    }

    @Test
    public void deletingRemovesThePlaceAndItsNotificationEntriesAndBackNeedsALocationLeft() {
        // Saved directly, without the search screen, with only a formatted address set.
        Address oslo = new Address();
        oslo.setFormattedAddress("Oslo, Norway");
        helper.saveNewAddress(oslo);
        AppPreferences prefs = DataManager.getInstance().getLocalSource();
        // The extra id "other" must survive the deletion, showing that only Oslo's id is removed
        // from the morning list.
        prefs.saveMorningLocations(new ArrayList<>(List.of(oslo.getId(), "other")));
        prefs.saveAfternoonLocations(new ArrayList<>(List.of(oslo.getId())));
        MyLocationActivity my = Robolectric.buildActivity(MyLocationActivity.class).setup().get();
        assertEquals(List.of("Oslo, Norway"), rows(my));

        my.findViewById(R.id.iv_edit_my_location).performClick();
        // Lays the list out again after edit mode is switched on, so row 0 is read in its edit
        // state.
        rows(my);
        row(my, 0).findViewById(R.id.iv_delete_my_location).performClick();
        // Confirms the delete in the dialog the tap opens; the row disappears only after that.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idleUntil(() -> rows(my).isEmpty());
        assertNull(helper.getAddressByAddressName("Oslo, Norway"));
        assertEquals(List.of("other"), prefs.getMorningLocations());
        assertTrue(prefs.getAfternoonLocations().isEmpty());

        TextView current = my.findViewById(R.id.tv_current_my_location);
        // The current-location toggle starts ON. Each click flips it, and the stored setting
        // changes asynchronously.
        assertEquals("ON", current.getText().toString());
        current.performClick();
        TestSupport.idleUntil(() -> !helper.getCurrentLocationSettings().isEnable());
        assertEquals("OFF", current.getText().toString());
        // With Oslo deleted and current location off, no location is left, so back keeps the
        // screen open and shows a dialog.
        my.onBackPressed();
        assertFalse(my.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        current.performClick();
        // Turning the toggle back on stores a current address, which the wait checks for before
        // back is tried again.
        TestSupport.idleUntil(() -> helper.getCurrentAddress() != null);
        assertEquals("ON", current.getText().toString());
        my.onBackPressed();
        assertTrue(my.isFinishing());
    }

    /**
     * Returns one id per pager page in page order. A pager without an adapter yields an empty
     * list.
     */
    private static List<String> pageIds(ViewPager pager) {
        List<String> ids = new ArrayList<>();
        AddressPagerAdapter adapter = (AddressPagerAdapter) pager.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(adapter.getAddressId(i));
        }
        return ids;
    }

    /**
     * Returns the attached child at index as placed by the last layout, or null when no child is
     * at that index.
     */
    private static View row(MyLocationActivity activity, int index) {
        return ((RecyclerView) activity.findViewById(R.id.rv_my_location)).getChildAt(index);
    }

    private static List<String> rows(MyLocationActivity activity) {
        return rows(activity.findViewById(R.id.rv_my_location), R.id.tv_address_location);
    }

    /**
     * Measures and lays the list out at exactly 480 by 800 pixels so RecyclerView creates its
     * child views without a window. Only rows that fit in that height are attached and read, and
     * each child must hold a TextView with textId.
     */
    private static List<String> rows(RecyclerView list, int textId) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return rows;
    }
}
