/*
 * Runs SemiViewFactory.create for each row of a status-to-class table under Robolectric. It
 * compares the exact class of each view returned, using one activity and one parent layout for
 * every row.
 */
package com.baidu.rom.flash.ui.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SemiViewFactoryTest {

    /** Each wizard status gets its view; a status with no view of its own gets the empty SemiView. */
    @Test
    public void statusPicksItsView() {
        // Robolectric builds the activity without running its lifecycle. It only serves as the
        // activity argument of each create call.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        LinearLayout container = new LinearLayout(activity);
        Object[][] cases = {
            {1001, ProceedView.class}, {1002, AppRootSemiView.class},
            {1003, PhoneRootFailedView.class}, {1004, AppUpdateView.class},
            {1005, RootFailedView.class}, {1006, DownloadConfigView.class},
            {1008, RomSelectionWithoutContinueSemiView.class}, {1009, FetchInfoErrorView.class},
            {1013, NotSupportPhoneView.class}, {1014, BootloaderUnlockView.class},
            {1007, SemiView.class}, {1132, SemiView.class},
        };
        for (Object[] c : cases) {
            SemiView view = SemiViewFactory.create((Integer) c[0], activity, container, () -> { });
            // The status code is the failure message, so a failing row names itself. The class
            // check is exact, so a subclass of the expected view also fails.
            assertEquals(c[0].toString(), c[1], view.getClass());
        }
    }
}
