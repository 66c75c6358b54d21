/*
 * Shows the registration-complete screen; its button returns the user to MainActivity and closes
 * this screen.
 */
package app.welritix.com.activity.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.welritix.com.R;
import app.welritix.com.activity.main.MainActivity;

public class RegisterSuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_success);

        Button registerSuccessButton = findViewById(R.id.register_success_button);
        registerSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent mainIntent = new Intent(RegisterSuccessActivity.this, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity in the task and
                // removes every activity above it, so the registration screens drop off the back
                // stack instead of a second MainActivity being stacked.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                RegisterSuccessActivity.this.startActivity(mainIntent);
                finish();
            }
        });
    }
}
