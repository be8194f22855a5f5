/*
 * Supplies ViewPager pages from a list of CardItem, inflating one card layout per position and
 * filling in its texts and images. Each item's selected plan index picks which entry of its price
 * and charges arrays is shown, and whether the period label is visible. The first card created
 * records its layout elevation as baseElevation. ViewPageTransformer reads that value while
 * scrolling, and each card's maximum elevation is set to maxElevationFactor times it so the raised
 * elevation fits. Every bind also registers an observer that refreshes price, charges and period
 * label when notifyDataSetChanged is called.
 */
package com.dalnolor.zentaza.inapp;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.util.List;

public class CardViewPagerAdapter extends PagerAdapter {

    /**
     * Backing list read by position. Its size is the page count, and observers read the items
     * again when they fire, so changing an item's selected plan and notifying updates cards
     * already on screen.
     */
    private List<CardItem> items;
    private Context context;
    /**
     * Static multiplier shared with ViewPageTransformer. With base elevation 2 and factor 4, the
     * maximum card elevation is 8.
     */
    public static int maxElevationFactor = 4;
    /**
     * Zero until the first card is instantiated, then that card's layout elevation, reused as the
     * base for every page.
     */
    private float baseElevation;


    public CardViewPagerAdapter(List<CardItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public float getBaseElevation() {
        return baseElevation;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.purchase_new_pager_item, container, false);

        // The inflated view is both added to the container and returned as the page key, so
        // isViewFromObject compares by identity and destroyItem removes that same view.
        container.addView(view);
        CardItem cardItem = items.get(position);

        bindCardItem(cardItem, view);

        CardView cardView = view.findViewById(R.id.cardView);

        // Captured once, from the first card inflated, so all pages share one base elevation.
        if (baseElevation == 0) {
            baseElevation = cardView.getCardElevation();
        }
        // Raises the card's maximum to the peak that ViewPageTransformer sets on a fully centred
        // card, which is maxElevationFactor × base.
        cardView.setMaxCardElevation(baseElevation * maxElevationFactor);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    private void bindCardItem(CardItem cardItem, View view) {

        TextView tvPrice, tvPrMonth, tvTitle, tvChargesPr, tvBottom1, tvBottom2;
        AppCompatImageView imgCake, imgCoffee1, imgCoffee2, imgCoffee3;

        tvTitle = view.findViewById(R.id.tvTitle);
        tvPrice = view.findViewById(R.id.tvPrice);
        tvPrMonth = view.findViewById(R.id.tvPrMonth);
        tvChargesPr = view.findViewById(R.id.tvChargesPr);
        imgCake = view.findViewById(R.id.imgCake);
        tvBottom1 = view.findViewById(R.id.tvBottom1);
        imgCoffee1 = view.findViewById(R.id.imgCoffee1);
        imgCoffee2 = view.findViewById(R.id.imgCoffee2);
        imgCoffee3 = view.findViewById(R.id.imgCoffee3);
        tvBottom2 = view.findViewById(R.id.tvBottom2);

        tvTitle.setText(cardItem.getTitle());
        imgCake.setImageResource(cardItem.getCakeImage());
        tvBottom1.setText(cardItem.getBottomText1());
        tvBottom2.setText(cardItem.getBottomText2());
        imgCoffee1.setImageResource(cardItem.getCoffeeImage1());
        imgCoffee2.setImageResource(cardItem.getCoffeeImage2());
        imgCoffee3.setImageResource(cardItem.getCoffeeImage3());
        // Plan index 2 hides the period label; indexes 0 and 1 show it with the per-month or
        // per-year string respectively.
        tvPrMonth.setVisibility(cardItem.getSelectedPlan() == 2 ? View.GONE : View.VISIBLE);
        if (cardItem.getSelectedPlan() == 0) {
            tvPrMonth.setText(context.getString(R.string.per_month_full));
        } else if (cardItem.getSelectedPlan() == 1) {
            tvPrMonth.setText(context.getString(R.string.per_year_full));
        }
        // The selected plan is also the index into both the prices and charges arrays, so plan
        // index 2 needs at least three entries in each.
        tvPrice.setText(cardItem.getPrices()[cardItem.getSelectedPlan()]);
        tvChargesPr.setText(cardItem.getCharges()[cardItem.getSelectedPlan()]);

        try {
            // Each bind adds a new observer that captures this card's views and item.
            // notifyDataSetChanged then rebinds price, charges and period label from the item's
            // current plan without inflating the card again.
            this.registerDataSetObserver(new DataSetObserver() {
                       @Override
                       public void onChanged() {
                           super.onChanged();
                           if (tvPrice != null && cardItem != null) {
                               int selectedState = cardItem.getSelectedPlan();
                               String newPrice = cardItem.getPrices()[selectedState];
                               tvPrice.setText(newPrice);

                               tvChargesPr.setText(cardItem.getCharges()[cardItem.getSelectedPlan()]);

                               tvPrMonth.setVisibility(cardItem.getSelectedPlan() == 2 ? View.GONE : View.VISIBLE);
                               if (cardItem.getSelectedPlan() == 0) {

                                   tvPrMonth.setText(context.getString(R.string.per_month_full));
                               } else if (cardItem.getSelectedPlan() == 1) {
                                   tvPrMonth.setText(context.getString(R.string.per_year_full));
                               }
                           }
                       }
                   }
            );
        } catch (Exception ex) {
            // If registration throws, the error is logged and the card keeps the binding it was
            // given above.
            Utility.logError("Item change error", "CardViewPagerAdapter", ex);
        }
    }

    @Override
    public void registerDataSetObserver(@NonNull DataSetObserver observer) {
        super.registerDataSetObserver(observer);
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }
}
