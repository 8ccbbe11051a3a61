package fun.run.race.taprunwithcolor.inapplibray;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the in-app billing helper (Play Billing is not available here). It answers
 * unpaid: setup reports billing as unavailable, and no purchase result is ever handled.
 */
public class IabHelper {
    private static final int BILLING_UNAVAILABLE = 3;

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnSetupFinishedListener listener) {
        listener.onSetupFinished(new IabResult(BILLING_UNAVAILABLE));
    }

    /** No purchase flow is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
