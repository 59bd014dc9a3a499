/*
 * Opens the campus list the way the dashboards do and follows a row into CampusMapActivity. It
 * then checks the names and coordinates the map screen collects in its static lists, since the map
 * itself does not draw under Robolectric. Other tests remove latitudes from the store, or point
 * the saved session at an unknown user to get a NOK answer. The campus model is cleared before
 * each test.
 */
package com.melralor.unab.campus;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.melralor.unab.R;
import com.melralor.unab.campus.model.CampusModel;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CampusJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /** The model outlives a test in the JVM, as it outlives a session until logout clears it. */
    @Before
    public void clearModel() {
        CampusModel.getInstance().removeModel();
    }

    /** The intent the dashboards' campus button builds. */
    private static CampusActivity open() {
        // The dashboards pass a HashMap under "com.melralor.unab.content", not a plain "key"
        // extra; HashMap is Serializable, so it travels as an intent extra.
        HashMap<String, Object> content = new HashMap<>();
        content.put("key", "dashStudent");
        return (CampusActivity) AppDriver.show(new Intent(RuntimeEnvironment.getApplication(), CampusActivity.class)
                .putExtra("com.melralor.unab.content", content));
    }

    @Test
    public void campusListOpensTheMapWithThePointsOfTheChosenCampus() throws Exception {
        AppDriver.signIn("a.perez", "clave123");
        ListView list = open().findViewById(R.id.campus_list_view);
        // Three campuses are stored, and row 1 is the Viña del Mar campus used by the later
        // checks.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        assertEquals("Sede Viña del Mar", ((TextView) list.getChildAt(1).findViewById(R.id.campus_name)).getText().toString());

        shadowOf(list).performItemClick(1);
        // Fine location is granted before following into the map screen, so that screen does not
        // stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppDriver.follow();
        // The map itself does not draw here: these are the points CampusMapFragment makes its markers of.
        assertEquals(Arrays.asList("Campus Los Castaños, Quillota 980", "Edificio Viña Centro, Av. Valparaíso 1560"),
                CampusMapActivity.CampusListName);
        assertEquals(Arrays.asList(new LatLng(-33.0180, -71.5470), new LatLng(-33.0262, -71.5532)),
                CampusMapActivity.CampusListLatLong);
    }

    @Test
    public void aCampusAndAPointWithoutLatitudeStillOpenTheMap() throws Exception {
        // Latitude is removed from both the VINA campus and its first map point, under the store
        // lock. The next test expects the map to open anyway, listing only the point that kept its
        // coordinates.
        synchronized (standIn.server.getStore()) {
            JSONObject vina = standIn.server.getStore().find("campuses", "id", "VINA");
            vina.remove("lat");
            vina.getJSONArray("mappoints").getJSONObject(0).remove("lat");
        }
        AppDriver.signIn("a.perez", "clave123");
        ListView list = open().findViewById(R.id.campus_list_view);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 3);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        AppDriver.follow();
        assertEquals(Arrays.asList("Edificio Viña Centro, Av. Valparaíso 1560"), CampusMapActivity.CampusListName);
    }

    @Test
    public void nokAnswerShowsTheServerMessage() throws Exception {
        AppDriver.signIn("a.perez", "clave123");
        // userId and userNC are overwritten after sign-in so the campus request names an unknown
        // user. commit writes synchronously, so the change lands before open sends the request.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.unab", Context.MODE_PRIVATE)
                .edit().putString("userId", "9999").putString("userNC", "nadie").commit();
        open();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Usuario no encontrado", ShadowToast.getTextOfLatestToast());
    }
}
