// Stand-in for anjlab android-inapp-billing-v3's TransactionDetails: the purchase a
// BillingProcessor reports.
package com.anjlab.android.iab.v3;

/**
 * Empty, unlike the library's, which carries the purchase data.
 */
public class TransactionDetails {
}
