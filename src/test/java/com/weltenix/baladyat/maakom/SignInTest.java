/*
 * Robolectric tests for the sign-in path: Splash restoring a saved session, EnterNumber validating
 * and posting the citizen's numbers, the visitor shortcut, and EnterCode checking the SMS code,
 * counting down and resending. A saved sign-in lives in the public_data preferences under userKey,
 * user_id and selectedMunicipality, and is mirrored in the PublicVariables statics; the tests
 * assert both. The stub server records each sent code by phone in its sms map, which lets a test
 * type either the right code or a wrong one.
 */
package com.weltenix.baladyat.maakom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Spinner;

import com.weltenix.baladyat.maakom.libs.PublicVariables;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

public class SignInTest extends AppTest {

    /**
     * This is the preferences file that Splash is tested to restore from and that a correct code
     * is tested to write to.
     */
    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("public_data", Context.MODE_PRIVATE);
    }

    @Test
    public void splashRestoresTheSavedSignInOrAsksForTheNumber() {
        // With nothing saved, Splash goes to EnterNumber. Once all three keys are committed, it
        // goes straight to MainActivity and finishes.
        launch(Splash.class);
        next(EnterNumber.class);

        // The ids are stored as strings and the municipality as an int, matching how each is read
        // back.
        prefs().edit().putString("userKey", "k1").putString("user_id", "7").putInt("selectedMunicipality", 2).commit();
        Splash splash = launch(Splash.class);
        next(MainActivity.class);
        assertTrue(splash.isFinishing());
        assertEquals("k1", PublicVariables.userKey);
        assertEquals("7", PublicVariables.userId);
        assertEquals(2, PublicVariables.selectedMunicipality);
    }

    @Test
    public void enterNumberPostsTheCitizenAndOpensEnterCode() {
        EnterNumber enterNumber = filledEnterNumber(NUMBER, CARD1, CARD2, PHONE);
        // The spinner holds three municipalities. The default position gives municipality 1 here,
        // and position 1 gives municipality 2 in the visitor test.
        assertEquals(3, ((Spinner) enterNumber.findViewById(R.id.SpinnerSelectMunicipality)).getCount());
        click(enterNumber, "دخول");
        EnterCode enterCode = next(EnterCode.class);
        assertEquals(NUMBER, enterCode.userNumber);
        assertEquals(PHONE, enterCode.userPhone);
        assertEquals(1, enterCode.selectedMunicipality);
        assertTrue(StubServer.sms.containsKey(PHONE));
    }

    @Test
    public void enterNumberShowsTheMismatch() {
        // The two card parts are swapped, so the server rejects the pair and the screen stays open
        // showing its message.
        EnterNumber enterNumber = filledEnterNumber(NUMBER, CARD2, CARD1, PHONE);
        click(enterNumber, "دخول");
        waitFor(() -> text(enterNumber, R.id.textViewError).length() > 0);
        assertEquals("الرقم الوطني ورقم الهوية غير متطابق!", text(enterNumber, R.id.textViewError));
        assertFalse(enterNumber.isFinishing());
    }

    @Test
    public void enterNumberChecksEachField() {
        // Each row holds a national number, two card parts, a phone and the expected error, with
        // one field wrong per row: an empty field, a 9-digit number, a 2-character card part or a
        // 9-digit phone. These errors leave the button enabled, and no activity is started, which
        // is checked once after the loop.
        String[][] cases = {
                {"", CARD1, CARD2, PHONE, "يجب تعبئة جميع الحقول"},
                {"980123456", CARD1, CARD2, PHONE, "يجب أن يكون الرقم الوطني من عشرة خانات"},
                {NUMBER, "12", CARD2, PHONE, "يجب أن قسمي رقم الهوية من ثلاثة خانات"},
                {NUMBER, CARD1, CARD2, "079123456", "يجب أن يكون رقم الهاتف من عشرة خانات"},
        };
        for (String[] c : cases) {
            EnterNumber enterNumber = filledEnterNumber(c[0], c[1], c[2], c[3]);
            click(enterNumber, "دخول");
            assertEquals(c[4], text(enterNumber, R.id.textViewError));
            assertTrue(enterNumber.findViewById(R.id.btnLogin).isEnabled());
        }
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void visitorEntersWithoutSignInOnTheChosenMunicipality() {
        EnterNumber enterNumber = launch(EnterNumber.class);
        // Waits for the list so the spinner has entries to select. Idling the main looper lets the
        // selection callback run before the visitor button is pressed.
        waitFor(() -> enterNumber.municipalityList.size() > 0);
        ((Spinner) enterNumber.findViewById(R.id.SpinnerSelectMunicipality)).setSelection(1);
        shadowOf(enterNumber.getMainLooper()).idle();
        click(enterNumber, "الدخول كزائر");
        next(MainActivity.class);
        assertTrue(enterNumber.isFinishing());
        // A visitor is marked by user id "0".
        assertEquals("0", PublicVariables.userId);
        assertEquals(2, PublicVariables.selectedMunicipality);
    }

    @Test
    public void enterCodeRefusesAWrongCodeThenSignsIn() {
        click(filledEnterNumber(NUMBER, CARD1, CARD2, PHONE), "دخول");
        EnterCode enterCode = next(EnterCode.class);
        String code = StubServer.sms.get(PHONE);
        // Adds one to the real code modulo 10000 and pads to four digits, so the guess is always
        // wrong but well formed. For example, code 9999 becomes 0000 and 0042 becomes 0043.
        type(enterCode, R.id.editTextCode, String.format("%04d", (Integer.parseInt(code) + 1) % 10000));
        click(enterCode, "تأكيد");
        waitFor(() -> text(enterCode, R.id.textViewError).length() > 0);
        assertEquals("الرقم المدخل غير صحيح يرجى التأكد من الرقم", text(enterCode, R.id.textViewError));

        type(enterCode, R.id.editTextCode, code);
        click(enterCode, "تأكيد");
        next(MainActivity.class);
        assertFalse(PublicVariables.userKey.isEmpty());
        assertEquals(PublicVariables.userKey, prefs().getString("userKey", ""));
        assertEquals(PublicVariables.userId, prefs().getString("user_id", ""));
        assertEquals(1, prefs().getInt("selectedMunicipality", 0));
        assertEquals(1, PublicVariables.selectedMunicipality);
    }

    @Test
    public void enterCodeCountsDownOffersAResendAndGoesBack() {
        click(filledEnterNumber(NUMBER, CARD1, CARD2, PHONE), "دخول");
        EnterCode enterCode = next(EnterCode.class);
        // Seeing "1:5" shows the timer counts down in m:ss form. Setting TimeCounter to 1 then
        // jumps to the end, so the resend link appears without waiting; tapping it shows a dialog
        // and restarts the countdown.
        waitFor(() -> text(enterCode, R.id.textViewResendCode).startsWith("1:5"));
        enterCode.TimeCounter = 1;
        waitFor(() -> text(enterCode, R.id.textViewResendCode).equals("اعادة ارسال الكود"));
        enterCode.findViewById(R.id.textViewResendCode).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        waitFor(() -> text(enterCode, R.id.textViewResendCode).startsWith("1:"));

        // Back returns to EnterNumber with the numbers prefilled.
        enterCode.findViewById(R.id.back).performClick();
        EnterNumber enterNumber = next(EnterNumber.class);
        assertEquals(NUMBER, text(enterNumber, R.id.editTextUserNumber));
        assertEquals(PHONE, text(enterNumber, R.id.editTextUserPhone));
    }

    @Test
    public void signInReportsAFailingServer() {
        EnterNumber enterNumber = filledEnterNumber(NUMBER, CARD1, CARD2, PHONE);
        StubServer.failWith = 500;
        click(enterNumber, "دخول");
        waitFor(() -> text(enterNumber, R.id.textViewError).equals(PublicVariables.errorMessage));
        assertTrue(enterNumber.findViewById(R.id.btnLogin).isEnabled());

        StubServer.failWith = 0;
        click(enterNumber, "دخول");
        EnterCode enterCode = next(EnterCode.class);
        // Both a failWith of 500 and one of 200 must leave the shared error message showing with
        // the spinner dialog closed.
        for (int status : new int[]{500, 200}) {
            StubServer.failWith = status;
            // Clears the error label between rounds, so the wait sees the new message rather than
            // the previous one.
            type(enterCode, R.id.textViewError, "");
            click(enterCode, "تأكيد");
            waitFor(() -> text(enterCode, R.id.textViewError).equals(PublicVariables.errorMessage));
            assertFalse(enterCode.mySpinnerDialog.isShowing());
        }
    }
}
