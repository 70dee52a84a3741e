package com.norrevex.simplechurch;

import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The job tests run the app as the start command does: under the harness, against the server stand-in. */
@RunWith(AppRun.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public abstract class AppTest {

    /** Launches the app and signs in to the seeded church; returns the harness on the screen that follows. */
    protected static AppRun signIn(String username, String password) throws Exception {
        AppRun app = AppRun.launch();
        app.steps("type txtDomain demo", "type txtUsername " + username, "type txtPassword " + password, "click btnSignIn");
        return app;
    }
}
