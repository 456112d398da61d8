package net.robotmedia.billing;

import android.content.Context;
import android.util.Log;

import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for the robotmedia billing library's controller (a billing service is not rebuilt
 * here). It answers unpaid: billing and subscriptions are checked as supported, no transaction is
 * restored, and a purchase request is answered RESULT_USER_CANCELED with no purchase. Only a test's
 * own call to resetForTest may report billing unsupported or let purchases complete.
 */
public class BillingController {

    public interface IConfiguration {
        byte[] getObfuscationSalt();

        String getPublicKey();
    }

    private static final String TAG = "BillingController";
    private static final Set<AbstractBillingObserver> observers =
            new LinkedHashSet<AbstractBillingObserver>();
    /** Kept as the library keeps it; the stand-in has no signed purchase data to check with it. */
    private static IConfiguration configuration;
    private static boolean debug = false;
    private static boolean billingSupported = true;
    private static boolean purchasesComplete = false;

    /** For a test's own call only: forgets the observers and sets how the stand-in answers. */
    public static void resetForTest(boolean supported, boolean completePurchases) {
        observers.clear();
        billingSupported = supported;
        purchasesComplete = completePurchases;
    }

    public static void setDebug(boolean value) {
        debug = value;
    }

    public static void setConfiguration(IConfiguration config) {
        configuration = config;
    }

    public static void registerObserver(AbstractBillingObserver observer) {
        observers.add(observer);
    }

    public static void checkBillingSupported(Context context) {
        for (AbstractBillingObserver observer : observers) {
            observer.onBillingChecked(billingSupported);
        }
    }

    public static void checkSubscriptionSupported(Context context) {
        for (AbstractBillingObserver observer : observers) {
            observer.onSubscriptionChecked(billingSupported);
        }
    }

    /** There are no purchases to restore: the observers only learn that restoring is done. */
    public static void restoreTransactions(Context context) {
        for (AbstractBillingObserver observer : observers) {
            observer.onTransactionsRestored();
        }
    }

    public static void requestPurchase(Context context, String itemId, boolean confirm,
            String developerPayload) {
        if (debug) {
            Log.d(TAG, "requestPurchase " + itemId);
        }
        for (AbstractBillingObserver observer : observers) {
            if (purchasesComplete) {
                observer.onRequestPurchaseResponse(itemId, BillingRequest.ResponseCode.RESULT_OK);
                observer.onPurchaseStateChanged(itemId, Transaction.PurchaseState.PURCHASED);
            } else {
                observer.onRequestPurchaseResponse(itemId,
                        BillingRequest.ResponseCode.RESULT_USER_CANCELED);
            }
        }
    }
}
