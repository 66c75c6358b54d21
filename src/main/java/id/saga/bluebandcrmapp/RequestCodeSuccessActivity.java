/*
 * Confirms that a code was requested and, on the button press, returns to RegisterActivity.
 */
package id.saga.bluebandcrmapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import app.welritix.com.R;

public class RequestCodeSuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_code_success);

        Button requestCodeSuccessButton = findViewById(R.id.request_code_success_button);
        requestCodeSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(RequestCodeSuccessActivity.this, RegisterActivity.class);
                // CLEAR_TOP with SINGLE_TOP reuses an existing RegisterActivity in the task and
                // removes every activity above it, rather than creating a second copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                RequestCodeSuccessActivity.this.startActivity(intent);
                finish();
            }
        });
    }
}
