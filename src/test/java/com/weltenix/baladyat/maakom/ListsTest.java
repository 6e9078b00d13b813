/*
 * Robolectric tests for the news, tenders and survey screens, each run against a stub server. Most
 * tests sign in, tap a home tile, then wait for the screen's list or form to fill before asserting
 * on its rows. The list helper also checks that the populated scroll view is visible, so a screen
 * that shows its empty-state layout instead fails at that point. Tests that need an empty
 * municipality set the shared selectedMunicipality static before launching the screen directly, so
 * results depend on that global being set before the activity starts.
 */
package com.weltenix.baladyat.maakom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.weltenix.baladyat.maakom.libs.PublicVariables;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

public class ListsTest extends AppTest {

    /**
     * Blocks until the container has at least one child, since rows arrive asynchronously from the
     * server. It then asserts that the data scroll view is visible and returns the populated
     * container.
     */
    private static ViewGroup list(Activity activity, int id) {
        ViewGroup list = activity.findViewById(id);
        waitFor(() -> list.getChildCount() > 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scrollViewMainData).getVisibility());
        return list;
    }

    /**
     * Reads a TextView inside one row; it throws if the row index is out of range or the view at
     * that id is not a TextView.
     */
    private static String rowText(ViewGroup list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    @Test
    public void newsListsTheMunicipalityNewsAndOpensOne() {
        click(signIn(), "الأخبار");
        News news = next(News.class);
        ViewGroup list = list(news, R.id.LinearLayoutListNews);
        // Four news rows are expected from the stub. Row 3 is the last one, and clicking it must
        // hand id 3 to the detail screen.
        assertEquals(4, list.getChildCount());
        assertEquals("صيانة شبكة الإنارة", rowText(list, 3, R.id.textViewNewsTitle));
        list.getChildAt(3).performClick();
        assertEquals(3, next(NewsData.class).id);
    }

    @Test
    public void newsDataShowsTheItem() {
        click(signIn(), "الأخبار");
        list(next(News.class), R.id.LinearLayoutListNews).getChildAt(0).performClick();
        NewsData newsData = next(NewsData.class);
        // The detail loads asynchronously, so the title is polled before any exact text checks.
        waitFor(() -> text(newsData, R.id.textViewNewsTitle).length() > 0);
        assertEquals("تعبيد طرق في وسط المدينة", text(newsData, R.id.textViewNewsTitle));
        assertEquals("2024-05-20", text(newsData, R.id.textViewNewsDate));
        assertEquals("<p>بدء تعبيد عدد من الطرق في وسط المدينة.</p>",
                shadowOf((WebView) newsData.findViewById(R.id.textViewNewsText)).getLastLoadDataWithBaseURL().data);
        waitFor(() -> ((ImageView) newsData.findViewById(R.id.ImageViewNewsImage)).getDrawable() != null);
    }

    @Test
    public void tendersListsTheMunicipalityTenders() {
        click(signIn(), "العطاءات");
        ViewGroup list = list(next(Tenders.class), R.id.LinearLayoutListTenders);
        assertEquals(2, list.getChildCount());
        assertEquals("عطاء إنارة الشوارع بالطاقة الشمسية", rowText(list, 0, R.id.textViewTenderTitle));
        assertEquals("2024-04-05", rowText(list, 1, R.id.textViewTenderDate));
    }

    @Test
    public void newsAndTendersShowNoDataWhenTheMunicipalityHasNone() {
        // Municipality 3 is set before launch because both screens read it when they start. Each
        // screen must show the no-data layout and hide the data scroll view.
        PublicVariables.selectedMunicipality = 3;
        for (Activity activity : new Activity[]{launch(News.class), launch(Tenders.class)}) {
            waitFor(() -> activity.findViewById(R.id.LinearLayoutNoData).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.scrollViewMainData).getVisibility());
        }
    }

    @Test
    public void surveyAsksForAChoiceAndSendsIt() {
        click(signIn(), "استطلاع الرأي");
        Survey survey = next(Survey.class);
        waitFor(() -> survey.findViewById(R.id.LinearLayoutSurvey).getVisibility() == View.VISIBLE);
        assertEquals("ما رأيك في خدمات النظافة في منطقتك؟", text(survey, R.id.textViewQuestion));
        RadioGroup options = survey.findViewById(R.id.radioGroupOptions);
        assertEquals(3, options.getChildCount());

        // Sending with nothing chosen must only raise a toast and keep the screen open. Picking
        // the second of three options then sends the value "2".
        click(survey, "إرسال");
        assertEquals("يرجى اختيار إجابة", ShadowToast.getTextOfLatestToast());
        ((RadioButton) options.getChildAt(1)).setChecked(true);
        click(survey, "إرسال");
        waitFor(survey::isFinishing);
        assertEquals("شكرا لمشاركتك", ShadowToast.getTextOfLatestToast());
        // The stub keys stored answers by user id and survey id joined with a slash, here survey
        // 1.
        assertEquals("2", StubServer.surveyAnswers.get(PublicVariables.userId + "/1"));
    }

    @Test
    public void surveyShowsNoDataWhenTheMunicipalityHasNone() {
        signIn();
        // The order matters: this is set after signing in, so the survey screen starts with
        // municipality 2.
        PublicVariables.selectedMunicipality = 2;
        Survey survey = launch(Survey.class);
        waitFor(() -> survey.findViewById(R.id.LinearLayoutNoData).getVisibility() == View.VISIBLE);
        assertTrue(survey.findViewById(R.id.LinearLayoutSurvey).getVisibility() != View.VISIBLE);
    }

    @Test
    public void listsReportAFailingServer() {
        screensReportAFailingServer(News.class, NewsData.class, Tenders.class, Survey.class);
    }
}
