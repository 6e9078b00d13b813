/*
 * Robolectric tests for the citizen report flow: listing reports, sending one with text, type,
 * location and picked files, viewing its details and rating it, and opening its map, image and
 * video. The helpers chain together. openReports signs in and opens PreReports, sendReport fills
 * SendReport and relaunches the list so the new report is row 0, and openReport clicks that row
 * into ReportData. File picks are simulated by registering bytes under a content URI and answering
 * the ACTION_GET_CONTENT request. Location tests seed GPS through the LocationManager shadow or
 * replace the Geocoder, then read results back from the PublicVariables lat and lng statics.
 */
package com.weltenix.baladyat.maakom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.VideoView;

import com.weltenix.baladyat.maakom.libs.PublicVariables;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

public class ReportsTest extends AppTest {

    private static PreReports openReports() {
        click(signIn(), "البلاغات");
        return next(PreReports.class);
    }

    /**
     * Grants fine location, enables GPS and sets its last known fix, so DetermineLocation can
     * place the user without live updates. It must run before the screen launches.
     */
    private static void knownLocation(double lat, double lng) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Picks a file for the button at this id, as a gallery app would hand it back. */
    private static void pick(SendReport send, int button, String uri, String bytes) {
        // The URI is registered first, so it resolves to these bytes by the time the activity
        // receives the picked result.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(Uri.parse(uri), new ByteArrayInputStream(bytes.getBytes()));
        send.findViewById(button).performClick();
        // Clicking the button must start a GET_CONTENT request. That same request intent is then
        // answered with RESULT_OK and the URI as data.
        Intent request = nextIntent();
        assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
        shadowOf(send).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
    }

    /** Sends a report from PreReports' add button and returns its row in a fresh list. */
    private static View sendReport(PreReports pre, boolean withFiles) {
        click(pre, "إضافة بلاغ");
        SendReport send = next(SendReport.class);
        type(send, R.id.editTextReportText, "حفرة في الشارع");
        if (withFiles) {
            // The coordinates are written straight into the shared statics instead of going
            // through DetermineLocation. The map test later expects to read back exactly 32.55,
            // 35.86.
            PublicVariables.lat = 32.55;
            PublicVariables.lng = 35.86;
            pick(send, R.id.imageViewImage, "content://gallery/1", "image bytes");
            pick(send, R.id.imageViewVideo, "content://gallery/2", "video bytes");
        }
        click(send, "إرسال البلاغ");
        waitFor(send::isFinishing);
        // A fresh PreReports is launched so the list reloads from the server, with the newest
        // report expected at index 0.
        return reportList().getChildAt(0);
    }

    private static ViewGroup reportList() {
        // Every call launches a new PreReports, so counts reflect the server's current state
        // rather than an earlier screen.
        ViewGroup list = launch(PreReports.class).findViewById(R.id.LinearLayoutReports);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static ReportData openReport() {
        sendReport(openReports(), true).performClick();
        ReportData data = next(ReportData.class);
        waitFor(() -> text(data, R.id.textViewReportType).length() > 0);
        return data;
    }

    @Test
    public void sendReportRefusesEmptyTextThenSendsTypeTextLocationAndFiles() {
        PreReports pre = openReports();
        // The loading dialog must close before rows are counted; otherwise "before" could be read
        // while the list is still empty.
        waitFor(() -> !pre.mySpinnerDialog.isShowing());
        int before = ((ViewGroup) pre.findViewById(R.id.LinearLayoutReports)).getChildCount();
        click(pre, "إضافة بلاغ");
        SendReport send = next(SendReport.class);
        // Empty text is rejected in place with an inline error, and the screen stays open.
        click(send, "إرسال البلاغ");
        assertEquals("يجب كتابة نص البلاغ", text(send, R.id.textViewError));

        // GPS is seeded before DetermineLocation opens, so the screen picks up 32.5, 35.9 and
        // writes them to the shared statics. Saving keeps them for the report.
        knownLocation(32.5, 35.9);
        click(send, "تحديد الموقع");
        DetermineLocation location = next(DetermineLocation.class);
        waitFor(() -> PublicVariables.lat == 32.5);
        click(location, "حفظ الموقع");
        assertTrue(location.isFinishing());

        ((Spinner) send.findViewById(R.id.spinnerReportType)).setSelection(1);
        type(send, R.id.editTextReportText, "عمود إنارة معطل");
        pick(send, R.id.imageViewImage, "content://gallery/1", "image bytes");
        pick(send, R.id.imageViewVideo, "content://gallery/2", "video bytes");
        // Each successful pick swaps the button's drawable to its selected variant, checked
        // through the resource id the drawable was created from.
        assertEquals(R.drawable.ic_camera_selected, shadowOf(((ImageView) send.findViewById(R.id.imageViewImage)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.ic_video_selected, shadowOf(((ImageView) send.findViewById(R.id.imageViewVideo)).getDrawable()).getCreatedFromResId());
        click(send, "إرسال البلاغ");
        waitFor(send::isFinishing);
        assertEquals("تم إرسال البلاغ", ShadowToast.getTextOfLatestToast());

        // Exactly one more row than before shows the report was stored once.
        assertEquals(before + 1, reportList().getChildCount());
    }

    @Test
    public void reportsShowTheirStatusAndOpen() {
        View row = sendReport(openReports(), false);
        // Status codes 0, 1 and 2 index both arrays. The third word keeps its trailing space
        // because the label is compared character for character.
        String[] words = {"قيد المعالجة", "عالقة", "مغلقة "};
        int[] icons = {R.drawable.ic_wait, R.drawable.ic_done, R.drawable.ic_closed};
        for (int status = 0; status < 3; status++) {
            // The row's view id is the report id, which the stub uses to change the status; the
            // list is then reloaded so the row reflects it.
            StubServer.setReportStatus(row.getId(), String.valueOf(status));
            row = reportList().getChildAt(0);
            // The status icon is set as the view's background rather than its image, so the
            // background's source resource is compared.
            assertEquals(icons[status], shadowOf(((ImageView) row.findViewById(R.id.imageViewReportStatus)).getBackground()).getCreatedFromResId());
            row.performClick();
            ReportData data = next(ReportData.class);
            waitFor(() -> text(data, R.id.textViewReportStatus).length() > 0);
            assertEquals("حالة البلاغ: " + words[status], text(data, R.id.textViewReportStatus));
            assertEquals("رقم البلاغ: " + row.getId(), text(data, R.id.textViewReportId));
        }
    }

    @Test
    public void reportDataShowsTheReportAndSendsTheRating() {
        ReportData data = openReport();
        assertEquals("نوع البلاغ: نظافة", text(data, R.id.textViewReportType));
        assertEquals("حفرة في الشارع", text(data, R.id.textViewReportText));
        assertEquals("الصورة", text(data, R.id.textViewReportImage));
        assertEquals("الفيديو", text(data, R.id.textViewReportVideo));
        // A report that has not been rated shows 0 stars.
        assertEquals(0, ((RatingBar) data.findViewById(R.id.rating)).getRating(), 0);

        ((RatingBar) data.findViewById(R.id.rating)).setRating(4);
        click(data, "إرسال التقييم");
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        // Relaunching with the same intent makes ReportData load again, so seeing 4 stars there
        // shows the server kept the rating.
        ReportData again = launch(ReportData.class, data.getIntent());
        waitFor(() -> ((RatingBar) again.findViewById(R.id.rating)).getRating() == 4);
    }

    @Test
    public void reportsReportAFailingServerAndARatingThatIsNotSent() {
        // failWith is a static switch on the stub: 0 lets requests through and 500 makes them
        // fail. It is cleared to send and open a report, then set again so that only the rating
        // request fails.
        screensReportAFailingServer(PreReports.class, ReportData.class);
        StubServer.failWith = 0;
        ReportData data = openReport();
        StubServer.failWith = 500;
        ShadowToast.reset();
        click(data, "إرسال التقييم");
        // Toasts are reset first, so the count is exact. Two toasts must appear, and the last must
        // be the shared error message.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(PublicVariables.errorMessage, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportLocationShowsOnTheMap() {
        ReportData data = openReport();
        data.findViewById(R.id.linearLayoutReportMap).performClick();
        showLocation map = next(showLocation.class);
        // Waiting for the marker lets the map finish setting up before latLng is read. The values
        // are the ones sendReport stored.
        waitFor(() -> map.newMarker != null);
        assertEquals(32.55, map.latLng.latitude, 0);
        assertEquals(35.86, map.latLng.longitude, 0);
    }

    @Test
    public void reportImageShows() {
        ReportData data = openReport();
        data.findViewById(R.id.linearLayoutReportImage).performClick();
        ShowImage image = next(ShowImage.class);
        // The image URL must point at the stub server's loopback address.
        assertTrue(image.getIntent().getStringExtra("url").startsWith("http://127.0.0.1:"));
        waitFor(() -> ((ImageView) image.findViewById(R.id.imageViewReportImage)).getDrawable() != null);
    }

    @Test
    public void reportVideoPlays() {
        ReportData data = openReport();
        data.findViewById(R.id.linearLayoutReportVideo).performClick();
        ShowVideo video = next(ShowVideo.class);
        VideoView view = video.findViewById(R.id.videoViewReport);
        assertEquals(video.getIntent().getStringExtra("url"), shadowOf(view).getVideoURIString());
        // The video must be given the intent's url and actually started, not just loaded.
        assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
    }

    @Test
    public void determineLocationTakesTheCurrentPositionKeepsItOnSaveAndClearsItOnBack() {
        knownLocation(32.1, 35.2);
        DetermineLocation location = launch(DetermineLocation.class);
        waitFor(() -> location.newMarker != null);
        assertEquals(32.1, PublicVariables.lat, 0);
        assertEquals(35.2, PublicVariables.lng, 0);
        click(location, "حفظ الموقع");
        assertTrue(location.isFinishing());
        // Saving keeps the coordinates, while leaving by the back button resets both to 0.0.
        assertEquals(35.2, PublicVariables.lng, 0);

        DetermineLocation again = launch(DetermineLocation.class);
        click(again, "رجوع");
        assertTrue(again.isFinishing());
        assertEquals(0.0, PublicVariables.lat, 0);
        assertEquals(0.0, PublicVariables.lng, 0);
    }

    /** Robolectric's Geocoder answers no name search on SDK 35; this one knows one place. */
    @Implements(Geocoder.class)
    public static class OnePlaceGeocoder {
        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLatitude(32.55);
            address.setLongitude(35.85);
            return name.equals("إربد الاردن") ? Collections.singletonList(address) : Collections.<Address>emptyList();
        }
    }

    @Test
    @Config(shadows = OnePlaceGeocoder.class)
    public void determineLocationWithoutALocationOffersTheSettingsSearchesAndLongPresses() {
        String settingsPrompt = "لا يمكن تحديد موقعك، هل تود تفعيل خدمة الموقع من الإعدادات؟";
        DetermineLocation location = launch(DetermineLocation.class);
        // With no location permission or fix, the screen asks to open location settings. The
        // dialog is found by its message among all shown dialogs, not taken as the latest one.
        waitFor(() -> dialog(settingsPrompt) != null);
        dialog(settingsPrompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextIntent().getAction());

        // A long press on the map drops a marker even without a known position.
        location.findViewById(R.id.map).performLongClick();
        assertNotNull(location.newMarker);

        DetermineLocation search = launch(DetermineLocation.class);
        type(search, R.id.editTextMapSearch, "إربد");
        click(search, "بحث");
        assertNotNull(search.newMarker);
        assertEquals(32.55, PublicVariables.lat, 0);
        // An unknown place shows an alert and leaves the last found coordinates unchanged.
        type(search, R.id.editTextMapSearch, "مكان مجهول");
        click(search, "بحث");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(32.55, PublicVariables.lat, 0);
    }

    /**
     * Scans every dialog shown so far and returns the first AlertDialog with exactly this message,
     * or null. String.valueOf turns a null message into "null", so the comparison never throws.
     */
    private static AlertDialog dialog(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }
}
