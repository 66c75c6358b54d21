/*
 * Shows a swipeable introduction of three pages built from parallel arrays of title, text and
 * image resources, with a row of indicator dots below it. loadData must fill onBoardItems before
 * the adapter is created. setUiPageViewController must run after the adapter exists, because the
 * dot count comes from the adapter. The page listener moves the highlighted dot and, on the last
 * page, swaps the step row for the done button. Skip and done both store first_time as false in
 * UserData, open MainActivity and finish this activity.
 */
package id.saga.bluebandcrmapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.welritix.com.R;

import java.util.ArrayList;

public class OnboardingActivity extends Activity {
    /**
     * Last selected page as a one-based number. It starts at 0 because no selection callback runs
     * for the first page.
     */
    int previous_pos = 0;
    /**
     * Filled by loadData and passed by reference to the adapter, which reads the same list.
     */
    ArrayList<OnBoardItem> onBoardItems = new ArrayList<OnBoardItem>();

    private LinearLayout pagerDots;

    private TableRow rowStep;
    private Button btnSkip, btnNext, btnDone;

    /**
     * One dot per page, with the dot's index equal to the page position.
     */
    private ImageView[] dots;
    private int dotsCount;
    private OnboardingAdapter mOnboardingAdapter;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);

        rowStep = findViewById(R.id.table_row_step);
        btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);
        btnDone = findViewById(R.id.btn_done);

        viewPager = findViewById(R.id.viewPage);
        pagerDots = findViewById(R.id.pager_dots);

        loadData();

        mOnboardingAdapter = new OnboardingAdapter(this, onBoardItems);
        viewPager.setAdapter(mOnboardingAdapter);
        // The listener is added after this call, so no selection callback runs for page 0, and
        // setUiPageViewController highlights dot 0 itself.
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Every dot is reset before the selected one is filled, so exactly one dot shows
                // as selected.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(OnboardingActivity.this,
                            R.drawable.non_selected_item_dot));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(OnboardingActivity.this,
                        R.drawable.selected_item_dot));
                int actualPostion = position + 1;

                // With three pages: moving from index 1 to 2 gives actualPostion 3 and
                // previous_pos 2, so done appears; moving back gives actualPostion 2 and
                // previous_pos 3, so the step row returns. Any other move, such as 0 to 1, changes
                // neither.
                if (actualPostion == dotsCount && previous_pos == (dotsCount - 1)) {
                    showAnimation();
                } else if (actualPostion == (dotsCount - 1) && previous_pos == dotsCount) {
                    hideAnimation();
                }

                previous_pos = actualPostion;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps an index past the last page, so a tap there stays on the last
                // page.
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToHome();
            }
        });
        setUiPageViewController();
    }

    public void goToHome() {
        // The flag is stored before leaving, whichever of the two buttons was pressed.
        UserData.setBoolean("first_time", false);
        startActivity(new Intent(this,MainActivity.class));
        finish();
    }

    public void loadData() {
        // The three arrays are read at the same index and the loop bound comes from images, so
        // title and description need at least as many entries or the loop throws.
        int title[] = {R.string.onboarding_title_0, R.string.onboarding_title_1, R.string.onboarding_title_2};
        int description[] = {R.string.onboarding_text_0, R.string.onboarding_text_1, R.string.onboarding_text_2};
        int images[] = {R.drawable.onboarding_icon_0, R.drawable.onboarding_icon_1, R.drawable.onboarding_icon_2};
        for (int i = 0; i < images.length; i++) {
            OnBoardItem item = new OnBoardItem();
            item.setImageID(images[i]);
            item.setTitle(getResources().getString(title[i]));
            item.setDescription(getResources().getString(description[i]));
            onBoardItems.add(item);
        }
    }

    /**
     * Called only when the last page is reached from the one before it.
     */
    public void showAnimation() {

        btnDone.setVisibility(View.VISIBLE);
        rowStep.setVisibility(View.GONE);

    }

    public void hideAnimation() {

        rowStep.setVisibility(View.VISIBLE);
        btnDone.setVisibility(View.GONE);
    }

    private void setUiPageViewController() {

        // The adapter must already hold its items; with an empty list no dots are made and dots[0]
        // below throws.
        dotsCount = mOnboardingAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(this);
            dots[i].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.non_selected_item_dot));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Margins here are in pixels, not density-independent units.
            params.setMargins(6, 0, 6, 0);

            pagerDots.addView(dots[i], params);
        }

        dots[0].setImageDrawable(ContextCompat.getDrawable(this, R.drawable.selected_item_dot));
    }

    private class OnboardingAdapter extends PagerAdapter {
        private Context mContext;

        ArrayList<OnBoardItem> onBoardItems;

        OnboardingAdapter(Context context, ArrayList<OnBoardItem> list) {
            this.mContext = context;
            this.onBoardItems = list;
        }

        @Override
        public int getCount() {
            return onBoardItems.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            // Inflated without attaching, so that the explicit addView below adds the page exactly
            // once.
            View layout = inflater.inflate(R.layout.item_onboarding, collection, false);

            OnBoardItem item = onBoardItems.get(position);
            ImageView pageImage = layout.findViewById(R.id.onboarding_image);
            TextView pageTitle = layout.findViewById(R.id.onboarding_title);
            TextView pageDescription = layout.findViewById(R.id.onboarding_description);

            pageImage.setImageResource(item.getImageID());
            pageTitle.setText(item.getTitle());
            pageDescription.setText(item.getDescription());

            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The cast requires the item_onboarding root to be a LinearLayout; any other root type
            // throws ClassCastException.
            collection.removeView((LinearLayout) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

    }

    /**
     * Plain holder for one page's image resource id and its resolved title and description
     * strings.
     */
    private class OnBoardItem {
        int imageID;
        String title, description;

        int getImageID() {
            return imageID;
        }

        void setImageID(int imageID) {
            this.imageID = imageID;
        }

        String getTitle() {
            return title;
        }

        void setTitle(String title) {
            this.title = title;
        }

        String getDescription() {
            return description;
        }

        void setDescription(String description) {
            this.description = description;
        }

    }
}
