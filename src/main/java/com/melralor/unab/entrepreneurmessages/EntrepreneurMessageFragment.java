/*
 * Fragment that shows a fixed list of conversations in a ListView with pull-to-refresh and opens
 * the message screen when a row is tapped. It builds its data in getConversationList, wraps it in
 * a ConversationAdapter and registers itself as the row click listener. It also adds a "new
 * message" menu item, which is handled but does nothing else. The screen name is set before the
 * base class's onCreate runs.
 */
package com.melralor.unab.entrepreneurmessages;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;

import java.util.ArrayList;
import java.util.List;

public class EntrepreneurMessageFragment extends FragmentMelralor implements AdapterView.OnItemClickListener {

    private static final String SCREEN_NAME = "ENTREPRENEUR MESSAGE LIST";

    public SwipeRefreshLayout mSwipeRefreshLayout;

    public ListView mMessageList;

    public ConversationAdapter conversationAdapter;
    /**
     * Starts empty and is replaced in onCreateView by the list from getConversationList.
     */
    List<EntrepreneurConversationVO> conversationList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_entrepreneur_message, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.message_title);

        mSwipeRefreshLayout = view.findViewById(R.id.entrepreneur_message_container);
        mMessageList = view.findViewById(R.id.entrepreneur_message_list);

        // The adapter is built on this same list object, so changes made to conversationList later
        // show up in the ListView after notifyDataSetChanged.
        conversationList = getConversationList();
        conversationAdapter = new ConversationAdapter(getActivity(),conversationList);
        mMessageList.setAdapter(conversationAdapter);
        mMessageList.setOnItemClickListener(this);

        // Without this flag the fragment's onCreateOptionsMenu is never called and the menu item
        // would not appear.
        setHasOptionsMenu(true);

        return view;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);

        menuInflater.inflate(R.menu.entrepreneur_message_new, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Returning true marks the "new" item as handled, so the base class never sees it; no
        // other action is taken yet.
        if (id == R.id.menu_entrepreneur_message_new) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate so that FragmentMelralor already sees this screen's name
        // when its own onCreate runs.
        screenName = SCREEN_NAME;
        super.onCreate(savedInstanceState);

    }

    /**
     * Returns a new list of five hard-coded conversations (name, date string) on each call; two
     * names appear twice with the same date.
     */
    public List<EntrepreneurConversationVO> getConversationList() {

        List<EntrepreneurConversationVO> list = new ArrayList<>();
        EntrepreneurConversationVO item1 = new EntrepreneurConversationVO("Carla Mendez","12/09/2017");
        EntrepreneurConversationVO item2 = new EntrepreneurConversationVO("Diego Rivas","09/10/2017");
        EntrepreneurConversationVO item3 = new EntrepreneurConversationVO("Pablo Navarro","06/10/2017");
        EntrepreneurConversationVO item4 = new EntrepreneurConversationVO("Diego Rivas","09/10/2017");
        EntrepreneurConversationVO item5 = new EntrepreneurConversationVO("Pablo Navarro","06/10/2017");

        list.add(item1);
        list.add(item2);
        list.add(item3);
        list.add(item4);
        list.add(item5);

        return list;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position and id are ignored, so every row opens the same message screen with
        // no extras attached.
        startActivity(new Intent(getContext(),EntrepreneurMessageActivity.class));
    }

}
