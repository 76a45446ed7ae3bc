/*
 * Maps a numeric screen id to a new SemiView subclass, built with the same activity, container and
 * callback.
 */
package com.baidu.rom.flash.ui.view;

import android.app.Activity;
import android.widget.LinearLayout;

import com.baidu.rom.flash.ui.common.ActionCallback;

public class SemiViewFactory {

    /**
     * create semiView according to its id
     * 
     * @param semiViewId id of the semi view
     */
    public static SemiView create(int semiViewId, Activity activity, LinearLayout container,
                               ActionCallback selection) {
        SemiView semiView = null;

        // Ids 1007 and 1010 to 1012 have no case and fall to the default like any unknown id.
        // RomSelectionWithContinueSemiView is not created here.
        switch (semiViewId) {
        case 1001:
            semiView = new ProceedView(activity, container, selection);
            break;
        case 1002:
            semiView = new AppRootSemiView(activity, container, selection);
            break;
        case 1003:
            semiView = new PhoneRootFailedView(activity, container, selection);
            break;
        case 1004:
            semiView = new AppUpdateView(activity, container, selection);
            break;
        case 1005:
            semiView = new RootFailedView(activity, container, selection);
            break;
        case 1006:
            semiView = new DownloadConfigView(activity, container, selection);
            break;
        case 1008:
            semiView = new RomSelectionWithoutContinueSemiView(activity, container, selection);
            break;
        case 1009:
            semiView = new FetchInfoErrorView(activity, container, selection);
            break;
        case 1013:
            semiView = new NotSupportPhoneView(activity, container, selection);
            break;
        case 1014:
            semiView = new BootloaderUnlockView(activity, container, selection);
            break;
        // A plain SemiView does nothing in work or process, so an unmatched id yields an inert
        // screen, never null.
        default:
            semiView = new SemiView(activity, container, selection);
            break;
        }

        return semiView;
    }
}
