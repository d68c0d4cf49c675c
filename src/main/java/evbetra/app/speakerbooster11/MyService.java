/*
 * Foreground service that applies the saved boost to the global output mix. On creation it posts
 * its notification, tries to attach a LoudnessEnhancer and an Equalizer to session 0, registers a
 * shutdown receiver, and then applies the saved boost. The loudness effect is used when it exists,
 * and the equalizer only when it does not. A bound client can send a reload message to reapply the
 * saved value, and onDestroy releases both effects and clears the notification.
 */
package evbetra.app.speakerbooster11;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

public class MyService extends Service {


    static final int SERVICE_ID = 1829; //id of the foreground notification

    MyShared myShared;
    int boostValue;
    /**
     * Effect priority passed to the Equalizer constructor.
     */
    final static private int PRIORITY = 87654325;

    /**
     * The loudness target gain, in millibels, is LOUDNESS_RANGE * boostValue / 100.
     */
    public static final int LOUDNESS_RANGE = 750;
    /**
     * Top of the saved boost scale, which the equalizer band level is scaled against.
     */
    public static final int NOMINAL_RANGE_HIGH = 1500;
    Equalizer equalizer = null;
    private LoudnessEnhancer loudnessEnhancer = null;
    ShutdownReceiver shutdownReceiver;

    static Context context;
    /**
     * The Handler takes the looper of the thread that constructs the service, so incoming messages
     * are handled on that thread.
     */
    private final Messenger messenger = new Messenger(new IncomingHandler()); //managing incoming messages from UI
    NotificationUtils notificationUtils;

    public class IncomingHandler extends Handler {
        public static final int MSG_OFF = 0, MSG_ON = 1, MSG_RELOAD_SETTINGS = 2;

        @Override
        public void handleMessage(Message msg) {
            Log.d("MyDebugLogs", msg.toString());
            // Only MSG_RELOAD_SETTINGS is acted on; every other code goes to the base Handler.
            switch (msg.what) {
                case MSG_RELOAD_SETTINGS:
                    // Rereads the saved boost and applies it to whichever effect exists.
                    setSpeakerBoost();
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind gets the same messenger, so all clients reach the same handler.
        return messenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        //run as a foreground service with a notification
        notificationUtils = NotificationUtils.getInstance(getApplicationContext());
        Notification notification = notificationUtils.createInfoNotification(getString(R.string.booster_is_on));
        // The service is moved to the foreground first, before any effect is created.
        startForeground(SERVICE_ID, notification);

        myShared = new MyShared(getApplicationContext());

        try {
            equalizer = new Equalizer(PRIORITY, 0); //equalizer on the global output mix (session 0)
        } catch (Exception e) {
            equalizer = null; // the loudness effect alone still boosts
        }
        try {
            // Session 0 attaches this effect to the global output mix, like the equalizer. If
            // creation fails the field stays null, and setEqualizer falls back to the equalizer.
            loudnessEnhancer = new LoudnessEnhancer(0);
        } catch (Exception e) {
            loudnessEnhancer = null;
        }
        shutdownReceiver = new ShutdownReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        registerReceiver (shutdownReceiver,intentFilter);
        // Applied last, once myShared and both effect fields have been set.
        setSpeakerBoost();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
        }
        if (equalizer != null) {
            equalizer.release();
        }
        // Pairs with the registration made in onCreate.
        unregisterReceiver(shutdownReceiver);
        notificationUtils.clearNotification();
    }


    public void setSpeakerBoost() {
        boostValue = myShared.getSpeakerBoost();
        setEqualizer();
    }

    public void setEqualizer() {
        if (loudnessEnhancer != null) {
            // Example: a saved boost of 150 gives 750*150/100 = 1125 millibels of target gain,
            // while a boost of 0 gives 0 and disables the effect.
            int loudnessBoostLevel = LOUDNESS_RANGE * boostValue / 100;
            Log.v("SpeakerBoost", "setting loudness boost to " + loudnessBoostLevel + " in state " + loudnessEnhancer.getEnabled() + " " + loudnessEnhancer.hasControl());
            try {
                // The enabled state is changed only when it differs, and any exception from the
                // effect is logged while the rest of the service carries on.
                if (loudnessEnhancer.getEnabled() != (loudnessBoostLevel > 0))
                    loudnessEnhancer.setEnabled(loudnessBoostLevel > 0);
                loudnessEnhancer.setTargetGain(loudnessBoostLevel);
            } catch (Exception e) {
                Log.e("SpeakerBoost", "le " + e);
            }
        } else
            setEqualizer(boostValue);
    }

    private void setEqualizer(int boostValue) {
        Equalizer eq = equalizer;
        if (eq == null) return;
        short upperBandLevel = eq.getBandLevelRange()[1];
        short numberOfBands = eq.getNumberOfBands();
        // Scales the saved boost onto the band level range with rounding. With an upper level of
        // 1500 mB, a boost of 150 gives (225000+750)/1500 = 150.
        short maxLevel = (short) ((upperBandLevel * boostValue + (NOMINAL_RANGE_HIGH / 2)) / NOMINAL_RANGE_HIGH);
        // The level is clamped to 0..upperBandLevel, so an out-of-range saved boost stays within
        // what the equalizer reports it accepts.
        if (maxLevel < 0) {
            maxLevel = 0;
        }
        if (maxLevel > upperBandLevel) {
            maxLevel = upperBandLevel;
        }
        if (maxLevel != 0) {
            eq.setEnabled(true);
            for (short band = 0; band < numberOfBands; ++band) {
                short targetLevel = maxLevel;
                // getCenterFreq reports milliHertz, so dividing by 1000 gives Hz.
                int freq = eq.getCenterFreq(band) / 1000;
                // Bands below 150 Hz get no boost, bands from 150 to 249 Hz get half, bands above
                // 8000 Hz get three quarters, and the rest get the full level. For example, a
                // level of 150 on a 200 Hz band becomes 75.
                if (freq < 150) {
                    targetLevel = 0;
                } else if (freq < 250) {
                    targetLevel /= 2;
                } else if (freq > 8000) {
                    targetLevel = (short) ((3 * targetLevel) / 4);
                }
                try {
                    eq.setBandLevel(band, targetLevel);
                } catch (Exception ignored) {
                }
            }
        } else {
            // A zero level turns the equalizer off instead of setting every band to 0.
            eq.setEnabled(false);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY; //the system recreates the service if it gets killed
    }
}
