/*
 * Exercises the place-search screen under Robolectric. Text set in et_search leads, after a delay,
 * either to matching places in rv_address or to the no-address label. Tapping a result closes the
 * screen, and a place already stored is not saved again. The second test covers the close button,
 * a search typed just before the screen is destroyed, and offline typing, which shows one dialog
 * and no rows until the network returns. The helpers type, tapFirstRow and rows share one way of
 * reading the list: force a fixed layout, then read each row's tv_address text.
 */
package com.obralix.weather.livepro.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.TestSupport;
import com.obralix.weather.livepro.data.DataManager;
import com.obralix.weather.livepro.data.local.realm.RealmHelper;
import com.obralix.weather.livepro.util.WeatherUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchLocationActivityTest {

    @Before
    public void setUp() {
        // Runs before each test, ahead of building any activity.
        TestSupport.gateway();
    }

    @Test
    public void typingListsThePlacesFoundAndAPlaceAlreadyStoredIsNotSavedTwice() {
        RealmHelper helper = DataManager.getInstance().getRealmHelper();
        // Oslo is stored before the search, so tapping its result checks that it is not saved a
        // second time.
        helper.saveNewAddress(WeatherUtils.createAddress("Oslo, Norway", "Norway", 59.9139, 10.7522));
        SearchLocationActivity activity = open().get();
        // San must give exactly these two rows, in this order.
        type(activity, "San", "San Francisco, California, United States",
                "Santiago, Santiago Metropolitan Region, Chile");
        // With no expected rows, the wait needs an empty list and the no-address label visible.
        type(activity, "Atlantis");
        type(activity, "Oslo", "Oslo, Norway");
        tapFirstRow(activity);
        assertTrue(activity.isFinishing());
        // Still one address after the tap on an already stored place.
        assertEquals(1, helper.getAllAddressWithOutMyLocation().size());
    }

    @Test
    public void closeClearsThenClosesOfflineShowsTheWifiDialogAndClosingStopsTheSearch() throws Exception {
        // The controller is kept so the activity's lifecycle can be driven to destroy below.
        ActivityController<SearchLocationActivity> controller = open();
        SearchLocationActivity activity = controller.get();
        EditText text = activity.findViewById(R.id.et_search);
        text.setText("Oslo");
        // The first click, with text present, only clears it. The second, with the field empty,
        // finishes the screen.
        activity.findViewById(R.id.iv_close).performClick();
        assertEquals("", text.getText().toString());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.iv_close).performClick();
        assertTrue(activity.isFinishing());

        // A search typed just before the screen closes does not reach it afterwards.
        text.setText("Bergen");
        controller.pause().stop().destroy();
        // Thread.sleep waits in real time, which the looper's simulated clock does not track, so
        // background work can end. The idle that follows then runs whatever that work posted to
        // the main thread.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();

        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the connection can be restored before the last search.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        SearchLocationActivity offline = open().get();
        ((EditText) offline.findViewById(R.id.et_search)).setText("Osl");
        // Typing Osl while offline leads to a dialog, and the wait ends once any dialog has been
        // shown.
        TestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ((EditText) offline.findViewById(R.id.et_search)).setText("Oslo");
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // Typing again while the dialog is up leaves exactly one dialog showing, not a second one.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
        assertTrue(rows(offline).isEmpty());
        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the same screen searches again and lists Bergen.
        type(offline, "Bergen", "Bergen, Vestland, Norway");
    }

    private static ActivityController<SearchLocationActivity> open() {
        return Robolectric.buildActivity(SearchLocationActivity.class).setup();
    }

    /** Types the text and waits past the debounce until the list shows the places expected. */
    private static void type(SearchLocationActivity activity, String text, String... expected) {
        ((EditText) activity.findViewById(R.id.et_search)).setText(text);
        // The label is expected to be visible only when no rows are expected, and gone otherwise.
        // Each wait therefore checks both the list and the label.
        int noAddress = expected.length == 0 ? View.VISIBLE : View.GONE;
        TestSupport.idleUntil(() -> rows(activity).equals(List.of(expected))
                && activity.findViewById(R.id.tv_no_address_found).getVisibility() == noAddress);
    }

    /**
     * Clicks the address text of the first attached row, which an earlier rows call must have laid
     * out. It then lets 200 ms of delayed main-looper work run.
     */
    private static void tapFirstRow(SearchLocationActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_address);
        list.getChildAt(0).findViewById(R.id.tv_address).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    /**
     * Forces a 480 by 800 pixel layout so RecyclerView attaches its rows, then reads each row's
     * tv_address text in order.
     */
    private static List<String> rows(SearchLocationActivity activity) {
        RecyclerView list = activity.findViewById(R.id.rv_address);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_address)).getText().toString());
        }
        return rows;
    }
}
