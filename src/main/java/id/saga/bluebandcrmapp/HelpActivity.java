/*
 * Builds a help screen as a collapsible question list entirely in code, with no item layout file.
 * Each title and its answer are turned into a clickable row holding the title and a chevron, then
 * a hidden answer text and a divider, all appended to one vertical container. Each row's view id
 * is its index, and a matching HelpData entry in the list pairs that row's chevron with its
 * answer. Clicking a row looks up its entry by id and flips the answer's visibility and the
 * chevron's rotation.
 */
package id.saga.bluebandcrmapp;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.welritix.com.R;

import java.util.ArrayList;

public class HelpActivity extends AppCompatActivity {

    /**
     * Each instance keeps its own rows. initHelpData replaces it with the rows just built.
     */
    private ArrayList<HelpData> helps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Utils.setToolbar(this);

        initHelpData();
    }

    private void initHelpData() {
        String[] titles = {
                "Apa itu poin Blue Band?",
                "Bagaimana cara mendapatkan poin Blue Band?",
                "Apa itu reward Blue Band?",
                "Bagaimana cara mendapatkan reward Blue Band?",
                "Di mana saya bisa mendapatkan produk Blue Band?"
        };

        // Must have at least as many entries as titles, because the loop indexes this array with
        // the titles' index; a shorter array would throw ArrayIndexOutOfBoundsException.
        String[] infos = {
                "1. Lorem ipsum dolor sit amet, consectetur adipiscing elit. " +
                        "Sed eu sapien a arcu mattis eleifend. Nulla nulla felis, " +
                        "laoreet vitae elit a, scelerisque efficitur velit.",
                "2. Lorem ipsum dolor sit amet, consectetur adipiscing elit. " +
                        "Sed eu sapien a arcu mattis eleifend. Nulla nulla felis, " +
                        "laoreet vitae elit a, scelerisque efficitur velit.",
                "3. Lorem ipsum dolor sit amet, consectetur adipiscing elit. " +
                        "Sed eu sapien a arcu mattis eleifend. Nulla nulla felis, " +
                        "laoreet vitae elit a, scelerisque efficitur velit.",
                "4. Lorem ipsum dolor sit amet, consectetur adipiscing elit. " +
                        "Sed eu sapien a arcu mattis eleifend. Nulla nulla felis, " +
                        "laoreet vitae elit a, scelerisque efficitur velit.",
                "5. Lorem ipsum dolor sit amet, consectetur adipiscing elit. " +
                        "Sed eu sapien a arcu mattis eleifend. Nulla nulla felis, " +
                        "laoreet vitae elit a, scelerisque efficitur velit."
        };

        LinearLayout listHelps = findViewById(R.id.help_list_layout);
        // Rebuilt on every call, so list position i always matches the row created in iteration i.
        helps = new ArrayList<>();
        // Raw pixels, because setPadding and setMargins take pixel values; the same value pads the
        // rows and titles and sets the answer margins.
        int paddingY = 15;

        for (int i=0; i<titles.length; i++) {
            RelativeLayout.LayoutParams childLayoutParams =  new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );

            RelativeLayout helpLayout =  new RelativeLayout(this);
            // The id doubles as the index into helps; toggle compares v.getId() with list
            // positions 0 to 4.
            helpLayout.setId(i);
            helpLayout.setLayoutParams(childLayoutParams);
            helpLayout.setClickable(true);
            helpLayout.setPadding(0, paddingY, 0, paddingY);

            RelativeLayout.LayoutParams helpTitleLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            helpTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            helpTitleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            helpTitleLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

            TextView helpTitle = new TextView(this);
            helpTitle.setLayoutParams(helpTitleLayoutParams);
            helpTitle.setText(titles[i]);
            helpTitle.setTextColor(getResources().getColor(R.color.textTitle));
            // COMPLEX_UNIT_PX is used because getDimension already returns pixels, so a scaled
            // unit would apply density scaling a second time.
            helpTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.h3));
            // The 100 px right padding keeps long titles from running underneath the chevron,
            // which is aligned to the row's right edge.
            helpTitle.setPadding(0, paddingY, 100, paddingY);
            helpLayout.addView(helpTitle);

            RelativeLayout.LayoutParams chevronLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
            );
            chevronLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_END);
            chevronLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            chevronLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            chevronLayoutParams.setMargins(0, 0, 20, 0);

            ImageView chevronImageView = new ImageView(this);
            chevronImageView.setImageResource(R.drawable.ico_chevron_right);
            chevronImageView.setLayoutParams(chevronLayoutParams);
            // -90 degrees marks a collapsed row and toggle sets 90 for an expanded one, a
            // half-turn flip between the two states.
            chevronImageView.setRotation(-90);
            helpLayout.addView(chevronImageView);

            RelativeLayout.LayoutParams helpInfoLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
            );
            helpInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_START);
            helpInfoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            helpInfoLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            helpInfoLayoutParams.setMargins(0, paddingY, 0, paddingY);

            TextView helpInfo = new TextView(this);
            helpInfo.setLayoutParams(helpInfoLayoutParams);
            helpInfo.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.h4));
            helpInfo.setText(infos[i]);
            // Adds 2 px of extra space between lines and keeps the multiplier at 1, so the normal
            // line height is unchanged.
            helpInfo.setLineSpacing(2, 1);
            helpInfo.setPadding(0, 0, 0, 30);
            // Answers start hidden; only toggle makes one visible.
            helpInfo.setVisibility(View.GONE);

            // Draws the divider as a 2-pixel-high full-width line.
            LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    2,
                    2f
            );
            ImageView divider = new ImageView(this);
            divider.setLayoutParams(dividerLayoutParams);
            divider.setBackgroundColor(getResources().getColor(R.color.borderGray));

            // The order of title row, answer and divider places each answer directly under its own
            // title and above the next divider.
            listHelps.addView(helpLayout);
            listHelps.addView(helpInfo);
            listHelps.addView(divider);

            // This entry is added at index i, the same value given to helpLayout.setId, which is
            // what lets toggle find it.
            helps.add(new HelpData(chevronImageView, helpInfo));

            helpLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(v);
                }
            });
        }
    }

    private void toggle(View v) {
        // Scans every entry but changes only the one whose index equals the clicked row's id, so
        // other open answers stay open. For example, the first click on row 2 makes answer 2
        // visible and rotates its chevron to 90, and a second click hides it and returns the
        // chevron to -90.
        for (int i=0; i<helps.size(); i++) {
            if (i == v.getId()) {
                if (helps.get(i).getResInfo().getVisibility() == View.VISIBLE) {
                    helps.get(i).getResInfo().setVisibility(View.GONE);
                    helps.get(i).getResChevron().setRotation(-90);
                } else {
                    helps.get(i).getResInfo().setVisibility(View.VISIBLE);
                    helps.get(i).getResChevron().setRotation(90);
                }
            }
        }
    }

    /**
     * Pairs a row's chevron with its answer text so toggle can update both from the clicked row's
     * index.
     */
    private class HelpData {

        ImageView resChevron;
        TextView resInfo;

        /**
         * Leaves both views null; initHelpData builds every entry through the two-argument
         * constructor.
         */
        HelpData() {
        }

        HelpData(ImageView resChevron, TextView resInfo) {
            this.resChevron = resChevron;
            this.resInfo = resInfo;
        }

        ImageView getResChevron() {
            return resChevron;
        }

        TextView getResInfo() {
            return resInfo;
        }
    }
}
