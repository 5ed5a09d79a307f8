/*
 * Forwards every received broadcast to the screen it was built with, ignoring the intent's
 * contents, so each connectivity change calls MyStartActivity.checkConnectionAndLoad.
 */
package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity.MyStartActivity;

/**
 * Registered by the start screen while it is resumed: each connectivity change makes it load the
 * more-apps list again, from the network or from the cache.
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private final MyStartActivity activity;

    public ConnectivityReceiver(MyStartActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs on the main thread, so the reload starts there.
        activity.checkConnectionAndLoad();
    }
}
