/*
 * Drives MainActivity under Robolectric and checks what its screen and the app's shared state show
 * after each user action: the saved booster flag and boost level, the music stream volume,
 * starting, binding and stopping MyService, the exit path, the resume counter and the notification
 * permission dialog. Each test saves preferences through its own MyShared before buildActivity,
 * and the activity reads them back, so those values decide the starting screen. Effects that
 * arrive as posted messages are only seen after idle() runs the main looper.
 * MainActivity.resumeCounter is static and is cleared before every test.
 */
package evbetra.app.speakerbooster11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reads and writes the same preferences as the activity, as the first test shows by saving
     * values here that the activity then displays.
     */
    private final MyShared myShared = new MyShared(app);
    /**
     * Robolectric's audio shadow keeps stream volumes in memory, so sets and gets here see the
     * activity's changes.
     */
    private final AudioManager audioManager = app.getSystemService(AudioManager.class);

    @Before
    public void resetResumeCounter() {
        // The counter is static, so without this reset a count left by an earlier test in the same
        // sandbox would shift which resume resets it.
        MainActivity.resumeCounter = 0;
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int backgroundRes(MainActivity activity) {
        // getCreatedFromResId gives the drawable resource the background was inflated from, which
        // tells the on and off backgrounds apart.
        return shadowOf(activity.findViewById(R.id.boost_constraint_layout).getBackground()).getCreatedFromResId();
    }

    private static SwitchButton switchButton(MainActivity activity) {
        return activity.findViewById(R.id.switch_button);
    }

    private static void idle() {
        // The main looper is paused under Robolectric, so posted work waits until this runs it;
        // idling for one second also runs anything delayed by up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private Intent nextStartedService() {
        // Removes and returns the oldest service start the application recorded, or null when none
        // is left.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void startShowsSavedStateBoostVolumeAndExit() {
        myShared.setIsOn(true);
        // 3000 would be 200% on the scale the boost seekbar test shows (20% saves 300, so 15 per
        // percent); after start the screen shows 10% and 150 is saved instead.
        myShared.setSpeakerBoost(3000);
        // The volume numbers fit a music stream with 15 steps: 7 of 15 is 46.7%, shown as 47%.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertTrue(switchButton(activity).isChecked());
        assertEquals("10%", text(activity, R.id.boost_value_textview));
        assertEquals(150, myShared.getSpeakerBoost());
        assertEquals("47%", text(activity, R.id.volume_value_textview));
        assertEquals(47, ((SeekBar) activity.findViewById(R.id.volume_seekbar)).getProgress());
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("Exit", text(activity, R.id.exit_button_textview));
    }

    @Test
    public void switchStartsAndBindsServiceWhenOnAndStopsItWhenOff() {
        // Without this permission, turning the switch on opens the dialog that
        // notificationPermissionDialogOpensSettingsOrRequestsPermission clicks through.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(R.drawable.main_controllers_bg_off, backgroundRes(activity));

        // toggle(false) flips the switch without animation; the saved flag and the started service
        // show that its listener still ran.
        switchButton(activity).toggle(false);
        idle();
        assertTrue(myShared.getIsOn());
        assertEquals(MyService.class.getName(), nextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        assertEquals(R.drawable.main_controllers_bg_on, backgroundRes(activity));

        // Turning off needs no idle: the stop, the unbind and the off background are all seen at
        // once.
        switchButton(activity).toggle(false);
        assertFalse(myShared.getIsOn());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(R.drawable.main_controllers_bg_off, backgroundRes(activity));
    }

    @Test
    public void boostSeekbarSavesValueAndReloadsRunningService() {
        myShared.setIsOn(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup started the service because the flag was saved on; that same intent builds the
        // real MyService and matches the bind below.
        Intent started = nextStartedService();
        MyService service = Robolectric.buildService(MyService.class, started).create().get();
        // Makes a bind with the matching intent hand the activity this service's own binder, so a
        // reload reaches its LoudnessEnhancer.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(started,
                new ComponentName(app, MyService.class), service.onBind(started));
        // Pausing and resuming runs the activity's resume path again now that the binder is
        // registered; the setup run came before it.
        controller.pause().resume();
        idle();

        ((SeekBar) controller.get().findViewById(R.id.boost_seekbar)).setProgress(20);
        idle();

        assertEquals("20%", text(controller.get(), R.id.boost_value_textview));
        assertEquals(300, myShared.getSpeakerBoost());
        // A boost of 300 gives a target gain of 2250 mB, and MyServiceTest's 150 gives 1125, both
        // 7.5 per saved unit.
        assertEquals(2250, MyServiceTest.loudnessEnhancer(service).getTargetGain(), 0);
    }

    @Test
    public void volumeSeekbarAndKeysSetTheMusicStream() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ((SeekBar) activity.findViewById(R.id.volume_seekbar)).setProgress(50);
        assertEquals(8, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("50%", text(activity, R.id.volume_value_textview));

        // onKeyDown returns true, so the activity handles the volume keys itself, and the seekbar
        // follows the stream.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, null));
        assertEquals(9, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("60%", text(activity, R.id.volume_value_textview));

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, null));
        assertEquals(7, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(47, ((SeekBar) activity.findViewById(R.id.volume_seekbar)).getProgress());
    }

    @Test
    public void exitButtonSavesOffStopsServiceAndEndsTheProcess() {
        myShared.setIsOn(true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // System.exit would end the test JVM; this manager turns it into a SecurityException
        // carrying the status, and allows every other permission check so the rest of the run goes
        // on as before.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            View exit = activity.findViewById(R.id.exit_button_textview);
            assertEquals("exit 0", assertThrows(SecurityException.class, exit::performClick).getMessage());
        } finally {
            // Removed in finally so a failed assertion cannot leave exit blocked for later tests.
            System.setSecurityManager(null);
        }
        // These hold only because the activity saves off, stops the service and finishes before
        // System.exit, where the exception ends the click.
        assertFalse(myShared.getIsOn());
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fourthResumeShowsInterstitialAndResumeFollowsSavedState() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Setup resumed once, and these two resumes make three.
        controller.pause().resume().pause().resume();
        assertEquals(3, MainActivity.resumeCounter);

        myShared.setIsOn(true);
        // The fourth resume sets the counter back to 0; with the flag now saved on, it also shows
        // the switch on and starts the service.
        controller.pause().resume();
        idle();
        assertEquals(0, MainActivity.resumeCounter);
        assertTrue(switchButton(controller.get()).isChecked());
        assertEquals(MyService.class.getName(), nextStartedService().getComponent().getClassName());

        myShared.setIsOn(false);
        // Clearing earlier starts lets the null check below prove this resume started nothing.
        shadowOf(app).clearStartedServices();
        controller.pause().resume();
        idle();
        assertFalse(switchButton(controller.get()).isChecked());
        assertNull(nextStartedService());
        assertEquals(R.drawable.main_controllers_bg_off, backgroundRes(controller.get()));
    }

    @Test
    public void notificationPermissionDialogOpensSettingsOrRequestsPermission() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity shadowActivity = shadowOf(activity);

        switchButton(activity).toggle(false);
        // Turning on is the counter's call 1 and the permission is not granted, so the dialog
        // shows.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // With no rationale flag set, the positive button opens the app's details page in system
        // settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowActivity.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:evbetra.app.speakerbooster11", settings.getDataString());

        // Once the rationale flag is set, the same button requests POST_NOTIFICATIONS with request
        // code 1 instead.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.POST_NOTIFICATIONS, true);
        activity.showAlertDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
        assertEquals(1, request.requestCode);

        activity.showAlertDialog();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        // The second time the booster is turned on is not one of the counter's calls 1, 4 and 7.
        switchButton(activity).toggle(false);
        switchButton(activity).toggle(false);
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void cleanScreenAreaHidesStatusAndNavigationBars() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.cleanScreeArea();

        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        // Only these two bits are compared, so other visibility flags the activity may set do not
        // matter.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }

    @Test
    public void tempActivityShowsItsLayout() {
        TempActivity activity = Robolectric.buildActivity(TempActivity.class).setup().get();
        // One child under the content frame shows that a layout was set.
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
