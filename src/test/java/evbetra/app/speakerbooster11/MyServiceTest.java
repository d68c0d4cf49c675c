/*
 * Creates MyService under Robolectric and checks its foreground notification, the audio effects it
 * opens from the saved boost, its notification channel, and what destroy and a shutdown broadcast
 * leave behind. Saved values go through a MyShared on the test application before the service is
 * built, since the service applies them on create. One test swaps in a shadow whose Equalizer
 * constructor throws, to show that the loudness boost works without one. The loudnessEnhancer
 * helper is shared with MainActivityTest.
 */
package evbetra.app.speakerbooster11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final MyShared myShared = new MyShared(app);

    static LoudnessEnhancer loudnessEnhancer(MyService service) {
        // ReflectionHelpers reads the field by name, so renaming it in MyService breaks this at
        // run time, not at compile time.
        return ReflectionHelpers.getField(service, "loudnessEnhancer");
    }

    @Test
    public void runsInForegroundBoostsAndCleansUpOnDestroy() {
        myShared.setSpeakerBoost(150);
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();

        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        assertEquals("Speaker Booster", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Booster is on", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // getSavedIntent gives the intent wrapped in the PendingIntent, so its target activity can
        // be checked.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        LoudnessEnhancer loudnessEnhancer = loudnessEnhancer(controller.get());
        assertTrue(loudnessEnhancer.getEnabled());
        // A saved boost of 150 gives a target gain of 1125 mB, 7.5 per unit.
        assertEquals(1125, loudnessEnhancer.getTargetGain(), 0);
        // Held here so the effect can still be checked after destroy.
        Equalizer equalizer = controller.get().equalizer;
        assertEquals(1, shadowOf(app).getRegisteredReceivers().size());

        controller.destroy();
        // Android audio effects throw IllegalStateException once released, so these show that
        // destroy released both.
        assertThrows(IllegalStateException.class, loudnessEnhancer::getEnabled);
        assertThrows(IllegalStateException.class, equalizer::getEnabled);
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // No notification remains, so the foreground notification was removed along with the
        // service.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Implements(Equalizer.class)
    public static class ShadowMissingEqualizer {
        /**
         * Robolectric runs this in place of Equalizer's constructor, so every new Equalizer
         * throws, as on a device without one.
         */
        @Implementation
        protected void __constructor__(int priority, int audioSession) {
            throw new UnsupportedOperationException("no equalizer on this device");
        }
    }

    @Test
    @Config(shadows = ShadowMissingEqualizer.class)
    public void boostsWithLoudnessAloneWhereNoEqualizerCanBeCreated() {
        myShared.setSpeakerBoost(150);
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class).create();

        // The gain still matches the saved boost, so a failed Equalizer stops neither creation nor
        // the loudness boost.
        assertEquals(1125, loudnessEnhancer(controller.get()).getTargetGain(), 0);
        controller.destroy();
    }

    @Test
    public void notificationIsBuiltOnTheBoosterChannelThroughApiHelper() {
        MyService service = Robolectric.buildService(MyService.class).create().get();

        NotificationChannel channel = app.getSystemService(NotificationManager.class).getNotificationChannel("booster_channel11");
        assertEquals("booster_notification_channel11", channel.getName().toString());
        assertEquals(NotificationManager.IMPORTANCE_DEFAULT, channel.getImportance());
        assertEquals("booster_channel11", shadowOf(service).getLastForegroundNotification().getChannelId());
    }

    @Test
    public void shutdownBroadcastSavesBoosterAsOff() {
        myShared.setIsOn(true);
        Robolectric.buildService(MyService.class).create();

        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        // Robolectric delivers broadcasts through the main looper, so it must run before the flag
        // is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(myShared.getIsOn());
    }
}
