/*
 * Tracks and sells a single "ad_removal" in-app product through the Google Play billing service.
 * start binds the service and, once it connects, searchItem sets up an IabHelper, looks up the
 * purchase, records the result through Persistence and then tells the SearchListener. buyItem
 * opens the purchase screen, but only after that connection, because it uses the service stub
 * saved in mService. cancelItem consumes an owned purchase, and destroy unbinds, so each start
 * should be paired with a destroy on the same activity.
 */
package com.dalneren.cut.paste.photo.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.dalneren.cut.paste.photo.ads.Persistence;

public class InAppUtil {

    /**
     * Receives whether the ad removal product is owned. It is called only when billing setup
     * succeeds and the inventory query does not throw.
     */
    public interface SearchListener{
        public void boughtItem(boolean bought);
    }

    /**
     * Key passed to every IabHelper created here, used to check purchase signatures.
     */
    String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private static final String AD_REMOVAL_BUY_ID = "ad_removal";

    /**
     * Binder stub for the billing service. It is null until onServiceConnected runs and null again
     * after a disconnect or destroy.
     */
    private IInAppBillingService mService;

    Boolean isAdsDisabled = false;

    private ServiceConnection mServiceConn;
    /**
     * Request code given to startIntentSenderForResult, so the activity can recognise the purchase
     * result in onActivityResult.
     */
    public static int BUY_ACTION = 1354;

    /**
     * Each call builds its own IabHelper, and the inventory query runs synchronously inside the
     * setup callback.
     */
    private void searchItem(final Activity activity, final SearchListener listener) throws RemoteException {

        final IabHelper iab = new IabHelper(activity, base64EncodedPublicKey);

        iab.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                System.out.println("InAppUtil.onIabSetupFinished");
                // A failed setup or a thrown IabException ends here without calling the listener,
                // so callers must not wait for a result.
                if(result != null) {
                    try {
                        if (result.isSuccess()) {
                            Inventory inventory = iab.queryInventory();
                            Purchase adPurchase = inventory.getPurchase(AD_REMOVAL_BUY_ID);
                            System.out.println("InAppUtil.onIabSetupFinished " + adPurchase);
                            // The stored flag is overwritten on every check, so a purchase that is
                            // no longer owned turns it back to false.
                            if(adPurchase != null){
                                Persistence.storeAdPurchase(activity, true);
                                listener.boughtItem(true);
                            }else {
                                Persistence.storeAdPurchase(activity, false);
                                listener.boughtItem(false);
                            }
                        }
                    } catch (IabException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void buyItem(final Activity activity) throws RemoteException, IntentSender.SendIntentException, IabHelper.IabAsyncInProgressException {
        System.out.println("InAppUtil.buyItem");
        // Before the service connects this method does nothing, and the purchase screen does not
        // open.
        if(mService != null) {
            // Uses billing API version 3 with item type "inapp". The returned bundle holds the
            // purchase PendingIntent under "BUY_INTENT".
            Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(),
                    AD_REMOVAL_BUY_ID, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            // The three zeros are the fill-in intent flags, the flag mask and the extra flags.
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                    BUY_ACTION, new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0));
        }
    }

    /**
     * Consuming the purchase removes it from the owned inventory, so the next searchItem reports
     * false and stores that.
     */
    public void cancelItem(final Activity activity){
        System.out.println("InAppUtil.cancelItem");
        final IabHelper iab = new IabHelper(activity, base64EncodedPublicKey);

        iab.startSetup(new IabHelper.OnIabSetupFinishedListener() {

            public void onIabSetupFinished(IabResult result) {
                System.out.println("InAppUtil.onIabSetupFinished");
                if(result != null) {
                    try {
                        if (result.isSuccess()) {
                            Inventory inventory = iab.queryInventory();
                            Purchase adPurchase = inventory.getPurchase(AD_REMOVAL_BUY_ID);
                            System.out.println("InAppUtil.onIabSetupFinished " + adPurchase);
                            if(adPurchase != null) {
                                try {
                                    // Consumption finishes asynchronously, and the callback only
                                    // logs the SKU without updating Persistence.
                                    iab.consumeAsync(adPurchase, new IabHelper.OnConsumeFinishedListener() {
                                        @Override
                                        public void onConsumeFinished(Purchase purchase, IabResult result) {
                                            System.out.println("InAppUtil.onConsumeFinished CANCELADO : " + purchase.getSku());
                                        }
                                    });
                                } catch (IabHelper.IabAsyncInProgressException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } catch (IabException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void destroy(final Activity activity) {
        System.out.println("InAppUtil.destroy");
        // Only the connection from the latest start is unbound, because each start replaces
        // mServiceConn.
        if(mServiceConn != null){
            System.out.println("InAppUtil.destroy destruindo mServiceConn");
            activity.unbindService(mServiceConn);
        }
        mService = null;
    }

    /**
     * Binding is asynchronous, so searchItem runs from onServiceConnected after this method has
     * returned.
     */
    public void start(final Activity activity, final SearchListener listener){
        System.out.println("InAppUtil.start");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                System.out.println("InAppUtil.onServiceConnected");
                mService = IInAppBillingService.Stub.asInterface(service);
                try {
                    searchItem(activity, listener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                System.out.println("InAppUtil.onServiceDisconnected");
                mService = null;
            }
        };

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the bind intent explicit, as bindService requires, and limits
        // it to the Play Store app.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }
}
