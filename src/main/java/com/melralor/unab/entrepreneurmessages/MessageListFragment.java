/*
 * Fragment with a message ListView, a text field and a send button. Each tap on send turns the
 * current text into a right-side message with a fixed date, adds it to messageList and binds a new
 * MessageAdapter over the whole list. The typed text stays in the field after sending.
 */
package com.melralor.unab.entrepreneurmessages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;

import java.util.ArrayList;
import java.util.List;

public class MessageListFragment extends FragmentMelralor implements View.OnClickListener {

    public SwipeRefreshLayout mSwipeRefreshLayout;

    public ListView mMessageList;

    public ImageView sendButton;

    public EditText enterMessage;

    public MessageAdapter adapter;
    /**
     * Lives as long as the fragment instance, so messages build up across sends but are not saved
     * anywhere.
     */
    List<EntrepreneurMessageVO> messageList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_message_list, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.message_title);

        mSwipeRefreshLayout = view.findViewById(R.id.message_list_container);
        mMessageList = view.findViewById(R.id.message_list);
        enterMessage = view.findViewById(R.id.enter_message);
        sendButton = view.findViewById(R.id.send_btn);
        // The fragment itself handles the click, so onClick fires only for the send button.
        sendButton.setOnClickListener(this);


        return view;
    }

    @Override
    public void onClick(View view) {

        // No check for empty input: an empty string is still added as a message.
        String message  = enterMessage.getText().toString();

        EntrepreneurMessageVO entrepreneurMessageVO = new EntrepreneurMessageVO();
        entrepreneurMessageVO.setMessage(message);
        // Every sent message gets this same fixed date string.
        entrepreneurMessageVO.setDate("12/02/2018");
        entrepreneurMessageVO.setType(EntrepreneurMessageVO.TYPE.RIGHT);

        messageList.add(entrepreneurMessageVO);

        // A new adapter over the same growing list is bound on each send, so the ListView redraws
        // showing every message sent so far.
        adapter = new MessageAdapter(getActivity(),messageList);
        mMessageList.setAdapter(adapter);

    }
}
