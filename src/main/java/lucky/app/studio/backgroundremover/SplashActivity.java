/*
 * Has no layout of its own. Finishing right after the start keeps it off the back stack, so Back
 * on the option screen leaves the app instead of returning here.
 */
package lucky.app.studio.backgroundremover;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher, and the target of the home-screen shortcut: opens OptionActivity and finishes.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, OptionActivity.class));
        finish();
    }
}
