/*
 * Drives card elevation and optional scaling from ViewPager scroll callbacks. It registers itself
 * as the pager's page-change listener. On each scroll step it lowers the card being left and
 * raises the card being approached in proportion to the scroll offset, inferring direction by
 * comparing the new offset with the previous one. Elevation ranges from the adapter's base
 * elevation up to maxElevationFactor times that base; while enlarged, scale ranges from 1.0 to
 * 1.1. transformPage does nothing.
 */
package com.dalnolor.zentaza.inapp;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

public class ViewPageTransformer implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {


    private CardViewPagerAdapter adapter;
    private ViewPager viewPager;
    private float previousOffset;
    private int pageCount;
    private boolean enlarged;

    public ViewPageTransformer(ViewPager viewPager, CardViewPagerAdapter adapter, int pageCount) {
        this.viewPager = viewPager;
        this.pageCount = pageCount;
        this.adapter = adapter;
        viewPager.addOnPageChangeListener(this);
    }

    /**
     * Animates the current card only when the state changes: to 1.1 when turning on, back to 1
     * when turning off. A repeated call with the same value only stores it.
     */
    public void setEnlarged(boolean enlarged) {
        if (this.enlarged && !enlarged) {
            CardView currentCard = (CardView) this.viewPager.getChildAt(this.viewPager
                    .getCurrentItem());
            if (currentCard != null) {
                currentCard.animate().scaleY(1f);
                currentCard.animate().scaleX(1f);
            }

        } else if (!this.enlarged && enlarged) {
            CardView currentCard = (CardView) this.viewPager.getChildAt(this.viewPager
                    .getCurrentItem());

            if (currentCard != null) {
                currentCard.animate().scaleY(1.1f);
                currentCard.animate().scaleX(1.1f);
            }
        }
        this.enlarged = enlarged;
    }

    @Override
    public void transformPage(View page, float position) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        float baseElevation = adapter.getBaseElevation();
        int currentPosition;
        float realOffset;
        // An offset smaller than the last one means scrolling back toward position. In that case
        // position + 1 is the card being left, and the offset is measured from it as 1 − offset.
        boolean goingLeft = previousOffset > positionOffset;

        if (goingLeft) {
            currentPosition = position + 1;
            realOffset = 1 - positionOffset;
        } else {
            realOffset = positionOffset;
            currentPosition = position;
            position++;
        }

        // position now holds the card being scrolled towards; skip positions past the last page
        if (position <= pageCount - 1 && currentPosition <= pageCount - 1) {

            CardView currentCard = (CardView) viewPager.getChildAt(currentPosition);

            if (currentCard != null) {

                if (enlarged) {
                    // At realOffset 0.25, the card being left scales to 1.075 and the card
                    // approached scales to 1.025.
                    float scale = (float) ((1 - realOffset) * 0.1 + 1.0);
                    currentCard.setScaleX(scale);
                    currentCard.setScaleY(scale);
                }

                // Minus one so that we don't have more than maxElevationFactor as the elevation
                currentCard.setCardElevation((CardViewPagerAdapter.maxElevationFactor - 1) * baseElevation * (1 - realOffset) + baseElevation);
            }

            CardView nextCard = (CardView) viewPager.getChildAt(position);
            if (nextCard != null) {

                if (enlarged) {
                    float scale = (float) (realOffset * 0.1 + 1.0);
                    nextCard.setScaleX(scale);
                    nextCard.setScaleY(scale);
                }

                // With base 2, factor 4 and realOffset 0.25, the card being left gets 3·2·0.75 + 2
                // = 6.5 and the card approached gets 2 + 3·2·0.25 = 3.5. The two always sum to
                // (factor + 1) × base.
                nextCard.setCardElevation(baseElevation + (CardViewPagerAdapter.maxElevationFactor - 1) * baseElevation * realOffset);
            }

            // previousOffset is updated only when both positions are within the page count, so the
            // next direction check compares against the last in-range offset.
            previousOffset = positionOffset;
        }
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
