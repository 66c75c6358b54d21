/*
 * Shows a request-failed screen whose one button finishes it, returning the user to whatever
 * screen opened it so they can try again.
 */
package id.saga.bluebandcrmapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.welritix.com.R;

public class RequestFailedActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_failed);

        Button againButton = findViewById(R.id.request_failed_button);
        againButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
