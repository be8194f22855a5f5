/*
 * ViewPager adapter that inflates one card per PurchaseOption and fills in its title, prices,
 * per-period label, charges and first-day discount badge. The option's period picks the index into
 * each string array. Each bind registers a DataSetObserver, so notifyDataSetChanged re-reads the
 * period, for example after setPeriod, and refreshes the card's texts. The first card's elevation,
 * times elevationMultiplier, sets every card's maximum elevation.
 */
package com.dalnolor.zentaza.inapp;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.dalnolor.zentaza.R;
import com.dalnolor.zentaza.Utility;

import java.util.List;

public class PurchaseCardPagerAdapter extends PagerAdapter {

	/**
	 * Held by reference; getCount reads its size on each call.
	 */
	private List<PurchaseOption> items;
	/**
	 * Stays 0 until the first instantiateItem captures the inflated card's elevation.
	 */
	private float baseElevation;
	// Calculate the
	// maxCardElevation by multiplying the
	// base elevation and the elevation
	// multiplier.
	// You can change the elevationMultiplier to see the effect on cards.
	public static int elevationMultiplier = 4;

	private Context context;

	public PurchaseCardPagerAdapter(List<PurchaseOption> items,
			Context context) {
		this.items = items;
		this.context = context;
	}

	/**
	 * Every array is indexed by option.getPeriod(), so each must have at least period+1 entries.
	 * Period 0 is labelled per month, 1 per year, and 2 hides the per-period labels.
	 */
	private void bindItem(final PurchaseOption option, View view) {
		TextView title = (TextView) view.findViewById(R.id.tvTitle);
		final TextView price=(TextView) view.findViewById(R.id.tvPrice);
		final TextView oldPrice=(TextView) view.findViewById(R.id.tvPriceOld);
		final TextView prMonth=(TextView) view.findViewById(R.id.tvPrMonth);
		final TextView oldPrMonth=(TextView) view.findViewById(R.id.tvPrMonthOld);
		final TextView charges=(TextView) view.findViewById(R.id.tvChargesPr);
		final TextView discountBadge = (TextView) view.findViewById(R.id.discount_badge);
		// The badge starts hidden when the getPrices entry is empty or the percent is 0 or less; a
		// percent of 20 is passed to the string resource as "20%".
		if (TextUtils.isEmpty(option.getPrices()[option.getPeriod()])
				|| Utility.getFirstDayDiscountPercent(view.getContext()) <= 0) {
			discountBadge.setVisibility(View.GONE);
		} else {
			discountBadge.setText(view.getContext().getString(R.string.first_day_discount_off, String.valueOf(Utility.getFirstDayDiscountPercent(view.getContext())) + "%"));
			discountBadge.setVisibility(View.VISIBLE);
		}

		title.setText(option.getTitle());
		oldPrice.setPaintFlags(oldPrice.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		// Copies oldPrice's flags, which already include strike-through after the line above, so
		// both old-price views are struck through.
		oldPrMonth.setPaintFlags(oldPrice.getPaintFlags()
				| Paint.STRIKE_THRU_TEXT_FLAG);
		// temp1 comes from getPrices and temp2 from getOldPrices. If both parse and temp2 is
		// lower, they swap: "$4.99" and "$2.99" show "$2.99" as the price and "$4.99" struck
		// through. If either gives NaN, the order stays.
		Runnable updatePrices = () -> {

            String temp1=option.getPrices()[option.getPeriod()];
            String temp2=option.getOldPrices()[option.getPeriod()];

            // Show the lower of the two prices as the current price
            if(!TextUtils.isEmpty(temp1)){
                double p1=parsePrice(temp1);
                double p2=parsePrice(temp2);
                if (!Double.isNaN(p1) && !Double.isNaN(p2) && p2 < p1) {
                    String tempPrice = temp1;
                    temp1 = temp2;
                    temp2 = tempPrice;
                }

                oldPrice.setVisibility(View.VISIBLE);
                oldPrMonth.setVisibility(option.getPeriod()==2?View.GONE:View.VISIBLE);
                price.setTextColor(ContextCompat.getColor(view.getContext(), R.color.purchase_highlight_color));
                prMonth.setTextColor(ContextCompat.getColor(view.getContext(), R.color.purchase_highlight_color));
                price.setText(temp1);
                oldPrice.setText(temp2);
                discountBadge.setVisibility(View.VISIBLE);
            }else{
                price.setTextColor(ContextCompat.getColor(view.getContext(), R.color.black));
                prMonth.setTextColor(ContextCompat.getColor(view.getContext(), R.color.black));
                price.setText(option.getOldPrices()[option.getPeriod()]);
                oldPrice.setVisibility(View.GONE);
                oldPrMonth.setVisibility(View.GONE);
                discountBadge.setVisibility(View.GONE);
            }
        };
		updatePrices.run();
		// Any period other than 0, 1 or 2 keeps the label text from the layout.
		prMonth.setVisibility(option.getPeriod()==2?View.GONE:View.VISIBLE);
		if(option.getPeriod()==0){
			prMonth.setText(context.getString(R.string.per_month_full));
			oldPrMonth.setText(context.getString(R.string.per_month_full));
		}else if(option.getPeriod()==1){
			prMonth.setText(context.getString(R.string.per_year_full));
			oldPrMonth.setText(context.getString(R.string.per_year_full));
		}
		charges.setText(option.getCharges()[option.getPeriod()]);

		try {
			// The observer first writes the getOldPrices entry into price, then updatePrices
			// overwrites it whenever the getPrices entry is non-empty.
			registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					super.onChanged();

					if(price!=null&&option!=null){
						int period=option.getPeriod();
						String temp=option.getOldPrices()[period];
						price.setText(temp);
						charges.setText(option.getCharges()[option.getPeriod()]);
						prMonth.setVisibility(option.getPeriod()==2?View.GONE:View.VISIBLE);
						if(option.getPeriod()==0){
							prMonth.setText(context.getString(R.string.per_month_full));
							oldPrMonth.setText(context.getString(R.string.per_month_full));
						}else if(option.getPeriod()==1){
							prMonth.setText(context.getString(R.string.per_year_full));
							oldPrMonth.setText(context.getString(R.string.per_year_full));
						}
						updatePrices.run();
					}

				}
			});
		} catch (Exception e) {
			Utility.logError(
					"Item change error",
					"CardViewPagerAdapter", e);
		}


	}

	/**
	 * Keeps only digits, dots, commas, apostrophes and parentheses before calling
	 * Utility.parseNumber, so "US$1,299.00" becomes "1,299.00". Any exception, including for a
	 * null string, yields NaN, which blocks the swap in updatePrices.
	 */
	private static double parsePrice(String s) {

		try{
			return  Utility.parseNumber(s.replaceAll("[^(\\d)\\.\\,\\'(\\d)]", "")).doubleValue();
		}catch (Exception ignored){}
		return  Double.NaN;

	}


	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = LayoutInflater.from(container.getContext())
				.inflate(R.layout.purchase_new_pager_item, container, false);
		container.addView(view);
		bindItem(items.get(position), view);
		CardView cardView = (CardView) view.findViewById(R.id.cardView);
		// Captured once from the first card; if that elevation is 0, it is re-read for each new
		// card.
		if (baseElevation == 0) {
			baseElevation = cardView.getCardElevation();
		}
		// With a base of 2 and the multiplier 4, the maximum becomes 8.
		cardView.setMaxCardElevation(baseElevation * elevationMultiplier);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the inflated view itself as the page key.
		return view == object;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		super.registerDataSetObserver(observer);
	}

	public float getBaseElevation() {
		return baseElevation;
	}
}
