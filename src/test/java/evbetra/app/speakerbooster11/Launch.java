/*
 * Builds MainActivity under Robolectric, finds the booster switch, both seekbars with their labels
 * and the exit text, and prints the title and each view's state to standard output. It asserts
 * nothing, so it passes whenever the activity starts without throwing.
 */
package evbetra.app.speakerbooster11;

import android.widget.SeekBar;
import android.widget.TextView;

import com.suke.widget.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as Android's launcher does and prints what its screen shows. Not a test: run it
 * with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void start() {
        // setup() runs create, start and resume and makes the activity visible, so the views read
        // below hold the values the activity gave them on start.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        SwitchButton switchButton = activity.findViewById(R.id.switch_button);
        SeekBar boost = activity.findViewById(R.id.boost_seekbar);
        TextView boostText = activity.findViewById(R.id.boost_value_textview);
        SeekBar volume = activity.findViewById(R.id.volume_seekbar);
        TextView volumeText = activity.findViewById(R.id.volume_value_textview);
        TextView exit = activity.findViewById(R.id.exit_button_textview);
        System.out.println(activity.getTitle());
        System.out.println("Booster: " + (switchButton.isChecked() ? "on" : "off"));
        System.out.println("Boost: " + boostText.getText() + " (seekbar at " + boost.getProgress() + ")");
        System.out.println("Volume: " + volumeText.getText() + " (seekbar at " + volume.getProgress() + ")");
        System.out.println("Button: " + exit.getText());
    }
}
