package fun.run.race.taprunwithcolor.inapplibray;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the in-app billing helper (Play Billing is not available here). It answers
 * unpaid: setup reports billing as unavailable, and a purchase flow answers at once as unpaid,
 * unless a test's own call set the answer to paid.
 */
public class IabHelper {
    private static final int BILLING_UNAVAILABLE = 3;

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result);
    }

    /** Set only by a test's own call; nothing in the app sets it. */
    private static boolean paidForTest;

    public static void setPaidForTest(boolean paid) {
        paidForTest = paid;
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new IabResult(BILLING_UNAVAILABLE));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(new IabResult(paidForTest ? 0 : BILLING_UNAVAILABLE));
    }

    /** A purchase flow answers at once, so no activity result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
