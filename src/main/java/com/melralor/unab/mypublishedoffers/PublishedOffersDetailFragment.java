/*
 * Shows a job-offer form that either publishes a new offer or shows a loaded offer so it can be
 * updated or closed. Without a "showOffer" argument the form is blank. It asks PublishedOfferTask
 * for the filter list and fills the city, job type and industry spinners from the
 * PublishOfferModel singleton, with a "Seleccionar" placeholder first. With an offer, its fields
 * are copied into the views, and its status decides whether the spinners can be changed and
 * whether the fields are locked. The three submit methods run the same checks and each builds a
 * parameter map for the same task action, differing only in how ids are chosen, whether jobOfferId
 * is added and the status sent. The spinners, action bar, offer and lists are static, so
 * onCreateView binds them to the newest screen and onDestroyView clears the views.
 */
package com.melralor.unab.mypublishedoffers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.mypublishedoffers.model.PublishFilterOfferVO;
import com.melralor.unab.mypublishedoffers.model.PublishOfferModel;
import com.melralor.unab.mypublishedoffers.model.PublishedOfferVO;
import com.melralor.unab.utils.Action;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is the click listener for the publish, finalize and apply buttons, and onClick
 * picks the action by view id.
 */
public class PublishedOffersDetailFragment extends FragmentMelralor implements View.OnClickListener {
    EditText mTitle, mEducation, mAreaOfOccupation,
            mSalary, mOfferDescription, mOfferAvailableUpto, mOthers;
    ImageView showPicker;
    TextView statusText;
    RelativeLayout statusView;
    LinearLayout updateOffer;
    /**
     * Colour name copied from the offer; setStatusColor handles "Red", "Green", "Yellow" and
     * "Gray".
     */
    String statusColor;
    /**
     * Today's year, month and day, captured once in onCreateView and used as the date picker's
     * starting date.
     */
    int mYear, mMonth, mDay;
    Button publishBtn, finalize, saveBtn,applyBtn;
    /**
     * These static fields are shared by every instance. Each onCreateView overwrites them, so they
     * point to the most recently created screen; onDestroyView releases the views.
     */
    public static Spinner cities, jobType, industries;
    public static ActionBar mActionBar;
    /**
     * Comes from the "key" argument; it selects the filter list in PublishOfferModel and is handed
     * to the filter task.
     */
    public String key;
    /**
     * A non-null value switches onCreateView into offer-detail mode. Because it is static, a later
     * instance created without arguments keeps the previous value.
     */
    public static String showOffer;
    RelativeLayout submitOffer;
    /**
     * Filter entries for the current key, searched by getDataId to turn names into ids; only
     * setDataToSpinner and setSelectedDataOnSpinner assign it.
     */
    List<PublishFilterOfferVO> models;
    /**
     * The offer read in detail mode and by putSelectedValues, executeUpdateOffer and
     * executeFinalizeStatus for ids and original values.
     */
    public static PublishedOfferVO offerVO;
    /**
     * Filled by each submit method from today's date and the chosen end date.
     */
    Date currentDate, setDate;
    /**
     * Today's date as dd/MM/yyyy text, used as the default end date of a new offer.
     */
    String currDate;
    ArrayAdapter<String> citiesAdapter;
    ArrayAdapter<String> jobAdapter;
    ArrayAdapter<String> industriesAdapter;
    ProgressDialog progressDialog;
    /**
     * Rebuilt each time the spinners are filled, so they always back the adapters currently set on
     * the spinners.
     */
    public static ArrayList<String> cityList, industryList, jobTypeList;
    /**
     * Non-cancelable indeterminate loading dialog that is handed to the filter-list task.
     */
    ProgressDialog mProgressDialog;
    /**
     * simpleDateFormat is the dd/MM/yyyy text shown in the end-date field; dbDateFormat is the
     * yyyy/MM/dd HH:mm:ss form put into the request. A parsed day has no time, so the sent time
     * part is 00:00:00.
     */
    SimpleDateFormat simpleDateFormat, dbDateFormat;
    /**
     * One builder serves every validation message; each check sets its message just before show,
     * so the dialog shows only the latest message.
     */
    AlertDialog.Builder alert;

    LinearLayout rootLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_published_offers_details, container, false);
        // The cast requires the host to be an AppCompatActivity; the bar is kept in a static field
        // for onResume and setUserVisibleHint.
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.title_offers_details);
        mActionBar.setSubtitle("");
        mActionBar.setSubtitle(null);
        setHasOptionsMenu(true);
        // Without arguments, key stays null while the static showOffer and offerVO keep whatever
        // an earlier instance stored.
        Bundle args = getArguments();
        if (args != null) {
            key = args.getString("key");
            showOffer = args.getString("showOffer");
            offerVO = (PublishedOfferVO) args.getSerializable("OffersDetails");
        }

        mTitle = (EditText) rootView.findViewById(R.id.title);
        statusText = (TextView) rootView.findViewById(R.id.status);
        mEducation = (EditText) rootView.findViewById(R.id.education);
        mAreaOfOccupation = (EditText) rootView.findViewById(R.id.area_occupation);
        mSalary = (EditText) rootView.findViewById(R.id.salary);
        mOfferDescription = (EditText) rootView.findViewById(R.id.offer_description);
        mOthers = (EditText) rootView.findViewById(R.id.others);
        statusView = (RelativeLayout) rootView.findViewById(R.id.offer_status);
        mOfferAvailableUpto = (EditText) rootView.findViewById(R.id.offer_available);
        // With TYPE_NULL no soft keyboard opens for the end date, which is meant to be set through
        // the picker icon.
        mOfferAvailableUpto.setInputType(InputType.TYPE_NULL);
        showPicker = (ImageView) rootView.findViewById(R.id.show_picker);
        cities = (Spinner) rootView.findViewById(R.id.city);
        jobType = (Spinner) rootView.findViewById(R.id.modality);
        industries = (Spinner) rootView.findViewById(R.id.industry);
        publishBtn = (Button) rootView.findViewById(R.id.publish_btn);
        finalize = (Button) rootView.findViewById(R.id.finalize);
        // saveBtn and applyBtn both resolve to R.id.apply_btn, so they are the same view and share
        // one listener; greying saveBtn in setInputFieldDisabled greys the apply button.
        saveBtn = (Button) rootView.findViewById(R.id.apply_btn);
        publishBtn.setOnClickListener(this);
        finalize.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        applyBtn=(Button)rootView.findViewById(R.id.apply_btn);
        applyBtn.setOnClickListener(this);
        final String okBtn = getString(R.string.ok);
        alert = new AlertDialog.Builder(getActivity());
        // A null listener means OK only dismisses the message.
        alert.setPositiveButton(okBtn, null);
        // The watcher is attached before the salary text is set below, so a loaded salary is also
        // regrouped with dots.
        mSalary.addTextChangedListener(salaryWatcher);
        String loading = getString(R.string.loading);
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setMessage(loading);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);

        submitOffer = (RelativeLayout) rootView.findViewById(R.id.submit_offer_layout);
        updateOffer = (LinearLayout) rootView.findViewById(R.id.update_offer);

        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        dbDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

        Date dt = new Date();
        currDate = simpleDateFormat.format(dt);

        rootLayout=(LinearLayout)rootView.findViewById(R.id.job_detail);

        // Detail mode, which reads offerVO and so needs an offer to have been passed.
        if (showOffer != null) {

            // Only for these three status descriptions, compared case-insensitively, are the
            // spinners filled with the full filter list. If the list for the key is already
            // cached, the offer's values are preselected in it; otherwise only the offer's own
            // values are shown and the list is requested.
            if (offerVO.getStatusDesription().equalsIgnoreCase("OFERTA VIGENTE") ||
                    offerVO.getStatusDesription().equalsIgnoreCase("OFERTA VENCIDA") ||
                    offerVO.getStatusDesription().equalsIgnoreCase("PROXIMO A VENCER")) {
                // Requires the model to return a non-null list for the key.
                int filterSize = PublishOfferModel.getInstance().getEntrepreneurFilterList(key).size();
                if (filterSize>0) {
                    setSelectedDataOnSpinner();
                }
                else{
                    setDataToSpinnerForDetailScreen();
                    executeTask(true);
                }
            }
            Log.d("OffersFragment", "Not Null");
            statusView.setVisibility(View.VISIBLE);
            updateOffer.setVisibility(View.VISIBLE);
            submitOffer.setVisibility(View.INVISIBLE);
            mTitle.setText(offerVO.getTitle());
            mEducation.setText(offerVO.getMinAcExpectation());
            mAreaOfOccupation.setText(offerVO.getExpectation());
            mSalary.setText(offerVO.getSalary());
            mSalary.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            mOfferDescription.setText(offerVO.getDescription());
            mOthers.setText(offerVO.getOthers());
                    mOfferAvailableUpto.setText(offerVO.getOfferAvailableUpto());
            statusColor = offerVO.getStatusColor();
            setStatusColor(statusColor);
            statusText.setText(offerVO.getStatusDesription());

            // Compared case-sensitively, unlike the descriptions above. It runs after that branch,
            // so a closed offer always ends with locked fields and spinners that hold only its own
            // values.
            if (offerVO.getStatus().equals("closed")) {
                Log.d("StatusClosed","Closed");
                setInputFieldDisabled();
                setDataToSpinnerForDetailScreen();
            }
            // Yellow and Gray backgrounds get the action_subtitle text colour; other colours keep
            // the layout's default.
            if(offerVO.getStatusColor().equalsIgnoreCase("Yellow")){
                statusText.setTextColor(getContext().getResources().getColor(R.color.action_subtitle));
            }
            else if(offerVO.getStatusColor().equalsIgnoreCase("Gray")){
                statusText.setTextColor(getContext().getResources().getColor(R.color.action_subtitle));
            }
        } else {
            executeTask(true);
            setDataToSpinner();
            Log.d("OffersFragment", "Null");
            mOfferAvailableUpto.setText(currDate);

        }
        // The picker's initial date is fixed when the view is created and is not updated to the
        // last chosen date.
        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        showPicker.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Launch Date Picker Dialog
                DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {

                                // Display Selected date in textbox
                                Calendar c = Calendar.getInstance();
                                // set keeps the current time of day, but the dd/MM/yyyy format
                                // drops it.
                                c.set(year, month, dayOfMonth);
                                String strDate = simpleDateFormat.format(c.getTime());
                                Log.d("Date", strDate);
                                mOfferAvailableUpto.setText(strDate);

                            }
                        }, mYear, mMonth, mDay);
                // The minimum is the current moment, so days before today cannot be chosen.
                datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
                datePickerDialog.show();
                // Hides the soft keyboard if one is showing, so it does not cover the picker.
                if (((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).isAcceptingText()){
                    Log.d("InputMethodManager", "isAcceptingText");
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }


            }
        });
        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.publish_btn:
                executePublishTask();
                break;

            case R.id.finalize:
                executeFinalizeStatus();
                break;

            // Last case, so the missing break has no effect.
            case R.id.apply_btn:
                executeUpdateOffer();
        }
    }

    /**
     * Requests the city, job type and industry lists with an empty parameter map. The task
     * receives this fragment, the key, the refresh flag and the loading dialog.
     */
    private void executeTask(boolean forceRefresh) {
        HashMap<String, Object> paramsMap = new HashMap<>();
        PublishedOfferTask task = new PublishedOfferTask(getActivity());
        task.setKey(key);
        task.setForceRefresh(forceRefresh);
        task.setmProgressDialog(mProgressDialog);
        task.setOffersDetails(this);
        task.executeTask(Action.GET_SEARCH_FILTER_LIST, "jobIndCityStateListClient", paramsMap);
    }

    /**
     * Sends a new offer. The checks run in order, and the first one that fails shows its message
     * and stops the send. Ids come from looking up the selected names in models.
     */
    public void executePublishTask() {

        try {
            // The parsed dates are only stored in fields; a parse failure is printed and the
            // method goes on.
            currentDate = simpleDateFormat.parse(currDate);
            setDate=simpleDateFormat.parse(mOfferAvailableUpto.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        String jobTitle = mTitle.getText().toString();
        String jobEducation = mEducation.getText().toString();
        String jobArea = mAreaOfOccupation.getText().toString();
        String jobSalary = mSalary.getText().toString();
        String jobDescription = mOfferDescription.getText().toString();
        String jobOthers = mOthers.getText().toString();
        if (jobTitle.length() < 0 || jobTitle.isEmpty()) {
            alert.setMessage("Debe ingresar título a la oferta");
            alert.show();
        } else if (industries.getSelectedItem().toString().equals("Seleccionar")) {
            alert.setMessage("Debe seleccionar industria");
            alert.show();
        } else if (cities.getSelectedItem().toString().equals("Seleccionar")) {
            alert.setMessage("Debe seleccionar ciudad");
            alert.show();
        } else if (jobType.getSelectedItem().toString().equals("Seleccionar")) {
            alert.setMessage("Debe seleccionar modalidad de trabajo");
            alert.show();
        } else {
            // The city id is returned as "cityId-stateId"
            String data = getDataId(models, cities.getSelectedItem().toString());
            // For example, "12-3" gives cityId "12" and stateId "3". When no city matches,
            // getDataId returns "", the split yields one empty token, and both ids are sent empty.
            String[] dataTokens = data.split("-");
            String cityIdValue = dataTokens[0];
            String stateIdValue = dataTokens.length > 1 ? dataTokens[1] : dataTokens[0];
            paramsMap.put("city", cities.getSelectedItem().toString());
            paramsMap.put("cityId", cityIdValue);
            paramsMap.put("stateId", stateIdValue);
            paramsMap.put("industry", industries.getSelectedItem().toString());
            // industryId and jobTypeId are sent as "" when the selected name has no match in
            // models.
            paramsMap.put("industryId", getDataId(models, industries.getSelectedItem().toString()));
            paramsMap.put("jobType", jobType.getSelectedItem().toString());
            paramsMap.put("jobTypeId", getDataId(models, jobType.getSelectedItem().toString()));
            // Sent as null when no "userId" is stored in the package-named preferences.
            paramsMap.put("userId", sharedPreferences.getString("userId", null));
            paramsMap.put("title", jobTitle);
            paramsMap.put("minAcademicExpectation", jobEducation);
            // The map keys, including this spelling, are sent exactly as written, so renaming any
            // of them changes the request.
            paramsMap.put("exceptation", jobArea);
            paramsMap.put("salary", jobSalary);
            paramsMap.put("description", jobDescription);
            try {
                // If the field text does not parse as dd/MM/yyyy, the exception is printed and no
                // "dateEnd" entry is added.
                paramsMap.put("dateEnd", dbDateFormat.format(simpleDateFormat.parse(mOfferAvailableUpto.getText().toString())));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            paramsMap.put("other", jobOthers);
            paramsMap.put("status", "published");
            PublishedOfferTask task = new PublishedOfferTask(getActivity(),true);
            task.executeTask(Action.ACTION_MY_OFFER_PUBLISHED_CLIENT, "myOfferPublishedClient", paramsMap);
        }

    }

    // SpinnerData Set
    public void setDataToSpinner() {
        models = PublishOfferModel.getInstance().getEntrepreneurFilterList(key);
        jobTypeList = new ArrayList<>();
        jobTypeList.add(0, "Seleccionar");
        industryList = new ArrayList<>();
        industryList.add(0, "Seleccionar");
        cityList = new ArrayList<>();
        cityList.add(0, "Seleccionar");
        for (PublishFilterOfferVO publishFilterOfferVO : models) {
            if (publishFilterOfferVO.getSepratorName().equals("city")) {
                cityList.add(publishFilterOfferVO.getCityName());
            } else if (publishFilterOfferVO.getSepratorName().equals("job")) {
                jobTypeList.add(publishFilterOfferVO.getJobType());
            } else if (publishFilterOfferVO.getSepratorName().equals("industry")) {
                industryList.add(publishFilterOfferVO.getIndustryName());
            }
        }
        // Each list holds at least its placeholder, so this condition holds and the three adapters
        // are always set.
        if (jobTypeList.size() > 0 && industryList.size() > 0 && cityList.size() > 0) {
            citiesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, cityList);
            cities.setAdapter(citiesAdapter);
            jobAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, jobTypeList);
            jobType.setAdapter(jobAdapter);
            industriesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, industryList);
            industries.setAdapter(industriesAdapter);
        }
    }

    public String getDataId(List<PublishFilterOfferVO> values, String name) {
        String data = "";
        if (name.equals("Todos")) {
            data = "all";
        } else {
            if (values.size() > 0) {
                for (int i = 0; i < values.size(); i++) {
                    if (values.get(i).getSepratorName().equals("city")) {
                        if (values.get(i).getCityName().equals(name)) {
                            data = values.get(i).getCityId() + "-" + values.get(i).getStateId();
                            break;
                        }
                    } else if (values.get(i).getSepratorName().equals("job")) {
                        if (values.get(i).getJobType().equals(name)) {
                            data = values.get(i).getJobTypeId();
                            break;
                        }
                    } else if (values.get(i).getSepratorName().equals("industry")) {
                        if (values.get(i).getIndustryName().equals(name)) {
                            if (values.get(i).getIndustryName().equals(name)) {
                                data = values.get(i).getIndustryId();
                                break;
                            }
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * Each spinner gets a one-item list holding only the offer's value, with no placeholder, so
     * validation passes and putSelectedValues takes the ids from the offer. models is left
     * unchanged.
     */
    private void setDataToSpinnerForDetailScreen() {
        jobTypeList = new ArrayList<>();
        jobTypeList.add(offerVO.getJobType());
        industryList = new ArrayList<>();
        industryList.add(offerVO.getIndustry());
        cityList = new ArrayList<>();
        cityList.add(offerVO.getCity());
        citiesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, cityList);
        cities.setAdapter(citiesAdapter);
        jobAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, jobTypeList);
        jobType.setAdapter(jobAdapter);
        industriesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, industryList);
        industries.setAdapter(industriesAdapter);
    }

    /**
     * Names are matched case-sensitively; an unknown name leaves the background as it is, and a
     * null color throws NullPointerException from the string switch.
     */
    public void setStatusColor(String color) {
        switch (color) {
            case "Red":
                statusView.setBackgroundColor(getResources().getColor(R.color.status_red));
                break;
            case "Green":
                statusView.setBackgroundColor(getResources().getColor(R.color.status_green));
                break;
            case "Yellow":
                statusView.setBackgroundColor(getResources().getColor(R.color.status_yellow));
                break;
            case "Gray":
                statusView.setBackgroundColor(getResources().getColor(R.color.status_gray));
                break;
        }
    }

    /**
     * Saves edits to a loaded offer with the same checks as executePublishTask. The ids come from
     * putSelectedValues, jobOfferId is added, and the status stays "published".
     */
    public void executeUpdateOffer() {

        try {
            currentDate = simpleDateFormat.parse(currDate);
            setDate=simpleDateFormat.parse(mOfferAvailableUpto.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        String jobTitle = mTitle.getText().toString();
        String jobEducation = mEducation.getText().toString();
        String jobArea = mAreaOfOccupation.getText().toString();
        String jobSalary = mSalary.getText().toString();
        String jobDescription = mOfferDescription.getText().toString();
        String jobOthers = mOthers.getText().toString();
        if (jobTitle.length() < 0 || jobTitle.isEmpty()) {
            alert.setMessage("Debe ingresar título a la oferta");
            alert.show();
        } else if (industries.getSelectedItem().toString().equals("Seleccionar")) {
            alert.setMessage("Debe seleccionar industria");
            alert.show();
        } else if (cities.getSelectedItem().toString().equals("Seleccionar")) {
            alert.setMessage("Debe seleccionar ciudad");
            alert.show();
        } else if (jobType.getSelectedItem().toString().equals("Seleccionar")) {
            alert.setMessage("Debe seleccionar modalidad de trabajo");
            alert.show();
        } else {
            putSelectedValues(paramsMap);
            paramsMap.put("userId", sharedPreferences.getString("userId", null));
            paramsMap.put("title", jobTitle);
            paramsMap.put("minAcademicExpectation", jobEducation);
            paramsMap.put("exceptation", jobArea);
            paramsMap.put("salary", jobSalary);
            paramsMap.put("description", jobDescription);
            // jobOfferId identifies which existing offer the request applies to; a new offer sends
            // none.
            paramsMap.put("jobOfferId", offerVO.getJobOfferId());
            try {
                Log.d("Date", mOfferAvailableUpto.getText().toString());
                paramsMap.put("dateEnd", dbDateFormat.format(simpleDateFormat.parse(mOfferAvailableUpto.getText().toString())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            paramsMap.put("other", jobOthers);
            paramsMap.put("status", "published");
            PublishedOfferTask task = new PublishedOfferTask(getActivity(),true);
            task.executeTask(Action.ACTION_MY_OFFER_PUBLISHED_CLIENT, "myOfferPublishedClient", paramsMap);
        }
    }

    /**
     * The chosen city, industry and job type of a loaded offer, with their ids. The ids come from
     * the loaded offer while the spinner still shows the offer's own value; a different city,
     * industry or job type is looked up in the filter list.
     */
    private void putSelectedValues(HashMap<String, Object> paramsMap) {
        String selectedCity = cities.getSelectedItem().toString();
        String selectedIndustry = industries.getSelectedItem().toString();
        String selectedJobType = jobType.getSelectedItem().toString();
        String cityIdValue = offerVO.getCityId();
        String stateIdValue = offerVO.getStateId();
        // For example, if the offer's city is still selected, its stored city and state ids are
        // kept; choosing another city looks up its "cityId-stateId" pair in models, which depends
        // on models having been loaded by setSelectedDataOnSpinner.
        if (!selectedCity.equals(offerVO.getCity())) {
            String[] dataTokens = getDataId(models, selectedCity).split("-");
            cityIdValue = dataTokens[0];
            stateIdValue = dataTokens.length > 1 ? dataTokens[1] : dataTokens[0];
        }
        paramsMap.put("city", selectedCity);
        paramsMap.put("cityId", cityIdValue);
        paramsMap.put("stateId", stateIdValue);
        paramsMap.put("industry", selectedIndustry);
        // Same rule for industry and job type: an unchanged name keeps the offer's id, and a
        // changed one is looked up and gives "" when not found.
        paramsMap.put("industryId", selectedIndustry.equals(offerVO.getIndustry())
                ? offerVO.getIndustryId() : getDataId(models, selectedIndustry));
        paramsMap.put("jobType", selectedJobType);
        paramsMap.put("jobTypeId", selectedJobType.equals(offerVO.getJobType())
                ? offerVO.getJobId() : getDataId(models, selectedJobType));
    }

    /**
     * Closes a loaded offer. It sends the same map as executeUpdateOffer, but with status
     * "closed".
     */
    public void executeFinalizeStatus() {

        try {
            currentDate = simpleDateFormat.parse(currDate);
            setDate=simpleDateFormat.parse(mOfferAvailableUpto.getText().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(
                getActivity().getPackageName(), Context.MODE_PRIVATE);
        String jobTitle = mTitle.getText().toString();
        String jobEducation = mEducation.getText().toString();
        String jobArea = mAreaOfOccupation.getText().toString();
        String jobSalary = mSalary.getText().toString();
        String jobDescription = mOfferDescription.getText().toString();
        String jobOthers = mOthers.getText().toString();
        if (jobTitle.length() < 0 || jobTitle.isEmpty()) {
            alert.setMessage("Debe ingresar título a la oferta");
            alert.show();
        } else if (industries.getSelectedItem().toString().equals("Seleccionar")) {
            alert.setMessage("Debe seleccionar industria");
            alert.show();
        } else if (cities.getSelectedItem().toString().equals("Seleccionar")) {
            alert.setMessage("Debe seleccionar ciudad");
            alert.show();
        } else if (jobType.getSelectedItem().toString().equals("Seleccionar")) {
            alert.setMessage("Debe seleccionar modalidad de trabajo");
            alert.show();
        } else {

            putSelectedValues(paramsMap);
            paramsMap.put("userId", sharedPreferences.getString("userId", null));
            paramsMap.put("title", jobTitle);
            paramsMap.put("minAcademicExpectation", jobEducation);
            paramsMap.put("exceptation", jobArea);
            paramsMap.put("salary", jobSalary);
            paramsMap.put("description", jobDescription);
            paramsMap.put("jobOfferId", offerVO.getJobOfferId());
            try {
                paramsMap.put("dateEnd", dbDateFormat.format(simpleDateFormat.parse(mOfferAvailableUpto.getText().toString())));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            paramsMap.put("other", jobOthers);
            paramsMap.put("status", "closed");
            PublishedOfferTask task = new PublishedOfferTask(getActivity(),true);
            task.executeTask(Action.ACTION_MY_OFFER_PUBLISHED_CLIENT, "myOfferPublishedClient", paramsMap);
        }
    }

    // Groups the salary digits in thousands with dots
    TextWatcher salaryWatcher = new TextWatcher() {
        // Set just before the watcher's own setText, so the nested onTextChanged that setText
        // triggers only resets the flag instead of reformatting again.
        boolean isManualChange = false;

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            if (!isManualChange) {
                try {
                    // Strips the dots, reverses the digits, adds a dot after every third one
                    // except at the end, then reverses back. For example, "1234567" becomes
                    // "7654321", then "765.432.1", then "1.234.567".
                    String str = charSequence.toString().replace(".", "");
                    String mAmount = new StringBuilder(str).reverse().toString();
                    StringBuilder venta = new StringBuilder();
                    for (int i = 1; i <= mAmount.length(); i++) {
                        venta.append(mAmount.charAt(i - 1));
                        if (i % 3 == 0 && i != mAmount.length() && i > 0) {
                            venta.append(".");
                        }
                    }
                    isManualChange = true;
                    mSalary.setText(venta.reverse());
                    int position = venta.length();
                    // The cursor goes to the end, so typing in the middle of the number moves it
                    // to the end.
                    mSalary.setSelection(position);
                } catch (Exception e) {
                }
            } else {
                isManualChange = false;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    /**
     * Locks a closed offer: text fields, the date picker icon, finalize and the apply button are
     * disabled and greyed, and the spinners stop taking input. The publish button is not changed.
     */
    public void setInputFieldDisabled() {
        mTitle.setEnabled(false);
        mEducation.setEnabled(false);
        mAreaOfOccupation.setEnabled(false);
        mSalary.setEnabled(false);
        mOfferAvailableUpto.setEnabled(false);
        mOfferDescription.setEnabled(false);
        mOthers.setEnabled(false);
        showPicker.setEnabled(false);
        finalize.setEnabled(false);
        saveBtn.setEnabled(false);
        saveBtn.setBackgroundColor(getResources().getColor(R.color.gray_light));
        finalize.setBackgroundColor(getResources().getColor(R.color.gray_light));
        industries.setClickable(false);
        industries.setEnabled(false);
        industries.setSelected(false);
        jobType.setSelected(false);
        jobType.setEnabled(false);
        jobType.setClickable(false);
        cities.setEnabled(false);
        cities.setClickable(false);
        cities.setSelected(false);
    }

    /**
     * Builds the same placeholder-first lists as setDataToSpinner, then selects the offer's city,
     * industry and job type. indexOf returns -1 when the offer's value is missing from its list.
     */
    public void setSelectedDataOnSpinner() {
        models = PublishOfferModel.getInstance().getEntrepreneurFilterList(key);
        jobTypeList = new ArrayList<>();
        jobTypeList.add(0, "Seleccionar");
        industryList = new ArrayList<>();
        industryList.add(0, "Seleccionar");
        cityList = new ArrayList<>();
        cityList.add(0, "Seleccionar");
        for (PublishFilterOfferVO publishFilterOfferVO : models) {
            if (publishFilterOfferVO.getSepratorName().equals("city")) {
                cityList.add(publishFilterOfferVO.getCityName());
            } else if (publishFilterOfferVO.getSepratorName().equals("job")) {
                jobTypeList.add(publishFilterOfferVO.getJobType());
            } else if (publishFilterOfferVO.getSepratorName().equals("industry")) {
                industryList.add(publishFilterOfferVO.getIndustryName());
            }
        }
        if (jobTypeList.size() > 0 && industryList.size() > 0 && cityList.size() > 0) {
            citiesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, cityList);
            cities.setAdapter(citiesAdapter);
            jobAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, jobTypeList);
            jobType.setAdapter(jobAdapter);
            industriesAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_dropdown_item, industryList);
            industries.setAdapter(industriesAdapter);

        }

        cities.setSelection(cityList.indexOf(offerVO.getCity()));
        industries.setSelection(industryList.indexOf(offerVO.getIndustry()));
        jobType.setSelection(jobTypeList.indexOf(offerVO.getJobType()));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Uses the static bar that onCreateView set.
        mActionBar.setSubtitle(null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the static references lets the destroyed views be released; any later use
        // before the next onCreateView meets null.
        cities = null;
        jobType = null;
        industries = null;
        mActionBar = null;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Clears the action bar subtitle whenever this fragment becomes the visible page.
        if (isVisibleToUser) {
            mActionBar.setSubtitle("");
            mActionBar.setSubtitle(null);
        }
    }
}
