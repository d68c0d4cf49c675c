/*
 * Clears the stored on flag whenever this receiver gets a broadcast, so the booster reads as off
 * afterwards.
 */
package evbetra.app.speakerbooster11;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutdownReceiver extends BroadcastReceiver {

    MyShared myShared;

    @Override
    public void onReceive(Context context, Intent intent) {
        myShared = new MyShared(context);
        myShared.setIsOn(false);
    }
}
