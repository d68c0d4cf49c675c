/*
 * Minimal activity that only shows the activity_temp layout, with no logic of its own.
 */
package evbetra.app.speakerbooster11;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class TempActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_temp);
    }
}
