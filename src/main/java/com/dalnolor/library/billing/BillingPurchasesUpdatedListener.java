/*
 * Routes each purchases update to exactly one registered listener, oldest first, and then forgets
 * that listener.
 */
package com.dalnolor.library.billing;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * A wrapper class that queues up pending listeners; each update goes to the oldest one.
 */
public class BillingPurchasesUpdatedListener implements PurchasesUpdatedListener {

  /**
   * poll removes the listener it returns, so each listener gets at most one update. Add one
   * listener per expected update, in the order the updates will arrive.
   */
  private Queue<PurchasesUpdatedListener> pendingListeners = new LinkedList<>();

  void addListener(@NonNull  PurchasesUpdatedListener listener) {
    pendingListeners.add(listener);
  }

  @Override
  public void onPurchasesUpdated( BillingResult billingResult,
      @Nullable List<Purchase> purchases) {
    PurchasesUpdatedListener listener = pendingListeners.poll();
    // With no pending listener, the update is dropped silently.
    if (listener != null) {
      listener.onPurchasesUpdated(billingResult, purchases);
    }
  }
}
