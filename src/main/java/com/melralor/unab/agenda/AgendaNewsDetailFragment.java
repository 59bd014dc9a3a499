/*
 * Shows one news or event item in full and lets the user subscribe to it or open its link.
 * onCreateView reads the item from the "NEWS" argument, fills in the image, title, dates,
 * categories and HTML body, and wires the subscribe button. That button opens the item's URL in an
 * external viewer when the URL is valid; otherwise it sends a subscription request through
 * AgendaNewsTask, which is handed this fragment. checkEventStatus sets the button from the item's
 * subscribed flag. The options menu appears only for items with a URL and opens that URL in
 * WebviewActivity. The static isVisible flag and the WebView follow the fragment's resume and
 * pause.
 */
package com.melralor.unab.agenda;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.agenda.model.AgendaNewsVO;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.app.MelralorApp;
import com.melralor.unab.notificationcore.NotificationCore;
import com.melralor.unab.utils.Action;
import com.melralor.unab.utils.MelralorDate;
import com.melralor.unab.utils.WebviewActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class AgendaNewsDetailFragment extends FragmentMelralor {
    private AgendaNewsVO newsVO;
    private View.OnClickListener subscribeEvent;
    private TextView mNewsDate;
    private TextView mNewsCategory;
    WebView mNewsDetail;
    private String screenDetailName;
    /**
     * Shared by all instances: true from view creation or resume until pause.
     */
    public static boolean isVisible;

    /**
     * Static, so the host of the most recently created detail view stays reachable; reassigned on
     * each onCreateView.
     */
    public static FragmentActivityMelralor activity;

    private static final String SCREEN_NAME = "NEWS DETAIL";


    private Button subscribeBtn;

    public static ActionBar mActionBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.agenda_news_detail_view_normal_p_style1, container, false);
        v.setBackgroundColor(getResources().getColor(android.R.color.white));
        // Default analytics screen name, replaced below when the arguments carry
        // "screenNameDetailGA".
        screenName = SCREEN_NAME;

        subscribeEvent = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getUrl must not return null here, since isEmpty is called on it. When the URL is
                // not usable, the user id, the NC value, the profile from this package's
                // preferences and the item's slug are sent as a subscription instead.
                if(!newsVO.getUrl().isEmpty() && URLUtil.isValidUrl(newsVO.getUrl()) ){
                    Uri uri = Uri.parse(newsVO.getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }else{
                    SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
                    HashMap<String,Object> params = new HashMap<String,Object>();
                    params.put("userId", user.getString("userId", null));
                    params.put("userNC", user.getString("userNC", null));
                    params.put("roleId", user.getString("profile", null));
                    params.put("slug", newsVO.getSlug());
                    ProgressDialog pDialog = new ProgressDialog(getActivity());
                    pDialog.setMessage(getString(R.string.news_subscribing));
                    // The non-cancelable, indeterminate dialog is passed to the task rather than
                    // shown here.
                    pDialog.setCancelable(false);
                    pDialog.setIndeterminate(true);
                    AgendaNewsTask getNews = new AgendaNewsTask(getActivity(),pDialog);

                    getNews.setNewsVO(newsVO);
                    // The item and this fragment are set on the task before executeTask, so both
                    // are in place when the request runs.
                    getNews.setDetailFragment(AgendaNewsDetailFragment.this);
                    getNews.executeTask(Action.ACTION_SUBSCRIBE_TO_EVENT, "newsSuscribeEvent", params);
                }
             }
        };

        activity = ((FragmentActivityMelralor)getActivity());

        mActionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();

        mActionBar.setTitle(R.string.agenda_news_title_detail);
        mActionBar.setSubtitle(null);
        // Standard mode clears any tab navigation set on the host's action bar, such as the tabs
        // AgendaNewsActivity adds.
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);


        // The item must be present under "NEWS", because every later step dereferences it.
        newsVO = (AgendaNewsVO)getArguments().get("NEWS");
        Boolean isMapEvent = getArguments().getBoolean("type");
        screenDetailName = getArguments().getString("screenDetailName");
        String screenNameGA = getArguments().getString("screenNameDetailGA");

        if(screenNameGA!=null){
            screenName =screenNameGA;
        }

        activity.setTitle(screenDetailName);

        ImageView mNewsImage = (ImageView)v.findViewById(R.id.news_detail_img_list_view);
        ImageView mNewsImageEmpty = (ImageView)v.findViewById(R.id.news_detail_noimg_list_view);
        TextView mNewsTitle = (TextView)v.findViewById(R.id.news_detail_title_list_text_view);
        mNewsDate = (TextView)v.findViewById(R.id.news_detail_date_list_text_view);
        mNewsCategory = (TextView)v.findViewById(R.id.news_detail_category_list_text_view);
        mNewsDetail = (WebView)v.findViewById(R.id.news_detail_detail_text_view);

        subscribeBtn = (Button)v.findViewById(R.id.news_subscribe);

        subscribeBtn.setOnClickListener(subscribeEvent);

        SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        String profile =user.getString("profile","0");


        // A null or empty image shows the separate empty-image view and hides the main one, while
        // the placeholder is still loaded into the hidden view. A real image uses the same
        // drawable as placeholder and on load error.
        if(newsVO.getImg() == null || newsVO.getImg().equals("")){
            mNewsImageEmpty.setVisibility(View.VISIBLE);
            mNewsImage.setVisibility(View.GONE);
            Glide
                    .with(getContext())
                    .load(R.drawable.no_img_holder)
                    .error(R.drawable.no_img_holder)
                    .placeholder(R.drawable.no_img_holder)
                    .into(mNewsImage);
        }else{
            mNewsImageEmpty.setVisibility(View.GONE);
            mNewsImage.setVisibility(View.VISIBLE);
            Glide
                    .with(getContext())
                    .load(newsVO.getImg())
                    .error(R.drawable.no_img_holder)
                    .placeholder(R.drawable.no_img_holder)
                    .into(mNewsImage);

        }

        mNewsTitle.setText(newsVO.getTitle());
        String detailText =newsVO.getDetail();
        WebSettings webSettings = mNewsDetail.getSettings();
        setDateToDisplay();

        webSettings.setDefaultTextEncodingName("utf-8");
        // The detail string is rendered as HTML in UTF-8 with an empty base URL, so its markup
        // shows as formatted text.
        mNewsDetail.loadDataWithBaseURL("", detailText, "text/html", "utf-8", "");
        // Opening the detail marks the item's notification reference as read.
        NotificationCore.markRead("emp", null, newsVO.getReference());
        // The options menu, and with it the in-app web link, is offered only when the item has a
        // URL.
        if(!newsVO.getUrl().isEmpty()){
            setHasOptionsMenu(true);
        }
        if(newsVO.getCategoryList()!=null && newsVO.getCategoryList().length()>0){
            try {
                JSONArray jsonArray = new JSONArray(newsVO.getCategoryList());
                int length = jsonArray.length();
                String catogryytext = "";
                // Each category object adds its "name", so [{"name":"A"},{"name":"B"}] builds "A ,
                // B , ", and trimming the last three characters gives "A , B". A malformed list is
                // logged and leaves the category label untouched.
                for(int i = 0; i < length; i++){
                    catogryytext+=  jsonArray.getJSONObject(i).getString("name") + " , ";
                }

                // drop the trailing " , " separator
                if(!catogryytext.isEmpty()){
                    catogryytext = catogryytext.substring(0,catogryytext.length() - 3);
                }

                mNewsCategory.setText(catogryytext);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        isVisible = true;
        return v;
    }


    public void checkEventStatus(){
        // The flag is compared as the string "true": a subscribed item gets a disabled button with
        // the success text, and anything else re-enables the button with the subscribe text.
        if(newsVO.getSubscribed().equals("true")){
                subscribeBtn.setEnabled(false);
                subscribeBtn.setText(getString(R.string.news_subscribe_success));

        }else{
                subscribeBtn.setEnabled(true);
                subscribeBtn.setText(getString(R.string.news_subscribe));
        }


    }

    /**
     * Date-only values ("true" flag) are parsed as yyyy/MM/dd and shown in the device's date
     * format. Others go through MelralorDate from "yyyy/MM/dd HH:mm:ss Z" to "dd/MM/yyyy HH:mm". A
     * parse failure keeps the raw string.
     */
    private void setDateToDisplay(){
        String startDate = newsVO.getDate();
        String endDate = newsVO.getEndDate();

        Date date = null;

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());


        // One SimpleDateFormat serves both dates, but each date's own flag picks its path, so the
        // start and end dates can be shown in different formats.
        if(newsVO.getDateWithoutTime().equals("true")){
            try {
                date = sdf.parse(newsVO.getDate());
                java.text.DateFormat dateFormat = android.text.format.DateFormat
                        .getDateFormat(getContext());

                startDate = dateFormat.format(date);

            } catch (ParseException e) {
            }

        }else{
            startDate = MelralorDate.getDateTime(getActivity(),newsVO.getDate(), "yyyy/MM/dd HH:mm:ss Z", "dd/MM/yyyy HH:mm");
        }

        if(newsVO.getEndDateWithoutTime().equals("true")){
            try {
                date = sdf.parse(newsVO.getEndDate());
                java.text.DateFormat dateFormat = android.text.format.DateFormat
                        .getDateFormat(getContext());

                endDate = dateFormat.format(date);


            } catch (ParseException e) {
            }

        }else {
            endDate = MelralorDate.getDateTime(getActivity(), newsVO.getEndDate(), "yyyy/MM/dd HH:mm:ss Z", "dd/MM/yyyy HH:mm");

        }

         // The label shows the formatted start and end dates together, or only the start when
         // the item has no end date.

        String date1 = String.format(getString(R.string.news_detail_date), startDate, endDate);

        mNewsDate.setText(TextUtils.isEmpty(endDate) ? startDate : date1);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_news, menu);
        // The shared menu_news layout is reused with its filter item removed, so the detail keeps
        // the remaining entries such as menu_news_more.
        menu.removeItem(R.id.menu_news_filter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // Unlike the subscribe button, which hands a valid URL to an external viewer, the menu
        // link opens inside WebviewActivity. A "NEWS WEB" tracker event with the profile,
        // defaulting to "public", is sent first.
        if (id == R.id.menu_news_more) {
            SharedPreferences user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
            String profile = user.getString("profile","public");
            MelralorApp.getInstance().sendTracker(requireActivity(), "NEWS WEB", profile);

            String fullUrl= newsVO.getUrl();

            Intent intent = new Intent(getContext(), WebviewActivity.class);
            intent.putExtra("URL", fullUrl);
            intent.putExtra("title", getResources().getString(R.string.agenda_news_title_detail));
            getContext().startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public String getNewsId(){
        // The slug identifies the item; it is the same value sent as "slug" in the subscription
        // request.
        return newsVO.getSlug();

    }

    public void onResume(){
        super.onResume();
        isVisible =true;
        // The WebView is resumed and paused along with the fragment, so its processing stops while
        // the fragment is paused.
        mNewsDetail.onResume();
    }

    public void onPause(){
        super.onPause();
        isVisible = false;
        mNewsDetail.onPause();
    }



}
