/*
 * Runs the message network calls (conversation list, one conversation's messages, a reply, a new
 * message and a conversation lookup) through the MelralorTask base. It applies each JSON reply to
 * the static state of the message fragments and to the MessageModel singleton cache. Callers set
 * the key, forceRefresh and, for some actions, a fragment, detail fragment or coordinator, and
 * then call executeTask, which stores the action and starts a mashup call. One of the three
 * callbacks then switches on that stored action. For the two list actions, a per-key "last
 * refresh" flag in MessageModel marks a fetch in progress: it is set when the call starts and
 * cleared again in every callback path.
 */
package com.melralor.unab.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.coordinatorciade.model.CoordinatorCiadeVO;
import com.melralor.unab.course.model.CourseVO;
import com.melralor.unab.message.model.MessageDetailVO;
import com.melralor.unab.message.model.MessageModel;
import com.melralor.unab.message.model.MessageVO;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.participant.model.ParticipantVO;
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
 * One instance tracks a single action at a time: executeTask overwrites the action field, and
 * every callback and helper reads it to choose which fragment or cache entry to touch.
 */
public class MessageTask extends MelralorTask {

    /**
     * Set by executeTask and read by all three callbacks, so it must stay unchanged until the
     * mashup answers.
     */
    private Action action;
    /**
     * Set through setKey before executeTask. It selects the MessageModel cache entry and is
     * compared with the key held by the visible list or detail fragment, so a reply for another
     * key only updates the cache.
     */
    private String key;
    /**
     * Skips the isTimeToRefresh check for list actions and also becomes showError, so list errors
     * are surfaced only on forced refreshes.
     */
    private boolean forceRefresh;
    /**
     * Needed by GET_MESSAGE_DETAIL_LIST success (setUpateDetail) and by REPLY_MESSAGE success
     * while the detail fragment is visible; it must be set before those actions run.
     */
    private MessageDetailFragment messageDetailFragmet;
    /**
     * After NEW_MESSAGE answers OK, this fragment's activity gets result code 200 and is finished.
     */
    private Fragment fragment; //for create message to send back the result

    /**
     * Read by GET_CONVERSATION_ID to build the next screen and added to the NEW_MESSAGE result
     * intent, so it must be set before either action runs.
     */
    private CoordinatorCiadeVO coordinator;

    public MessageTask(Context context){
        super(context);
    }

    /**
     * The dialog field is inherited from MelralorTask.
     */
    public MessageTask(Context context,ProgressDialog dialog){
        super(context);
        this.dialog = dialog;
    }

    /**
     * Returns true only for REPLY_MESSAGE or NEW_MESSAGE when callMashup started a call. The list
     * actions and GET_CONVERSATION_ID return false even when a call was started, and any other
     * action starts nothing and returns false.
     */
    public boolean executeTask(Action action, String endPoint, HashMap<String, Object> values) {
        boolean result = false;
        setAction(action);
        // Reset on every call from forceRefresh; the reply and new-message branches then force it
        // to true.
        this.showError = forceRefresh;

        switch(action) {
            case GET_MESSAGE_LIST:
                // If the in-progress flag for this key is still set, an earlier fetch has not
                // finished, so the spinner is shown again and no second call is made. Otherwise a
                // fetch happens only when isTimeToRefresh allows it or a refresh is forced; when
                // neither holds, nothing changes.
                Date lastUpdate = MessageModel.getInstance().getLastUpdate(key);
                if(MessageModel.getInstance().getLastRefresh(key)){
                    showSwipeRefresh(true);
                }else if(isTimeToRefresh(lastUpdate) || forceRefresh){
                    if (doGetListMessage(endPoint, values)) {
                        showSwipeRefresh(true);
                        // Marks the fetch as running only after callMashup has started it; the
                        // callbacks clear the mark.
                        updateIsRefresh(true);
                    }else{
                        // The call did not start, so the spinner is hidden and the in-progress
                        // flag stays unset.
                        showSwipeRefresh(false);
                    }
                }
                break;
            case GET_MESSAGE_DETAIL_LIST:
                // Same gate as the list branch, but it uses the per-user timestamp and flag for
                // one conversation.
                lastUpdate = MessageModel.getInstance().getLastUpdateByUser(key);
                if(MessageModel.getInstance().getLastRefreshByUser(key)){
                    showSwipeRefresh(true);
                }else if(isTimeToRefresh(lastUpdate) || forceRefresh){
                    if (doGetListMessage(endPoint, values)) {
                        showSwipeRefresh(true);
                        updateIsRefresh(true);
                    }else{
                        showSwipeRefresh(false);
                    }
                }
                break;

            case REPLY_MESSAGE:
                // Errors are always shown for replies, and the progress dialog opens only once the
                // call has started.
                this.showError = true;
                if (callMashup(endPoint, values)) {
                    showProgressBar();
                    result = true;
                }
                break;

            case NEW_MESSAGE:
                this.showError = true;
                if (callMashup(endPoint, values)) {
                    showProgressBar();
                    result = true;
                }
                break;
            // The return value is ignored; the response callback decides which screen to open.
            case GET_CONVERSATION_ID:
                callMashup(endPoint, values);
                break;
        }
        return result;
    }

    private boolean doGetListMessage(String endPoint, HashMap<String, Object> values) {
        boolean result;
        result = callMashup(endPoint, values);
        return result;
    }

    /**
     * Status starts as "ERR", so a reply that lacks a recognised status string falls into the
     * default branch and shows the generic error toast.
     */
    public void mashupFinishedWithResponse(Object mashupResponses) throws MelralorException {
        super.mashupFinishedWithResponse(mashupResponses);

        JSONObject jsonObject = new JSONObject();
        JSONArray json = null;
        String status = "ERR";

        switch (this.action) {
            case GET_MESSAGE_LIST:
                if (response != null) {
                    try {
                        jsonObject = response.getJSONObject("messageListResponse");
                        if(jsonObject != null){
                            status = jsonObject.getString("status");
                            if ("success".equals(status)) {
                                // The list is read only on success; otherwise json stays null.
                                json = jsonObject.getJSONArray("list");
                            }
                        }

                        switch(status){
                            case "success":
                                // getListMessage returns an empty list for a null or empty array.
                                List<MessageVO> listMessage = getListMessage(json);

                                // The adapter is rebuilt only when the visible list fragment shows
                                // the same key. Otherwise updateAdapter is raised for the fragment
                                // to act on later.
                                if (MessageListFragment.key.equals(key) && MessageListFragment.isVisible) {
                                    MessageListFragment.mAdapter.clear();
                                    for (MessageVO vo : listMessage) {
                                        MessageListFragment.mAdapter.add(vo);
                                    }
                                    MessageListFragment.setVisibilityEmptyList(listMessage.size());
                                }else{
                                    MessageListFragment.updateAdapter = true;
                                }
                                // The cache is written on every success, whether or not the
                                // fragment is visible.
                                persistDataMessageList(listMessage);
                                break;
                            case "failed":
                                showToast(getStringFromJSON(jsonObject,"message",getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    // After any parsed reply (success, failure status or JSONException), the
                    // spinner is hidden and the in-progress flag is cleared and saved. Only this
                    // non-null path calls updateLastUpdate.
                    showSwipeRefresh(false);
                    MessageModel.getInstance().setLastRefresh(key,false);
                    MessageModel.getInstance().persistData();
                    updateLastUpdate();
                }else{
                    showSwipeRefresh(false);
                    MessageModel.getInstance().setLastRefresh(key,false);
                    MessageModel.getInstance().persistData();
                }
                break;
            case GET_MESSAGE_DETAIL_LIST:
                if (response != null) {
                    try {
                        jsonObject = response.getJSONObject("conversationResponse");
                        if(jsonObject != null){
                            status = jsonObject.getString("status");
                            if ("success".equals(status)) {
                                json = jsonObject.getJSONArray("list");
                            }
                        }
                        switch(status){
                            case "success":
                                // Besides mapping the entries, this also updates the empty-state
                                // view of the visible detail fragment.
                                List<MessageDetailVO> listMessageByUser = getListMessageByUser(json);
                                if (MessageDetailFragment.key.equals(key) && MessageDetailFragment.isVisible) {
                                    MessageDetailFragment.mAdapter.clear();
                                    for (MessageDetailVO vo : listMessageByUser) {
                                        MessageDetailFragment.mAdapter.add(vo);
                                    }
                                    MessageDetailFragment.mAdapter.notifyDataSetChanged();
                                }
                                persistData(listMessageByUser);
                                // Requires setMessageDetailFragmet to have been called before this
                                // action.
                                getMessageDetailFragmet().setUpateDetail(false);
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(jsonObject,"message",getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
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

            case REPLY_MESSAGE:
                // The dialog is dismissed first, whatever the response holds.
                hideProgressBar();

                if (response != null) {
                    try {
                        jsonObject = response.getJSONObject("replyResponse");
                        if(jsonObject != null){
                            status = jsonObject.getString("status");
                        }

                        switch (status){
                            case "success":
                                // On success, notifications are synced and the visible detail
                                // fragment refetches at once; otherwise isCreated is raised
                                // instead. In both cases the reply box is cleared.
                                NotificationCore.syncNotifications();
                                if (MessageDetailFragment.isVisible) {
                                    getMessageDetailFragmet().forceRefresh();
                                }else{
                                    MessageDetailFragment.isCreated = true;
                                }
                                MessageDetailFragment.mReplyTextView.setText(null);
                                break;
                            case "NOK":
                                showToast(getStringFromJSON(jsonObject,"message",getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }

                break;

            case NEW_MESSAGE:
                if (response != null) {
                    try {
                        jsonObject = response.getJSONObject("newMessageResponse");
                        if(jsonObject != null){
                            status = jsonObject.getString("status");
                        }
                        switch(status){
                            case "OK":
                                NotificationCore.syncNotifications();
                                // This action accepts "OK", not "success". The result intent
                                // carries the returned conversationID (null if absent) and the
                                // coordinator, and then the hosting activity finishes with result
                                // code 200.
                                Intent returnIntent = new Intent();
                                returnIntent.putExtra("conversationId",getStringFromJSON(jsonObject,"conversationID",null));
                                returnIntent.putExtra("coordinator", coordinator);
                                hideProgressBar();
                                getFragment().getActivity().setResult(200, returnIntent);
                                getFragment().getActivity().finish();
                                break;
                            case "NOK":
                                hideProgressBar();
                                showToast(getStringFromJSON(jsonObject,"message",getContext().getString(R.string.defaultError)));
                                break;
                            default:
                                hideProgressBar();
                                showToast(getContext().getString(R.string.defaultError));
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        hideProgressBar();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                }
                break;
            case GET_CONVERSATION_ID:
                try {
                    // On a JSONException, status stays "ERR" and the default branch shows the
                    // error toast.
                    jsonObject = response.getJSONObject("getConversationIdBySenderAndRecipentResponse");
                    status = getStringFromJSON(jsonObject,"status","ERR");
                }catch(JSONException e){
                }
                // The task's context must be a FragmentActivityMelralor and the coordinator must be
                // set before this action runs.
                FragmentActivityMelralor cont = (FragmentActivityMelralor)this.getContext();
                Intent i = new Intent(cont,MessageActivity.class);
                HashMap<String,Object> content = new HashMap<>();

                switch(status){
                    case "OK":
                        String idConversation = getStringFromJSON(jsonObject,"conversationID",null);
                        // A conversation already exists, so a MessageVO for it is built.
                        // Coordinator types "CIADE" and "BNA" both map to source "MOOCOM", and any
                        // other type is used as is; for example "CIADE" becomes "MOOCOM".
                        // MessageActivity opens in DETAIL mode, keyed by the coordinator's user
                        // id.
                        MessageVO messageVO = new MessageVO();
                        messageVO.setId(idConversation);
                        messageVO.setFromUser(coordinator.getCoordinatorName());
                        if(coordinator.getType().equals("CIADE") || coordinator.getType().equals("BNA"))
                            messageVO.setMessageSource("MOOCOM");
                        else
                            messageVO.setMessageSource(coordinator.getType());
                        content.put("type", MessageConstants.TYPE.DETAIL);
                        content.put("COORDINATOR",coordinator);
                        i.putExtra("key", coordinator.getUserId());
                        i.putExtra("isDetailUpdate",true);
                        i.putExtra("message",messageVO);
                        i.putExtra("com.melralor.unab.content",content);
                        getContext().startActivity(i);
                        break;
                    case "NOK":

                        // No conversation exists yet, so a single participant at index 0 is built
                        // from the coordinator. A course is also built whose type id follows the
                        // same CIADE/BNA-to-MOOCOM mapping. MessageActivity opens in NEW mode with
                        // startActivityForResult and request code 200 on the casting activity.
                        ParticipantVO participantVO;
                        HashMap<Integer,ParticipantVO> participantHashMap = new HashMap<>();
                        int participantID = 0;
                        participantVO = new ParticipantVO();
                        participantVO.setUsername(coordinator.getUserId());
                        participantVO.setId(coordinator.getUserNC());
                        participantVO.setName(coordinator.getCoordinatorName());
                        participantHashMap.put(participantID,participantVO);
                        CourseVO course = new CourseVO();

                        if(coordinator.getType().equals("CIADE") || coordinator.getType().equals("BNA"))
                            course.setTypeId("MOOCOM");
                        else
                            course.setTypeId(coordinator.getType());

                        content.put("type", MessageConstants.TYPE.NEW);
                        content.put("participant",participantHashMap);
                        content.put("course",course);
                        content.put("COORDINATOR",coordinator);
                        i.putExtra("com.melralor.unab.content",content);
                        cont.startActivityForResult(i,200);
                        break;
                    default:
                        showToast(getContext().getString(R.string.defaultError));
                        break;
                }
                break;
        }

    }

    /**
     * Undoes the UI state set up by executeTask. The list actions hide the spinner and clear and
     * save the in-progress flag; without that, later executeTask calls would keep seeing a fetch
     * in progress and never fetch again. Reply and new message dismiss their dialog, and
     * GET_CONVERSATION_ID does nothing here.
     */
    public void mashupFinishedWithError(Object mashupErrors) throws MelralorException {
        super.mashupFinishedWithError(mashupErrors);

        if(Action.GET_MESSAGE_LIST == getAction()){
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefresh(key,false);
            MessageModel.getInstance().persistData();
        }else if(Action.GET_MESSAGE_DETAIL_LIST == getAction()){
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefreshByUser(key,false);
            MessageModel.getInstance().persistData();
        }else if(Action.REPLY_MESSAGE == getAction()){
            hideProgressBar();
        }else if(Action.NEW_MESSAGE == getAction()){
            hideProgressBar();
        }

    }

    /**
     * Handles a network failure the same way as a server error, per action.
     */
    public void mashupNetworkError(Object mashupErrors) throws MelralorException {
        super.mashupNetworkError(mashupErrors);

        if(Action.GET_MESSAGE_LIST == getAction()){
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefresh(key,false);
            MessageModel.getInstance().persistData();
        }else if(Action.GET_MESSAGE_DETAIL_LIST == getAction()){
            showSwipeRefresh(false);
            MessageModel.getInstance().setLastRefreshByUser(key,false);
            MessageModel.getInstance().persistData();
        }else if(Action.REPLY_MESSAGE == getAction()){
            hideProgressBar();
        }else if(Action.NEW_MESSAGE == getAction()){
            hideProgressBar();
        }

    }

    /**
     * Maps each array entry to a MessageVO. The id comes from user_id_from, so it is the sender's
     * user id, which also keys the per-user conversation cache. detailUpdate is cleared only when
     * the cached conversation's last message text equals this preview. For example, a cached last
     * text "See you" and a preview "See you" give false, while any difference gives true.
     */
    private List<MessageVO> getListMessage(JSONArray json) {
        List<MessageVO> listMessage = new ArrayList<>();

        if (json != null && json.length() > 0) {
            for (int i = 0; i < json.length(); i++) {
                MessageVO messageVO = new MessageVO();
                JSONObject jsonObjectMessage = null;
                try {
                    jsonObjectMessage = json.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                messageVO.setFromUser(getStringFromJSON(jsonObjectMessage,"user_name_from",""));
                messageVO.setContent(getStringFromJSON(jsonObjectMessage, "message_text",""));
                messageVO.setDate(getStringFromJSON(jsonObjectMessage,"message_date",""));
                messageVO.setId(getStringFromJSON(jsonObjectMessage,"user_id_from",""));
                messageVO.setMessageSource(getStringFromJSON(jsonObjectMessage,"type",""));

                List<MessageDetailVO> listMessageByUser = MessageModel.getInstance().getMessageListByUser(messageVO.getId());

                messageVO.setDetailUpdate(true);
                // The size check runs first, so get(size-1) is never reached on an empty cached
                // list.
                if (listMessageByUser != null && listMessageByUser.size() > 0 && listMessageByUser.get(listMessageByUser.size()-1).getMessageToCompare().equals(messageVO.getContent())) {
                    messageVO.setDetailUpdate(false);
                }

                listMessage.add(messageVO);
            }
        }

        return listMessage;
    }

    /**
     * Maps each array entry to a MessageDetailVO. The display text comes from messageDisplayBreak,
     * while message_text is kept as the compare text that getListMessage matches against previews.
     * A cell_id of "partnerCell" gives LEFT; any other value, including a missing one, gives
     * RIGHT.
     */
    private List<MessageDetailVO> getListMessageByUser(JSONArray json) {
        List<MessageDetailVO> listMessageByUser = new ArrayList<>();

        if (json != null) {
            for (int i = 0; i < json.length(); i++) {
                MessageDetailVO messageDetailVO = new MessageDetailVO();

                JSONObject jsonObjectMessage = null;
                try {
                    jsonObjectMessage = json.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                messageDetailVO.setMessageDisplay(getStringFromJSON(jsonObjectMessage,"messageDisplayBreak",""));
                messageDetailVO.setMessageDate(getStringFromJSON(jsonObjectMessage,"message_date",""));
                messageDetailVO.setMessageToCompare(getStringFromJSON(jsonObjectMessage, "message_text", ""));

                if (getStringFromJSON(jsonObjectMessage, "cell_id", "").equals("partnerCell")) {
                    messageDetailVO.setType(MessageDetailVO.TYPE.LEFT);
                } else {
                    messageDetailVO.setType(MessageDetailVO.TYPE.RIGHT);
                }

                listMessageByUser.add(messageDetailVO);
            }
        }
        // Runs after the loop, so an empty array still switches the visible fragment to its empty
        // state.
        updateVisibilityList(listMessageByUser);
        return listMessageByUser;
    }

    /**
     * Stores the list under the current key and saves the whole model.
     */
    private void persistDataMessageList(List<MessageVO> messageList) {
        MessageModel.getInstance().setMessageList(getKey(), messageList);
        MessageModel.getInstance().persistData();
    }

    private void persistData(List<MessageDetailVO> messageList) {
        MessageModel.getInstance().setMessageListByUser(getKey(), messageList);
        MessageModel.getInstance().persistData();
    }

    /**
     * Refreshes the last-update display only in the visible fragment that matches the action and
     * shows the same key.
     */
    private void updateLastUpdate() {
        if(Action.GET_MESSAGE_LIST == getAction()){
            if (MessageListFragment.key.equals(key) && MessageListFragment.isVisible) {
                MessageListFragment.updateLastUpdate(getContext());
            }
        }else if(Action.GET_MESSAGE_DETAIL_LIST == getAction()){
            if (MessageDetailFragment.key.equals(key) && MessageDetailFragment.isVisible) {
                MessageDetailFragment.updateLastUpdate(getContext());
            }
        }

    }

    /**
     * The list branch passes the list itself, while the detail branch passes its size; the
     * argument must be a List for either cast.
     */
    private void updateVisibilityList(Object json){
        if(Action.GET_MESSAGE_LIST == getAction()){
            if (MessageListFragment.key.equals(key) && MessageListFragment.isVisible) {
                MessageListFragment.setVisibilityEmptyList((List)json);
            }
        }else if(Action.GET_MESSAGE_DETAIL_LIST == getAction()){
            if (MessageDetailFragment.key.equals(key) && MessageDetailFragment.isVisible) {
                MessageDetailFragment.setVisibilityEmptyList(((List) json).size());
            }
        }
    }

    /**
     * Sets either the list flag or the per-user flag for the current key, according to the action.
     */
    private void updateIsRefresh(boolean refresh){
        if(Action.GET_MESSAGE_LIST == getAction()){
            MessageModel.getInstance().setLastRefresh(getKey(),refresh);
        }else if(Action.GET_MESSAGE_DETAIL_LIST == action){
            MessageModel.getInstance().setLastRefreshByUser(getKey(),refresh);
        }

    }

    /**
     * For the list action with the fragment visible, the spinner changes only when the key
     * matches. When the fragment is not visible, the spinner is set whatever the key, as long as
     * the layout exists. The detail spinner changes only when the fragment is visible, the key
     * matches and the layout is non-null.
     */
    private void showSwipeRefresh(boolean show){
        if(Action.GET_MESSAGE_LIST == getAction()){
            if(MessageListFragment.isVisible) {
                if (MessageListFragment.key.equals(key) && MessageListFragment.mSwipeRefreshLayout != null) {
                    MessageListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }else{
                if(MessageListFragment.mSwipeRefreshLayout != null) {
                    MessageListFragment.mSwipeRefreshLayout.setRefreshing(show);
                }
            }
        }else if(Action.GET_MESSAGE_DETAIL_LIST == getAction()){
            if (MessageDetailFragment.key.equals(key) && MessageDetailFragment.isVisible && MessageDetailFragment.mSwipeRefreshLayout != null) {
                MessageDetailFragment.mSwipeRefreshLayout.setRefreshing(show);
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

    public void setKey(String key) {
        this.key = key;
    }

    public void setForceRefresh(boolean force){
        this.forceRefresh = force;
    }

    /**
     * Chooses the dialog by action: the detail fragment's for replies and the new-message
     * fragment's for new messages. Other actions show nothing.
     */
    private void showProgressBar(){
        if(Action.REPLY_MESSAGE == getAction()){
            MessageDetailFragment.mProgressDialog.show();
        }else if(Action.NEW_MESSAGE == getAction()){
            MessageNewFragment.mProgressDialog.show();
        }
    }
    /**
     * Mirrors showProgressBar for the same two actions.
     */
    private void hideProgressBar(){
        if(Action.REPLY_MESSAGE == getAction()) {
            MessageDetailFragment.mProgressDialog.dismiss();
        }else if(Action.NEW_MESSAGE == getAction()){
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
     * Must be called before GET_CONVERSATION_ID or NEW_MESSAGE, which read the coordinator in
     * their response handling.
     */
    public void setCoordinator(CoordinatorCiadeVO coord){
        this.coordinator = coord;
    }

}
