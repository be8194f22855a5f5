/*
 * Holds one purchase card's data; the price, old-price and charge arrays are indexed by period.
 * Only the title, these arrays and the period are readable, and the period can change after
 * construction.
 */
package com.dalnolor.zentaza.inapp;

public class PurchaseOption {
	private String[] prices;
	private String[] oldPrices;
	private String[] charges;
	private String title;
	private String productId;
	private int bonusMonths;
	private String description;
	private int trialDays;
	private int sortOrder;
	private String currency;
	private int period;
	private int periodCount;

	public PurchaseOption(String mTitle, String[] mPrices,
	                      String[] mOldPrices, String[] mCharges, String mProductId,
	                      int mPeriodCount, int mTrialDays, int mBonusMonths,
	                      int mSortOrder, String mCurrency, int mPeriod,
	                      String mDescription) {
		this.title = mTitle;
		this.prices = mPrices;
		this.oldPrices = mOldPrices;
		this.charges = mCharges;
		this.productId = mProductId;
		this.trialDays = mTrialDays;
		this.bonusMonths = mBonusMonths;
		this.sortOrder = mSortOrder;
		this.currency = mCurrency;
		this.periodCount = mPeriodCount;
		this.period = mPeriod;
		this.description = mDescription;
	}
	/**
	 * Returns the array passed as mOldPrices, while getOldPrices returns the one passed as
	 * mPrices; the adapter relies on these getters, not on the constructor's names.
	 */
	public String[] getPrices() {
		return oldPrices;
	}
	public int getPeriod() {
		return period;
	}
	public String[] getOldPrices() {
		return prices;
	}
	public String getTitle() {
		return title;
	}
	public String[] getCharges() {
		return charges;
	}
	/**
	 * Selects which array entry the adapter shows; views change only after the adapter's observers
	 * fire.
	 */
	public void setPeriod(int mPeriod){
		this.period=mPeriod;
	}
	
	
}
