/*
 * Builds the entrepreneur profile edit screen: it fills the form from saved preferences, asks the
 * server for city, job and industry filter lists, and sends the edited profile back. onCreateView
 * creates the views and starts the filter request. The EntrepreneurTask is given this fragment and
 * later calls setDataOnSpinner, which fills the three spinners from the list EntrepreneurModel
 * holds under key. register checks the form, turns spinner text into ids through getDataId and
 * submits. Tapping the edit label leads through a permission check, an image picker, a crop screen
 * and finally an upload; static fields let callMashup resend the profile with a new image link.
 */
package com.melralor.unab.entrepreneurprofile;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.melralor.unab.R;
import com.melralor.unab.app.Constants;
import com.melralor.unab.app.FragmentMelralor;
import com.melralor.unab.entrepreneurprofile.Model.EntrepreneurModel;
import com.melralor.unab.entrepreneurprofile.Model.EntrepreneurVO;
import com.melralor.unab.utils.Action;
import com.theartofdev.edmodo.cropper.CropImage;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Most views and the resolved ids are static so the static callMashup can read them without an
 * instance; they always point at whatever the last onCreateView created.
 */
public class EntrepreneurProfileEdit extends FragmentMelralor implements View.OnClickListener {

    private static final String SCREEN_NAME = "PROFILE EDIT";
    /**
     * Request code for the ImagePicker chooser; onActivityResult uses it to tell the picker's
     * result from the capture, gallery, crop and crop-library results.
     */
    private static final int PICK_IMAGE_ID = 234;
    /**
     * Selects which cached filter list EntrepreneurModel returns; it is set from the fragment
     * arguments and handed to the filter task before that task runs.
     */
    public static String key;
    public static Spinner mzone, moccupation, mindustry;
    public static EditText mStartup, mfacebook, mtwitter, mmail, mwebsite, mphone, mdescription;
    public static TextView mName, mEdit, mDesg;
    public static Bitmap imageBitmap;
    public static String imagePath;
    public static ActionBar mActionBar;
    public static ImageView mProfile_image;
    /**
     * Set to true by every onActivityResult call, whatever the request code or result.
     */
    public static boolean isVisible = false;
    /**
     * Host activity kept statically so callMashup can reach preferences and start a task without a
     * fragment instance.
     */
    public static EntrepreneurProfileActivity activity;
    public LinearLayout programNameContainer;
    AlertDialog.Builder alert;
    ArrayList<String> cityList, jobTypeList, industryList;
    ArrayAdapter<String> jobAdapter, citiesAdapter, industriesAdapter;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private static int RESULT_LOAD_IMAGE = 2;
    final int PIC_CROP = 3;
    String startupName, facebook, website, mail, twitter, phone, description;
    public Button medit_btn;
    List<EntrepreneurVO> models;
    /**
     * Filled in by register from the spinner text; until register passes its guard they are null,
     * and callMashup sends whatever they hold.
     */
    static String cityid, IndustryId, jobId;
    TextView editImage;
    String userID, userName;
    private SharedPreferences user;

    public ProgressDialog mProgressDialog;
    /**
     * Source image for the cropper; after a successful crop it is replaced by the cropped image's
     * URI, which is the one uploaded.
     */
    public static Uri imageUri;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.entrepreneur_profile_edit, container, false);
        Bundle props = getArguments();
        // Arguments carry a HashMap under the content key; with no arguments, key keeps the value
        // left by an earlier instance.
        if (props != null) {
            HashMap<String, Object> m = (HashMap<String, Object>) props.get("com.melralor.unab.content");
            key = (String) m.get("key");
        }

        // Same preferences file, named after the package, that the rest of this screen and
        // callMashup read and write.
        user = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE);
        mActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        mActionBar.setTitle(R.string.profile_emprendedor_title);
        activity = (EntrepreneurProfileActivity) getActivity();
        String ok = getString(R.string.ok);
        // One builder is reused for every validation message; the OK button has no listener, so it
        // only closes the dialog.
        alert = new AlertDialog.Builder(getActivity());
        alert.setPositiveButton(ok, null);
        mName = (TextView) view.findViewById(R.id.txt_name);
        mEdit = (TextView) view.findViewById(R.id.txt_edit);
        mProfile_image = (ImageView) view.findViewById(R.id.img_profile_image);
        mStartup = (EditText) view.findViewById(R.id.startup);
        mdescription = (EditText) view.findViewById(R.id.description);
        mwebsite = (EditText) view.findViewById(R.id.website);
        mmail = (EditText) view.findViewById(R.id.mail);
        mfacebook = (EditText) view.findViewById(R.id.facebook);
        mtwitter = (EditText) view.findViewById(R.id.twitter);
        mphone = (EditText) view.findViewById(R.id.phone);
        mindustry = (Spinner) view.findViewById(R.id.industry);
        mzone = (Spinner) view.findViewById(R.id.zone);
        moccupation = (Spinner) view.findViewById(R.id.occupation);
        programNameContainer=(LinearLayout)view.findViewById(R.id.program_name_container);

        medit_btn = (Button) view.findViewById(R.id.edit_btn);
        medit_btn.setOnClickListener(loadRegister);
        editImage = (TextView) view.findViewById(R.id.txt_edit);
        editImage.setOnClickListener(this);
        // programName is a comma-separated list and must already be stored, because split is
        // called on it directly; "A,B" gives two rows.
        String username = user.getString("name", null);
        String programNames = user.getString("programName", null);
        String programs[] = programNames.split(",");


        for (int i = 0; i < programs.length; i++) {
            TextView tv = new TextView(getActivity());

            tv.setFitsSystemWindows(true);
            tv.setTextSize(10);
            tv.setTextColor(getResources().getColor(R.color.s_black));
            Drawable img = getContext().getResources().getDrawable(R.drawable.arrow_name_icon);
            // setCompoundDrawables draws with the drawable's own bounds, unlike the
            // WithIntrinsicBounds variant, so the 25 by 25 pixel size set here is what appears.
            img.setBounds(0, 0, 25, 25);

            tv.setCompoundDrawables(img, null, null, null);
            programNameContainer.addView(tv);
            tv.setText(programs[i]);
        }

        mName.setText(username);
        // Spinners stay empty until the task finishes and calls setDataOnSpinner, so register
        // returns early if pressed before then.
        executeTaskFilters(true);
        // A stored eRegister of "1" marks an existing profile; only then are the saved e-prefixed
        // values copied into the form.
        if (user.getString("eRegister", "").equalsIgnoreCase("1")) {

            mStartup.setText(user.getString("estartupName", null));
            mdescription.setText(user.getString("edescription", null));
            mwebsite.setText(user.getString("ewebpage", null));
            mmail.setText(user.getString("eemail", null));
            mfacebook.setText(user.getString("efacebook", null));
            mtwitter.setText(user.getString("etwitter", null));
            mphone.setText(user.getString("ephone", null));

            // When the stored URL is missing or cannot be loaded, Glide shows the user_image
            // drawable instead.
            Glide.with(getActivity()).load(user.getString("eimageUrl", "ERROR"))
                    .error(R.drawable.user_image).placeholder(R.drawable.user_image)
                    .into(mProfile_image);

        }




        return view;
    }

    private View.OnClickListener loadRegister = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            register();
        }
    };

    /**
     * Reads the form into fields, validates it in a fixed order, and sends it through executeTask
     * only when every check passes.
     */
    public void register() {

        userID = user.getString("userId", null);
        userName = user.getString("username", null);
        jobId = "Any";
        // Without the filter list or a selection in both spinners the ids cannot be resolved, so
        // nothing happens and no message is shown.
        if (models == null || mindustry.getSelectedItem() == null || mzone.getSelectedItem() == null) {
            return;
        }
        // getDataId searches all entry types, so the result is "" when no entry matches the
        // selected text.
        IndustryId = getDataId(models, mindustry.getSelectedItem().toString());
        cityid = getDataId(models, mzone.getSelectedItem().toString());
        startupName = mStartup.getText().toString();
        description = mdescription.getText().toString();
        website = mwebsite.getText().toString();
        mail = mmail.getText().toString();
        facebook = mfacebook.getText().toString();
        twitter = mtwitter.getText().toString();
        phone = mphone.getText().toString();
        String data = "Debe ingresar los campos marcados como obligatorios *";

        // Startup name and description must be non-blank, and neither industry nor zone may be the
        // "Any" entry.
        if (startupName.trim().equals("") || description.trim().equals("") || mindustry.getSelectedItem().toString().equals("Any")
                || mzone.getSelectedItem().toString().equals("Any")) {
            alert.setMessage(data);
            alert.show();
        } else if (description.length() > 140) {
            data = "*";
            alert.setMessage(data);
            alert.show();
        } else if (mail.length() > 0) {
            if (mmail.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)*\\.[a-zA-Z]+")) {
                executeTask(true);
            } else {
                data = getString(R.string.emailid_not_valid);
                alert.setMessage(data);
                alert.show();
            }
        } else {
            executeTask(true);
        }

    }



    /**
     * Builds the full profile request from preferences and the current form and sends it as the
     * register action.
     */
    private void executeTask(boolean mode) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", user.getString("userId", "minidash"));
        params.put("name", user.getString("name", "minidash"));
        params.put("programName", user.getString("programName", ""));
        params.put("lastName", "false");
        params.put("imgUrl", user.getString("USER_IMAGE", "ERROR"));
        // A zone or industry of "Any" is sent as "all"; otherwise the id resolved by register is
        // used.
        if (mzone.getSelectedItem().toString().equals("Any")) {
            params.put("cityId", "all");
        } else
            params.put("cityId", cityid);
        params.put("startupName", mStartup.getText().toString());
        if (mindustry.getSelectedItem().toString().equals("Any")) {
            params.put("industryId", "all");
        } else
            params.put("industryId", IndustryId);
        params.put("description", mdescription.getText().toString());
        params.put("email", mmail.getText().toString());
        params.put("phone", mphone.getText().toString());
        // The single phone field is sent as both phone and mobilePhone.
        params.put("mobilePhone", mphone.getText().toString());
        params.put("webPage", mwebsite.getText().toString());
        params.put("facebook", mfacebook.getText().toString());
        params.put("twitter", mtwitter.getText().toString());
        params.put("city", mzone.getSelectedItem().toString());
        params.put("industry", mindustry.getSelectedItem().toString());
        params.put("userNC",user.getString("userNC",""));
        new EntrepreneurTask(getActivity(), true)
                .executeTask(Action.ACTION_ENTREPRENEUR_REGISTER, "registerEntrepreneurProfileClient", params);

    }

    /**
     * Passing this fragment lets the task call setDataOnSpinner once the filter lists for key are
     * stored in EntrepreneurModel.
     */
    private void executeTaskFilters(boolean mode) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        EntrepreneurTask task = new EntrepreneurTask(getActivity(), true);
        task.setKey(key);
        task.setProfileEdit(this);
        task.executeTask(Action.GET_SEARCH_FILTER_LIST, "jobIndCityStateListClient", params);
    }

    /**
     * Scans the entries in order, and each entry's separator name decides which of its name fields
     * is compared with data. The first match returns its id, so a city and an industry with the
     * same text resolve to whichever comes first. An empty list or no match gives "". For example,
     * a city entry named "North" with id "7" makes getDataId(models, "North") return "7".
     */
    public String getDataId(List<EntrepreneurVO> models, String data) {
        String id = "";
        if (models.size() > 0) {
            for (int i = 0; i < models.size(); i++) {

                if (models.get(i).getSepratorName().equals("city")) {
                    if (models.get(i).getCityName().equals(data)) {
                        id = models.get(i).getCityId();
                        return id;
                    }
                } else if (models.get(i).getSepratorName().equals("job")) {
                    if (models.get(i).getJobType().equals(data)) {
                        id = models.get(i).getJobTypeId();
                        return id;
                    }
                } else if (models.get(i).getSepratorName().equals("industry")) {
                    if (models.get(i).getIndustryName().equals(data)) {
                        if (models.get(i).getIndustryName().equals(data)) {
                            id = models.get(i).getIndustryId();
                            return id;
                        }
                    }
                }


            }
        }
        return id;
    }

    /**
     * Sorts the cached entries into city, job and industry name lists by separator name; entries
     * with any other separator are ignored.
     */
    public void setDataOnSpinner() {
        EntrepreneurModel sessionModel = EntrepreneurModel.getInstance();
        models = sessionModel.getEntrepreneurFilterList(key);
        if (models != null && !models.isEmpty()) {
            jobTypeList = new ArrayList<String>();
            industryList = new ArrayList<String>();
            cityList = new ArrayList<String>();
            for (EntrepreneurVO model : models) {
                if (model.getSepratorName().equals("city")) {
                    cityList.add(model.getCityName());
                } else if (model.getSepratorName().equals("job")) {
                    jobTypeList.add(model.getJobType());

                } else if (model.getSepratorName().equals("industry")) {
                    industryList.add(model.getIndustryName());

                }
            }

            // Adapters are replaced only when all three lists have entries; otherwise the spinners
            // keep their earlier adapters and selections.
            if (jobTypeList.size() > 0 && industryList.size() > 0 && cityList.size() > 0) {
                citiesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                        cityList);
                mzone.setAdapter(citiesAdapter);
                // The "" default means this value is never null, so the check always passes. A
                // saved name missing from the list makes ArrayAdapter.getPosition return -1.
                String lastVisitedCity = user.getString("ecity", "");
                if (lastVisitedCity != null) {
                    int spinnerPosition = citiesAdapter.getPosition(lastVisitedCity);
                    mzone.setSelection(spinnerPosition);
                }
                jobAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                        jobTypeList);
                moccupation.setAdapter(jobAdapter);
                String lastVisitedJob = user.getString("ejobType", "");
                if (lastVisitedJob != null) {
                    int spinnerPosition = jobAdapter.getPosition(lastVisitedJob);
                    moccupation.setSelection(spinnerPosition);
                }
                industriesAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                        industryList);
                mindustry.setAdapter(industriesAdapter);
                String lastVisitedIndustry = user.getString("eindustry", "");
                if (lastVisitedIndustry != null) {
                    int spinnerPosition = industriesAdapter.getPosition(lastVisitedIndustry);
                    mindustry.setSelection(spinnerPosition);
                }

            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the edit label is handled here; the edit button has its own listener, loadRegister.
        switch (view.getId()) {

            case R.id.txt_edit:
                // If camera permission is denied, camera and both storage permissions are
                // requested together. The picker then opens from onRequestPermissionsResult, and
                // below API 23 nothing happens.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, Constants.REQUEST_PERMISSION_CAMERA);
                    }
                } else {
                    openCamera();
                }


                break;
        }
    }



    private void openCamera() {
        // Allow file:// URIs to be handed to the picker on API 24+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Invokes the StrictMode method by reflection so that file URIs passed to other
                // apps do not throw on API 24 and later; if the call fails, the error is only
                // printed and the picker still starts.
                Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        startActivityForResult(ImagePicker.getPickImageIntent(getActivity()), PICK_IMAGE_ID);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case Constants.REQUEST_PERMISSION_CAMERA: {
                // Only the first result, the camera permission, decides whether the picker opens;
                // the storage results are not checked.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        isVisible = true;
        // The capture result carries its bitmap in the "data" extra. The crop that follows starts
        // from imageUri, not from this bitmap.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == (Activity.RESULT_OK)) {
            Bundle extras = intent.getExtras();
            imageBitmap = (Bitmap) extras.get("data");
            int width = imageBitmap.getWidth();
            int height = imageBitmap.getHeight();
            Glide.with(getActivity()).load(imageBitmap)
                    .error(R.drawable.user_image).placeholder(R.drawable.user_image)
                    .dontAnimate()
                    .into(mProfile_image);
             performCrop();


        } else if (requestCode == RESULT_LOAD_IMAGE && resultCode == (Activity.RESULT_OK)) {
            // Looks up the picked image's file path through the MediaStore DATA column and decodes
            // that file into imageBitmap.
            Uri selected = intent.getData();
            String[] filePathCol = {MediaStore.Images.Media.DATA};
            Cursor cursor = getActivity().getContentResolver().query(selected, filePathCol, null, null, null);
            cursor.moveToFirst();
            int columnIndex = cursor.getColumnIndex(filePathCol[0]);
            String filePath = cursor.getString(columnIndex);
            cursor.close();
            imageBitmap = BitmapFactory.decodeFile(filePath);
            Glide.with(getActivity()).load(imageBitmap)
                    .error(R.drawable.user_image).placeholder(R.drawable.user_image)
                    .dontAnimate()
                    .into(mProfile_image);

        } else if (requestCode == PICK_IMAGE_ID) {
            if (ImagePicker.getImageFromResult(getActivity(), resultCode, intent) != null) {
                // imageUri must be set before performCrop, because the cropper reads it; a null
                // bitmap from the picker skips both steps.
                imageBitmap = ImagePicker.getImageFromResult(getActivity(), resultCode, intent);
                imageUri = ImagePicker.getImageUri(getActivity(), intent);
                 performCrop();
            }
        } else if (requestCode == PIC_CROP) {
            if (resultCode == (Activity.RESULT_OK)) {
                // This local variable hides the static imageBitmap, so the static field keeps its
                // earlier value after this crop.
                Bitmap imageBitmap = null;
                Bundle extras = intent.getExtras();
                imageBitmap = extras.getParcelable("data");
                Glide.with(getActivity()).load(imageBitmap)
                        .error(R.drawable.user_image).placeholder(R.drawable.user_image)
                        .dontAnimate()
                        .into(mProfile_image);

                mProfile_image.setScaleType(ImageView.ScaleType.FIT_XY);

            }
        }
        else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(intent);
            if (resultCode == (Activity.RESULT_OK)) {
                imageUri = result.getUri();
                Glide.with(getActivity()).load(imageUri)
                        .error(R.drawable.user_image).placeholder(R.drawable.user_image)
                        .dontAnimate()
                        .into(mProfile_image);
                SharedPreferences pref = getContext().getSharedPreferences(getContext().getPackageName(), Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("USER_IMAGE", String.valueOf(imageUri));
                editor.commit();
                uploadImagePHP();

            }
        }

    }

    /**
     * Uploads the file at imageUri's resolved path, sending the stored USER_IMAGE string in the
     * "image" field.
     */
    private void uploadImagePHP() {
        String image = getActivity().getSharedPreferences(getActivity().getPackageName(), Context.MODE_PRIVATE).getString("USER_IMAGE", "");

        ImageUpload upload = new ImageUpload(getPath(imageUri), "image", image,
                "https://uploads.example/upload_image.php", getActivity());
        Log.d("Robin","Robin=="+upload);
        upload.execute();
    }

    /**
     * Resolves a content URI to a file path through the MediaStore DATA column. When the query
     * returns no cursor, the URI's own path is used, for example the path part of a file URI.
     */
    public String getPath(Uri uri) {

        String[] columnData = {MediaStore.Images.Media.DATA};
        Cursor cursor = getActivity().getContentResolver().query(uri, columnData, null, null, null);
        if (cursor != null) {

            cursor.moveToFirst();
            int column_index = cursor.getColumnIndex(columnData[0]);
            String imagePath = cursor.getString(column_index);
            cursor.close();
            return imagePath;
        } else
            return uri.getPath();
    }

    /**
     * Asks for a 4:5 crop scaled to 400 by 500, which keeps that ratio. The result returns to
     * onActivityResult under the crop library's request code.
     */
    public void performCrop() {
        CropImage.activity(imageUri).setRequestedSize(400, 500).setAspectRatio(4, 5)
                .setActivityTitle(getResources().getString(R.string.profile_edit_select_option)).start(getContext(), this);

    }

    /**
     * Static resend of the profile: it stores link as USER_IMAGE, then builds the same fields as
     * executeTask from the static views and ids, without programName. It depends on onCreateView
     * having set activity and the views.
     */
    public static void callMashup(String link) {
        SharedPreferences user = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        HashMap<String, Object> params = new HashMap<String, Object>();
        SharedPreferences.Editor editor1 = user.edit();
        editor1.putString("USER_IMAGE", String.valueOf(link));
        editor1.commit();
        params.put("userId", user.getString("userId", "minidash"));
        params.put("name", user.getString("name", "minidash"));
        params.put("lastName", "false");
        params.put("imgUrl", user.getString("USER_IMAGE", "ERROR"));
        // Same "Any" to "all" mapping as executeTask; other selections use the cityid and
        // IndustryId last set by register.
        if (mzone.getSelectedItem().toString().equals("Any")) {
            params.put("cityId", "all");
        } else
            params.put("cityId", cityid);
        params.put("startupName", mStartup.getText().toString());
        if (mindustry.getSelectedItem().toString().equals("Any")) {
            params.put("industryId", "all");
        } else
            params.put("industryId", IndustryId);
        params.put("description", mdescription.getText().toString());
        params.put("email", mmail.getText().toString());
        params.put("phone", mphone.getText().toString());
        params.put("mobilePhone", mphone.getText().toString());
        params.put("webPage", mwebsite.getText().toString());
        params.put("facebook", mfacebook.getText().toString());
        params.put("twitter", mtwitter.getText().toString());
        params.put("city", mzone.getSelectedItem().toString());
        params.put("industry", mindustry.getSelectedItem().toString());
        params.put("userNC",user.getString("userNC",""));
        // Uses the static activity instead of getActivity, since there is no fragment instance in
        // this static method.
        new EntrepreneurTask(activity, true)
                .executeTask(Action.ACTION_ENTREPRENEUR_REGISTER, "registerEntrepreneurProfileClient", params);
    }


}
