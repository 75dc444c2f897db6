/*
 * Reacts to any broadcast it receives by checking network availability; when a network is present
 * it posts a ManualSyncRequest with true on the app's event bus, and otherwise it does nothing.
 */
package com.alnetra.visionplus.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnetra.visionplus.Litchi;
import com.alnetra.visionplus.VisionPlusActivity;
import com.alnetra.visionplus.util.ConnectivityHelper;

public class ConnectivityReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (ConnectivityHelper.INSTANCE.isNetworkAvailable(context))
        {
            Litchi.getEventBus().post(new VisionPlusActivity.ManualSyncRequest(true));
        }
    }
}
