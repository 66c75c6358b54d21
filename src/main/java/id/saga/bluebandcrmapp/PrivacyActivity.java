/*
 * Privacy screen: five string resources are read in order and passed to Utils.orderedList, whose
 * result fills the privacy_list text view below the toolbar.
 */
package id.saga.bluebandcrmapp;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.welritix.com.R;

public class PrivacyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        Utils.setToolbar(this);

        // Array order is the displayed order, so adding an item means adding its resource here in
        // place.
        String[] items = {
                resString(R.string.privacy_item_0),
                resString(R.string.privacy_item_1),
                resString(R.string.privacy_item_2),
                resString(R.string.privacy_item_3),
                resString(R.string.privacy_item_4),
        };
        TextView list = findViewById(R.id.privacy_list);
        list.setText(Utils.orderedList(items));
    }

    private String resString(int id) {
        return getResources().getString(id);
    }

}
