/*
 * Screen that sets the activity_point_how_to layout, then calls Utils.setToolbar; it has no other
 * behavior.
 */
package id.saga.bluebandcrmapp;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.welritix.com.R;

public class PointHowToActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_point_how_to);
        Utils.setToolbar(this);
    }
}
