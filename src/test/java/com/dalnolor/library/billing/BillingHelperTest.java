package com.dalnolor.library.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private final List<Integer> setup = new ArrayList<>();
    private final BillingClientStateListener stateListener = new BillingClientStateListener() {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            setup.add(billingResult.getResponseCode());
        }

        @Override
        public void onBillingServiceDisconnected() {
        }
    };

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void productsLoadAndThePurchaseEndsNotPurchased() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BillingHelper helper = new BillingHelper(activity, stateListener);
        idle();
        assertEquals(List.of(BillingClient.BillingResponseCode.OK), setup);

        List<SkuDetails> products = new ArrayList<>();
        helper.loadSubscriptionSkuDetails((result, list) -> products.addAll(list), "sub_monthly", "sub_yearly");
        idle();
        assertEquals(2, products.size());
        assertEquals("sub_yearly", products.get(1).getSku());

        List<BillingResult> results = new ArrayList<>();
        List<List<Purchase>> bought = new ArrayList<>();
        BillingResult launched = helper.launchBillingFlow(products.get(0), (result, purchases) -> {
            results.add(result);
            bought.add(purchases);
        });
        idle();
        assertTrue(launched.getResponseCode() != BillingClient.BillingResponseCode.OK);
        assertEquals(1, results.size());
        assertTrue(results.get(0).getResponseCode() != BillingClient.BillingResponseCode.OK);
        assertNull(bought.get(0));
        assertTrue(helper.queryInAppPurchases().getPurchasesList().isEmpty());
        assertTrue(helper.querySubscriptions().getPurchasesList().isEmpty());
    }

    @Test
    public void eachPurchaseResultGoesToItsOwnFlowAndNoneAfterTheScreenIsGone() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        BillingHelper helper = new BillingHelper(controller.get(), stateListener);
        SkuDetails sku = new SkuDetails("{\"productId\":\"premium\",\"type\":\"inapp\"}");
        List<String> calls = new ArrayList<>();
        helper.launchBillingFlow(sku, (r, p) -> calls.add("first"));
        helper.launchBillingFlow(sku, (r, p) -> calls.add("second"));
        idle();
        assertEquals(List.of("first", "second"), calls);

        helper.launchBillingFlow(sku, (r, p) -> calls.add("late"));
        controller.pause().stop().destroy();
        idle();
        assertEquals(2, calls.size());
    }

    @Test
    public void onlyPurchasedUnacknowledgedPurchasesAreAcknowledged() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        BillingHelper helper = new BillingHelper(activity, stateListener);
        AutoAcknowledgePurchaseListener listener = new AutoAcknowledgePurchaseListener(helper.getBillingClient()) {
        };
        listener.onPurchasesUpdated(null, List.of(
                new Purchase("{\"productId\":\"a\",\"purchaseToken\":\"tokA\",\"acknowledged\":false}", ""),
                new Purchase("{\"productId\":\"b\",\"purchaseToken\":\"tokB\",\"acknowledged\":true}", ""),
                new Purchase("{\"productId\":\"c\",\"purchaseToken\":\"tokC\",\"purchaseState\":4,\"acknowledged\":false}", "")));
        listener.onPurchasesUpdated(null, null);
        idle();
        List<String> acknowledged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AcknowledgeListener")) acknowledged.add(item.msg);
        assertEquals(1, acknowledged.size());
        assertTrue(acknowledged.get(0).contains("tokA"));
    }
}
