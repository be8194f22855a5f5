/*
 * Ties card size and elevation to the pager's scroll. The constructor registers the listener on
 * the pager, so onPageScrolled runs on every scroll step. Each step finds the card being left and
 * the card being approached, then moves their elevation between the adapter's base elevation and
 * that value times the adapter's multiplier. While expanded it also scales both cards between 1
 * and 1.1, and setExpanded animates the card at the current item to 1.1 or back to 1 when the
 * state flips.
 */
package com.dalnolor.zentaza.inapp;

import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

public class CardScaleListener implements ViewPager.OnPageChangeListener, ViewPager.PageTransformer {
    private ViewPager pager;
    private int pageCount;
    private boolean isExpanded;
    private PurchaseCardPagerAdapter sizer;
    /**
     * Offset from the previous accepted scroll callback; comparing it with the new offset gives
     * the scroll direction.
     */
    private float lastOffset;


    public CardScaleListener(ViewPager pager, PurchaseCardPagerAdapter sizer, int count) {
        this.pager = pager;
        this.pageCount = count;
        this.sizer = sizer;
        pager.addOnPageChangeListener(this);
    }

    @Override
    public void transformPage(View page, float position) {

    }

    /**
     * Animates only on a real change of state; setting the same value again just stores it.
     */
    public void setExpanded(boolean expanded) {

        if (isExpanded && !expanded) {
            CardView cur = ((CardView) pager.getChildAt(pager.getCurrentItem()));
            if (cur != null) {
                cur.animate().scaleY(1);
                cur.animate().scaleX(1);

            }
        } else if (!isExpanded && expanded) {
            CardView cur = ((CardView) pager.getChildAt(pager.getCurrentItem()));
            if (cur != null) {
                cur.animate().scaleY(1.1f);
                cur.animate().scaleX(1.1f);

            }
        }
        isExpanded = expanded;
    }


    @Override
    public void onPageScrolled(int position, float slideOffset, int slideOffsetPixels) {

        float baseElevation = sizer.getBaseElevation();

        // the page being left shrinks back, the page being approached grows
        int leavingPage = position;
        int curPage = position;
        float curOffset = slideOffset;

        // A falling offset means the swipe is heading back to page position, so that page is
        // approached and position + 1 is left: position 2 with the offset dropping from 0.5 to 0.3
        // gives leaving 3, current 2 and curOffset 0.7.
        if (lastOffset > slideOffset) {
            leavingPage = position + 1;
            curOffset = 1 - slideOffset;
        } else {
            curPage = position + 1;
        }
        // Skips the step when position + 1 would pass the last page, which also leaves lastOffset
        // unchanged.
        if (curPage <= pageCount - 1 && leavingPage <= pageCount - 1) {


            CardView leftCard = ((CardView) pager.getChildAt(leavingPage));
            if (leftCard != null) {

                if (isExpanded) {
                    // The leaving card shrinks as curOffset grows: curOffset 0.25 gives scale
                    // 1.075, and 1 brings it back to 1.
                    float sizeScaleNextX = (float) (1.0 + 0.1 * (1 - curOffset));
                    float sizeScaleNextY = (float) (1.0 + 0.1 * (1 - curOffset));
                    leftCard.setScaleX(sizeScaleNextX);
                    leftCard.setScaleY(sizeScaleNextY);
                }

                //Elevation Change
                float sizeElevationNext = baseElevation + (baseElevation * (PurchaseCardPagerAdapter.elevationMultiplier - 1) * (1 - curOffset));
                // Elevation falls from base times multiplier at curOffset 0 to base at 1; with
                // base 4 and multiplier 2, curOffset 0.25 gives 4 + 4 * 1 * 0.75 = 7.
                leftCard.setCardElevation(sizeElevationNext);
            }


            CardView curCard = ((CardView) pager.getChildAt(curPage));
            if (curCard != null) {
                if (isExpanded) {
                    // The approached card mirrors the leaving one, growing with curOffset until it
                    // reaches 1.1 at 1.
                    float sizeScaleCurrentX = (float) (1.0 + 0.1 * curOffset);
                    float sizeScaleCurrentY = (float) (1.0 + 0.1 * curOffset);
                    curCard.setScaleX(sizeScaleCurrentX);
                    curCard.setScaleY(sizeScaleCurrentY);
                }

                //Elevation Change

                float sizeElevationCurrent = baseElevation + (baseElevation * (PurchaseCardPagerAdapter.elevationMultiplier - 1) * curOffset);
                curCard.setCardElevation(sizeElevationCurrent);

            }

            lastOffset = slideOffset;
        }
    }

    @Override
    public void onPageScrollStateChanged(int position) {

    }

    @Override
    public void onPageSelected(int state) {

    }


}
