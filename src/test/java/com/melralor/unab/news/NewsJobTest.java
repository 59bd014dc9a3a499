package com.melralor.unab.news;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;


import com.melralor.unab.R;
import com.melralor.unab.support.StandIn;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsJobTest {

    @Rule
    public StandIn standIn = new StandIn();

    /**
     * setup() runs the activity through create, start and resume, so its views exist and the load
     * has begun when this returns.
     */
    private NewsActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsActivity.class).putExtra("key", "noKey");
        ActivityController<NewsActivity> controller = Robolectric.buildActivity(NewsActivity.class, intent);
        return controller.setup().get();
    }

    @Test
    public void listShowsThePublicNewsAndOpensTheDetail() throws Exception {
        NewsActivity activity = open();
        ListView list = activity.findViewById(R.id.news_list_view);
        // The adapter fills only after the server answers, so the count is polled rather than read
        // at once.
        StandIn.waitFor(() -> list.getAdapter().getCount() == 2);

        // Under Robolectric a ListView has no child views until they are laid out, and
        // populateItems builds them so getChildAt(0) is not null.
        shadowOf(list).populateItems();
        assertEquals("Inicio del semestre", ((TextView) list.getChildAt(0).findViewById(R.id.news_title_list_text_view)).getText().toString());

        shadowOf(list).performItemClick(1);
        // The click's work is posted to the main looper, and idling it lets the detail view appear
        // before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.news_detail_title_list_text_view);
        assertEquals("Feria de empleo", title.getText().toString());
    }

    @Test
    public void nokAnswerShowsTheServerMessage() throws Exception {
        // commit writes synchronously, unlike apply, so the id is stored before open() sends its
        // request.
        RuntimeEnvironment.getApplication().getSharedPreferences("com.melralor.unab", Context.MODE_PRIVATE)
                .edit().putString("userId", "9999").commit();
        open();
        StandIn.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Usuario no encontrado", ShadowToast.getTextOfLatestToast());
    }
}
