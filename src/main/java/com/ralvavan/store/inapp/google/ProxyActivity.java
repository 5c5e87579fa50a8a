package com.ralvavan.store.inapp.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.support.IntentSupport;

public class ProxyActivity extends Activity {

    /**
     * Logs tag
     */
    private static String TAG = ProxyActivity.class.getSimpleName();

    /**
     * Listener where purchase response will be send
     */
    private BillingService.PurchaseListener _purchaseListener;

    /**
     * Default Constructor
     */
    public ProxyActivity() {
        super();
        // The listener is fetched in the constructor, keyed by this class, so it has to be
        // registered before the activity is created.
        _purchaseListener = (BillingService.PurchaseListener) ActivityExtraReference.getInstance().getExtra(ProxyActivity.class);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the pending intent to launch; this makes the call to Google Play
        // to obtain a new checkout page.
        Intent intent = getIntent();
        // Without extras there is nothing to launch, so the activity closes and the listener is
        // not called.
        if (intent == null || intent.getExtras() == null) {
            finish();
            return;
        }
        PendingIntent pendingIntent = intent.getExtras().getParcelable("INTENT_TO_LAUNCH");

        // Start the purchase UI flow.
        Intent requestIntent = new Intent();
        // NO_HISTORY on the fill-in intent keeps the purchase screen off the back stack once it is
        // left.
        requestIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            startIntentSenderForResult(pendingIntent.getIntentSender(), IntentSupport.getUniqueRequestId(),
                    requestIntent,// fill-in intent
                    0,// flags mask
                    0,// flags values
                    0);// extra flags
        }
        catch (IntentSender.SendIntentException e) {
            new StringBuilder("Can't start pendingIntent").append(e.getMessage());
            finish();
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (_purchaseListener != null) {
            // A null result intent becomes an empty bundle. Unless the flow was cancelled, that
            // bundle has no RESPONSE_CODE, and a missing int key reads as 0.
            Bundle extras = data != null ? data.getExtras() : new Bundle();
            // A cancelled flow is reported as a user cancellation
            if (resultCode == Activity.RESULT_CANCELED) {
                // Code 1 matches the user-cancelled branch in GoogleInAppBillManager, so a cancel
                // from this screen is reported the same way.
                extras.putInt("RESPONSE_CODE", 1);
            }
            new StringBuilder("ProxyActivity send result to listener with resultCode ").append(resultCode).append(".");
            _purchaseListener.onPurchaseResult(extras);
        }

        // The activity always finishes, whether or not a listener was found.
        ProxyActivity.this.finish();
    }
}
