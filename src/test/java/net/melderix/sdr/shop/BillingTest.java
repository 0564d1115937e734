/*
 * Tests the purchase code against the Google and Amazon stubs. The Google tests drive
 * AndroidBilling through the stub IabHelper and compare the ordered AndroidPaymentsDispatcher
 * lines from Engine.told() with the expected events. The Amazon test launches with the sdr.shopId
 * property and checks the purchaseUpdated lines for transaction ids, confirmation and timed
 * resends.
 */
package net.melderix.sdr.shop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.Receipt;
import com.android.payments.utils.IabResult;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import net.melderix.sdr.Engine;
import net.melderix.sdr.app.SdrActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * Keeps only the Engine.told() lines that start with call, in their order.
     */
    private static List<String> told(String call) {
        return Engine.told().stream().filter(line -> line.startsWith(call)).collect(Collectors.toList());
    }

    @Test
    public void googlePurchaseRestoreAndConsume() throws Exception {
        // Clears the static instance so this launch builds a new AndroidBilling rather than
        // reusing one from another test.
        AndroidBilling.mInstance = null;
        SdrActivity game = Engine.launch().get();
        AndroidBilling billing = game.getAndroidBillingManager();
        billing.purchase("gold", "inapp", "p1");
        // The stub helper is not paying yet, so this result answers code 1 and yields
        // PURCHASE_USER_CANCELED.
        shadowOf(game).callOnActivityResult(AndroidBilling.RC_REQUEST, Activity.RESULT_OK, null);
        billing._helper.setPaying(true);
        billing.purchase("gold", "inapp", "p1");
        // Silver is asked for while gold is still in progress. The only success line names gold,
        // so this request is expected not to replace it.
        billing.purchase("silver", "inapp", "p2");
        shadowOf(game).callOnActivityResult(AndroidBilling.RC_REQUEST, Activity.RESULT_OK, null);
        billing.consume("gold");
        billing.QueryOwnedInventory("gold", null);
        Engine.idle();
        assertNotNull(billing.getPurchaseDetails("gold"));
        assertNotNull(billing.getSKuDetails("gold"));
        // Trace: silver was never bought, giving ITEM_NOT_FOUND. Gold is owned by the stub, giving
        // CONSUME_SUCCESS. The stub then no longer owns gold and answers 8, giving CONSUME_ERROR.
        billing.consume("silver");
        billing.consume("gold");
        billing.consume("gold");
        Engine.idle();
        assertEquals(List.of("AndroidPaymentsDispatcher INIT_SUCCESS ok",
                "AndroidPaymentsDispatcher PURCHASE_USER_CANCELED User canceled.",
                "AndroidPaymentsDispatcher CONSUME_ERROR_RESTORE Can't consume a product, restore transactions first.",
                "AndroidPaymentsDispatcher RESTORE_SUCCESS ok",
                "AndroidPaymentsDispatcher CONSUME_ERROR_ITEM_NOT_FOUND Purchase not found.",
                "AndroidPaymentsDispatcher CONSUME_SUCCESS gold",
                "AndroidPaymentsDispatcher CONSUME_ERROR Item not owned: gold"), told("AndroidPaymentsDispatcher"));
        String success = told("AndroidPurchaseSuccess").get(0);
        assertTrue(success, success.startsWith("AndroidPurchaseSuccess PURCHASE_SUCCESS {") && success.contains("\"productId\":\"gold\""));
    }

    @Test
    public void purchaseResponseCodesMapToTheirEvents() throws Exception {
        AndroidBilling.mInstance = null;
        AndroidBilling billing = AndroidBilling.getInstance(Engine.launch().get(), "test");
        billing.purchase("gem", "inapp", "x");
        ShadowLog.clear();
        // Each code goes straight to the purchase listener. 7 is expected to report the SKU gem
        // from the purchase above instead of the message, and 2 to fall through to
        // PURCHASE_UNKNOWN_ERROR.
        for (int code : new int[] { 3, 4, 5, 6, 7, 2 }) {
            billing._onPurchase.onIabPurchaseFinished(new IabResult(code, "why"), null);
        }
        assertEquals(List.of("AndroidPaymentsDispatcher PURCHASE_BILLING_UNAVAILABLE why",
                "AndroidPaymentsDispatcher PURCHASE_ITEM_UNAVAILABLE why",
                "AndroidPaymentsDispatcher PURCHASE_DEVELOPER_ERROR why",
                "AndroidPaymentsDispatcher PURCHASE_RESULT_ERROR why",
                "AndroidPaymentsDispatcher PURCHASE_ALREADY_OWNED gem",
                "AndroidPaymentsDispatcher PURCHASE_UNKNOWN_ERROR why"), Engine.told());
    }

    @Test
    public void amazonPurchasesAreSavedConfirmedAndResentEveryTwentySeconds() throws Exception {
        // Sets lastTransactionTime and the id counter to 0 so this test's ids start at 0.
        Engine.setStatic(AmazonBillingObserver.class, "lastTransactionTime", 0L);
        Engine.setStatic(AmazonBillingObserver.class, "unconfirmedTransactionIdGenerator", 0);
        // The property is set only for this launch and cleared in finally, so later launches run
        // without it.
        System.setProperty("sdr.shopId", "2");
        SdrActivity game;
        try {
            game = Engine.launch().get();
        } finally {
            System.clearProperty("sdr.shopId");
        }
        AmazonBillingObserver observer = game.getAmazonBillingObserver();
        observer.onPurchaseResponse(new PurchaseResponse(PurchaseRequestStatus.ALREADY_ENTITLED, new Receipt("gem", "t0"), "u"));
        observer.onPurchaseResponse(new PurchaseResponse(PurchaseRequestStatus.SUCCESSFUL, new Receipt("gem", " t1 "), "u"));
        observer.onPurchaseResponse(new PurchaseResponse(PurchaseRequestStatus.SUCCESSFUL, new Receipt("coin", "t2"), "u"));
        // Trace: ALREADY_ENTITLED gives the line with -1. Gem " t1 " gets id 0 with its token
        // trimmed, and coin gets id 1. Confirming 0 leaves only coin. The immediate resend adds
        // nothing, the one 21 s later resends coin once, the next at once adds nothing, and gem t3
        // takes id 2.
        observer.confirmTransaction(0);
        observer.resendAllUnconfirmedTransactions();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(21));
        observer.resendAllUnconfirmedTransactions();
        observer.resendAllUnconfirmedTransactions();
        observer.onPurchaseResponse(new PurchaseResponse(PurchaseRequestStatus.SUCCESSFUL, new Receipt("gem", "t3"), "u"));
        assertEquals(List.of("purchaseUpdated 0 -1  null null", "purchaseUpdated 1 0 gem u t1", "purchaseUpdated 1 1 coin u t2",
                "purchaseUpdated 1 1 coin u t2", "purchaseUpdated 1 2 gem u t3"), told("purchaseUpdated"));
    }
}
