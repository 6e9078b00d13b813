/*
 * Runs the app's main screen, where a bottom navigation bar swaps the content of one LinearLayout
 * container between home news, settings, a contact page with a map, and an about page. Every
 * network call posts to PublicVariables.mainUrl through HttpRequests, with a "type" parameter
 * naming the server action, and a JSON reply counts only when its "status" field is "1". The
 * fields tie the flows together: mySpinnerDialog is shown around requests, mapView is inflated
 * once and re-attached, and selectedMunicipality and latLng pass values from the spinner to the
 * map. Calls run in a fixed order: getMunicipalities fills the spinner, its selection triggers
 * getMunicipalityData, and that sets latLng before asking for the map that onMapReady draws on. A
 * PublicVariables.userId of "0" hides the profile section and makes reports and surveys ask
 * whether to go to EnterNumber instead.
 */
package com.weltenix.baladyat.maakom;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.weltenix.baladyat.maakom.libs.HttpRequests;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.weltenix.baladyat.maakom.obj.Municipalities;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements OnMapReadyCallback so that getMunicipalityData can pass the activity itself to
 * getMapAsync and receive the map in onMapReady.
 */
public class MainActivity extends FragmentActivity implements OnMapReadyCallback {
    /**
     * Holds the activity so anonymous listeners and HTTP handlers can reach it, since "this" means
     * the anonymous object inside them; it is also cast back to Activity and OnMapReadyCallback.
     */
    Context context = this;

    /**
     * Custom font loaded in onCreate and applied to header titles and news titles; it is null
     * before onCreate runs.
     */
    Typeface type;

    /**
     * Opened in onCreate and read by the settings tab, where "subscribeNews" and
     * "subscribeTenders" are stored as 1 for on and 0 for off.
     */
    SharedPreferences sharedpreferences;

    /**
     * Inflated only once, in onCreate; each contact-tab selection re-adds this same instance after
     * removeAllViews detached it from the container.
     */
    View mapView;
    /**
     * Null until the first onMapReady; later callbacks move this marker instead of adding another
     * one.
     */
    Marker myLocationMarker;
    /**
     * Written by getMunicipalityData just before getMapAsync and read by onMapReady, so it must be
     * set before the map callback fires.
     */
    LatLng latLng;

    /**
     * Each selection clears the container and then builds the chosen tab's content. Returning true
     * marks the item as selected, while false, for ids not handled here, leaves the current
     * selection as it is.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            final LinearLayout LinearLayoutMainPage = (LinearLayout) findViewById(R.id.LinearLayoutMainPage);
            // Removes the previous tab's content so the container only ever shows one tab.
            LinearLayoutMainPage.removeAllViews();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Inflated with no parent, so it appears only through the addView call below.
                    View mainPageView = LayoutInflater.from(context).inflate(R.layout.layout_mian_page, null);

                    // The request is asynchronous, so its callback runs after addView has attached
                    // this view, and findViewById can then find the three news slots.
                    getMainNews();

                    LinearLayoutMainPage.addView(mainPageView);

                    return true;
                case R.id.navigation_setting:
                    View settingsView = LayoutInflater.from(context).inflate(R.layout.layout_setting, null);

                    LinearLayoutMainPage.addView(settingsView);

                    // Looked up through the activity after addView, because before that the
                    // settings view is not in the window's hierarchy.
                    rating = (RatingBar)findViewById(R.id.ratingSetting);

                    // Returning false leaves the touch unconsumed, so the RatingBar still handles
                    // the drag itself.
                    rating.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View view, MotionEvent motionEvent) {
                            return false;
                        }
                    });

                    rating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                        @Override
                        public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                            // Rounds the value to whole stars, so 3.5 becomes 4 and 2.4 becomes 2;
                            // reportMark keeps the same integer, which sendRateApp later posts.
                            ratingBar.setRating(Math.round(v));
                            reportMark = Math.round(v);
                        }
                    });

                    Switch SwitchNewsNotification = (Switch) findViewById(R.id.switchNewsNotification);
                    Switch SwitchTenderNotification = (Switch) findViewById(R.id.switchTenderNotification);

                    // A missing key reads as 1, so both switches count as subscribed until a 0 has
                    // been stored; only a stored 0 unchecks a switch.
                    int subscribeNews = sharedpreferences.getInt("subscribeNews", 1);
                    int subscribeTenders = sharedpreferences.getInt("subscribeTenders", 1);

                    if(subscribeNews == 0) {
                        SwitchNewsNotification.setChecked(false);
                    }

                    if(subscribeTenders == 0) {
                        SwitchTenderNotification.setChecked(false);
                    }

                    // The listeners are attached after the stored state is restored, so the
                    // setChecked calls above do not fire subscribe or unsubscribe requests.
                    SwitchNewsNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Turning the switch on joins the "news" messaging topic and
                                // stores 1; turning it off leaves the topic and stores 0, so the
                                // next visit shows the same state.
                                FirebaseMessaging.getInstance().subscribeToTopic("news");
                                SharedPreferences.Editor editor = sharedpreferences.edit();

                                editor.putInt("subscribeNews", 1);
                                editor.apply();
                            } else {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("news");
                                SharedPreferences.Editor editor = sharedpreferences.edit();

                                editor.putInt("subscribeNews", 0);
                                editor.apply();
                            }
                        }
                    });

                    SwitchTenderNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                // Works the same way as the news switch, but for the "tenders"
                                // topic and the "subscribeTenders" key.
                                FirebaseMessaging.getInstance().subscribeToTopic("tenders");
                                SharedPreferences.Editor editor = sharedpreferences.edit();

                                editor.putInt("subscribeTenders", 1);
                                editor.apply();
                            } else {
                                FirebaseMessaging.getInstance().unsubscribeFromTopic("tenders");
                                SharedPreferences.Editor editor = sharedpreferences.edit();

                                editor.putInt("subscribeTenders", 0);
                                editor.apply();
                            }
                        }
                    });

                    // Hides the profile section when no user id is set, so the profile entry
                    // cannot be reached without an account.
                    if(PublicVariables.userId.equals("0")) {
                        LinearLayout linearLayoutProfile = (LinearLayout) findViewById(R.id.linearLayoutProfile);
                        linearLayoutProfile.setVisibility(View.GONE);
                    }

                    return true;
                case R.id.navigation_contact_us:
                    // Re-attaches the single contact view; getMunicipalities then looks up its
                    // spinner, which it can only find once the view is attached.
                    LinearLayoutMainPage.addView(mapView);
                    getMunicipalities();
                    return true;
                case R.id.navigation_app:
                    View layoutApp = LayoutInflater.from(context).inflate(R.layout.layout_about_app, null);
                    LinearLayoutMainPage.addView(layoutApp);

                    // Looked up on layoutApp itself, so this lookup does not depend on the view
                    // already being in the window.
                    ImageView imageViewApp = (ImageView) layoutApp.findViewById(R.id.imageViewApp);

                    imageViewApp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example"));
                            startActivity(browserIntent);
                        }
                    });

                    PackageInfo pInfo = null;
                    try {
                        // Reads the installed versionName and shows it after a label; if the
                        // package lookup fails, the stack trace is printed and the text keeps its
                        // layout default.
                        pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String version = pInfo.versionName;
                        TextView textViewVersion   = findViewById(R.id.textViewVersion);
                        textViewVersion.setText("الاصدار: "+ version);

                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }

                    return true;
            }
            return false;
        }
    };

    /**
     * Loading dialog built in onCreate, shown before most requests and dismissed in their
     * callbacks; it can be cancelled, so the user can close it without waiting.
     */
    Dialog mySpinnerDialog;

    /**
     * Fields are set in the order later code needs them: preferences before any tab reads them,
     * mapView before the contact tab, and the dialog before getMainNews shows it. The first home
     * content comes from activity_main itself, so getMainNews at the end fills slots that already
     * exist.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        type = Typeface.createFromAsset(getAssets(), "fonts/main_font.otf");

        BottomNavigationView navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        sharedpreferences = getSharedPreferences(PublicVariables.myPreferences, Context.MODE_PRIVATE);

        mapView = LayoutInflater.from(context).inflate(R.layout.layout_contact_us, null);

        // Creates the dialog with no title bar, the loading layout as its content, and this
        // activity as its owner.
        mySpinnerDialog = new Dialog(context);
        mySpinnerDialog.getWindow().getCurrentFocus();
        mySpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySpinnerDialog.setContentView(R.layout.layout_loading);
        mySpinnerDialog.setCancelable(true);
        mySpinnerDialog.setOwnerActivity((Activity) context);

        // Applies the custom font to the header and the four section titles in activity_main.
        TextView txtHomeTitle  = (TextView) findViewById(R.id.textViewHeaderTitle);
        txtHomeTitle.setTypeface(type);

        TextView txtReportsTitle  = (TextView) findViewById(R.id.txtReportsTitle);
        txtReportsTitle.setTypeface(type);

        TextView txtNewsTitle  = (TextView) findViewById(R.id.txtNewsTitle);
        txtNewsTitle.setTypeface(type);

        TextView txtTendersTitle  = (TextView) findViewById(R.id.txtTendersTitle);
        txtTendersTitle.setTypeface(type);

        TextView txtSurveysTitle  = (TextView) findViewById(R.id.txtSurveysTitle);
        txtSurveysTitle.setTypeface(type);

        getMainNews();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Posts "getNewsList" for PublicVariables.selectedMunicipality and fills up to three news
     * slots with each item's image, title and a click that opens NewsData.
     */
    public void getMainNews() {
        HttpRequests httpRequests = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "getNewsList");
        params.put("municipality_id", PublicVariables.selectedMunicipality);

        // Shown here and dismissed in both onSuccess and onFailure.
        mySpinnerDialog.show();
        httpRequests.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = null;
                try {
                    mySpinnerDialog.dismiss();
                    response = new String(bytes, "UTF-8");

                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    // Any status other than "1" leaves the slots as they were, without an error
                    // message.
                    if(status.equals("1")) {
                        JSONArray newsData = jsonObject.getJSONArray("news");
                        // Fill the three news slots on the main page; missing entries are skipped
                        for (int j = 0; j < 3; j++) {
                            // Each slot has its own try, so a missing entry skips only that slot;
                            // with two items, get(2) throws, slots 1 and 2 are filled and slot 3
                            // keeps its old content.
                            try {
                                // Declared final because the click listener below captures it; it
                                // travels to NewsData as the "newsId" extra.
                                final int id = ((JSONObject) newsData.get(j)).getInt("id");
                                String img = ((JSONObject) newsData.get(j)).getString("img");
                                String title = ((JSONObject) newsData.get(j)).getString("title");

                                ImageView imageViewNews1 = (ImageView) findViewById(R.id.imageViewNews1);
                                ImageView imageViewNews2 = (ImageView) findViewById(R.id.imageViewNews2);
                                ImageView imageViewNews3 = (ImageView) findViewById(R.id.imageViewNews3);

                                TextView textViewNews1 = (TextView) findViewById(R.id.textViewNewsTitle1);
                                TextView textViewNews2 = (TextView) findViewById(R.id.textViewNewsTitle2);
                                TextView textViewNews3 = (TextView) findViewById(R.id.textViewNewsTitle3);

                                textViewNews1.setTypeface(type);
                                textViewNews2.setTypeface(type);
                                textViewNews3.setTypeface(type);

                                if (j == 0) {
                                    // An empty image URL skips Picasso, so the ImageView keeps
                                    // whatever it already shows.
                                    if (!img.equals("")) {
                                        Picasso.with(context).load(img).into(imageViewNews1);
                                    }
                                    textViewNews1.setText(title);

                                    // The listener goes on the title's parent, so the whole card
                                    // opens the item, not just the text.
                                    View v = (View) textViewNews1.getParent();
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(context, NewsData.class);
                                            intent.putExtra("newsId", id);

                                            startActivity(intent);
                                        }
                                    });
                                } else if (j == 1) {
                                    if (!img.equals("")) {
                                        Picasso.with(context).load(img).into(imageViewNews2);
                                    }
                                    textViewNews2.setText(title);

                                    View v = (View) textViewNews2.getParent();
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(context, NewsData.class);
                                            intent.putExtra("newsId", id);

                                            startActivity(intent);
                                        }
                                    });
                                } else if (j == 2) {
                                    if (!img.equals("")) {
                                        Picasso.with(context).load(img).into(imageViewNews3);
                                    }
                                    textViewNews3.setText(title);

                                    View v = (View) textViewNews3.getParent();
                                    v.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent intent = new Intent(context, NewsData.class);
                                            intent.putExtra("newsId", id);

                                            startActivity(intent);
                                        }
                                    });
                                }
                            } catch (Exception error) {
                            }
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();

                    Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();

                    return;
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mySpinnerDialog.dismiss();
                Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
            }
        }, context);
    }

    /**
     * Public with a View parameter, the signature a layout onClick handler needs. With an account
     * it opens PreReports; otherwise a yes/no dialog appears, and "yes" opens EnterNumber and
     * finishes this activity so Back does not come back here.
     */
    public void openReports(View view) {
        if(!PublicVariables.userId.equals("0")) {
            Intent intent = new Intent(context, PreReports.class);

            startActivity(intent);
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(context, EnterNumber.class);

                            startActivity(intent);
                            finish();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("لا يمكن الدخول للبلاغات من دون تسجيل الدخول، هل تود تسجيل الدخول؟").setPositiveButton("نعم", dialogClickListener)
                    .setNegativeButton("لا", dialogClickListener).show();
        }
    }

    /**
     * Opens the news list with no account check.
     */
    public void openNews(View view) {
        Intent intent = new Intent(context, News.class);

        startActivity(intent);
    }

    /**
     * Opens the tenders list with no account check.
     */
    public void openTenders(View view) {
        Intent intent = new Intent(context, Tenders.class);

        startActivity(intent);
    }

    /**
     * Uses the same account gate as openReports, but opens Survey and shows its own prompt.
     */
    public void openSurvey(View view) {
        if(!PublicVariables.userId.equals("0")) {
            Intent intent = new Intent(context, Survey.class);

            startActivity(intent);
        } else {
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            Intent intent = new Intent(context, EnterNumber.class);

                            startActivity(intent);
                            finish();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage("لا يمكن الدخول لاستطلاع الرأي من دون تسجيل الدخول، هل تود تسجيل الدخول؟").setPositiveButton("نعم", dialogClickListener)
                    .setNegativeButton("لا", dialogClickListener).show();
        }
    }

    // MAPS
    @Override
    public void onMapReady(GoogleMap googleMap) {
        if(myLocationMarker == null) {
            MarkerOptions options = new MarkerOptions().position(latLng).title("تحديد الموقع");

            myLocationMarker = googleMap.addMarker(options);
        } else {
            myLocationMarker.setPosition(latLng);
        }

        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16.0f));
    }
    // MAPS

    public void openProfile(View view) {
        Intent intent = new Intent(context, UserProfile.class);

        startActivity(intent);
    }

    /**
     * The star count chosen in the settings tab; it stays 0 if the bar is never changed before
     * sending.
     */
    int reportMark;
    RatingBar rating;
    /**
     * Posts "setEvaluation" with PublicVariables.userKey and reportMark, and shows a thank-you
     * toast on status "1".
     */
    public void sendRateApp(View view) {
        HttpRequests httpRequests = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "setEvaluation");
        params.put("userKey", PublicVariables.userKey);
        params.put("reportMark", reportMark);

        mySpinnerDialog.show();
        httpRequests.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = null;
                try {
                    mySpinnerDialog.dismiss();
                    response = new String(bytes, "UTF-8");

                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    if(status.equals("1")) {
                        Toast toast = Toast.makeText(context, "شكرا لتقييمك", Toast.LENGTH_LONG);
                        toast.show();
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
                    // After a bad reply or a failed request, getMainNews runs again; on failure
                    // the loading dialog stays up until getMainNews's own callback dismisses it.
                    getMainNews();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
                getMainNews();
            }
        }, context);
    }

    /**
     * The tapped view must be a TextView whose text is the phone number, such as the fields filled
     * by getMunicipalityData.
     */
    public void callNumber(View view) {
        try {
            String number = ((TextView) view).getText().toString();
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + number));

            // ACTION_CALL needs the CALL_PHONE runtime permission; without it, this asks for the
            // permission with request code 100 and returns without dialing, so the call is only
            // placed on a later tap once it is granted.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 100);

                return;
            }
            startActivity(callIntent);
        } catch (ActivityNotFoundException activityException) {
            Log.e("Calling a Phone Number", "Call failed", activityException);
        }
    }

    /**
     * Builds a mailto: address from the tapped TextView's text and opens an email composer with an
     * empty subject and body.
     */
    public void sendMail(View view)
    {
        String email = ((TextView)view).getText().toString();
        Intent mail = new Intent(Intent.ACTION_SENDTO);
        mail.setType("text/plain");
        mail.putExtra(Intent.EXTRA_SUBJECT, "");
        mail.putExtra(Intent.EXTRA_TEXT, "");
        mail.setData(Uri.parse("mailto:"+email));
        mail.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(mail);
    }

    /**
     * Kept in the same order as municipalityStrings, so a spinner position indexes both lists;
     * position 2 gives the id of the third municipality.
     */
    ArrayList<Municipalities> municipalityList = new ArrayList<Municipalities>();
    ArrayList<String> municipalityStrings = new ArrayList<String>();
    Spinner SpinnerSelectMunicipality;
    /**
     * The municipality whose contact data is shown. It is separate from
     * PublicVariables.selectedMunicipality, which news requests and the spinner's first selection
     * use.
     */
    int selectedMunicipality = 0;

    /**
     * Must be called after mapView is attached, because the spinner lookup goes through the
     * activity; unlike the other requests, it shows no loading dialog.
     */
    public void getMunicipalities() {
        SpinnerSelectMunicipality = (Spinner) findViewById(R.id.SpinnerSelectMunicipality);

        HttpRequests httpRequests = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "getMunicipality");

        httpRequests.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = null;
                try {
                    response = new String(bytes, "UTF-8");

                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    if(status.equals("1")) {
                        JSONArray municipalityJsonArrayList = jsonObject.getJSONArray("municipalities");
                        // Clears both lists so that returning to the contact tab does not add the
                        // same municipalities twice.
                        municipalityList.clear();
                        municipalityStrings.clear();

                        int j = 0;
                        int selectedMunicipalityIndex = 0;
                        for(j = 0; j < municipalityJsonArrayList.length(); j++) {
                            JSONObject jsonObj = (JSONObject)municipalityJsonArrayList.get(j);
                            // Finds where the globally selected municipality sits in the list;
                            // with no match, the index stays 0 and the first entry is selected.
                            if(jsonObj.getInt("id") == PublicVariables.selectedMunicipality)
                            {
                                selectedMunicipalityIndex = j;
                            }
                            municipalityList.add(new Municipalities(jsonObj.getInt("id"), jsonObj.getString("name")));
                            municipalityStrings.add(jsonObj.getString("name"));
                        }

                        // After the loop, j equals the array length, so an empty list leaves the
                        // spinner without an adapter and loads no contact data.
                        if(j > 0) {
                            // Start value only: once the spinner lays out, it reports its
                            // selection to the listener, which replaces it. For example, with ids
                            // [5, 9] and a global selection of 9, index 1 is selected, and the
                            // listener then sets 9 and loads its data.
                            selectedMunicipality = municipalityList.get(0).getId();
                            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, municipalityStrings);
                            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            SpinnerSelectMunicipality.setAdapter(spinnerArrayAdapter);
                            SpinnerSelectMunicipality.setSelection(selectedMunicipalityIndex);

                            SpinnerSelectMunicipality.setOnItemSelectedListener(
                                    new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                            selectedMunicipality = municipalityList.get(position).getId();

                                            getMunicipalityData();
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> parent) {

                                        }
                                    }
                            );
                        }
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
            }
        }, context);
    }

    /**
     * Posts "get_municipality_data" for selectedMunicipality and writes the phone numbers and
     * email into the views that callNumber and sendMail read from.
     */
    public void getMunicipalityData() {
        mySpinnerDialog.show();

        HttpRequests httpRequests = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "get_municipality_data");
        params.put("municipality_id", selectedMunicipality);

        mySpinnerDialog.show();
        httpRequests.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                String response = null;
                try {
                    mySpinnerDialog.dismiss();
                    response = new String(bytes, "UTF-8");

                    JSONObject jsonObject = new JSONObject(response);

                    String status = jsonObject.getString("status");

                    if(status.equals("1")) {
                        JSONObject jsonObj = jsonObject.getJSONObject("municipality");

                        TextView txtCallNumber = (TextView) findViewById(R.id.txtCallNumber);
                        txtCallNumber.setText(jsonObj.getString("main_phone"));

                        TextView txtTendersNumber = (TextView) findViewById(R.id.txtTendersNumber);
                        txtTendersNumber.setText(jsonObj.getString("tenders_phone"));

                        TextView txtReportsNumber = (TextView) findViewById(R.id.txtReportsNumber);
                        txtReportsNumber.setText(jsonObj.getString("reports_phone"));

                        TextView txtEmail = (TextView) findViewById(R.id.txtEmail);
                        txtEmail.setText(jsonObj.getString("email"));

                        // Set before getMapAsync, because onMapReady places the marker and camera
                        // at this point.
                        latLng = new LatLng(jsonObj.getDouble("lat"), jsonObj.getDouble("lng"));

                        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
                        // Each call leads to another onMapReady, which moves the same marker; the
                        // cast works because this class implements OnMapReadyCallback.
                        mapFragment.getMapAsync((OnMapReadyCallback) context);
                    }
                } catch (Exception error) {
                    error.printStackTrace();
                    Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mySpinnerDialog.dismiss();
                Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
            }
        }, context);
    }

    /**
     * Ignores changes to pointer capture.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }
}
