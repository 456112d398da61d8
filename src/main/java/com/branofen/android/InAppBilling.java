/*
 * Bridges a Unity game to an Android in-app billing library and reports billing results back to
 * Unity as string messages. Unity code calls SetUnityActivity (and usually SetPublicKey), then
 * Instance().Initialize(), then StartPurchase for each purchase. Initialize installs the library
 * configuration and an observer whose four callbacks are forwarded to the singleton. The singleton
 * turns purchase states and request response codes into UnitySendMessage calls on the object
 * "InAppAndroidBillingResponse". The static fields are the shared state, so currentActivity must
 * be set before Initialize, because the observer, the support checks, the Toast and purchase
 * requests all use it.
 */
package com.branofen.android;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class InAppBilling {
    private final static String TAG = "Unity--";

    /**
     * Null until SetUnityActivity runs; every library call and the Toast in this class take this
     * activity.
     */
    private static Activity currentActivity = null;
    /**
     * Gates the extra logging in the purchase and subscription callbacks; SetDebug also forwards
     * it to the library.
     */
    private static boolean debug = false;
    /**
     * Read lazily by the configuration's getPublicKey, so a SetPublicKey call made after
     * Initialize still reaches the next read.
     */
    private static String publicKey = "your public key";
    /**
     * Created on the first Instance() call; the constructor is private, so every observer callback
     * reaches this one object, which also holds mBillingObserver.
     */
    private static InAppBilling instance = null;

    /**
     * Set only by Initialize; restoreTransactions dereferences it, so the billing callbacks depend
     * on Initialize having run first.
     */
    private AbstractBillingObserver mBillingObserver;

    public static void SetUnityActivity (Activity pActivity) {
        Log.d (TAG, "SetUnityActivity");
        currentActivity = pActivity;
    }

    /**
     * Lazily creates the single instance on first use and returns the same one afterwards.
     */
    public static InAppBilling Instance() {
        if (instance == null) {
            instance = new InAppBilling();
        }
        return instance;
    }

    private InAppBilling() {
        //constructor
    }

    public final static void SetDebug (boolean pDebug) {
        debug = pDebug;
        BillingController.setDebug (debug);
    }

    public final static void SetPublicKey (String key) {
        publicKey = key;
        Log.d ("Unity", "InAppBilling");
        Log.d ("Unity", InAppBilling.publicKey);
    }

    public void Initialize() {
        // Forces debug on, overriding any earlier SetDebug(false).
        SetDebug (true);
        Log.d (TAG, "Initialize");
        // The configuration returns the salt and the current publicKey each time the library asks
        // for them.
        BillingController.setConfiguration (new BillingController.IConfiguration () {
            @Override
            public byte[] getObfuscationSalt() {
                return new byte[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
            }

            @Override
            public String getPublicKey() {
                return publicKey;
            }
        });

        // Each callback goes through Instance() rather than this object's fields, so handling
        // lives in the singleton's public methods.
        mBillingObserver = new AbstractBillingObserver (currentActivity) {
            @Override
            public void onBillingChecked (boolean supported) {
                InAppBilling.Instance().onBillingChecked (supported);
            }

            @Override
            public void onPurchaseStateChanged (String itemId, Transaction.PurchaseState state) {
                InAppBilling.Instance().onPurchaseStateChanged (itemId, state);
            }

            @Override
            public void onRequestPurchaseResponse (String itemId,
                    BillingRequest.ResponseCode response) {
                InAppBilling.Instance().onRequestPurchaseResponse (itemId, response);
            }

            @Override
            public void onSubscriptionChecked (boolean supported) {
                InAppBilling.Instance().onSubscriptionChecked (supported);
            }
        };

        // The observer is registered before the two checks so their results are delivered to it,
        // arriving in onBillingChecked and onSubscriptionChecked.
        BillingController.registerObserver (mBillingObserver);
        BillingController.checkBillingSupported (currentActivity);
        BillingController.checkSubscriptionSupported (currentActivity);
    }

    /**
     * Returns true without consulting the result delivered to onBillingChecked.
     */
    public boolean IsBillingSupported () {
        return true;

    }

    /**
     * When billing is supported, earlier purchases are restored. Otherwise the literal text is
     * shown as a long Toast and nothing is sent to Unity.
     */
    public void onBillingChecked (boolean supported) {
        if (supported) {
            Log.d (TAG, "onBillingChecked billing supperted");
            restoreTransactions();

        } else {
            Log.d (TAG, "onBillingChecked billing not supported");
            Toast.makeText (currentActivity, "DIALOG_BILLING_NOT_SUPPORTED_ID", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called when a purchase state changes. A state change could indicate a
     * new purchase for the user has been processed or the purchase was
     * refunded or canceled.
     * 
     * @param itemSku
     *            the id of the product.
     * @param state
     *            the purchase state of the product.
     */
    public void onPurchaseStateChanged (String itemSku, Transaction.PurchaseState state) {
        if (debug) {
            Log.i (TAG, "onPurchaseStateChanged() itemId: " + itemSku);
            Log.d (TAG, itemSku + state.toString());
        }
        
        // Maps four states to messages; for example, REFUNDED sends method "PurchaseStateChanged"
        // with argument "REFUNDED". Any other state sends nothing, and the item id is never passed
        // to Unity.
        if( state == Transaction.PurchaseState.PURCHASED ) {
            UnityPlayer.UnitySendMessage ("InAppAndroidBillingResponse", "PurchaseStateChanged", "PURCHASED");
        } else if( state == Transaction.PurchaseState.CANCELLED ) {
            UnityPlayer.UnitySendMessage ("InAppAndroidBillingResponse", "PurchaseStateChanged", "CANCELLED");
        } else if( state == Transaction.PurchaseState.EXPIRED ) {
            UnityPlayer.UnitySendMessage ("InAppAndroidBillingResponse", "PurchaseStateChanged", "EXPIRED");
        } else if( state == Transaction.PurchaseState.REFUNDED ) {
            UnityPlayer.UnitySendMessage ("InAppAndroidBillingResponse", "PurchaseStateChanged", "REFUNDED");
        }
    }

    /**
     * Called when the response of a purchase request was received.
     * 
     * @param itemSku
     *            the id of the product.
     * @param pResponse
     *            the result of the request.
     */
    public void onRequestPurchaseResponse (String itemSku, BillingRequest.ResponseCode pResponse) {
        if (debug) {
            Log.d (TAG, "onRequestPurchaseResponse");
            Log.d (TAG, itemSku + " " + pResponse.toString());
        }

        // Seven response codes map to their own names as the message argument; for example,
        // RESULT_USER_CANCELED sends "RequestPurchaseResponse" with "RESULT_USER_CANCELED". A code
        // not listed sends nothing.
        if( pResponse == BillingRequest.ResponseCode.RESULT_OK ) {
            UnityPlayer.UnitySendMessage ("InAppAndroidBillingResponse", "RequestPurchaseResponse", "RESULT_OK");    
        } else if( pResponse == BillingRequest.ResponseCode.RESULT_USER_CANCELED ) {
            UnityPlayer.UnitySendMessage ("InAppAndroidBillingResponse", "RequestPurchaseResponse", "RESULT_USER_CANCELED");    
        } else if( pResponse == BillingRequest.ResponseCode.RESULT_BILLING_UNAVAILABLE ) {
            UnityPlayer.UnitySendMessage ("InAppAndroidBillingResponse", "RequestPurchaseResponse", "RESULT_BILLING_UNAVAILABLE");    
        } else if( pResponse == BillingRequest.ResponseCode.RESULT_DEVELOPER_ERROR ) {
            UnityPlayer.UnitySendMessage ("InAppAndroidBillingResponse", "RequestPurchaseResponse", "RESULT_DEVELOPER_ERROR");    
        } else if( pResponse == BillingRequest.ResponseCode.RESULT_ERROR ) {
            UnityPlayer.UnitySendMessage ("InAppAndroidBillingResponse", "RequestPurchaseResponse", "RESULT_ERROR");    
        } else if( pResponse == BillingRequest.ResponseCode.RESULT_ITEM_UNAVAILABLE ) {
            UnityPlayer.UnitySendMessage ("InAppAndroidBillingResponse", "RequestPurchaseResponse", "RESULT_ITEM_UNAVAILABLE");    
        } else if( pResponse == BillingRequest.ResponseCode.RESULT_SERVICE_UNAVAILABLE ) {
            UnityPlayer.UnitySendMessage ("InAppAndroidBillingResponse", "RequestPurchaseResponse", "RESULT_SERVICE_UNAVAILABLE");    
        }
    }

    /**
     * Called when the availability of the subscriptions was checked.
     * 
     * @param supported
     *            true if subscriptions are supported; false otherwise.
     */
    public void onSubscriptionChecked (boolean supported) {
        if (debug) {
            Log.d (TAG, "onSubscriptionChecked");
        }
        // Subscription support is only logged; Unity receives no message for it.
        if (supported) {
            Log.d (TAG, "supported subscription");

        } else {
            Log.d (TAG, "no supported subscription");
        }
    }

    private void restoreTransactions() {
        // Restores only while the observer reports that transactions have not yet been restored,
        // so a repeated billing check does not request another restore.
        if (!mBillingObserver.isTransactionsRestored()) {
            Log.d (TAG, "isTransactionsRestored true");
            BillingController.restoreTransactions (currentActivity);
        }
    }

    public void StartPurchase (String pItemSku) {
        // The request's outcome arrives later through the observer, first in
        // onRequestPurchaseResponse and then in onPurchaseStateChanged.
        BillingController.requestPurchase (currentActivity, pItemSku, true, null);
    }
}
