/*
 * Runs the network calls behind the messaging screens and applies their results to the cache and
 * to the screens that show them. A caller sets the key, the flags and whatever fragments or
 * records an action needs, then calls executeTask. For sends and replies, executeTask always
 * starts the call through callMashup. For the three list actions, it may skip the call when one is
 * already running or the cached data is still fresh. When a call ends, one of three inherited
 * callbacks runs and branches again on the stored action. List results are parsed and written into
 * MessageModel or ParticipantModel under the key, and they reach a fragment's adapter only when
 * that fragment's static key matches and it is visible.
 */
package com.melralor.unab.entrepreneurmessagesnew;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.message.model.MessageDetailVO;
import com.melralor.unab.entrepreneurmessagesnew.model.MessageModel;
import com.melralor.unab.message.model.MessageVO;
import com.melralor.unab.participant.model.ParticipantModel;
import com.melralor.unab.participant.model.ParticipantVO;
import com.melralor.unab.entrepreneursearch.SearchVO;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The action and key fields are read again by each callback and helper after the call returns, so
 * changing them on this instance while a call is pending sends the result to the wrong branch or
 * cache entry.
 */
public class MessageTask extends MelralorTask {
    private Action action;
    /**
     * Cache key for the MessageModel or ParticipantModel entry. It is also compared with the
     * static key of the target fragment, so results for a key that the fragment no longer shows
     * update only the cache.
     */
    private String key;
    private Fragment fragment;
    private CoordinatorCiadeVO coordinator;
    /**
     * Lets executeTask bypass both the in-flight guard and the freshness check. Its value is also
     * copied into the inherited showError flag, while the send and reply actions set that flag to
     * true themselves.
     */
    private boolean forceRefresh;
    /**
     * Must be set before REPLY_MESSAGE runs while the detail screen is visible, and before a
     * successful GET_MESSAGE_DETAIL_LIST, because both call methods on it directly.
     */
    private MessageDetailFragment messageDetailFragmet;
    /**
     * Must be set for NEW_MESSAGE, whose OK branch asks this fragment to reload the list with a
     * forced refresh.
     */
    MessageListFragment messageListFragment;
    /**
     * Person picked from a search. GET_CONVERSATION_ID reads this person's name, username and icon
     * to open either the existing conversation or a new message addressed to them.
     */
    private SearchVO searchVO;
    /**
     * Copied into the message source for an existing conversation, and into the course type id for
     * a new one.
     */
    String messageFrom;


    public MessageTask(Context context) {
        super(context);
    }

    /**
     * Stores the given dialog in the inherited dialog field. The send and reply actions show the
     * fragments' own static dialogs instead.
     */
    public MessageTask(Context context, ProgressDialog progressDialog) {
        super(context);
        this.dialog = progressDialog;
    }

    /**
     * Starts the work for the given action. It returns true only when a send or reply call was
     * started. The list actions return false even after making a call, and so does
     * GET_CONVERSATION_ID. Example: with the refreshing flag false, a fresh cache and forceRefresh
     * false, a list action makes no call and leaves the spinner untouched.
     */
    @Override
    public boolean executeTask(Action action, String methodName, HashMap<String, Object> datapass) {
        // The action must be stored first, since updateIsRefresh, showSwipeRefresh and
        // showProgressBar all branch on it.
        setAction(action);
        this.showError = forceRefresh;
        switch (action) {
            case GET_MESSAGE_LIST:
                // The refreshing flag is a guard. When a call for this key is already in flight,
                // the spinner is shown again and no second call is made unless the refresh is
                // forced, as a stored flag may outlive a call that never ended. The flag is cleared
                // in all three completion handlers.
                Date lastUpdate = MessageModel.getInstance().getLastUpdate(key);
                boolean isRefreshing = MessageModel.getInstance().getLastRefresh(key);
                if(isRefreshing && !forceRefresh){
                    showSwipeRefresh(true);
                }
                else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    // When the call starts, the spinner turns on and the flag is set, so a second
                    // non-forced executeTask for this key only shows the spinner. When the call
                    // fails to start, the spinner turns off and the flag is left as it was.
                    if (doGetListMessage(methodName, datapass)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case GET_MESSAGE_DETAIL_LIST:
                // The conversation detail uses MessageModel's per-user timestamp and flag, keyed
                // by the conversation key, not the ones for the message list.
                lastUpdate = MessageModel.getInstance().getLastUpdateByUser(key);
                isRefreshing= MessageModel.getInstance().getLastRefreshByUser(key);
                if(isRefreshing && !forceRefresh){
                    showSwipeRefresh(true);
                }
                 else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (doGetListMessage(methodName, datapass)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            case REPLY_MESSAGE:
                // Sends and replies show errors regardless of forceRefresh and skip the freshness
                // check, so each executeTask call sends again.
                this.showError = true;
                if (callMashup(methodName, datapass)) {
                    showProgressBar();
                    return true;
                }
                break;
            case NEW_MESSAGE:
                this.showError = true;
                if (callMashup(methodName, datapass)) {
                    showProgressBar();
                    return true;
                }
                break;
            // Starts the same kind of call as NEW_MESSAGE. Only the success handling differs: it
            // ends the activity with a result instead of popping the back stack.
            case NEW_MESSAGE_ENT:
                this.showError = true;
                if (callMashup(methodName, datapass)) {
                    showProgressBar();
                    return true;
                }
                break;
            // The outcome of callMashup is not checked here, and no spinner or dialog is shown.
            // The result matters only in the response callback, which opens the next screen.
            case GET_CONVERSATION_ID:
                {
                    callMashup(methodName, datapass);
                }
                break;
            // The recipient list follows the same guard as the message list, but its refreshing
            // flag and timestamp are kept in ParticipantModel.
            case GET_PARTICIPANT_SELECT_LIST:
                lastUpdate = ParticipantModel.getInstance().getLastUpdate(key);
                isRefreshing= ParticipantModel.getInstance().getLastRefresh(key);
                if(isRefreshing && !forceRefresh){
                    showSwipeRefresh(true);
                }
                else if (isTimeToRefresh(lastUpdate) || forceRefresh) {
                    if (doGetListMessage(methodName, datapass)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    } else {
                        showSwipeRefresh(false);
                    }
                }
                break;
            default:
                break;

        }
        // Reached by every action except a send or reply whose call was started.
        return false;
    }

    /**
     * Shared by the three list actions. It only forwards to callMashup and returns whether the
     * call was started.
     */
    private boolean doGetListMessage(String methodName, HashMap<String, Object> datapass) {
        return  callMashup(methodName, datapass);
    }

    /**
     * Handles a completed call: the superclass runs first, then the code branches on the stored
     * action and reads the inherited response field. Each action expects its own wrapper object
     * and status words: OK and NOK for sends, conversation lookups and recipients; success and NOK
     * for replies and the detail list; success and failed for the message list.
     */
    @Override
    public void mashupFinishedWithResponse(Object result) throws MelralorException {
        super.mashupFinishedWithResponse(result);
        // Starts as an empty object so that GET_CONVERSATION_ID still has an object to read when
        // its wrapper is missing.
        JSONObject body = new JSONObject();
        switch (action) {
            case NEW_MESSAGE:
                if (response != null) {
                    try {
                        // getJSONObject throws JSONException when the wrapper is absent, so a
                        // malformed reply ends in the catch below, which closes the dialog and
                        // shows the default error.
                        JSONObject newMessageResponse = response.getJSONObject("newMessageResponse");
                        if (newMessageResponse != null) {
                            String status = newMessageResponse.getString("status");
                            switch (status) {
                                case "OK":
                                    // On OK, notifications are synced and two entries are popped
                                    // from the activity's back stack, so fragment must be attached
                                    // to an activity. Then the stored list fragment reloads with a
                                    // forced refresh.
                                    NotificationCore.syncNotifications();
                                    Intent data = new Intent();
                                    data.putExtra("conversationId", getStringFromJSON(newMessageResponse, "conversationID", null));
                                    data.putExtra("coordinator", coordinator);
                                    hideProgressBar();
                                    FragmentManager fm = fragment.getActivity().getSupportFragmentManager();
                                    fm.popBackStack();
                                    fm.popBackStack();
                                    messageListFragment.executeTask(true);
                                    break;
                                case "NOK":
                                    hideProgressBar();
                                    // A NOK reply shows the server's message field, falling back
                                    // to the default error text when that field is missing.
                                    showToast(getStringFromJSON(newMessageResponse, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                case "ERR":
                                default:
                                    hideProgressBar();
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }
                break;
            case NEW_MESSAGE_ENT:
                if (response != null) {
                    try {
                        JSONObject newMessageResponse = response.getJSONObject("newMessageResponse");
                        if (newMessageResponse != null) {
                            String status = newMessageResponse.getString("status");
                            switch (status) {
                                case "OK":
                                    NotificationCore.syncNotifications();
                                    Intent data = new Intent();
                                    data.putExtra("conversationId", getStringFromJSON(newMessageResponse, "conversationID", null));
                                    data.putExtra("coordinator", coordinator);
                                    hideProgressBar();
                                    // The enclosing activity ends with result code 200 and an
                                    // intent carrying the new conversation id, or null if absent,
                                    // together with the coordinator.
                                    getFragment().getActivity().setResult(200, data);
                                    getFragment().getActivity().finish();
                                    break;
                                case "NOK":
                                    hideProgressBar();
                                    showToast(getStringFromJSON(newMessageResponse, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                case "ERR":
                                default:
                                    hideProgressBar();
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }
                break;
            case REPLY_MESSAGE:
                // The dialog is closed before parsing, so it closes for every status and also
                // after a parse failure. Unlike the send branches, a parse failure here shows no
                // toast.
                hideProgressBar();
                if(response!=null){
                    try {
                        JSONObject replyResponse =  response.getJSONObject("replyResponse");
                        if(replyResponse!=null){
                            String status = replyResponse.getString("status");
                            switch (status) {
                                case "success":
                                    NotificationCore.syncNotifications();
                                    // If the detail screen is showing, the stored detail fragment
                                    // reloads now. Otherwise, the static isCreated flag of that
                                    // screen is set instead.
                                    if (MessageDetailFragment.isVisible) {
                                        getMessageDetailFragmet().forceRefresh();
                                    }else
                                    {
                                        MessageDetailFragment.isCreated = true;
                                    }
                                    // The reply box is cleared only on success, so the text stays
                                    // after NOK or ERR. It is null once the screen was destroyed.
                                    if (MessageDetailFragment.mReplyTextView != null) {
                                        MessageDetailFragment.mReplyTextView.setText(null);
                                    }
                                    break;
                                case "NOK":
                                    showToast(getStringFromJSON(replyResponse, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                case "ERR":
                                default:
                                    showToast(getContext().getString(R.string.defaultError));
                                    break;

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;

            case GET_CONVERSATION_ID:
                // Starts as ERR so that a missing wrapper or status falls through to the default
                // error toast. The empty catch leaves it at ERR.
                String status = "ERR";

                try {
                    body = response.getJSONObject("getConversationIdBySenderAndRecipentResponse");
                    status = getStringFromJSON(body, "status", "ERR");
                } catch (JSONException e) {

                }
                // The context must be a FragmentActivityMelralor, or this cast throws. searchVO must
                // also be set before this action runs.
                FragmentActivityMelralor fragmentActivityMelralor = ((FragmentActivityMelralor)getContext());
                Intent intent = new Intent(fragmentActivityMelralor, MessageActivity.class);
                HashMap<String, Object> contentMap = new HashMap<>();
                // OK means a conversation with this person exists, so the detail screen opens on
                // it. NOK means none exists, so a new-message screen opens addressed to the
                // person, started for result code 200.
                switch(status){
                    case "OK":
                        String conversationId = getStringFromJSON(body, "conversationID", null);
                        MessageVO messageVO= new MessageVO();
                        messageVO.setId(conversationId);
                        // The sender name and image come from searchVO, and messageFrom becomes
                        // the message source. The key extra carries the conversation id, and
                        // isDetailUpdate is set to true.
                        messageVO.setFromUser(searchVO.getFirstName());
                        messageVO.setImgUrl(getSearchVO().getIconImage());
                        messageVO.setMessageSource(messageFrom);
                        contentMap.put("type", MessageConstants.TYPE.DETAIL);
                        intent.putExtra("key",conversationId);
                        intent.putExtra("isDetailUpdate", true);
                        intent.putExtra("message", messageVO);
                        intent.putExtra("com.melralor.unab.content", contentMap);
                        intent.putExtra("userImage", messageVO.getImgUrl());
                        // The detail screen is opened with startActivity, without a result, unlike
                        // the new-message path below.
                        getContext().startActivity(intent);
                        break;
                    case "NOK":
                        // The recipient is built from searchVO, with the username used as both id
                        // and username, and is placed at index 0 of the participant map. The
                        // course carries only messageFrom as its type id.
                        ParticipantVO participantVO = new ParticipantVO();
                        participantVO.setUsername(searchVO.getUsername());
                        participantVO.setId(searchVO.getUsername());
                        participantVO.setName(searchVO.getFirstName());
                        HashMap<Integer, ParticipantVO> participants = new HashMap<>();
                        participants.put(0,participantVO);
                        CourseVO courseVO = new CourseVO();
                        courseVO.setTypeId(  messageFrom);
                        contentMap.put("type", MessageConstants.TYPE.NEW);
                        contentMap.put("participant", participants);
                        contentMap.put("course", courseVO);
                        contentMap.put("NEW_MESSAGE_FROM", "fromEntreprenuar");
                        contentMap.put("COORDINATOR", coordinator);
                        intent.putExtra("com.melralor.unab.content", contentMap);
                        fragmentActivityMelralor.startActivityForResult(intent,200);
                        break;
                    case "ERR":
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                break;
            case GET_MESSAGE_LIST:
                // list, and status from the GET_CONVERSATION_ID case, share the scope of this
                // switch. Later cases therefore reuse both names and assign them before reading.
                JSONArray list = null;
                if(response!=null){
                    try {
                        status = "ERR";
                        JSONObject messageListResponse  = response.getJSONObject("messageListResponse");
                        if(messageListResponse!=null){
                            status = messageListResponse.getString("status");
                            list = messageListResponse.optJSONArray("list");
                        }
                        switch (status) {
                            case "success":
                                List<MessageVO> messageVOList = getListMessage(list);
                                // If another key is shown or the list screen is hidden, only the
                                // static updateAdapter flag is set. Otherwise, the adapter rows
                                // are replaced in place and the empty-list view gets the new
                                // count.
                                if(!MessageListFragment.key.equals(key)  ||  !MessageListFragment.isVisible){
                                    MessageListFragment.updateAdapter=true;
                                }else {
                                    MessageListFragment.mAdapter.clear();
                                    for (MessageVO messageVO : messageVOList) {
                                        MessageListFragment.mAdapter.add(messageVO);
                                    }
                                    MessageListFragment.setVisibilityEmptyList(messageVOList.size());
                                }
                                // The cache is written whether or not the screen was updated, so
                                // the entry under this key holds the latest list in both cases.
                                persistDataMessageList(messageVOList);
                                break;
                            case "failed":
                                showToast(getStringFromJSON(messageListResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            case "ERR":
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // This cleanup runs for every status and after a parse failure, so the spinner
                    // stops and the refreshing flag is cleared even when the server reported
                    // failure.
                    showSwipeRefresh(false);
                    MessageModel.getInstance().setLastRefresh(key,false);
                    MessageModel.getInstance().persistData();
                    // Only a non-null response refreshes the shown update time. The null branch
                    // below clears the flag without it.
                    updateLastUpdate();
                }else{
                    showSwipeRefresh(false);
                    MessageModel.getInstance().setLastRefresh(key,false);
                    MessageModel.getInstance().persistData();
                }
                break;

            case GET_PARTICIPANT_SELECT_LIST:
                // A null response only stops the spinner and clears and saves the flag. The update
                // time shown on screen is left as it is.
                if(response==null){
                    showSwipeRefresh(false);
                    ParticipantModel.getInstance().setLastRefresh(key,false);
                    ParticipantModel.getInstance().persistData();
                    break;
                }
                status = "ERR";
                try {
                    body = response.getJSONObject("recipentResponse");
                    list = null;
                    if(body!=null){
                        status  = body.getString("status");
                        list = body.optJSONArray("list");
                    }
                    switch (status) {
                        case "OK":
                            List<ParticipantVO> participantVOS = getListParticipant(list);
                            // The recipients are cached before the adapter is touched. The menu
                            // item is shown only when at least one recipient came back.
                            persistDataParticipant(participantVOS);
                            if(MessageRecipantEntrepreneurListFragment.key.equals(key) && MessageRecipantEntrepreneurListFragment.isVisible){
                                MessageRecipantEntrepreneurListFragment.mAdapter.clear();
                                for (ParticipantVO participantVO : participantVOS) {
                                    MessageRecipantEntrepreneurListFragment.mAdapter.add(participantVO);
                                }
                                MessageRecipantEntrepreneurListFragment.mAdapter.notifyDataSetChanged();
                                MessageRecipantEntrepreneurListFragment.showItemMenu((participantVOS.size() > 0 ? true : false));
                            }
                            break;
                        case "NOK":
                            showToast(getStringFromJSON(body, "message", getContext().getString(R.string.defaultError)));
                            break;
                        case "ERR":
                        default:
                            showToast(getContext().getString(R.string.defaultError));
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Cleanup runs for every status, the same as for the message list.
                showSwipeRefresh(false);
                ParticipantModel.getInstance().setLastRefresh(key,false);
                ParticipantModel.getInstance().persistData();
                updateLastUpdate();

                break;

            case GET_MESSAGE_DETAIL_LIST:
                list = null;
                if(response!=null){
                    try {
                        status = "ERR";
                        JSONObject messageListResponse  = null;
                        messageListResponse = response.getJSONObject("conversationResponse");
                        if(messageListResponse!=null){
                            status = messageListResponse.getString("status");
                            list = messageListResponse.optJSONArray("list");
                        }
                        switch (status) {
                            case "success":
                                List<MessageDetailVO> messageVOList = getListMessageByUser(list);
                                // Rows are replaced only when the detail screen shows this same
                                // conversation. The parse step has already updated the empty-list
                                // view.
                                if(MessageDetailFragment.key.equals(key)  &&  MessageDetailFragment.isVisible){
                                    MessageDetailFragment.mAdapter.clear();
                                    for (MessageDetailVO messageVO : messageVOList) {
                                        MessageDetailFragment.mAdapter.add(messageVO);
                                    }
                                    MessageDetailFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistData(messageVOList);
                                // The stored detail fragment is told its detail is current. This
                                // runs even when the screen is hidden, so messageDetailFragmet
                                // must be set.
                                getMessageDetailFragmet().setUpateDetail(false);
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(messageListResponse, "message", getContext().getString(R.string.defaultError)));
                                break;
                            case "ERR":
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // As with the message list, the per-user refreshing flag is cleared and saved
                    // for every outcome.
                    showSwipeRefresh(false);
                    MessageModel.getInstance().setLastRefreshByUser(key,false);
                    MessageModel.getInstance().persistData();
                    updateLastUpdate();
                }else{
                    showSwipeRefresh(false);
                    MessageModel.getInstance().setLastRefreshByUser(key,false);
                    MessageModel.getInstance().persistData();
                }
                break;

            default:
                break;

        }
    }

    /**
     * Handles a call that ended with a server error. List actions stop their spinner and clear and
     * save the refreshing flag, while send and reply actions close their dialog.
     * GET_CONVERSATION_ID has no branch, so only the superclass handling runs, and the shown
     * update time is never changed here.
     */
    @Override
    public void mashupFinishedWithError(Object resultError) throws MelralorException {
        super.mashupFinishedWithError(resultError);
        if(Action.GET_MESSAGE_LIST == getAction()){
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefresh(key,false);
            MessageModel.getInstance().persistData();
        }  else if(Action.GET_MESSAGE_DETAIL_LIST == getAction()){
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefreshByUser(key,false);
            MessageModel.getInstance().persistData();
        }else if(Action.REPLY_MESSAGE == getAction()){
            hideProgressBar();
        }else if(Action.NEW_MESSAGE == getAction()){
            hideProgressBar();
        }
        else if(Action.NEW_MESSAGE_ENT == getAction()){
            hideProgressBar();
        }
        else if(Action.GET_PARTICIPANT_SELECT_LIST == getAction()){
            showSwipeRefresh(false);
            ParticipantModel.getInstance().setLastRefresh(key,false);
            ParticipantModel.getInstance().persistData();
        }
    }

    /**
     * Does the same per-action cleanup as mashupFinishedWithError, and the two must stay in step.
     * Otherwise a failed call leaves the refreshing flag set, and later non-forced loads for that
     * key only show the spinner.
     */
    @Override
    public void mashupNetworkError(Object resultError) throws MelralorException {
        super.mashupNetworkError(resultError);
        if(Action.GET_MESSAGE_LIST == getAction()){
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefresh(key,false);
            MessageModel.getInstance().persistData();
        } else if(Action.GET_MESSAGE_DETAIL_LIST == getAction()){
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefreshByUser(key,false);
            MessageModel.getInstance().persistData();
        }
        else if(Action.REPLY_MESSAGE == getAction()){
            hideProgressBar();
        }
        else if(Action.NEW_MESSAGE == getAction()){
            hideProgressBar();
        }
        else if(Action.NEW_MESSAGE_ENT == getAction()){
            hideProgressBar();
        }
        else if(Action.GET_PARTICIPANT_SELECT_LIST == getAction()){
            showSwipeRefresh(false);
            ParticipantModel.getInstance().setLastRefresh(key,false);
            ParticipantModel.getInstance().persistData();
        }
    }

    /**
     * Turns the message-list array into MessageVO rows in array order, using an empty string for
     * any missing field. A null or empty array gives an empty list.
     */
    private List<MessageVO> getListMessage(JSONArray jsonArray){
        MessageVO message;
        List<MessageVO> messages = new ArrayList<>();
        if (jsonArray!=null && jsonArray.length() > 0) {
            for(int i=0;i<jsonArray.length(); i++ ) {
                message = new MessageVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message.setFromUser(getStringFromJSON(jsonObject, "user_name_from", ""));
                message.setContent(getStringFromJSON(jsonObject, "message_text", ""));
                message.setDate(getStringFromJSON(jsonObject, "message_date", ""));
                message.setId(getStringFromJSON(jsonObject, "user_id_from", ""));
                message.setMessageSource(getStringFromJSON(jsonObject, "type", ""));
                message.setTypeName(getStringFromJSON(jsonObject, "typeName", ""));
                message.setImgUrl(getStringFromJSON(jsonObject, "imgUrl", ""));
                // detailUpdate stays true unless the cached conversation for this sender ends with
                // the same text as the list preview. Example: a cached last text of Hello with a
                // preview of Hello gives false. A preview of Hi gives true, and so does a sender
                // with no cached conversation.
                List<MessageDetailVO> details = MessageModel.getInstance().getMessageListByUser(message.getId());
                message.setDetailUpdate(true);
                if(details!=null && details.size() > 0 && details.get(details.size() -1).getMessageToCompare().equals(message.getContent())){
                    message.setDetailUpdate(false);
                }
                messages.add(message);
            }
        }
        return messages;
    }
    /**
     * Turns the conversation array into MessageDetailVO rows in array order, and a null array
     * gives an empty list. It also updates the empty-list view with the list itself, which matches
     * the List cast in the GET_MESSAGE_DETAIL_LIST branch of updateVisibilityList.
     */
    private List<MessageDetailVO> getListMessageByUser(JSONArray jsonArray){
        MessageDetailVO message;
        List<MessageDetailVO> messages = new ArrayList<>();
        if (jsonArray!=null) {
            for(int i=0;i<jsonArray.length(); i++ ) {
                message = new MessageDetailVO();
                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // messageDisplayBreak is the text the row shows, while message_text is kept for
                // the preview comparison in getListMessage.
                message.setMessageDisplay(getStringFromJSON(jsonObject, "messageDisplayBreak", ""));
                message.setMessageDate(getStringFromJSON(jsonObject, "message_date", ""));
                message.setMessageToCompare(getStringFromJSON(jsonObject, "message_text", ""));
                // Only a cell_id of partnerCell puts the row on the left. Any other value,
                // including a missing one, puts it on the right.
                if("partnerCell".equals(getStringFromJSON(jsonObject, "cell_id", ""))) {
                    message.setType(MessageDetailVO.TYPE.LEFT);
                }else {
                    message.setType(MessageDetailVO.TYPE.RIGHT);
                }
                messages.add(message);
            }
        }
        updateVisibilityList(messages);
        return messages;
    }

    /**
     * Stores the list under getKey(), the same value as key, and saves the model at once.
     */
    private  void persistDataMessageList(List<MessageVO> messageListVO){
        MessageModel.getInstance().setMessageList(getKey(), messageListVO);
        MessageModel.getInstance().persistData();
    }
    /**
     * Per-conversation counterpart of persistDataMessageList. It writes to the by-user store, the
     * same one getListMessage reads when it compares previews.
     */
    private  void persistData(List<MessageDetailVO> messageListVO){
        MessageModel.getInstance().setMessageListByUser(getKey(), messageListVO);
        MessageModel.getInstance().persistData();
    }
    
    /**
     * Refreshes the update time shown for the current action, but only when that screen is visible
     * and shows this key. Otherwise nothing changes.
     */
    private void updateLastUpdate() {
        if(Action.GET_MESSAGE_LIST == getAction()){
            if(MessageListFragment.key.equals(key) && MessageListFragment.isVisible){
                MessageListFragment.updateLastUpdate(getContext());
            }
        }else if(Action.GET_MESSAGE_DETAIL_LIST == getAction()){
            if(MessageDetailFragment.key.equals(key) && MessageDetailFragment.isVisible){
                MessageDetailFragment.updateLastUpdate(getContext());
            }
        }else if(Action.GET_PARTICIPANT_SELECT_LIST == getAction()){
            if(MessageRecipantEntrepreneurListFragment.key.equals(key) && MessageRecipantEntrepreneurListFragment.isVisible){
                MessageRecipantEntrepreneurListFragment.updateLastUpdate(getContext());
            }
        }
    }
    /**
     * param must be a List for the message list and detail actions, and an Integer count for the
     * recipient action. Any other type throws ClassCastException at the cast. Nothing happens when
     * the matching screen is hidden or shows another key.
     */
    private void updateVisibilityList(Object param) {
        if(Action.GET_MESSAGE_LIST == getAction()){
            if(MessageListFragment.key.equals(key) && MessageListFragment.isVisible){
                MessageListFragment.setVisibilityEmptyList((List) param);
            }
        }
        else if(Action.GET_MESSAGE_DETAIL_LIST == getAction()){
            if(MessageDetailFragment.key.equals(key) && MessageDetailFragment.isVisible){
                MessageDetailFragment.setVisibilityEmptyList(((List) param).size());
            }
        }
        else if(Action.GET_PARTICIPANT_SELECT_LIST == getAction()){
            if(MessageRecipantEntrepreneurListFragment.key.equals(key) && MessageRecipantEntrepreneurListFragment.isVisible){
                MessageRecipantEntrepreneurListFragment.setVisibilityEmptyList(((Integer) param).intValue());
            }
        }
    }
    /**
     * Writes the in-flight flag to the model for the current action and ignores all other actions.
     * It is called with true after a call starts, while the callbacks clear the flag directly on
     * the models.
     */
    private void updateIsRefresh(boolean lastRefresh) {
        if(Action.GET_MESSAGE_LIST == getAction()){
            MessageModel.getInstance().setLastRefresh(getKey(), lastRefresh);
        }
        else if(Action.GET_MESSAGE_DETAIL_LIST == action){
            MessageModel.getInstance().setLastRefreshByUser(getKey(), lastRefresh);
        }
        else if(Action.GET_PARTICIPANT_SELECT_LIST == action){
            ParticipantModel.getInstance().setLastRefresh(getKey(), lastRefresh);
        }
    }
    /**
     * For the message list, a hidden screen gets the spinner state whatever its key, while a
     * visible one gets it only when it shows this key. The detail and recipient screens need a
     * matching key, visibility and a non-null layout.
     */
    private void showSwipeRefresh(boolean refresh) {
        if(Action.GET_MESSAGE_LIST == getAction()){
            if(MessageListFragment.isVisible){
                if(MessageListFragment.key.equals(key) && MessageListFragment.mSwipeRefreshLayout !=null){
                    MessageListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
                }
            }else if( MessageListFragment.mSwipeRefreshLayout !=null){
                MessageListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
            }
        }
        else if(Action.GET_MESSAGE_DETAIL_LIST == getAction()){
            if(MessageDetailFragment.key.equals(key) && MessageDetailFragment.isVisible &&
                    MessageDetailFragment.mSwipeRefreshLayout !=null){
                MessageDetailFragment.mSwipeRefreshLayout.setRefreshing(refresh);
            }
        }
        else if(Action.GET_PARTICIPANT_SELECT_LIST == getAction()){
            if(MessageRecipantEntrepreneurListFragment.key.equals(key)
                    && MessageRecipantEntrepreneurListFragment.isVisible && MessageRecipantEntrepreneurListFragment.mSwipeRefreshLayout !=null){
                MessageRecipantEntrepreneurListFragment.mSwipeRefreshLayout.setRefreshing(refresh);
            }
        }
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getKey() {
        return key;
    }

    /**
     * Must be set before executeTask, because every cache read, refreshing flag and screen match
     * uses it.
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Must be set before executeTask, which reads it when choosing whether to call and copies it
     * into showError.
     */
    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }
    /**
     * The two new-message actions share the MessageNewFragment dialog, and the reply action uses
     * the detail screen's dialog. The dialog is called without a null check, so it must exist
     * before the call starts.
     */
    private void showProgressBar() {
        if(Action.REPLY_MESSAGE == getAction()){
            MessageDetailFragment.mProgressDialog.show();
        }else if(Action.NEW_MESSAGE == getAction()){
            MessageNewFragment.mProgressDialog.show();
        }
        else if(Action.NEW_MESSAGE_ENT == getAction()){
            MessageNewFragment.mProgressDialog.show();
        }
    }
    /**
     * Only the reply dialog is null-checked before it is dismissed. For the two new-message
     * actions, the dialog is dismissed directly.
     */
    private void hideProgressBar()
    {
        if(Action.REPLY_MESSAGE == getAction()){
            if (MessageDetailFragment.mProgressDialog != null) {
                MessageDetailFragment.mProgressDialog.dismiss();
            }
        }else if(Action.NEW_MESSAGE == getAction()){
            MessageNewFragment.mProgressDialog.dismiss();
        }
        else if(Action.NEW_MESSAGE_ENT == getAction()){
            MessageNewFragment.mProgressDialog.dismiss();
        }
    }
    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }
    public MessageDetailFragment getMessageDetailFragmet() {
        return messageDetailFragmet;
    }

    public void setMessageDetailFragmet(MessageDetailFragment messageDetailFragmet) {
        this.messageDetailFragmet = messageDetailFragmet;
    }

    /**
     * The coordinator is passed on in the result intent of a sent message and in the content map
     * of a new conversation.
     */
    public void setCoordinator(CoordinatorCiadeVO coordinator) {
        this.coordinator = coordinator;
    }

    /**
     * Caches the recipients under key and saves ParticipantModel at once.
     */
    private  void persistDataParticipant(List<ParticipantVO> participantVOS){
        ParticipantModel.getInstance().setParticipantList(key, participantVOS);
        ParticipantModel.getInstance().persistData();
    }

    /**
     * Turns the recipient array into ParticipantVO rows in array order and reports the count to
     * the empty-list view as an Integer. A null or empty array gives an empty list and a count of
     * zero.
     */
    private List<ParticipantVO> getListParticipant(JSONArray jsonArray){
        ParticipantVO participantVO;
        List<ParticipantVO> participantVOS = new ArrayList<>();
        // The signed-in user id is read from the app's private preferences file, which is named
        // after the package.
        SharedPreferences sharedPreferences = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
        if (jsonArray!=null && jsonArray.length() > 0) {
            for(int i=0;i<jsonArray.length(); i++ ) {
                participantVO = new ParticipantVO();
                JSONObject jsonObject = null;
                String idParticipant = "";
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // A missing userId also yields -1, the same marker used for the current user.
                idParticipant =  getStringFromJSON(jsonObject, "userId", "-1");
                // The current user is marked with "-1"
                if(idParticipant.equals(sharedPreferences.getString("userId", ""))){
                    idParticipant = "-1";
                }
                participantVO.setId( idParticipant);
                participantVO.setName(getStringFromJSON(jsonObject, "fullName", ""));
                participantVO.setUsername(getStringFromJSON(jsonObject, "userName", ""));
                participantVO.setEmail(getStringFromJSON(jsonObject, "email", "-"));
                // The single imageIconURL value fills both the full image and the icon image.
                participantVO.setFullImage(getStringFromJSON(jsonObject, "imageIconURL", ""));
                participantVO.setIconImage(getStringFromJSON(jsonObject, "imageIconURL", ""));
                participantVO.setLastSeen(getStringFromJSON(jsonObject, "lastSeen", "-"));
                participantVO.setProfileName(getStringFromJSON(jsonObject, "profileName", "-"));
                participantVO.setDeltaSeconds(getStringFromJSON(jsonObject, "deltaSeconds", "-1"));
                participantVO.setStatusIcon(getStringFromJSON(jsonObject, "statusIcon", ""));
                // Each recipient starts unchecked.
                participantVO.setChecked(false);
                participantVOS.add(participantVO);
            }
        }
        updateVisibilityList(participantVOS.size());

        return participantVOS;
    }

    public MessageListFragment getMessageListFragment() {
        return messageListFragment;
    }

    public void setMessageListFragment(MessageListFragment messageListFragment) {
        this.messageListFragment = messageListFragment;
    }

    public void setSearchVO(SearchVO searchVO) {
        this.searchVO = searchVO;
    }

    public SearchVO getSearchVO() {
        return searchVO;
    }

    public void setMessageFrom(String messageFrom) {
        this.messageFrom = messageFrom;
    }
}
