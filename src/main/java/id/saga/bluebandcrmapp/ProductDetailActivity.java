/*
 * Product detail screen with an image pager over two drawables, a row of dots marking the current
 * image, and a buy dialog. buyProduct and showDetailRecipe are public and take a View, the form an
 * XML onClick handler needs. The buy dialog is built on first use, kept in a field and reused, and
 * its buy button opens a URL string resource through Utils.openURL. showDetailRecipe starts
 * RecipeDetailActivity. initViewPager fills bannerData, sets the adapter and listener, then builds
 * one dot per page.
 */
package id.saga.bluebandcrmapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.welritix.com.R;

import java.util.ArrayList;

public class ProductDetailActivity extends AppCompatActivity {

    /**
     * Created on the first buyProduct call and kept, so later taps show the same dialog with its
     * listeners already attached.
     */
    private Dialog buyDialog = null;

    /**
     * Filled once in initViewPager and shared by reference with the adapter.
     */
    private ArrayList<BannerData> bannerData = new ArrayList<BannerData>();

    private ImageView[] dots;
    private int dotsCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        Utils.setToolbar(this);

        initViewPager();
    }

    public void buyProduct(View view) {
        if (buyDialog == null) {
            buyDialog = new Dialog(this);
            buyDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            if (buyDialog.getWindow() != null) {
                buyDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            // The back key and outside touches dismiss it, and the instance is still reused on the
            // next buyProduct.
            buyDialog.setCancelable(true);
            buyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                }
            });
            buyDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                }
            });

            // Content View Xml
            buyDialog.setContentView(R.layout.dialog_buy_product);
            // Close Button Listener
            View closeButton = buyDialog.findViewById(R.id.dialog_buy_close_button);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismiss only hides the dialog, and the field keeps it for reuse.
                    buyDialog.dismiss();
                }
            });

            // Buy Button 0 Listener
            Button btnBuy0 = buyDialog.findViewById(R.id.dialog_buy_btn_0);
            btnBuy0.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The URL string is read on each tap and opened with the activity as context.
                    Utils.openURL(ProductDetailActivity.this, getResources().getString(R.string.url_bukalapak));
                }
            });
        }

        buyDialog.show();
    }

    public void showDetailRecipe(View view) {
        startActivity(new Intent(this, RecipeDetailActivity.class));
    }

    private void initViewPager() {
        LinearLayout dotsLayout = findViewById(R.id.detail_product_dots);

        // Each drawable becomes one page and one dot, so this array sets the dot count of 2.
        int[] listImages = {
                R.drawable.img_produkdetail,
                R.drawable.img_bb_serbaguna1kg,
        };

        for (int i: listImages) {
            // The empty title is never shown, because the adapter hides the title view on every
            // page.
            bannerData.add(new BannerData(i, ""));
        }


        HomeBannerAdapter viewPagerAdapter = new HomeBannerAdapter(getApplicationContext(), bannerData);
        ViewPager viewPager = findViewById(R.id.product_detail_view_pager);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.setCurrentItem(0);

        // The listener reads dots and dotsCount only when called, so it can be registered before
        // the dots are built below.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Unselected dots use the outline drawable and the selected dot the filled one, so
                // exactly one dot is filled.
                for (int i = 0; i < dotsCount; i++) {
                    dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_selected_item_outline));
                }
                dots[position].setImageDrawable(getResources().getDrawable(R.drawable.selected_item_dot));
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {}
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {}
        });

        // Taken from the adapter, which gives 2 for the two drawables above.
        dotsCount = viewPagerAdapter.getCount();
        dots = new ImageView[dotsCount];

        for (int i = 0; i < dotsCount; i++) {
            dots[i] = new ImageView(getApplicationContext());
            dots[i].setImageDrawable(getResources().getDrawable(R.drawable.non_selected_item_outline));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins here are in pixels, not density-independent units.
            params.setMargins(6, 0, 6, 0);

            dotsLayout.addView(dots[i], params);
        }

        // Set by hand because the listener was added after setCurrentItem(0), so no callback marks
        // the first page.
        dots[0].setImageDrawable(getResources().getDrawable(R.drawable.selected_item_dot));
    }

    public class HomeBannerAdapter extends PagerAdapter {
        private Context mContext;
        ArrayList<BannerData> mBannerData;

        HomeBannerAdapter(Context context, ArrayList<BannerData> list) {
            this.mContext = context;
            this.mBannerData = list;
        }

        @Override
        public int getCount() {
            return mBannerData.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            LayoutInflater inflater = LayoutInflater.from(mContext);
            @SuppressLint("InflateParams")
            View layout = inflater.inflate(R.layout.item_banner_home, collection, false);

            int imgResId = mBannerData.get(position).getImgResId();
            ImageView bannerImage = layout.findViewById(R.id.home_banner_image);
            bannerImage.setImageResource(imgResId);

            TextView titleText = layout.findViewById(R.id.home_banner_title);
            // Hidden on every page, so a BannerData title never appears here.
            titleText.setVisibility(View.GONE);

            collection.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            // The cast requires the item_banner_home root to be a LinearLayout; any other root
            // type throws ClassCastException.
            collection.removeView((LinearLayout) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

    }

    /**
     * Holds one pager image's drawable resource id and a title string.
     */
    private class BannerData {
        int imgResId;
        String title;

        BannerData(int imgResId, String title) {
            this.imgResId = imgResId;
            this.title = title;
        }

        void setTitle(String title) {
            this.title = title;
        }

        int getImgResId() {
            return imgResId;
        }

        String getTitle() {
            return title;
        }
    }
}
