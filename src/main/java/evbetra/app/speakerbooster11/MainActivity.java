/*
 * Main screen of the booster, with an on/off switch, a boost slider and a media-volume slider, all
 * backed by MyShared. Toggling the switch saves the state first, then either starts, binds and
 * highlights MyService, or unbinds, stops and greys it out. Each resume restarts or stops the
 * service to match the saved state, and each pause drops the binding. Boost slider moves are saved
 * on MyService's 0..1500 scale, and while the booster is on the bound service is messaged to
 * reread the saved value. Banner ads load on each resume, and a preloaded interstitial is shown
 * every few resumes.
 */
package evbetra.app.speakerbooster11;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.suke.widget.SwitchButton;

public class MainActivity extends AppCompatActivity implements ServiceConnection {
    final String MY_DEBUG_LOGS_STRING = "MyDebugLogs";
    final String PROCENT_CHARACTER = "%";
    /**
     * Both sliders show whole percents from 0 to SLIDER_MAX, and toSlider and fromSlider use this
     * value as their divisor.
     */
    int SLIDER_MAX = 100;
    /**
     * Used when the saved boost maps past SLIDER_MAX; 10 percent is stored back as fromSlider(10,
     * 1500) = 150.
     */
    int SLIDER_DEFAULT_BOOST_VALUE = 10;

    /**
     * The saved boost is on a 0..1500 scale, shared with MyService, which reads the same saved
     * number.
     */
    public final int NOMINAL_RANGE_HIGH = MyService.NOMINAL_RANGE_HIGH;

    /**
     * Created in setShared before setUI, which reads it at once; it is null until then, which
     * updateService checks.
     */
    MyShared myShared;
    SwitchButton switchButton;
    TextView boostValueTextView;
    SeekBar speakerBooster;
    ConstraintLayout boostConstraintLayout;
    private Drawable mainControllersBgOn, mainControllersBgOff; //drawables for layout
    private Drawable customSeekbarInactiveBg, customSeekbarActiveBg; //drawables for seekbar
    Context context;
    AudioManager audioManager;
    SeekBar volumeController;
    TextView volumeValueTextView;
    private Messenger messenger;
    private boolean bound; //set by bind() until unbound, whether or not the connection has arrived
    TextView exitButtonTextView;
    private InterstitialAd mInterstitialAd; //ad to show every few resumes of the app
    /**
     * Static, so the count carries across new instances of the activity within the same process.
     */
    public static int resumeCounter; //counts resumes between interstitial ads
    View decorView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        //init the ads SDK
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        loadNewInterstitial(); //load ad to show
        // Must run before setUI, which reads the saved on state and boost immediately.
        setShared(); //init shared preferences
        setUI(); //find views by id, set listeners, etc
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are consumed by returning true: the app itself moves the music stream one
        // step, shows the system volume panel, and then moves its own volume slider to match. All
        // other keys get the default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                updateVolumeDisplay();
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                updateVolumeDisplay();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    public void setShared() {
        myShared = new MyShared(context);
    }

    public void setUI() {
        //setting background drawables and default slider value
        boostConstraintLayout = findViewById(R.id.boost_constraint_layout);
        mainControllersBgOff = getResources().getDrawable(R.drawable.main_controllers_bg_off);
        mainControllersBgOn = getResources().getDrawable(R.drawable.main_controllers_bg_on);

        speakerBooster = findViewById(R.id.boost_seekbar);
        customSeekbarInactiveBg = getResources().getDrawable(R.drawable.custom_seekbar_inactive_bg);
        customSeekbarActiveBg = getResources().getDrawable(R.drawable.custom_seekbar_active_bg);

        // The initial styling follows the saved on state; restartService and stopService change it
        // later.
        if (myShared.getIsOn()) {
            boostConstraintLayout.setBackground(mainControllersBgOn);
            speakerBooster.setProgressDrawable(customSeekbarActiveBg);
        } else {
            boostConstraintLayout.setBackground(mainControllersBgOff);
            speakerBooster.setProgressDrawable(customSeekbarInactiveBg);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Captured once for the volume listener below, while updateVolumeDisplay rereads the
        // maximum on each call.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);


        //setting switch button (state taken from shared preferences)
        switchButton = findViewById(R.id.switch_button);
        switchButton.setChecked(myShared.getIsOn());
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Saved before starting or stopping, so that updateService on the next resume
                // reads the same state.
                myShared.setIsOn(isChecked); //save resulting state
                if (isChecked) {
                    requestPostNotificationIfNeeded();//ask for permission
                    // restartService also binds, which is what lets the boost slider message the
                    // running service.
                    restartService(); //start service if not already running
                } else {
                    stopService();
                }
            }
        });

        //setup boost text view
        boostValueTextView = findViewById(R.id.boost_value_textview);
        speakerBooster.setProgress(myShared.getSpeakerBoost());


        // Example: a saved boost of 150 gives (150*100+750)/1500 = 10 percent.
        int slider = toSlider(myShared.getSpeakerBoost(), NOMINAL_RANGE_HIGH);
        // A saved 1600 would give (160000+750)/1500 = 107, so it is replaced by the default and
        // 150 is saved.
        if (slider > SLIDER_MAX) { //in case of wrong value in shared preferences we will just set to default
            slider = SLIDER_DEFAULT_BOOST_VALUE;
            myShared.setSpeakerBoost(fromSlider(slider, NOMINAL_RANGE_HIGH));
        }
        // Progress is set before the listener below is attached, so restoring it neither writes
        // the boost back nor messages the service.
        speakerBooster.setProgress(slider);
        boostValueTextView.setText(String.valueOf(slider) + PROCENT_CHARACTER);

        //adding listener for seekbar (changing percentage indicator, writing slider value to shared preferences
        speakerBooster.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int currentProgress = toSlider(myShared.getSpeakerBoost(), NOMINAL_RANGE_HIGH);

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                currentProgress = progress;
                // Example: 25 percent is saved as (25*1500+50)/100 = 375. SeekBar also calls this
                // for programmatic progress changes, not only for drags.
                myShared.setSpeakerBoost(fromSlider(currentProgress, NOMINAL_RANGE_HIGH));
                boostValueTextView.setText(String.valueOf(progress) + PROCENT_CHARACTER);
                // Sent only while on. If the connection has not arrived, messenger is null and the
                // message is dropped; a later service start reads the saved value anyway.
                if (myShared.getIsOn()) {
                    sendMessageToServer(MyService.IncomingHandler.MSG_RELOAD_SETTINGS,
                            0, 0); //changed value will reflect instantly
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        volumeController = findViewById(R.id.volume_seekbar);
        volumeValueTextView = findViewById(R.id.volume_value_textview);
        volumeController.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Converts percent to a stream index with rounding: with a maximum of 15, 50
                // percent gives (50*15+50)/100 = 8. Flags 0 means the system volume panel is not
                // shown.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                        fromSlider(progress, maxVolume), 0);
                volumeValueTextView.setText(String.valueOf(progress) + PROCENT_CHARACTER);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        // Runs after the listener is attached, so the shown percent is also written back to the
        // stream. With a maximum of 15, index 8 shows 53 percent, which maps back to 8, so the
        // volume does not drift.
        updateVolumeDisplay();


        exitButtonTextView = findViewById(R.id.exit_button_textview);
        exitButtonTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myShared.setIsOn(false); //remember the state
                stopService();
                finish(); //close the activity
                // Ends the whole process after finishing, which also resets static state such as
                // resumeCounter.
                System.exit(0);

            }
        });

    }


    /**
     * Reads the stream on each call, so changes made by the keys show on the slider. toSlider
     * divides by the maximum, so the maximum must be nonzero.
     */
    private void updateVolumeDisplay() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxVol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int volumePercent = toSlider(currentVolume, maxVol);
        volumeController.setProgress(volumePercent);
        volumeValueTextView.setText(String.valueOf(volumePercent) + PROCENT_CHARACTER);
    }


    /**
     * Called on every resume so the switch matches the saved state when the screen returns.
     */
    public void updateUI() {
        //sync the switch button with the saved state
        switchButton.setChecked(myShared.getIsOn());
    }

    @Override
    public void onPause() {
        super.onPause();
        if (bound) {
            Log.d(MY_DEBUG_LOGS_STRING, "unbind");
            // Pairs with bind() from onResume. Clearing bound keeps stopService from
            // unbinding a second time, which Android rejects with IllegalArgumentException.
            unbindService(this); //activity will not keep tracking service's connection is it's paused
            messenger = null;
            bound = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateBannerAd();
        // The counter rises by one per resume up to 3. On the next resume the interstitial is
        // shown if it has loaded and the counter resets; otherwise the counter stays at 3 and
        // showing is tried again on each later resume.
        if (resumeCounter >= 3) { //show ad every few resumes
            showInterstitial();
        } else {
            resumeCounter++;
        }
        // Rebinds while on, because onPause dropped the binding, and restarts the service so it
        // picks up saved changes.
        updateService();
        updateUI();
    }


    //banner ad
    private void updateBannerAd() {
        // A fresh banner request is made on every resume.
        AdView adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    //preparation for showing interstitial ad (preload it)
    private void loadNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The callback stores the loaded ad or clears it on failure. showInterstitial reads this
        // field, so after a failed load nothing is shown until another load succeeds.
        InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        mInterstitialAd = null;
                    }
                });

    }

    private void showInterstitial() {
        // The counter is reset only when an ad is actually shown, and loading of the next ad
        // starts straight away for a later resume.
        if (mInterstitialAd != null) {
            resumeCounter = 0;
            mInterstitialAd.show(this);
            loadNewInterstitial();
        } else {
            Log.d("TAG", "The interstitial ad wasn't ready yet.");
        }
    }

    void updateService() {
        // Returns quietly if called before setShared has created the store.
        if (myShared == null) {
            return;
        }
        if (myShared.getIsOn()) { //restart the booster, may have changed properties
            Log.d(MY_DEBUG_LOGS_STRING, "restartService");
            restartService();
        } else {
            Log.d(MY_DEBUG_LOGS_STRING, "stopService");
            stopService();
        }
    }

    /**
     * Maps a percent onto 0..nominalRange, rounding to the nearest value by adding half of
     * SLIDER_MAX before dividing. Example: 10 percent of 1500 gives (15000+50)/100 = 150.
     */
    private int fromSlider(int percentage, int nominalRange) {
        return (percentage * nominalRange + SLIDER_MAX / 2) / SLIDER_MAX;
    }

    /**
     * The inverse of fromSlider, rounding by adding half the range before dividing, so
     * nominalRangeHigh must be nonzero. Example: 375 of 1500 gives (37500+750)/1500 = 25.
     */
    private int toSlider(int value, int nominalRangeHigh) {
        return (value * SLIDER_MAX + nominalRangeHigh / 2) / nominalRangeHigh;
    }

    public void cleanScreeArea() {
        //hide decor view
        decorView = getWindow().getDecorView();
        // Immersive sticky mode hides the status and navigation bars until the user swipes. The
        // layout flags lay content out as if the bars were hidden, so the content does not jump
        // when they reappear.
        int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }

    /**
     * Unbinds before asking the service to stop, and bound guards against a second unbind. This
     * method is also the first step of restartService.
     */
    void stopService() {
        Log.d(MY_DEBUG_LOGS_STRING, "stop service");
        if (bound) {
            unbindService(this);
            messenger = null;
            bound = false;
        }
        // This is the Context overload that takes an Intent, not a recursive call to this method.
        stopService(new Intent(MainActivity.this, MyService.class));
        boostConstraintLayout.setBackground(mainControllersBgOff);
        speakerBooster.setProgressDrawable(customSeekbarInactiveBg);
    }

    /**
     * Flags 0 means the binding does not create the service, so the connection arrives only once
     * the service runs, which restartService starts just before calling this. bound is set at
     * once, so that onPause and stopService unbind even if the connection never arrived.
     */
    void bind() {
        Log.d(MY_DEBUG_LOGS_STRING, "bind");
        bindService(new Intent(MainActivity.this, MyService.class), this, 0);
        bound = true;
    }

    void restartService() {
        //called when turning booster on or when updating backgrounds. Will stop and start service
        Log.d(MY_DEBUG_LOGS_STRING, "starting service");
        // Stopping first releases any old binding before bind adds a new one, so bound never
        // stands for two connections.
        stopService();
        saveSettings(); //so service will work with right values
        startService(new Intent(MainActivity.this, MyService.class));
        bind(); //activity must track service's state
        boostConstraintLayout.setBackground(mainControllersBgOn);
        speakerBooster.setProgressDrawable(customSeekbarActiveBg);
    }


    public void makePermissionRequest() {
        Log.d("MyLogs", "Make permission request");
        // POST_NOTIFICATIONS is a runtime permission only from API level TIRAMISU onward, so
        // nothing is requested below it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return;
        // Request code 1 identifies this request in the permission result callback.
        ApiHelper.requestPermissions(
                this,
                new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 1);
    }

    /**
     * The explanation dialog appears only when all three checks pass: the runtime permission
     * exists, MyShared still allows asking, and the permission is not yet granted.
     */
    public void requestPostNotificationIfNeeded() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }
        if (myShared.doShowNotificationPermissionRequest() == false) {
            return;
        }
        int hasNotificationPermission = ActivityCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS);
        if (hasNotificationPermission != PackageManager.PERMISSION_GRANTED) {
            showAlertDialog();
        }
    }

    public void showAlertDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

        builder.setMessage(getString(R.string.need_notification_permission_text));

        builder.setPositiveButton(getString(android.R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // When the system reports that a rationale should be shown, the permission
                        // prompt is raised again. Otherwise the app opens its own system settings
                        // page, where the user can allow notifications.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // Marshmallow+
                            if (ApiHelper.shouldShowRequestPermissionRationale(MainActivity.this,
                                    android.Manifest.permission.POST_NOTIFICATIONS) == true) {
                                makePermissionRequest();
                            } else {
                                try {
                                    final Intent i = new Intent();
                                    i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    i.setData(Uri.fromParts("package", getPackageName(), null));
                                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(i);
                                } catch (Exception e) {
                                    Toast.makeText(MainActivity.this, "Failed to open Settings", Toast.LENGTH_LONG).show();
                                    Log.d("error", e.toString());
                                }
                            }
                        }
                    }
                });

        builder.setNegativeButton(getString(android.R.string.no),
                new DialogInterface.OnClickListener() {
                    // Does nothing here, so the button only dismisses the dialog.
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        AlertDialog ad = builder.create();
        ad.show();
    }


    public void sendMessageToServer(int msg, int arg1, int arg2) {
        // Before the connection arrives, or after unbinding, the message is silently dropped.
        if (messenger == null) {
            return;
        }
        try {
            Log.d(MY_DEBUG_LOGS_STRING, "message " + msg + " " + arg1 + " " + arg2);
            // Message.obtain takes a message from the pool; the only type the service handles
            // ignores arg1 and arg2, and callers pass 0 for both.
            messenger.send(Message.obtain(null, msg, arg1, arg2)); //message type and two arguments
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    void saveSettings() {
        //we are already saving settings through our shared preferences manager, so no need to do it once again
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        Log.d(MY_DEBUG_LOGS_STRING, "connected");
        // Wraps the service binder so that sendMessageToServer can post messages to MyService's
        // IncomingHandler.
        messenger = new Messenger(binder);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        Log.d(MY_DEBUG_LOGS_STRING, "disconnected");
        // Only the messenger is cleared. bound stays true because the binding lasts until
        // unbindService, which onPause or stopService must still call.
        messenger = null;
    }

}
