/*
 * Sends three entrepreneur backend requests (registration, profile details, and the
 * city/industry/job filter lists) through the base task's mashup call, then handles the JSON
 * replies. executeTask stores the action and calls callMashup. mashupFinishedWithResponse later
 * branches on that stored action, so the action field links each reply to its request. Successful
 * replies are written to the app's private SharedPreferences (named after the package), pushed to
 * visible screens, or collected in filterModelsList and persisted through EntrepreneurModel before
 * the profile edit screen fills its spinners. Request failures show a generic error toast and
 * close any progress dialog.
 */
package com.melralor.unab.entrepreneurprofile;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.entrepreneurprofile.Model.EntrepreneurModel;
import com.melralor.unab.entrepreneurprofile.Model.EntrepreneurVO;
import com.melralor.unab.entrepreneurtimeline.TimelineListFragment;
import com.melralor.unab.event.EventConstants;
import com.melralor.unab.news.model.NewsModel;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorTask;
import com.melralor.zubron.exception.MelralorException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntrepreneurTask extends MelralorTask {
    /**
     * Used by persistFilterData as the storage key for the filter list. Only setKey assigns it;
     * the key parameter of executeTask is passed to callMashup and does not change this field.
     */
    private String key;
    private Action action;
    /**
     * Copied into the base class's showError flag at the start of every executeTask call.
     */
    private boolean forceRefresh;
    /**
     * Shared accumulator: each getFilter*Results method appends to this same list and returns it.
     * After one filter reply it therefore holds city entries, then industry entries, then job
     * entries. It is never cleared, so a second filter reply on the same task appends after the
     * first set.
     */
    List<EntrepreneurVO> filterModelsList = new ArrayList<>();
    /**
     * Screen whose setDataOnSpinner is called after a filter reply is persisted; set it through
     * setProfileEdit before that reply arrives.
     */
    public EntrepreneurProfileEdit profileEdit;
    private EntrepreneurProfileEdit entrepreneurProfileEdit;
    private SharedPreferences user;

    public EntrepreneurTask(Context context) {
        super(context);
    }

    /**
     * With showDialog true, a non-cancelable ProgressDialog is placed in the base class's dialog
     * field. The one-argument constructor leaves that field as the base class sets it.
     */
    public EntrepreneurTask(Context context, boolean showDialog) {
        super(context);

        if (showDialog) {
            dialog = new ProgressDialog(context);
            dialog.setCancelable(false);
        }
    }

    /**
     * All three supported actions make the same callMashup call, passing key and params through
     * unchanged. Any other action sends no request. The method returns false in every case.
     */
    @Override
    public boolean executeTask(Action action, String key, HashMap<String, Object> params) {
        NewsModel model = NewsModel.getInstance();
        model.getLastRefresh(this.key);

        showError = this.forceRefresh;
        // Asks the base class to deliver a response to mashupFinishedWithResponse.
        forceToResponse = true;
        // Must be stored before the call, because the response handler has no other way to tell
        // which request it is answering.
        this.action = action;

        switch (action) {
            case ACTION_ENTREPRENEUR_REGISTER: {
                callMashup(key, params);
                break;
            }
            case ACTION_ENTREPRENEUR_GET_DETAILS: {
                callMashup(key, params);
                break;
            }
            case GET_SEARCH_FILTER_LIST: {
                callMashup(key, params);
                break;
            }
        }

        return false;
    }

    @Override
    public void mashupFinishedWithResponse(Object object) throws MelralorException {
        // The base class runs first, and response is read only after that. When response is null,
        // the whole reply is ignored.
        super.mashupFinishedWithResponse(object);
        if (response != null) {
            switch (action) {
                case ACTION_ENTREPRENEUR_REGISTER: {
                    try {
                        // Registration replies are expected as {"response": {"status",
                        // "message"}}. A missing key makes org.json throw JSONException, which
                        // lands in the catch below and shows the default error toast.
                        JSONObject responseJSON = response.getJSONObject("response");
                        if (responseJSON != null) {
                            String responseStatus = responseJSON.getString("status");
                            String entMessage = responseJSON.getString("message");
                            // Only the exact strings "OK" and "NOK" are recognised; any other
                            // status falls through to the default error toast.
                            switch (responseStatus) {
                                case "OK": {

                                    showToast(entMessage);
                                    dialog.dismiss();
                                    user = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                    user.getString("eRegister", "");

                                    SharedPreferences settings = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    // Marks the user as a registered entrepreneur. commit writes
                                    // synchronously, so the flag is saved before the next activity
                                    // starts.
                                    editor.putString("entreprenuerStatus", "1");
                                    editor.commit();

                                    Intent eventDetail = new Intent(getContext(), EntrepreneurProfileActivity.class);
                                    HashMap<String, Object> map = new HashMap<>();
                                    // The new activity receives this map under the
                                    // "com.melralor.unab.content" extra.
                                    map.put("key", "dashStudent");
                                    map.put("type", EventConstants.TYPE.DASH);
                                    eventDetail.putExtra("com.melralor.unab.content", map);
                                    // The context must be an EntrepreneurProfileActivity: after
                                    // the new instance is started, the current one is cast to that
                                    // type and finished.
                                    context.startActivity(eventDetail);
                                    ((EntrepreneurProfileActivity) context).finish();
                                    break;
                                }
                                case "NOK": {
                                    // Uses the server's message when present, otherwise the
                                    // localized default error.
                                    showToast(getStringFromJSON(responseJSON, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                }
                                default: {
                                    showToast(getContext().getString(R.string.defaultError));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast(getContext().getString(R.string.defaultError));
                    }
                    break;
                }
                case ACTION_ENTREPRENEUR_GET_DETAILS: {
                    try {
                        // Detail replies are expected as {"profileDetailsResponse": {"status",
                        // "detail"}}. detail is read before the status is checked, so a reply
                        // without it throws. The catch only prints the stack trace and shows no
                        // toast.
                        JSONObject responseJSON = response.getJSONObject("profileDetailsResponse");
                        if (responseJSON != null) {
                            String responseStatus = responseJSON.getString("status");
                            JSONObject detail = responseJSON.getJSONObject("detail");
                            switch (responseStatus) {
                                case "OK": {
                                    // Each profile field falls back to an empty string when the
                                    // key is absent, so every preference below is always written.
                                    String lastname = getStringFromJSON(detail, "lastName", "");
                                    String phone = getStringFromJSON(detail, "phone", "");
                                    String cityId = getStringFromJSON(detail, "cityId", "");
                                    String imgurl = getStringFromJSON(detail, "imgUrl", "");
                                    String twitter = getStringFromJSON(detail, "twitter", "");
                                    String time = getStringFromJSON(detail, "time", "");
                                    String mobilephone = getStringFromJSON(detail, "mobilePhone", "");
                                    String email = getStringFromJSON(detail, "email", "");
                                    String starupname = getStringFromJSON(detail, "startupName", "");
                                    String description = getStringFromJSON(detail, "description", "");
                                    String facebooklink = getStringFromJSON(detail, "facebook", "");
                                    String industryid = getStringFromJSON(detail, "industryId", "");
                                    String name = getStringFromJSON(detail, "name", "");
                                    String jobType = getStringFromJSON(detail, "jobType", "");
                                    String jobTypeId = getStringFromJSON(detail, "jobTypeId", "");
                                    String webpage = getStringFromJSON(detail, "webPage", "");
                                    String regStatus = getStringFromJSON(detail, "regStatus", "");
                                    String cityList = getStringFromJSON(detail, "city", "");
                                    String industryList = getStringFromJSON(detail, "industry", "");
                                    // The same package-named preferences file as the registration
                                    // branch. imgurl is stored under two keys. regStatus
                                    // overwrites entreprenuerStatus, so the "1" written at
                                    // registration is replaced by the server's value on every
                                    // successful detail load.
                                    SharedPreferences settings = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                    SharedPreferences.Editor editor = settings.edit();
                                    editor.putString("elastName", lastname);
                                    editor.putString("ephone", phone);
                                    editor.putString("ecityID", cityId);
                                    editor.putString("eimageUrl", imgurl);
                                    editor.putString("entreprenuerImgUrl", imgurl);
                                    editor.putString("etwitter", twitter);
                                    editor.putString("etime", time);
                                    editor.putString("emobilephone", mobilephone);
                                    editor.putString("eemail", email);
                                    editor.putString("estartupName", starupname);
                                    editor.putString("edescription", description);
                                    editor.putString("efacebook", facebooklink);
                                    editor.putString("eindustryID", industryid);
                                    editor.putString("eName", name);
                                    editor.putString("ejobType", jobType);
                                    editor.putString("ejobTypeID", jobTypeId);
                                    editor.putString("ewebpage", webpage);
                                    editor.putString("eRegister", regStatus);
                                    editor.putString("entreprenuerStatus", regStatus);
                                    editor.putString("ecity", cityList);
                                    editor.putString("eindustry", industryList);
                                    editor.commit();
                                    // Reaches the menu through a static field of
                                    // TimelineListFragment, so that fragment must already have
                                    // created its menu.
                                    TimelineListFragment.mMainMenu.findItem(R.id.menu_tie).setVisible(true);
                                    // The profile details screen is refreshed only while it
                                    // reports itself visible. The image uses user_image as both
                                    // placeholder and error fallback, and the screen re-reads the
                                    // values just committed from settings.
                                    if (EntrepreneurProfileDetails.isVisible) {

                                        Glide.with(getContext()).load(imgurl).error(R.drawable.user_image).placeholder(R.drawable.user_image).into(EntrepreneurProfileDetails.entrepreneurImage);

                                        EntrepreneurProfileDetails.setEmail_Phone(settings);

                                        EntrepreneurProfileDetails.updateProfile(settings);


                                    }
                                    break;
                                }
                                case "NOK": {
                                    showToast(getStringFromJSON(responseJSON, "message", getContext().getString(R.string.defaultError)));
                                    Log.d("message", "message NOk");
                                    // On NOK, when detail carries a message, the cached contact
                                    // and profile fields removed below are cleared. Name, city,
                                    // industry, job and status keys are kept. A detail without a
                                    // message throws, and the clearing is skipped.
                                    String mMessage = detail.getString("message");
                                    if (mMessage != null) {

                                        SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                                        SharedPreferences.Editor edit = pref.edit();
                                        Log.d("message", "message");
                                        edit.remove("ephone");
                                        edit.remove("estartupName");
                                        edit.remove("edescription");
                                        edit.remove("ewebpage");
                                        edit.remove("eemail");
                                        edit.remove("efacebook");
                                        edit.remove("eimageUrl");
                                        edit.remove("etwitter");
                                        edit.commit();


                                    }
                                    break;
                                }
                                default: {
                                    showToast(getContext().getString(R.string.defaultError));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }

                case GET_SEARCH_FILTER_LIST: {
                    // One variable is reused for the three arrays read in turn.
                    JSONArray jsonArray = new JSONArray();

                    try {
                        JSONObject responseJSON = response.getJSONObject("industrylistResponse");
                        if (responseJSON != null) {
                            String responseStatus = responseJSON.getString("status");

                            switch (responseStatus) {
                                case "OK": {

                                    if (responseJSON != null) {
                                        // Read order is city, then industry, then job, each
                                        // appended to filterModelsList. If any array is missing,
                                        // JSONException skips persisting and the spinner update,
                                        // but entries already appended stay in the list.
                                        jsonArray = responseJSON.getJSONArray("cityList");

                                        filterModelsList = getFilterCityResults(jsonArray);
                                        jsonArray = responseJSON.getJSONArray("industryList");
                                        filterModelsList = getFilterIndustryResults(jsonArray);
                                        jsonArray = responseJSON.getJSONArray("jobList");
                                        filterModelsList = getFilterJobResults(jsonArray);

                                    }

                                    // Persisting comes before setDataOnSpinner, so the edit screen
                                    // can read the stored lists.
                                    persistFilterData(filterModelsList);
                                    getProfileEdit().setDataOnSpinner();
                                    break;
                                }
                                case "NOK": {
                                    showToast(getStringFromJSON(responseJSON, "message", getContext().getString(R.string.defaultError)));
                                    break;
                                }
                                default: {
                                    showToast(getContext().getString(R.string.defaultError));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default: {

                }
            }
        }
    }

    /**
     * Returns the key under which filter lists are persisted.
     */
    public String getKey() {
        return key;
    }

    /**
     * Set this before a GET_SEARCH_FILTER_LIST reply arrives; otherwise persistFilterData stores
     * the list under whatever key was set earlier.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void mashupFinishedWithError(Object object) throws MelralorException {
        showToast(getContext().getString(R.string.defaultError));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Stores the whole accumulated list in the EntrepreneurModel singleton under key, then asks
     * the model to persist its data.
     */
    private void persistFilterData(List<EntrepreneurVO> filterModelsList) {
        EntrepreneurModel entrepreneurModel = EntrepreneurModel.getInstance();
        entrepreneurModel.setEntrepreneurFilterList(key, filterModelsList);
        entrepreneurModel.persistData();
    }

    /**
     * Turns each cityList element into an EntrepreneurVO tagged "city" holding cityId and city,
     * appended to the shared list. A null or empty array returns the list unchanged.
     */
    public List<EntrepreneurVO> getFilterCityResults(JSONArray jsonArray) {


        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                EntrepreneurVO filterModel = new EntrepreneurVO();

                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                filterModel.setSepratorName("city");

                filterModel.setCityId(getStringFromJSON(jsonObject, "cityId", ""));
                filterModel.setCityName(getStringFromJSON(jsonObject, "city", ""));


                filterModelsList.add(filterModel);
            }
        }
        return filterModelsList;
    }

    /**
     * Same pattern as the city parser, with entries tagged "job" that carry jobTypeId and jobType.
     */
    public List<EntrepreneurVO> getFilterJobResults(JSONArray jsonArray) {


        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                EntrepreneurVO filterModel = new EntrepreneurVO();

                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                filterModel.setSepratorName("job");

                filterModel.setJobTypeId(getStringFromJSON(jsonObject, "jobTypeId", ""));
                filterModel.setJobType(getStringFromJSON(jsonObject, "jobType", ""));


                filterModelsList.add(filterModel);
            }
        }
        return filterModelsList;
    }

    /**
     * Same pattern again, with entries tagged "industry". The display name comes from the
     * "industryName" key, unlike the "industry" key used in profile details.
     */
    public List<EntrepreneurVO> getFilterIndustryResults(JSONArray jsonArray) {


        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                EntrepreneurVO filterModel = new EntrepreneurVO();

                JSONObject jsonObject = null;
                try {
                    jsonObject = jsonArray.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                filterModel.setSepratorName("industry");

                filterModel.setIndustryId(getStringFromJSON(jsonObject, "industryId", ""));
                filterModel.setIndustryName(getStringFromJSON(jsonObject, "industryName", ""));


                filterModelsList.add(filterModel);
            }
        }
        return filterModelsList;
    }

    /**
     * Linear search that compares getObject with the display field chosen by each entry's tag:
     * city name, job type or industry name. It returns the first matching index. For example, with
     * entries [city "A", industry "Tech", job "Full"] and getObject "Tech", it returns 1.
     */
    public int getPos(List<EntrepreneurVO> list, String getObject) {
        if (list.size() > 0) {
            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getSepratorName().equals("city")) {
                    if (list.get(j).getCityName().equals(getObject)) {
                        return j;
                    }
                } else if (list.get(j).getSepratorName().equals("job")) {
                    if (list.get(j).getJobType().equals(getObject)) {
                        return j;
                    }
                } else if (list.get(j).getSepratorName().equals("industry")) {
                    if (list.get(j).getIndustryName().equals(getObject) && list.get(j).getIndustryName().equals(getObject)) {
                        return j;
                    }
                }
            }
        }
        // Returns 0 both when nothing matches and when the list is empty, which cannot be told
        // apart from a match at index 0.
        return 0;
    }

    public EntrepreneurProfileEdit getProfileEdit() {
        return profileEdit;
    }

    /**
     * Must be called before the filter reply, since that branch calls
     * getProfileEdit().setDataOnSpinner() on whatever is stored here.
     */
    public void setProfileEdit(EntrepreneurProfileEdit profileEdit) {
        this.profileEdit = profileEdit;
    }


}
