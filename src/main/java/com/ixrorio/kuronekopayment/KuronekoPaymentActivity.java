/*
 * A blank, translucent activity that hosts the store purchase flow. It reads a product id and a
 * payload from its intent and starts the flow through the billing service, finishing at once if
 * either is empty. Results for request code 708010807 go back to the billing service. While
 * started, it registers ReleaseResourceReceiver, which finishes it on a matching release-resource
 * broadcast.
 */
package com.ixrorio.kuronekopayment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

public final class KuronekoPaymentActivity extends Activity {
    private BroadcastReceiver resourceReceiver = new ReleaseResourceReceiver(this);

    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 708010807 reach the billing service. Any other code is
        // first passed to the superclass, and then a RuntimeException is thrown.
        if (requestCode != 708010807) {
        	super.onActivityResult(requestCode, resultCode, data);      
            throw new RuntimeException("no permissioin for kuroneko");
        }
        DebugLog.logDebug("KuronekoPaymentActivity", "onActivityResult handled by KuronekoPayment.");
        PaymentManager.getBillingService().handleActivityResult(this, resultCode, data);
    }

    public final void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        DebugLog.logDebug("KuronekoPaymentActivity", "onConfigurationChanged handled by KuronekoPayment.");
    }

    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the empty view is drawn translucent over the
        // calling screen.
        setTheme(android.R.style.Theme_Translucent_NoTitleBar);
        this.setContentView(new View(this));
        Intent kuronekoPaymentIntent = getIntent();
        String productId = kuronekoPaymentIntent.getStringExtra("com.ixrorio.kuronekopayment.productid");
        String payload = kuronekoPaymentIntent.getStringExtra("com.ixrorio.kuronekopayment.payload");
        DebugLog.logDebug("KuronekoPaymentActivity", "onCreate handled by KuronekoPayment.");
        // If either extra is null or empty, the activity finishes, so no empty transparent screen
        // is left over the app.
        if ((!TextUtils.isEmpty(productId)) && (!TextUtils.isEmpty(payload))) {
            PaymentManager.getBillingService().launchPurchaseFlow(this, productId, payload);
        } else {
            this.finish();
        }
    }

    protected final void onDestroy() {
        super.onDestroy();
        DebugLog.logDebug("KuronekoPaymentActivity", "onDestroy");
    }

    public final void onStart() {
        super.onStart();
        DebugLog.logDebug("KuronekoPaymentActivity", "onStart");
        IntentFilter releaseResourceFilter = new IntentFilter();
        releaseResourceFilter.addAction("com.ixrorio.kuronekopayment.release.resource");
        // The receiver is registered in onStart and unregistered in onStop, so it only acts while
        // the activity is started.
        this.registerReceiver(resourceReceiver, new IntentFilter(releaseResourceFilter));
    }

    public final void onStop() {
        DebugLog.logDebug("KuronekoPaymentActivity", "onStop");
        try {
            // unregisterReceiver throws if the receiver is not registered. Any exception is
            // swallowed so that super.onStop still runs.
            this.unregisterReceiver(resourceReceiver);
        } catch (Exception exception) {
        
        }

        super.onStop();
    }
    
}
