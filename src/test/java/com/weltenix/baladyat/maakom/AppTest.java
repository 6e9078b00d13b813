package com.weltenix.baladyat.maakom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.weltenix.baladyat.maakom.libs.PublicVariables;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs the app's screens under Robolectric against the stub server, started once in-process
 * before PublicVariables reads the mainUrl property.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        try {
            System.setProperty("mainUrl", StubServer.start(0));
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    static final String NUMBER = "9801234567", CARD1 = "123", CARD2 = "456", PHONE = "0791234567";

    @Before
    public void resetSession() {
        PublicVariables.userKey = "";
        PublicVariables.userId = "0";
        PublicVariables.selectedMunicipality = 0;
        PublicVariables.lat = 0.0;
        PublicVariables.lng = 0.0;
    }

    private static final List<EnterCode> countdowns = new ArrayList<>();

    /**
     * Server answers, images and EnterCode's countdown reach the main looper from other threads;
     * each test brings its countdowns to zero, waits for their timers to end and lets late answers
     * run until the looper stays quiet, so that none of them reaches the next test.
     */
    @After
    public void settle() throws InterruptedException {
        StubServer.failWith = 0;
        for (EnterCode enterCode : countdowns) {
            enterCode.TimeCounter = 0;
        }
        countdowns.clear();
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Timer-")));
        for (long quietSince = System.currentTimeMillis(); System.currentTimeMillis() - quietSince < 200; Thread.sleep(10)) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).idle();
                quietSince = System.currentTimeMillis();
            }
        }
    }

    /** Runs the main looper until the condition holds, as server answers arrive on it. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Opens each screen while the server fails with an error status, then with an answer that is
     * no JSON: each time the screen stops loading and says so.
     */
    @SafeVarargs
    static void screensReportAFailingServer(Class<? extends Activity>... screens) {
        for (int status : new int[]{500, 200}) {
            StubServer.failWith = status;
            for (Class<? extends Activity> screen : screens) {
                ShadowToast.reset();
                launch(screen, new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("newsId", 1).putExtra("ReportId", 1));
                waitFor(() -> PublicVariables.errorMessage.equals(ShadowToast.getTextOfLatestToast()));
                assertFalse(ShadowDialog.getLatestDialog().isShowing());
            }
        }
    }

    static <T extends Activity> T launch(Class<T> activity) {
        return launch(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        T started = Robolectric.buildActivity(activity, intent).setup().get();
        if (started instanceof EnterCode) {
            countdowns.add((EnterCode) started);
        }
        return started;
    }

    /** Waits for the next screen that the app starts, checks its class and opens it. */
    static <T extends Activity> T next(Class<T> activity) {
        Intent intent = nextIntent();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        return launch(activity, intent);
    }

    /** Waits for the next intent that the app starts an activity with. */
    static Intent nextIntent() {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static void tab(MainActivity main, int item) {
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(item);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the view that shows this text, or the first clickable view holding it. */
    static void click(Activity activity, String label) {
        View view = find(activity.getWindow().getDecorView(), label);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    private static View find(View view, String label) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static EnterNumber filledEnterNumber(String number, String card1, String card2, String phone) {
        EnterNumber enterNumber = launch(EnterNumber.class);
        waitFor(() -> enterNumber.municipalityList.size() > 0);
        type(enterNumber, R.id.editTextUserNumber, number);
        type(enterNumber, R.id.card_num1, card1);
        type(enterNumber, R.id.card_num2, card2);
        type(enterNumber, R.id.editTextUserPhone, phone);
        return enterNumber;
    }

    /** Signs in through EnterNumber and EnterCode with the SMS code, as a citizen does. */
    static MainActivity signIn() {
        click(filledEnterNumber(NUMBER, CARD1, CARD2, PHONE), "دخول");
        EnterCode enterCode = next(EnterCode.class);
        type(enterCode, R.id.editTextCode, StubServer.sms.get(PHONE));
        click(enterCode, "تأكيد");
        return next(MainActivity.class);
    }
}
