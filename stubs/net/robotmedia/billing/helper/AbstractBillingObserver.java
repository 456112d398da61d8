package net.robotmedia.billing.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.model.Transaction;

/**
 * Stand-in for the robotmedia billing library's observer (a billing service is not rebuilt here):
 * it remembers in the activity's preferences that the transactions were restored.
 */
public abstract class AbstractBillingObserver {

    private static final String KEY_TRANSACTIONS_RESTORED = "transactionsRestored";

    protected final Activity activity;

    public AbstractBillingObserver(Activity activity) {
        this.activity = activity;
    }

    private SharedPreferences preferences() {
        return activity.getSharedPreferences("billing", Context.MODE_PRIVATE);
    }

    public boolean isTransactionsRestored() {
        return preferences().getBoolean(KEY_TRANSACTIONS_RESTORED, false);
    }

    public void onTransactionsRestored() {
        preferences().edit().putBoolean(KEY_TRANSACTIONS_RESTORED, true).commit();
    }

    public abstract void onBillingChecked(boolean supported);

    public abstract void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state);

    public abstract void onRequestPurchaseResponse(String itemId,
            BillingRequest.ResponseCode response);

    public abstract void onSubscriptionChecked(boolean supported);
}
