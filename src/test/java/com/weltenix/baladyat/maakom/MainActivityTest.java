/*
 * Robolectric tests for the home screen's four bottom tabs: home tiles with the latest news,
 * settings, contact and about. Visitors enter through EnterNumber's visitor button while other
 * tests sign in. The two paths differ in which tiles open directly and whether the profile row
 * shows. Settings tests read state back through FirebaseMessaging topics and the activity's
 * sharedpreferences field. The contact test switches the municipality spinner and waits for the
 * text fields and the map position to follow, then drives the call and email handlers.
 */
package com.weltenix.baladyat.maakom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends AppTest {

    @Test
    public void homeShowsTheThreeLatestNewsAndOpensOne() {
        MainActivity main = signIn();
        // The third title is polled because the three news rows fill from the same load; once it
        // has text, the first two are checked without waiting.
        waitFor(() -> text(main, R.id.textViewNewsTitle3).length() > 0);
        assertEquals("تعبيد طرق في وسط المدينة", text(main, R.id.textViewNewsTitle1));
        assertEquals("حملة نظافة شاملة", text(main, R.id.textViewNewsTitle2));
        assertEquals("افتتاح حديقة عامة جديدة", text(main, R.id.textViewNewsTitle3));
        waitFor(() -> ((ImageView) main.findViewById(R.id.imageViewNews3)).getDrawable() != null);

        ((View) main.findViewById(R.id.textViewNewsTitle2).getParent()).performClick();
        assertEquals(2, next(NewsData.class).id);
    }

    @Test
    public void visitorTilesAskForSignInAndOthersOpen() {
        click(launch(EnterNumber.class), "الدخول كزائر");
        MainActivity main = next(MainActivity.class);
        click(main, "الأخبار");
        next(News.class);
        click(main, "العطاءات");
        next(Tenders.class);
        click(main, "استطلاع الرأي");
        // The survey and reports tiles show visitors a sign-in prompt instead of opening.
        // Accepting the prompt opens EnterNumber and finishes the home screen.
        assertEquals("لا يمكن الدخول لاستطلاع الرأي من دون تسجيل الدخول، هل تود تسجيل الدخول؟",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        click(main, "البلاغات");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("لا يمكن الدخول للبلاغات من دون تسجيل الدخول، هل تود تسجيل الدخول؟", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(EnterNumber.class);
        assertTrue(main.isFinishing());
    }

    @Test
    public void signedInTilesOpenReportsAndSurvey() {
        MainActivity main = signIn();
        click(main, "البلاغات");
        next(PreReports.class);
        click(main, "استطلاع الرأي");
        next(Survey.class);
    }

    @Test
    public void settingsRateTheAppSwitchNotificationsAndOpenTheProfile() {
        MainActivity main = signIn();
        tab(main, R.id.navigation_setting);
        ((RatingBar) main.findViewById(R.id.ratingSetting)).setRating(3.6f);
        assertEquals(4, main.reportMark);
        click(main, "تقييم التطبيق");
        waitFor(() -> "شكرا لتقييمك".equals(ShadowToast.getTextOfLatestToast()));

        Switch news = main.findViewById(R.id.switchNewsNotification);
        Switch tenders = main.findViewById(R.id.switchTenderNotification);
        // Toggling tenders off and then on leaves only the tenders topic subscribed. Each switch's
        // state is stored as 0 or 1 in preferences.
        news.setChecked(false);
        tenders.setChecked(false);
        tenders.setChecked(true);
        assertEquals("[tenders]", FirebaseMessaging.getInstance().getTopics().toString());
        assertEquals(0, main.sharedpreferences.getInt("subscribeNews", 1));
        assertEquals(1, main.sharedpreferences.getInt("subscribeTenders", 0));
        // Leaving and returning to the settings tab checks that the news switch still reads off
        // afterwards.
        tab(main, R.id.navigation_home);
        tab(main, R.id.navigation_setting);
        assertTrue(!((Switch) main.findViewById(R.id.switchNewsNotification)).isChecked());

        click(main, "الملف الشخصي");
        next(UserProfile.class);
    }

    @Test
    public void settingsHideTheProfileFromVisitors() {
        click(launch(EnterNumber.class), "الدخول كزائر");
        MainActivity main = next(MainActivity.class);
        tab(main, R.id.navigation_setting);
        assertEquals(View.GONE, main.findViewById(R.id.linearLayoutProfile).getVisibility());
    }

    @Test
    public void contactShowsTheChosenMunicipalityAndCallsOrWrites() {
        MainActivity main = signIn();
        tab(main, R.id.navigation_contact_us);
        // Waiting for the marker lets the map callback run before the location fields are read.
        waitFor(() -> main.myLocationMarker != null);
        assertEquals("0272410001", text(main, R.id.txtCallNumber));
        assertEquals("0272410002", text(main, R.id.txtTendersNumber));
        assertEquals("0272410003", text(main, R.id.txtReportsNumber));
        assertEquals("info@irbid.example", text(main, R.id.txtEmail));
        assertEquals(32.5556, main.latLng.latitude, 0);

        ((Spinner) main.findViewById(R.id.SpinnerSelectMunicipality)).setSelection(1);
        waitFor(() -> text(main, R.id.txtCallNumber).equals("0273820011"));
        waitFor(() -> main.latLng.latitude == 32.5592);

        // The first tap only requests CALL_PHONE. Once the permission is granted, tapping the
        // reports number starts an ACTION_CALL with a tel: URI for that number.
        main.findViewById(R.id.txtCallNumber).performClick();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        main.findViewById(R.id.txtReportsNumber).performClick();
        Intent call = nextIntent();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:0273820013", call.getDataString());

        main.findViewById(R.id.txtEmail).performClick();
        assertEquals("mailto:info@ramtha.example", nextIntent().getDataString());
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheDeveloperSite() {
        MainActivity main = signIn();
        tab(main, R.id.navigation_app);
        // The version string is matched exactly, prefix included.
        assertEquals("الاصدار: 1.2.0", text(main, R.id.textViewVersion));
        main.findViewById(R.id.imageViewApp).performClick();
        Intent site = nextIntent();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertNotNull(site.getData());
    }

    @Test
    public void homeReportsAFailingServer() {
        // Home is passed to the shared failing-server check inherited from AppTest.
        screensReportAFailingServer(MainActivity.class);
    }
}
