/*
 * Passes only if the manifest's single launcher leads to OptionActivity, its title text matches,
 * and drawing the window writes a non-empty file under target/screens.
 */
package lucky.app.studio.backgroundremover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start command: launcher to OptionActivity, with a picture of that screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensOptionScreen() throws Exception {
        OptionActivity option = AppFlow.start();
        assertEquals("Background Eraser", ((TextView) option.findViewById(R.id.text1)).getText().toString());
        assertTrue(AppFlow.screenshot(option, "option").length() > 0);
    }
}
