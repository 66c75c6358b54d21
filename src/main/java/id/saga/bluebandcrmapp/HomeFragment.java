/*
 * Builds the home tab. It has a header that shows either a login prompt or the member's store name
 * and points, link areas that open the reward, product, recipe and article screens, and a paged
 * banner with a row of dot indicators. Every view lookup goes through the fragment's own
 * findViewById, which searches the host activity's view tree, so setup runs in onActivityCreated.
 * onXmlClick maps a clicked view's string tag to a detail screen. The banner list belongs to the
 * fragment, initViewPager refills it each time the views are set up, and the adapter reads that
 * same list.
 */
package id.saga.bluebandcrmapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.welritix.com.R;

import java.util.ArrayList;

public class HomeFragment extends Fragment implements XmlClickable {

    /**
     * Holds one indicator per banner page and is rebuilt in initViewPager; dotsCount is its length
     * and bounds the loop in onPageSelected.
     */
    private ImageView[] dots;
    private int dotsCount;
    /**
     * Passed to HomeBannerAdapter, which stores the same list object instead of a copy, so
     * clearing or filling it here changes what the adapter reports.
     */
    private ArrayList<BannerData> bannerData;

    public HomeFragment() {
        bannerData = new ArrayList<>();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);

        // Resolved through the activity by the findViewById below, so this has to run after the
        // fragment's view is attached to the activity, which is why it is done here and not in
        // onCreateView.
        LinearLayout loginPanel = findViewById(R.id.home_login_panel);
        LinearLayout pointPanel = findViewById(R.id.home_point_panel);

        // check login state
        if (Auth.isLoggedIn()) {
            // When logged in, the points panel replaces the login prompt and switches to the point
            // tab when tapped.
            loginPanel.setVisibility(View.GONE);
            pointPanel.setVisibility(View.VISIBLE);
            pointPanel.setClickable(true);
            pointPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoPoint();
                }
            });
            initHeader();
        }
        else {
            // When logged out, only the login prompt is shown, and tapping it opens LoginActivity.
            loginPanel.setVisibility(View.VISIBLE);
            pointPanel.setVisibility(View.GONE);
            loginPanel.setClickable(true);
            loginPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoLogin();
                }
            });
        }

        // redemption
        View.OnClickListener linkRedeemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoReward();
            }
        };
        // The arrow and the card share one listener, so either one opens the reward screen.
        View linkRedeemArrow = findViewById(R.id.home_link_redeem_arrow);
        View linkRedeemCard = findViewById(R.id.home_link_redeem_card);
        linkRedeemArrow.setClickable(true);
        linkRedeemCard.setClickable(true);
        linkRedeemArrow.setOnClickListener(linkRedeemClickListener);
        linkRedeemCard.setOnClickListener(linkRedeemClickListener);

        // product
        View.OnClickListener linkProductClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoProduct();
            }
        };
        View linkProductArrow = findViewById(R.id.home_link_product_arrow);
        linkProductArrow.setClickable(true);
        linkProductArrow.setOnClickListener(linkProductClickListener);
        // The product arrow and the all-products button both open the product list; the recipe and
        // article sections below follow the same pattern.
        Button allProductBtn = findViewById(R.id.home_all_product_btn);
        allProductBtn.setOnClickListener(linkProductClickListener);

        // recipe
        View.OnClickListener linkRecipeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRecipe();
            }
        };
        View linkRecipeArrow = findViewById(R.id.home_link_recipe_arrow);
        linkRecipeArrow.setClickable(true);
        linkRecipeArrow.setOnClickListener(linkRecipeClickListener);
        Button allRecipeBtn = findViewById(R.id.home_all_recipe_btn);
        allRecipeBtn.setOnClickListener(linkRecipeClickListener);

        // article
        View.OnClickListener linkArticleClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoArticle();
            }
        };
        View linkArticleArrow = findViewById(R.id.home_link_article_arrow);
        linkArticleArrow.setClickable(true);
        linkArticleArrow.setOnClickListener(linkArticleClickListener);
        Button allArticleBtn = findViewById(R.id.home_all_article_btn);
        allArticleBtn.setOnClickListener(linkArticleClickListener);

        // Runs last, and each run adds a new set of dot views to the tabDots layout.
        initViewPager();
    }

    private void gotoLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
    }

    private void gotoPoint() {
        // Tab switching is left to the host, so this cast requires the fragment to be hosted by
        // MainActivity.
        MainActivity mainActivity = (MainActivity) getActivity();
        mainActivity.setActiveFragment(R.id.navigation_point);
    }

    private void gotoProduct() {
        Intent intent = new Intent(getActivity(), ProductListActivity.class);
        startActivity(intent);
    }

    private void gotoRecipe() {
        Intent intent = new Intent(getActivity(), RecipeListActivity.class);
        startActivity(intent);
    }

    private void gotoArticle() {
        Intent intent = new Intent(getActivity(), ArticleListActivity.class);
        startActivity(intent);
    }

    private void gotoReward() {
        Intent intent = new Intent(getActivity(), RewardActivity.class);
        startActivity(intent);
    }

    public void gotoDetailProduct() {
        Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
        startActivity(intent);
    }

    public void gotoDetailRecipe() {
        Intent intent = new Intent(getActivity(), RecipeDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Tips and inspiration share one detail screen, and the CATEGORY extra carries the id of the
     * category that was chosen.
     */
    private void gotoDetailTips() {
        Intent intent = new Intent(getActivity(), TipsInspirationDetailActivity.class);
        intent.putExtra("CATEGORY", App.RECIPE_CATEGORY.TIPS.id);
        startActivity(intent);
    }

    private void gotoDetailInspiration() {
        Intent intent = new Intent(getActivity(), TipsInspirationDetailActivity.class);
        intent.putExtra("CATEGORY", App.RECIPE_CATEGORY.INSPIRATION.id);
        startActivity(intent);
    }

    public void gotoDetailArticle() {
        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
        startActivity(intent);
    }

    /**
     * Looks ids up in the host activity's view tree, not only in this fragment's view.
     * getActivity() returns null once the fragment is detached, so this works only while the
     * fragment is attached.
     */
    public <T extends View> T findViewById(int id){
        return getActivity().findViewById(id);
    }

    private void initHeader() {
        if (!Auth.isLoggedIn())
            return;

        Auth.Member member = Auth.getMember();
        TextView storeName = findViewById(R.id.home_store_name);
        TextView point = findViewById(R.id.home_point);
        storeName.setText(member.getStoreName());
        // The label is the point count followed by " poin", so 120 points shows as "120 poin".
        point.setText(member.getPoint() + " poin");
    }

    @Override
    public void onXmlClick(View v) {
        // The tag must be a String. Views with no tag or an empty tag are ignored, and tags that
        // match no case fall through the switch with no effect.
        String tag = (String) v.getTag();
        if (tag == null || tag.isEmpty())
            return;

        switch (tag) {
            case "btn_product":
                gotoDetailProduct();
                break;
            case "btn_recipe":
                gotoDetailRecipe();
                break;
            case "btn_tips":
                gotoDetailTips();
                break;
            case "btn_inspiration":
                gotoDetailInspiration();
                break;
            case "btn_article":
                gotoDetailArticle();
                break;
        }
    }

    private void initViewPager() {
        ViewPager viewPager;
        LinearLayout viewPagerDots = findViewById(R.id.tabDots);

        final int[] image = {
                R.drawable.home_banner_0,
                R.drawable.home_banner_1
        };

        // Titles are paired with images by index and the loop runs over image.length, so the two
        // arrays must be the same length.
        String[] title = {
                "Smart Breakfast dengan Blue Band",
                "Tukarkan Poin dengan Hadiah Menarik",
        };

        // A new view of the same fragment builds its pages again, so the earlier ones are cleared.
        bannerData.clear();
        // For example, two images and two titles give two BannerData entries, two pages and two
        // dots.
        for (int i = 0; i < image.length; i++)
            bannerData.add(new BannerData(image[i], title[i]));

        HomeBannerAdapter homeBannerAdapter = new HomeBannerAdapter(getContext(), bannerData);
        viewPager = findViewById(R.id.home_banner_pager);
        viewPager.setAdapter(homeBannerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Resets every dot to the outline and then fills the dot at the selected position;
                // that position is below dotsCount because both come from the same list's size.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_selected_item_outline));
                }

                dots[position].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selected_item_dot));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Set after the listener is attached, but onPageSelected reads dotsCount and dots only
        // when the page changes, and by then both are set.
        dotsCount = homeBannerAdapter.getCount();
        dots = new ImageView[dotsCount];
        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getContext());
            dots[i].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.non_selected_item_outline));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // The margins are raw pixels, 6 on each side.
            params.setMargins(6, 0, 6, 0);
            viewPagerDots.addView(dots[i], params);
        }

        // setCurrentItem(0) ran before the listener was added, so the first dot is marked as
        // selected here.
        dots[0].setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.selected_item_dot));
    }

    /**
     * Pairs a drawable resource id with the title shown on that banner page.
     */
    private class BannerData {
        int imgResId;
        String title;

        BannerData() {
        }

        BannerData(int imgResId, String title) {
            this.imgResId = imgResId;
            this.title = title;
        }

        void setImgResId(int imgResId) {
            this.imgResId = imgResId;
        }

        void setTitle(String title) {
            this.title = title;
        }

        int getImgResId() {
            return this.imgResId;
        }

        String getTitle() {
            return this.title;
        }
    }

    /**
     * Inflates one banner item for each entry. instantiateItem adds the view to the container
     * itself and returns that view as the page key, which isViewFromObject matches by identity and
     * destroyItem removes.
     */
    public class HomeBannerAdapter extends PagerAdapter {

        private Context mContext;
        ArrayList<BannerData> mBannerData = null;

        public HomeBannerAdapter(Context context, ArrayList<BannerData> bannerData) {
            mContext = context;
            mBannerData = bannerData;
        }

        @Override
        public int getCount() {
            return mBannerData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater mLayoutInflater = LayoutInflater.from(mContext);
            View itemView = mLayoutInflater.inflate(R.layout.item_banner_home, container, false);
            BannerData data = mBannerData.get(position);

            int imgResId = data.getImgResId();
            String title = data.getTitle();

            ImageView bannerImg = itemView.findViewById(R.id.home_banner_image);
            TextView bannerTitle = itemView.findViewById(R.id.home_banner_title);
            bannerImg.setImageResource(imgResId);
            bannerTitle.setText(title);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view that instantiateItem returned, and the cast requires the
            // banner item's root view to be a LinearLayout.
            container.removeView((LinearLayout) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
            return (view == o);
        }
    }

}
