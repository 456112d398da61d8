package net.robotmedia.billing.model;

/**
 * Stand-in for the robotmedia billing library's transaction (a billing service is not rebuilt
 * here).
 */
public class Transaction {

    public enum PurchaseState {
        PURCHASED, CANCELLED, REFUNDED, EXPIRED
    }
}
