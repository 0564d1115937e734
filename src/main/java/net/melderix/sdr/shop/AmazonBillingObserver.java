/*
 * Relays Amazon purchase results to native code and keeps each successful receipt in the
 * activity's preferences until native code confirms it by id. A successful purchase takes the next
 * id from a static counter, is stored as "sku userId token" under the prefix plus that id, and is
 * then passed to purchaseUpdated. resendAllUnconfirmedTransactions replays every stored receipt
 * and rebuilds the counter from the stored ids, while confirmTransaction deletes one receipt. Both
 * purchases and resends stamp a shared time that throttles resends.
 */
package net.melderix.sdr.shop;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.Time;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.Receipt;

import java.util.Map;

public class AmazonBillingObserver extends BasePurchasingObserver {
    //Constants
    private static final String TAG = "AmazonObserver";
    private static final boolean DEBUG = true;
    private static final String AmazonPrefix = "AmazonReceipt";
    /**
     * Measured in milliseconds and compared against lastTransactionTime, which both a successful
     * purchase and a resend update, so a resend within 20 seconds of either one is skipped.
     */
    private static long RESEND_TRANSACTION_TIME_LIMIT = 20 * 1000; //allows resending once every 20 seconds
    
    //JNI callbacks
    private native void purchaseUpdated(String productId, int purchaseStatus, String userId, String receipt, int notificationID);

    //Members
    private Activity activity;
    private static long lastTransactionTime = 0;
    /**
     * Static so ids stay unique across observer instances; each resend resets it and recomputes it
     * from the stored keys.
     */
    private static int unconfirmedTransactionIdGenerator = 0;
    
    public AmazonBillingObserver(Activity activity) {
        super(activity);
        this.activity = activity;
    }


    @Override
    public void onSdkAvailable(boolean isSandboxMode) {
        if(DEBUG) Log.d(TAG, "Sandbox mode: " + isSandboxMode);
    }
    
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        // Any status other than SUCCESSFUL, including one the switch does not list, leaves this at
        // 0.
        int purchaseStatus = 0; //0 means the purchase did not succeed
        switch (purchaseResponse.getPurchaseRequestStatus()) {
        case SUCCESSFUL:
            purchaseStatus = 1;
            if(DEBUG) Log.d(TAG, "Purchase Response: SUCCESSFUL.");
            break;
        case ALREADY_ENTITLED:
            purchaseStatus = 0;
            if(DEBUG) Log.d(TAG, "Purchase Response: ENTITLED.");
            break;
        case FAILED:
            purchaseStatus = 0;
            if(DEBUG) Log.d(TAG, "Purchase Response: FAILED.");
            break;
        case INVALID_SKU:
            purchaseStatus = 0;
            if(DEBUG) Log.d(TAG, "Purchase Response: INVALID SKU.");
            break;
        }
        
        if (purchaseStatus == 0) {
            // Failures carry an empty sku, no user or receipt, and id -1, so native code gets no
            // id to confirm.
            purchaseUpdated("", purchaseStatus, null, null, -1);
        } else {
            if(DEBUG) Log.d(TAG, "SKU: " + purchaseResponse.getReceipt().getSku());
            if(DEBUG) Log.d(TAG, "RESPONSE: " + purchaseStatus);
            if(DEBUG) Log.d(TAG, "RECEIPT TOKEN: " + purchaseResponse.getReceipt().getPurchaseToken().trim());
            if(DEBUG) Log.d(TAG, "USER ID: " + purchaseResponse.getUserId());

            int notificationId = unconfirmedTransactionIdGenerator;
            unconfirmedTransactionIdGenerator++;

            if(DEBUG) Log.d(TAG, "save notification id: " + notificationId);
            
            // The receipt is saved before native code is notified, so it stays stored if no
            // confirmation ever arrives.
            saveUnconfirmedTransaction(notificationId, purchaseResponse.getUserId(),purchaseResponse.getReceipt());
          
            purchaseUpdated(purchaseResponse.getReceipt().getSku(), purchaseStatus, purchaseResponse.getUserId(), purchaseResponse.getReceipt().getPurchaseToken().trim(), notificationId);
            Time now = new Time();
			now.setToNow();
			lastTransactionTime = now.toMillis(true);
        }
        
       
    }
    
	private void saveUnconfirmedTransaction(Integer transactionId,String userId, Receipt receipt) {
		SharedPreferences preferences = this.activity.getPreferences(Context.MODE_PRIVATE	);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(AmazonPrefix + transactionId.toString(), receipt.getSku() + " " + userId +" " + receipt.getPurchaseToken().trim() );
        editor.commit();
	}
    
	public void confirmTransaction(int transactionId) {
		SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE	);
		SharedPreferences.Editor editor = preferences.edit();
		editor.remove(AmazonPrefix + transactionId);
		editor.commit();
		if(DEBUG) Log.d(TAG, "confirm notification id: " + transactionId);
	}
	
	public void resendAllUnconfirmedTransactions() {
		Time now = new Time();
		now.setToNow();
		long nowMS = now.toMillis(true);
		
		//limiting resend method to occur every 20 seconds
		if((nowMS - lastTransactionTime)<RESEND_TRANSACTION_TIME_LIMIT) 
			return;
		 
		lastTransactionTime = nowMS;
		SharedPreferences preferences = activity.getPreferences(Context.MODE_PRIVATE	);
		Map<String, ?> map = preferences.getAll();
		// The counter is rebuilt from the stored ids below: with keys AmazonReceipt0 and
		// AmazonReceipt3 it ends at 4, so new purchases never reuse an unconfirmed id.
		unconfirmedTransactionIdGenerator = 0;

		for (Map.Entry<String, ?> entry : map.entrySet()) {
			// key = prefix + notification id
			// entry.getValue() = Receipt

			if (entry.getKey().startsWith(AmazonPrefix)) {
				String tid = entry.getKey().substring(AmazonPrefix.length());
				Integer id = null;
				// parse the notification id from the key
				try {
					id = Integer.parseInt(tid);
				} catch (NumberFormatException e) {
					// Keys that carry the prefix but have a non-numeric suffix are ignored.
					continue;
				}
				// keep notification id generator consistent 
				if(id >= unconfirmedTransactionIdGenerator) {
					unconfirmedTransactionIdGenerator = id +1;
				}
				String receiptInfo = (String)entry.getValue();
				// The limit of 3 keeps any spaces after the second one inside the token; entries
				// that split into fewer than three parts are not resent.
				String[] receipt = receiptInfo.split(" ", 3);
				if(receipt != null && receipt.length == 3) {
					 // Resent entries always report status 1 and keep their stored id, so
					 // confirmTransaction can still remove them.
					 purchaseUpdated(receipt[0], 1,receipt[1], receipt[2], id);
				}        
			}
		}
	}
   
}
