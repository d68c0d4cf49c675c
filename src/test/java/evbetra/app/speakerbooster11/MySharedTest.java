/*
 * Checks MyShared's two timed rules: an ad-free period of 43200 seconds (twelve hours) that stacks
 * on repeat and ends with setNullTime, and a notification permission counter that is due on calls
 * 1, 4 and 7 only.
 */
package evbetra.app.speakerbooster11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MySharedTest {

    private final MyShared myShared = new MyShared(RuntimeEnvironment.getApplication());

    @Test
    public void adFreePeriodStacksTwelveHoursAndEndsWithSetNullTime() {
        assertFalse(myShared.isRemovingAdsActive());

        myShared.setEndWithoutAdsTime();
        long firstEnd = myShared.getEndWithoutAdsTime();
        // Times are in seconds; the delta of 1 allows for the clock ticking between the set and
        // this read.
        assertEquals(System.currentTimeMillis() / 1000 + 43200, firstEnd, 1);
        assertTrue(myShared.isRemovingAdsActive());

        myShared.setEndWithoutAdsTime();
        // Exact: the second period starts from the first end, not from now.
        assertEquals(firstEnd + 43200, myShared.getEndWithoutAdsTime());

        myShared.setNullTime();
        assertFalse(myShared.isRemovingAdsActive());
    }

    @Test
    public void notificationRequestIsDueOnCallsOneFourAndSevenOnly() {
        List<Integer> due = new ArrayList<>();
        for (int call = 1; call <= 12; call++) {
            if (myShared.doShowNotificationPermissionRequest()) {
                due.add(call);
            }
        }
        assertEquals(List.of(1, 4, 7), due);
        // After twelve calls the stored counter reads 9, not 12.
        assertEquals(9, myShared.sharedPreferences.getInt(
                MyShared.potential_notification_permission_request_counter_string, 0));
    }
}
