package net.robotmedia.billing;

/** Stand-in for the robotmedia billing library's request (a billing service is not rebuilt here). */
public class BillingRequest {

    public enum ResponseCode {
        RESULT_OK, RESULT_USER_CANCELED, RESULT_SERVICE_UNAVAILABLE, RESULT_BILLING_UNAVAILABLE,
        RESULT_ITEM_UNAVAILABLE, RESULT_DEVELOPER_ERROR, RESULT_ERROR
    }
}
