/*
 * Wraps a single IabHelper for Google Play in-app billing and forwards every outcome to native
 * code as an event name plus data. getInstance creates the one instance, whose setup runs
 * asynchronously and reports INIT_SUCCESS or INIT_ERROR. purchase launches a flow whose result
 * comes back through handlePurchaseResult. QueryOwnedInventory fills the cached inventory that
 * consume, getPurchaseDetails and getSKuDetails read, so a restore must succeed before those find
 * anything. Successful purchases go to AndroidPurchaseSuccess with the raw JSON and signature, and
 * all other events go to AndroidPaymentsDispatcher.
 */
package net.melderix.sdr.shop;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.payments.utils.IabHelper;
import com.android.payments.utils.IabResult;
import com.android.payments.utils.Inventory;
import com.android.payments.utils.Purchase;
import com.android.payments.utils.SkuDetails;

import java.util.ArrayList;
import java.util.List;

public class AndroidBilling {
	
	String _sku;
	String _type;
	String _payload;
	Activity _act;
	Inventory _inventory;
	String TAG = "=-=-=-=-=-= AndroidBilling (java) ";
	IabHelper _helper;
	/**
	 * Stays null until the setup callback runs, then becomes true or false; isInitialized returns
	 * it as is.
	 */
	Boolean _initialized;
	public native void AndroidPaymentsDispatcher(String eventName, String statistics);
	public native void AndroidPurchaseSuccess(String eventName, String originalJson, String signature);
	public native void localReferenceCleaner();
	
	static AndroidBilling mInstance = null;
	static final int RC_REQUEST = 20003;
	
	static {
        // Loads the native library behind the three native methods when the class is initialised,
        // before any of them can be called.
        System.loadLibrary ("sdr");
	}
	
	private AndroidBilling(Activity act) {
		Log.i(TAG,"from initializing payments");
		init(act);
	}
	
	private void updateLocalValues(String sku,String type, String payload) {
		_sku = sku;
		_type = type;
		_payload = payload;
	}
	
	/**
	 * The activity is used only on the first call; later calls return the existing instance bound
	 * to that first activity, and from is only logged.
	 */
	public static AndroidBilling getInstance(Activity act,String from)
	{
		if(mInstance == null)
			{
			Log.i("=-=-=-=-=-=-=-=-=-=-= AndroidBilling", "creating new AndroidBilling " + from);
	        mInstance = new AndroidBilling(act);
			}
		return mInstance;
	}
	
	IabHelper.OnIabPurchaseFinishedListener _onPurchase = new IabHelper.OnIabPurchaseFinishedListener() {
		
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {
			// billing response codes
			switch(result.getResponse())
			{
			// Response code 0 is the only case that sends the purchase's JSON and signature; code
			// 2 and any unlisted code fall through to PURCHASE_UNKNOWN_ERROR.
			case 0:
				Log.i(TAG, "BILLING_RESPONSE_RESULT_OK ");
				notifyClient("PURCHASE_SUCCESS", info.getOriginalJson(), info.getSignature());
				break;
			case 1:	
				Log.i(TAG, "BILLING_RESPONSE_RESULT_USER_CANCELED ");
				notifyClient("PURCHASE_USER_CANCELED",result.getMessage());
				break;
			case 3:
				Log.i(TAG, "PURCHASE_BILLING_UNAVAILABLE ");
				notifyClient("PURCHASE_BILLING_UNAVAILABLE",result.getMessage());
				break;
			case 4:
				Log.i(TAG, "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE ");
				notifyClient("PURCHASE_ITEM_UNAVAILABLE",result.getMessage());
				break;
			case 5:
				Log.i(TAG, "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR ");
				notifyClient("PURCHASE_DEVELOPER_ERROR",result.getMessage());
				break;
			case 6:
				Log.i(TAG, "BILLING_RESPONSE_RESULT_ERROR ");
				notifyClient("PURCHASE_RESULT_ERROR",result.getMessage());
				break;
			case 7:
				Log.i(TAG, "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED ");
				// Reports the sku remembered by the last purchase call rather than the helper's
				// message.
				notifyClient("PURCHASE_ALREADY_OWNED",_sku);
				break;	
			default:
				Log.i(TAG, "PURCHASE_UNKNOWN_ERROR ");
				notifyClient("PURCHASE_UNKNOWN_ERROR",result.getMessage());
				break;
			}
		
			
		}
	};
	IabHelper.QueryInventoryFinishedListener _onQueryOwnedItems = new IabHelper.QueryInventoryFinishedListener() {
		
		@Override
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if(result.isFailure()) {
				notifyClient("RESTORE_ERROR", result.getMessage());
			}else {
				_inventory = inventory;
				notifyClient("RESTORE_SUCCESS", "ok");
			}
			
		}
	};
	
	private void notifyClient(final String event,final String msg) {
		AndroidPaymentsDispatcher(event, msg);
	}
	
	private void notifyClient(final String event,final String originalJson, final String signature) {
		AndroidPurchaseSuccess(event,originalJson,signature);
	}
	
	public void purchase(final String sku, String type, String payload ) {
		Log.i(TAG, "puchase (java) sku = " + sku + "\ntype ="+type + "\npayload = "+payload);
		updateLocalValues(sku, type, payload);
		// While another async helper operation is running, the request is dropped and no event is
		// sent; endPurchase clears that busy state through flagEndAsync.
		if(!_helper.isAsyncInProgress()) {
			// RC_REQUEST tags the launched flow, so handlePurchaseResult can match its activity
			// result.
			_helper.launchPurchaseFlow(_act, _sku, _type, RC_REQUEST, _onPurchase ,_payload);
		}
        
	}
	public void endPurchase() {
		_helper.flagEndAsync();
	}
	public boolean handlePurchaseResult(int requestCode,int responseCode, Intent data) {
		return _helper.handleActivityResult(requestCode, responseCode, data);
		
	}
	public void QueryOwnedInventory(String item,String sub) {
		final List<String>items = new ArrayList<String>();
		final List<String>subs = new ArrayList<String>();
		items.add(item);
		
		// Subscriptions are queried only when a non-empty id is given; the item list always holds
		// exactly the one item.
		if(sub != null && !sub.isEmpty()) {
			subs.add(sub);
			}
		Runnable queryJob = new Runnable() {
			
			@Override
			public void run() {
				try {
					_helper.queryInventoryAsync(true, items, subs, _onQueryOwnedItems);
				} catch (Exception e) {
					Log.e(TAG, "exception in QueryOwnedInventory");
				}
				
			}
			@Override
			public String toString() {
				return "queryInventoryAsync Runnable";
			}
			
		};
		// The query is started on the UI thread and completes asynchronously, so the RESTORE event
		// arrives later through _onQueryOwnedItems.
		_act.runOnUiThread(queryJob);
	}
	IabHelper.OnConsumeFinishedListener _onConsumeFinished = new IabHelper.OnConsumeFinishedListener() {
		
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if(result.isSuccess()){
				notifyClient("CONSUME_SUCCESS",purchase.getSku());
			}else{
				notifyClient("CONSUME_ERROR",result.getMessage());
		    }
		}
	};
	public void consumeAlloutstandingPurchases() {
		_helper.consumeAllOutstandingPurchases();
	}
	public void consume(final String sku) {
		Runnable consumeJob = new Runnable() {

			@Override
			public void run() {
				try {
					// If no inventory has been restored, or the inventory does not hold the sku,
					// an error event is sent instead of consuming.
					if (_inventory != null) {
						Purchase purchase = _inventory.getPurchase(sku);
						if (purchase != null) {
							_helper.consumeAsync(purchase, _onConsumeFinished);
							return;
						}
						notifyClient("CONSUME_ERROR_ITEM_NOT_FOUND", "Purchase not found.");
					}else{
						notifyClient("CONSUME_ERROR_RESTORE", "Can't consume a product, restore transactions first.");
					}
				}catch (Exception e) {
					Log.e(TAG, "Exception in getProductInfo");
				}
				
			}
		};
		_act.runOnUiThread(consumeJob);
	}
	public Purchase getPurchaseDetails(final String sku) {
		// Returns null until a restore has succeeded, or when the inventory does not hold the sku.
		return _inventory != null ? _inventory.getPurchase(sku) : null;
	}
	public SkuDetails getSKuDetails(final String sku) {
		return _inventory != null ? _inventory.getSkuDetails(sku) : null;
	}
	public Boolean isInitialized() {
		return _initialized;
	}
	
	private void init(Activity act) {
		_act = act;
		_helper = new IabHelper(_act);
		_helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			
			@Override
			public void onIabSetupFinished(IabResult result) {
				if(!result.isSuccess()){
					_initialized = false;
					notifyClient("INIT_ERROR", result.getMessage());
				}else {
					_initialized = true;
					Log.i(TAG, "about to notify with INIT_SUCCESS");
					notifyClient("INIT_SUCCESS", "ok");
				}
				
			}
		});
        
	}

}
