/*
 * Shows the redeem-complete screen, filling the member's current point total into one layout text
 * and bolding a contact number in another; the button just finishes it.
 */
package id.saga.bluebandcrmapp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.welritix.com.R;

import java.util.Formatter;

public class RewardSuccessActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reward_success);

        TextView textPoint = findViewById(R.id.reward_text_points);
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        // The layout's text serves as the format string and the point total as its one argument,
        // so a text of "%d" with 250 points shows "250". Auth.getMember() must be non-null here.
        formatter.format(textPoint.getText().toString(), Auth.getMember().getPoint());
        textPoint.setText(formatter.toString());

        TextView textContact = findViewById(R.id.reward_text_contact);
        textContact.setText(Utils.substrBold(textContact.getText().toString(), "000 00000000") );

        Button rewardSuccessButton = findViewById(R.id.reward_success_button);
        rewardSuccessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
