/*
 * Adapts a Parse GetCallback to the activity: done() passes the stored VisionPlusActivity, the
 * fetched object and any exception to the static VisionPlusActivity.onParseObjectLoaded.
 */
package com.alnetra.visionplus;

import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;

public final class ActivityGetCallback implements GetCallback<ParseObject> {
    public final VisionPlusActivity activity;

    public ActivityGetCallback(VisionPlusActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void done(ParseObject parseObj, ParseException parseExc) {
        VisionPlusActivity.onParseObjectLoaded(activity, parseObj, parseExc);
    }
}
