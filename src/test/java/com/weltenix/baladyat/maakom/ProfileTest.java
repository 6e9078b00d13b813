/*
 * Robolectric tests for the signed-in user's profile and for small screens reached from it or
 * opened on their own. openProfile signs in, goes to settings and opens the profile, then waits
 * for the name so assertions see loaded data. Logging out must clear the user key in both the
 * PublicVariables static and the public_data preferences, and return to Splash.
 */
package com.weltenix.baladyat.maakom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.weltenix.baladyat.maakom.libs.PublicVariables;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ProfileTest extends AppTest {

    private static UserProfile openProfile() {
        MainActivity main = signIn();
        tab(main, R.id.navigation_setting);
        click(main, "الملف الشخصي");
        UserProfile profile = next(UserProfile.class);
        // The name fills asynchronously from the server, so waiting on it guards every field check
        // in the callers.
        waitFor(() -> text(profile, R.id.textViewName).length() > 0);
        return profile;
    }

    @Test
    public void profileShowsTheCitizenAndLogsOut() {
        UserProfile profile = openProfile();
        assertEquals("أحمد محمود العلي", text(profile, R.id.textViewName));
        assertEquals(NUMBER, text(profile, R.id.textViewIdNumber));
        assertEquals(PHONE, text(profile, R.id.textViewPhone));

        click(profile, "تسجيل الخروج");
        next(Splash.class);
        assertTrue(profile.isFinishing());
        assertEquals("", PublicVariables.userKey);
        // An empty string is expected, not a missing key: a missing key would return the default
        // null and fail this check.
        assertEquals("", RuntimeEnvironment.getApplication().getSharedPreferences("public_data", Context.MODE_PRIVATE).getString("userKey", null));
    }

    @Test
    public void editPhoneOpensEnterNumberWithTheShownNumbers() {
        // Editing the phone hands the shown national number and phone back to EnterNumber,
        // prefilled.
        click(openProfile(), "تعديل رقم الهاتف");
        EnterNumber enterNumber = next(EnterNumber.class);
        assertEquals(NUMBER, text(enterNumber, R.id.editTextUserNumber));
        assertEquals(PHONE, text(enterNumber, R.id.editTextUserPhone));
    }

    @Test
    public void offlinePostsOpenNoInternetWhichCloses() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, launching EnterNumber is expected to go straight to NoInternet.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        launch(EnterNumber.class);
        NoInternet noInternet = next(NoInternet.class);
        click(noInternet, "حسناً");
        assertTrue(noInternet.isFinishing());
    }

    @Test
    public void layoutOnlyScreensOpen() {
        selectMunicipality select = launch(selectMunicipality.class);
        click(select, "رجوع");
        assertTrue(select.isFinishing());
        // PreReportData is checked only for having inflated one content view.
        assertEquals(1, ((ViewGroup) launch(PreReportData.class).findViewById(android.R.id.content)).getChildCount());
    }

    @Test
    public void profileReportsAFailingServer() {
        screensReportAFailingServer(UserProfile.class);
    }
}
