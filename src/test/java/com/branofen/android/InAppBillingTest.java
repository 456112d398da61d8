/*
 * Drives the InAppBilling singleton against a BillingController whose answers are fixed for each
 * test by resetForTest: whether billing is supported and whether purchases complete. initialize
 * starts Unity and sets the Unity activity and public key, then calls Initialize. restores counts
 * the log lines under "Unity--" that report restored transactions. unityMessages lists the
 * purchase responses Unity got, in order.
 */
package com.branofen.android;

import static org.junit.Assert.assertEquals;

import com.branofen.TestHosts;

import net.robotmedia.billing.BillingController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingTest {

    private static InAppBilling initialize(boolean billingSupported, boolean purchasesComplete) {
        // Reset before the singleton is touched, so both flags apply to this test's calls.
        BillingController.resetForTest(billingSupported, purchasesComplete);
        InAppBilling.SetUnityActivity(TestHosts.startUnity());
        InAppBilling.SetPublicKey("test key");
        InAppBilling.Instance().Initialize();
        return InAppBilling.Instance();
    }

    private static long restores() {
        // Counts only exact matches of the restore line.
        return ShadowLog.getLogsForTag("Unity--").stream()
                .filter(log -> log.msg.equals("isTransactionsRestored true")).count();
    }

    @Test
    public void initializeChecksBillingAndRestoresTransactionsOnce() {
        initialize(true, false);
        assertEquals(1, restores());

        // A second Initialize leaves the count at 1, so restoring happens once.
        InAppBilling.Instance().Initialize();
        assertEquals(1, restores());
    }

    @Test
    public void unpaidPurchasesAreNeverPurchased() {
        InAppBilling billing = initialize(true, false);
        billing.StartPurchase("sku.gold");
        billing.StartPurchase("sku.level");

        // Each of the two StartPurchase calls gives one cancelled response and no state change.
        assertEquals(Collections.nCopies(2,
                "InAppAndroidBillingResponse.RequestPurchaseResponse(RESULT_USER_CANCELED)"),
                TestHosts.unityMessages());
    }

    @Test
    public void completedPurchaseIsPurchased() {
        initialize(true, true).StartPurchase("sku.gold");

        // The response comes first, then the purchased state.
        assertEquals(Arrays.asList(
                "InAppAndroidBillingResponse.RequestPurchaseResponse(RESULT_OK)",
                "InAppAndroidBillingResponse.PurchaseStateChanged(PURCHASED)"),
                TestHosts.unityMessages());
    }

    @Test
    public void unsupportedBillingSaysSo() {
        initialize(false, false);

        assertEquals("DIALOG_BILLING_NOT_SUPPORTED_ID", ShadowToast.getTextOfLatestToast());
        // When billing is unsupported, the toast shows and no restore is logged.
        assertEquals(0, restores());
    }
}
