/*
 * Static helpers that build a Notification.Builder and a NotificationChannel from a channel id,
 * and pass permission requests and rationale checks through to MainActivity. They keep newer-API
 * calls in one place, and the caller must check Build.VERSION before using them.
 */
package evbetra.app.speakerbooster11;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

//wraps calls to APIs newer than the minimum SDK; callers check the API version

public final class ApiHelper {

    /**
     * The private constructor stops anyone from creating an instance, because every member is
     * static.
     */
    private ApiHelper() {
    }

    public static Notification.Builder createNotificationBuilder(Context context, String channelId){
        return new Notification.Builder(context,channelId);
    }
    public static NotificationChannel createNotificationChannel(String channelId, CharSequence channelName, int importance){
        return new NotificationChannel(channelId,channelName,importance);
    }

    public static void requestPermissions(MainActivity mainActivity, String[] permissions, int requestCode){
        mainActivity.requestPermissions(permissions, requestCode);
    }
    public static boolean shouldShowRequestPermissionRationale(MainActivity mainActivity, String permission){
        return mainActivity.shouldShowRequestPermissionRationale(permission);
    }

}
