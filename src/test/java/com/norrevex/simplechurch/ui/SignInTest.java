/*
 * Drives the app through AppRun and reads each screen back as text to check sign-in. A correct
 * admin login has to reach a home screen that lists the sections and buttons that user may use. A
 * wrong password has to leave the sign-in form up with an error. Each missing field, and an
 * unknown domain, has to give its own message.
 */
package com.norrevex.simplechurch.ui;

import com.norrevex.simplechurch.AppRun;
import com.norrevex.simplechurch.AppTest;

import org.junit.Test;

import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

public class SignInTest extends AppTest {

    @Test
    public void rightPasswordReachesHomeWithWhatTheUserMayDo() throws Exception {
        String home = signIn("admin", "admin123").screen();
        assertThat(home, containsString("sectionsList"));
        assertThat(home, containsString("] People"));
        assertThat(home, containsString("] Groups"));
        assertThat(home, containsString("btnAttendance"));
        assertThat(home, containsString("btnGive"));
        // With btnSignIn gone, the app has left the sign-in screen.
        assertThat(home, not(containsString("btnSignIn")));
    }

    @Test
    public void wrongPasswordShowsTheErrorAndStaysOnSignIn() throws Exception {
        AppRun app = signIn("admin", "wrong-password");
        String screen = app.screen();
        assertThat(screen, containsString("Username or password is incorrect!"));
        // btnSignIn still present means the app stayed on the sign-in screen.
        assertThat(screen, containsString("btnSignIn"));
    }

    @Test
    public void emptyFieldsAndAnUnknownDomainEachGiveTheirMessage() throws Exception {
        AppRun app = AppRun.launch();
        // All steps share one AppRun, so each call keeps what earlier calls typed. The username
        // check fails first, then the domain, then the password, which shows the checks run in
        // that order.
        assertThat(app.steps("click btnSignIn"), containsString("toast: Please enter a username"));
        assertThat(app.steps("type txtUsername admin", "click btnSignIn"), containsString("toast: Please enter a domain"));
        assertThat(app.steps("type txtDomain demo", "click btnSignIn"), containsString("toast: No password entered"));
        // Once all three fields hold text, the failure comes from the domain lookup instead of a
        // field check.
        String screen = app.steps("type txtDomain wrong", "type txtPassword admin123", "click btnSignIn");
        assertThat(screen, containsString("the domain provided could not be found"));
        assertThat(screen, containsString("btnSignIn"));
    }
}
