/*
 * Persists the booster's on/off flag, speaker boost level, an ad-free deadline and a
 * permission-prompt counter in one private preferences file. Every setter writes through the
 * single editor made in the constructor and commits synchronously, so the value is on disk before
 * the call returns. Ad-free time is stored as epoch seconds: setEndWithoutAdsTime extends it,
 * setNullTime ends it, and isRemovingAdsActive compares it with the clock.
 */
package evbetra.app.speakerbooster11;

import android.content.Context;
import android.content.SharedPreferences;

public class MyShared {

    final static String speaker_boost_string = "speaker_boost";
    final static String bass_boost_string = "bass_boost";
    final static String is_on_string = "is_on";
    final static String ads_off_till_time = "ads_off_till_time";
    final static String my_data = "My_Data_1927263";

    final static String last_video_time = "last_video_time";
    final static String potential_notification_permission_request_counter_string = "potential_notification_permission_request_counter";
    SharedPreferences sharedPreferences;
    SharedPreferences.Editor editor;

    final private int SHOW_NOTIFICATION_PERMISSION_REQUEST_TRIGGER_NUMBER = 3;
    final private int MAX_NUMBER_OF_NOTIFICATION_PERMISSION_REQUESTS = 3;

    public MyShared(Context context) {

        this.sharedPreferences = context.getSharedPreferences(my_data, Context.MODE_PRIVATE);
        this.editor = sharedPreferences.edit();

    }

    public void setIsOn(boolean isOn) {
        editor.putBoolean(is_on_string, isOn);
        editor.commit();
    }

    public boolean getIsOn() {
        return sharedPreferences.getBoolean(is_on_string, false);
    }

    public void setSpeakerBoost(int volume) {
        editor.putInt(speaker_boost_string, volume);
        editor.commit();
    }

    public int getSpeakerBoost() {

        return sharedPreferences.getInt(speaker_boost_string, 0);
    }




    public void setEndWithoutAdsTime() {
        long dateNow = System.currentTimeMillis() / 1000;

        long dateWhenTimeIsEnd;

        // Extends from whichever is later, so unused ad-free time is kept: if the stored end is
        // now+3600, the new end is now+3600+43200; if it has passed, the new end is now+43200.
        if (dateNow > getEndWithoutAdsTime()) {
            dateWhenTimeIsEnd = dateNow;
        } else {
            dateWhenTimeIsEnd = getEndWithoutAdsTime();
        }

        dateWhenTimeIsEnd += 43200; // 43200sec - 12 hours

        editor.putLong(ads_off_till_time, dateWhenTimeIsEnd);
        editor.commit();

    }

    public long getEndWithoutAdsTime() {


        return sharedPreferences.getLong(ads_off_till_time, 0);
    }


    public void setNullTime() {

        long dateNow = System.currentTimeMillis() / 1000;

        editor.putLong(ads_off_till_time, dateNow);
        editor.commit();

    }

    public boolean isRemovingAdsActive() {

        long dateNow = System.currentTimeMillis() / 1000;

        // Strictly less-than, so after setNullTime stores the current second this is false; with
        // nothing stored, the default 0 also gives false.
        if (dateNow < getEndWithoutAdsTime()) {

            return true;
        } else {
            return false;
        }
    }

    public Boolean doShowNotificationPermissionRequest(){
        int potential_notification_permission_request_counter = sharedPreferences.getInt(potential_notification_permission_request_counter_string, 0);

        // Integer division makes this stop once the counter reaches 9 (9/3 = 3); from then on the
        // counter is no longer incremented.
        if(potential_notification_permission_request_counter / MAX_NUMBER_OF_NOTIFICATION_PERMISSION_REQUESTS >= MAX_NUMBER_OF_NOTIFICATION_PERMISSION_REQUESTS){
            return false;
        }

        editor.putInt(potential_notification_permission_request_counter_string, potential_notification_permission_request_counter+1);
        editor.commit();

        // Tests the value before the increment, so counters 0, 3 and 6 give true: the first,
        // fourth and seventh calls, at most three prompts.
        return (potential_notification_permission_request_counter % SHOW_NOTIFICATION_PERMISSION_REQUEST_TRIGGER_NUMBER) == 0;
    }




}
