/*
 * Exercises the rate screen's country list against a local billing server, checking the list
 * contents, search filtering by name and dial code, and how rate results fill the expanded rows.
 * The setup runs AsyncTask work inline and starts the server on the port named in the billing URL,
 * so requests reach it without a network. Helpers read group titles and the single child row
 * straight from the list adapter. Expanding a group triggers a rate request whose result is only
 * shown after the main looper is idled.
 */
package com.elvalio.itelmobiledialer.dialer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.CountryData;
import com.silverdialer.app.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.BillingServer;

@RunWith(RobolectricTestRunner.class)
public class RateActivityHawddyTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private BillingServer server;
    private ActivityController<RateActivityHawddy> controller;
    private RateActivityHawddy activity;

    @Before
    public void open() throws IOException {
        // Background work runs on the calling thread, so a request finishes during the call that
        // starts it; only the posted result needs the main looper to be idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        server = BillingServer.start(Uri.parse(app.getString(R.string.billing_url)).getPort());
        controller = Robolectric.buildActivity(RateActivityHawddy.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        // The field is null when a test has already stopped the server itself, which avoids a
        // second stop.
        if (server != null)
            server.stop();
    }

    private ExpandableListView list() {
        return activity.findViewById(R.id.country_list);
    }

    /**
     * Builds each group view with no view to reuse and casts it to TextView, so a group layout
     * that is not a TextView makes this throw.
     */
    private List<String> countries() {
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getGroupCount(); i++)
            names.add(((TextView) adapter.getGroupView(i, false, null, list())).getText().toString());
        return names;
    }

    private List<String> expand(int group) {
        list().expandGroup(group);
        shadowOf(Looper.getMainLooper()).idle();
        return rates(group);
    }

    private List<String> rates(int group) {
        // Only child 0 of the group is read; its three rate fields are returned in the order
        // landline, mobile, SMS.
        View row = list().getExpandableListAdapter().getChildView(group, 0, true, null, list());
        List<String> rates = new ArrayList<>();
        for (int id : new int[]{R.id.land_rate, R.id.mobile_rate, R.id.sms_rate})
            rates.add(((TextView) row.findViewById(id)).getText().toString());
        return rates;
    }

    private void search(String text) {
        // The click comes first because the search field is hidden until the search button is
        // pressed.
        activity.findViewById(R.id.search_button).performClick();
        ((EditText) activity.findViewById(R.id.country_search_edittext)).setText(text);
    }

    @Test
    public void searchedCountryExpandsToItsLowestRates() {
        // With no filter, the groups match CountryData.countryNames exactly and in the same order.
        assertEquals(Arrays.asList(CountryData.countryNames), countries());
        search("united");
        assertTrue(countries().size() > 1);
        // Each country in the map holds exactly one rate entry, which is the single row that
        // expand() later reads.
        for (List<RateEntry> entries : activity.countryRates.values())
            assertEquals(1, entries.size());
        search("united k");
        assertEquals(List.of("United Kingdom"), countries());
        // Rates are shown with four decimals after their label, for example "Landline: 0.0110".
        assertEquals(List.of("Landline: 0.0110", "Mobile: 0.0250", "SMS: 0.0500"), expand(0));
    }

    @Test
    public void rateArrivingAfterANewSearchGoesToItsCountry() {
        // Starts the United Kingdom request at its unfiltered index, then filters so that the same
        // country becomes group 0 before the reply is delivered. The reply has to land under group
        // 0, so it is placed by country and not by the position that was expanded.
        list().expandGroup(Arrays.asList(CountryData.countryNames).indexOf("United Kingdom"));
        search("united k");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Landline: 0.0110", "Mobile: 0.0250", "SMS: 0.0500"), rates(0));
    }

    @Test
    public void leavingDuringARequestClosesItsDialog() {
        // Expanding opens a progress dialog and leaves its reply pending; destroying before the
        // looper is idled must still dismiss it.
        list().expandGroup(0);
        controller.destroy();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void dialCodeSearchAndBackClosesTheSearchFirst() {
        // "49" matches on dial code rather than on name, so Germany is kept and France is removed.
        search("49");
        assertEquals(View.GONE, activity.findViewById(R.id.pageTitle).getVisibility());
        assertTrue(countries().contains("Germany"));
        assertFalse(countries().contains("France"));

        // The first back press only closes search: the field hides, the title and button return,
        // and the full list comes back. Only the second press finishes the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.country_search_edittext).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pageTitle).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_button).getVisibility());
        assertEquals(CountryData.countryNames.length, countries().size());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noRatesShowTheMarkerAndASilentServerLeavesTheEntry() {
        List<String> names = Arrays.asList(CountryData.countryNames);
        // A country with no rates shows the "no rate" marker in each field.
        assertEquals(List.of("Landline: no rate", "Mobile: no rate", "SMS: no rate"), expand(names.indexOf("Chad")));
        // Setting the field to null keeps stopServer from stopping the server again. With no
        // reply, the row keeps its labels with empty values.
        server.stop();
        server = null;
        assertEquals(List.of("Landline: ", "Mobile: ", "SMS: "), expand(names.indexOf("United Kingdom")));
    }
}
