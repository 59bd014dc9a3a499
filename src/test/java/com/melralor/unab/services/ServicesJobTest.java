package com.melralor.unab.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.melralor.unab.R;
import com.melralor.unab.agenda.AgendaEventActivity;
import com.melralor.unab.support.AppDriver;
import com.melralor.unab.support.StandIn;

import java.lang.reflect.Method;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServicesJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    @Test
    public void openDaysListOpensAnItemsDetail() throws Exception {
        // The agenda names the open days (AgendaEventActivity.loadOpenDays, which nothing calls).
        AgendaEventActivity agenda = Robolectric.buildActivity(AgendaEventActivity.class).setup().get();
        Method loadOpenDays = AgendaEventActivity.class.getDeclaredMethod("loadOpenDays");
        loadOpenDays.setAccessible(true);
        loadOpenDays.invoke(agenda);
        Activity services = AppDriver.follow();
        ListView list = services.findViewById(R.id.services_list);
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);

        shadowOf(list).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Puertas abiertas: Salud", ((TextView) services.findViewById(R.id.services_detail_title_text_view)).getText().toString());
        assertEquals("Sede Viña del Mar", ((TextView) services.findViewById(R.id.services_detail_place_text_view)).getText().toString());
    }
}
