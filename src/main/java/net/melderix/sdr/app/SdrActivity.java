/*
 * Runs a native game library inside an Android activity: lifecycle, window-focus and key events
 * are forwarded to native code through SdrRoot, SdrEvents and the native methods declared here,
 * and public getters let native code query device ids, display size, locale, network, storage and
 * store setup. Native code may ask for UI widgets from any thread. On the UI thread they are built
 * at once; from other threads an argument object is posted to a Handler while ComponentManager
 * reserves a slot index that the caller polls until the widget appears. Other widget operations
 * (position, visibility, removal, URL loading, email, finishing) are posted to the same handler so
 * they run on the UI thread. Push-notification consent is asked for once, saved in preferences,
 * and enables push registration when granted.
 */
package net.melderix.sdr.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.disney.dwarfs_goo.DwarfsAlarmReceiver;
import com.disneymobile.mocha.support.Support;
import com.disneymobile.mocha.support.UIDevice;
import com.disneymobile.network.DMONetworkStatus;
import com.urbanairship.push.PushManager;
import com.urbanairship.push.PushPreferences;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.Vector;

import net.melderix.sdr.appui.MessageBox;
import net.melderix.sdr.appui.Root;
import net.melderix.sdr.appui.TextField;
import net.melderix.sdr.appui.WebView;
import net.melderix.sdr.facebook.FacebookConnector;
import net.melderix.sdr.sfx.SdrMediaPlayer;
import net.melderix.sdr.sfx.SdrVideoPlayer;
import net.melderix.sdr.shop.AmazonBillingObserver;
import net.melderix.sdr.shop.AndroidBilling;

/**
 * Implements the audio focus listener so the activity can pass itself to requestAudioFocus; focus
 * changes are then ignored by the empty callback.
 */
public class SdrActivity extends Activity implements AudioManager.OnAudioFocusChangeListener {

    static {
        // Loads the native library when the class is first used, before any native method declared
        // below (cleanLocalRefs, setMacAddress and others) can be called.
        System.loadLibrary("sdr");
        Log.d("SDR", "loadLibrary done");
    }
    
    /**
     * Slot table shared by the calling thread and the UI thread, so every method is synchronized.
     * A slot is first reserved as null by getNextFreeIndex, then filled by one of the create
     * methods, and later emptied and recycled by freeComponent. Example: with components [a, b]
     * and nothing freed, the next index is 2 and the table grows to [a, b, null]; after
     * freeComponent(a), the next request returns 0 again.
     */
    private class ComponentManager {
        private Vector<Object> components = new Vector<Object>();
        private Vector<Integer> freeIndices = new Vector<Integer>();
        
        /**
         * The index must already have been reserved by getNextFreeIndex, because Vector.set throws
         * for an index not yet in the table. A type with no case here leaves the slot null.
         */
        public synchronized void createComponent(int index, NdkComponentType type) {
            switch (type) {
                case NDK_COMPONENT_TEXT_FIELD:
                    components.set(index, new TextField(SdrActivity.this));
                    break;
                case NDK_COMPONENT_WEB_VIEW:
                    components.set(index, new WebView(SdrActivity.this));
                    break;
            }
        }
        
        /**
         * Fills a reserved slot with a new MessageBox built from the native-supplied title, text,
         * button count, button flags and native callback pointer.
         */
        public synchronized void createMessageBox(int index, String title, String message, int numButtons, int buttons, long nativePointer) {
        	components.set(index, new MessageBox(SdrActivity.this,title, message, numButtons, buttons, nativePointer));
        }

        public synchronized void createProgressDialog(int index, String message) {
        	// ProgressDialog.show builds and displays the dialog in one step, which is why callers
        	// on other threads go through the handler instead of calling this directly.
        	components.set(index, ProgressDialog.show(SdrActivity.this, "", message));
        }

        /**
         * Looks the object up with indexOf (equals comparison); an object that isn't in the table
         * is ignored, so removing an unregistered view changes nothing here.
         */
        public synchronized void freeComponent(Object component) {
            int index = components.indexOf(component);
            if (index >= 0) {
                freeIndices.add(index);
                components.set(index, null);
            }
        }
        
        /**
         * Freed indices are reused most-recently-freed first (stack order); only when none are
         * free does the table grow by one null placeholder, so the returned index is valid for a
         * later set().
         */
        public synchronized int getNextFreeIndex() {
            int index;
            if (freeIndices.size() != 0) {
                index = freeIndices.get(freeIndices.size() - 1);
                freeIndices.remove(freeIndices.size() - 1);
            } else {
                index = components.size();
                components.add(null);
            }
            return index;
        }
        
        public synchronized Object getComponent(int index) {
            // An index at or past the end yields null instead of throwing, which lets the polling
            // loop in getRequestedComponent treat it like a not-yet-filled slot.
            return (index >= components.size()) ? null : components.get(index);
        }
    }
    
    /**
     * Selects which widget ComponentManager.createComponent builds; each constant has its own case
     * in that switch.
     */
    enum NdkComponentType {        
        NDK_COMPONENT_TEXT_FIELD,
        NDK_COMPONENT_WEB_VIEW
    }

    /**
     * All new messages types that want to communicate an action through the
     * handler will need to have it's own class to hold the data. That way, data
     * that is associated with a message gets passed to the handler. Note that
     * all members have public access so that there is no need to write additional
     * getters, setters, etc.
     */
    private static class CreateComponentArgs {
        public int index;
        public NdkComponentType type;
        
        /**
         * Carries a reserved slot index and widget type from a non-UI thread to MessageHandler,
         * which builds the widget in that slot.
         */
        public CreateComponentArgs(int index, NdkComponentType type) {
            this.index = index;
            this.type = type;
        }
    }
    
    private static class CreateMessageBoxArgs {
        public int index;
        public String title;
        public String message;
        public int buttons;
        public long nativePointer;
        public int numButtons;
        
        /**
         * The constructor takes numButtons before buttons, matching the argument order of
         * ComponentManager.createMessageBox, which MessageHandler calls with these fields.
         */
        public CreateMessageBoxArgs(int index, String title, String message, int numButtons, int buttons, long nativePointer) {
            this.index = index;
            this.title = title;
            this.message = message;
            this.buttons = buttons;
            this.nativePointer = nativePointer;
            this.numButtons = numButtons;
        }
    }

    private static class CreateProgressDialogArgs {
        public int index;
        public String message;
        
        /**
         * Reserved slot index plus the text for the progress dialog to be built on the UI thread.
         */
        public CreateProgressDialogArgs(int index, String message) {
            this.index = index;
            this.message = message;
        }
    }
    
    private static class ShowMessageBoxArgs {
        public MessageBox messageBox;
        
        /**
         * Wraps a message box so showDialog is called from MessageHandler on the UI thread.
         */
        public ShowMessageBoxArgs(MessageBox messageBox) {
            this.messageBox = messageBox;
        } 
    }
    
    private static class WebViewLoadUrlArgs {
        public WebView wv;
        public String url;
        
        /**
         * Target web view and address for a loadUrl done on the UI thread.
         */
        public WebViewLoadUrlArgs(WebView wv, String url) {
            this.wv = wv;
            this.url = url;
        }
    }
    
    private static class SetTextFieldValueArgs {
        public TextField tf;
        public String newValue;
        
        /**
         * Text field and new text for a setValue done on the UI thread.
         */
        public SetTextFieldValueArgs(TextField tf, String str) {
            this.tf = tf;
            this.newValue = str;
        }
    }
    
    private static class SetComponentVisibilityArgs {
        public View component;
        public int state;
        
        /**
         * Any nonzero state means visible; zero means GONE (see doSetComponentVisibility).
         */
        public SetComponentVisibilityArgs(View component, int state) {
            this.component = component;
            this.state = state;
        }
    }
    
    private static class SetComponentPositionArgs {
        public View component;
        public int x;
        public int y;
        public int w;
        public int h;
        
        /**
         * MessageHandler clamps negative x and y to 0 in place before applying them; width and
         * height are passed through unchanged.
         */
        public SetComponentPositionArgs(View component, int x, int y, int w, int h) {
            this.component = component;
            this.x = x;
            this.y = y;
            this.w = w;
            this.h = h;            
        }
    }
    
    private static class RemoveComponentArgs {
        public View component;
        
        /**
         * View to detach from its parent and then release from the slot table.
         */
        public RemoveComponentArgs(View component) {
            this.component = component;
        }
    }
    
    private static class RemoveMessageBoxArgs {
        public MessageBox messageBox;
        
        /**
         * Message box to dismiss through removeMessageBox and release from the slot table.
         */
        public RemoveMessageBoxArgs(MessageBox messageBox) {
            this.messageBox = messageBox;
        }
    }
    private static class RemoveProgressDialogArgs {
        public ProgressDialog progressDialog;
        
        /**
         * Progress dialog to dismiss on the UI thread.
         */
        public RemoveProgressDialogArgs(ProgressDialog progressDialog) {
            this.progressDialog = progressDialog;
        }
    }
    
    private static class SendEmailArgs {
    	public String to;
    	public String cc;
    	public String subject;
    	public String text;
    	
    	/**
    	 * cc may be empty, in which case no CC list is attached; to and cc may hold several
    	 * entries separated by semicolons.
    	 */
    	public SendEmailArgs(String to, String cc, String subject, String text) {
    		this.to = to;
    		this.cc = cc;
    		this.subject = subject;
    		this.text = text;
    	}
    }
    
    /**
     * Preference keys for the push prompt: ASKED becomes true once the user has answered, GRANTED
     * stores the answer.
     */
    public static String PUSHPERMITIONS_ASKED = "PUSHPERMITIONS_ASKED";
    private static String PUSHPERMITIONS_GRANTED = "PUSHPERMITIONS_GRANTED";
    /**
     * Preference key under which the generated installation id is kept across launches.
     */
    private static final String PREFS_INSTALLATION_ID = "installationId";
    
    private String installationId;
    /**
     * Serial-number prefix; askPermitionForPushNotification skips the push prompt on devices whose
     * serial starts with it.
     */
    private String gBadMotorolaSerialNumber = "TA0";
    /**
     * Keeps the prompt from showing twice in one activity instance, since onStart runs on every
     * restart while the ASKED flag is written only after the user answers.
     */
    private boolean promptShown = false;

    /**
     * runState is static, so this reflects the most recent lifecycle callback of whichever
     * instance ran last.
     */
    public static RunState getRunState() {
        return runState;
    }
    
    /**
     * Set from outside before an offer-wall screen opens; while set, onActivityResult returns
     * early, and onResume clears it again.
     */
    public static void onTJOfferWall() {
    	m_bWasInTapjoy = true;
    }

    // Used for debugging heap allocation numbers
    private static boolean DEBUG_MEMORY = false;

    /**
     * _isRunning is written by onResume and onPause, while isRunning and hasFocus below are
     * written by the onStart/onStop helpers and onWindowFocusChanged.
     */
    private boolean _isRunning = false;
    private boolean _hasFocus = false;

    private static boolean m_bWasInTapjoy = false;
    
    /**
     * The numeric code sent to native code differs from the declaration order: ACTIVE is 0 though
     * declared second, so pass getNativeCode(), not ordinal().
     */
    public enum RunState {
        INACTIVE(1), ACTIVE(0), BACKGROUND(2);

        private int nativeCode;

        RunState(int nativeCode) {
            this.nativeCode = nativeCode;
        }

        public int getNativeCode() {
            return this.nativeCode;
        }
    }

    public Activity getActivity() {
    	return this;
    }

    /**
     * The ordinals (NONE 0, GOOLE 1, AMAZON 2) are the shop ids exchanged with native code, both
     * here and when SdrRoot.getShopId() is turned back into a constant with values()[id];
     * reordering the constants would change that mapping.
     */
    public enum InAppShopType {
        NONE, GOOGLE, AMAZON
    }
    
    private AndroidBilling mAndroidBilling = null;
    private boolean isRunning = false;
    private boolean hasFocus = false;
    private static RunState runState = RunState.INACTIVE;
    /**
     * Starts true so that the first time the window has focus while running, the game gets a
     * resume call; paired with isRunning and hasFocus it keeps onGameResume and onGamePause
     * alternating in the focus and helper paths.
     */
    private boolean gamePaused = true;
    private boolean pushPermited = false;
    public static boolean register = true;

    /**
     * Replaced in onCreate by the shop id reported by SdrRoot; an id outside 0..2 would make
     * values()[id] throw.
     */
    private InAppShopType inAppShopType = InAppShopType.GOOGLE;

    public int getInAppShopType() {
    	return inAppShopType.ordinal();
    }

    /**
     * Static, so one connector is shared by all activity instances and survives an activity being
     * recreated.
     */
    private static FacebookConnector _facebook = null;
                                
    /**
     * Created during construction, so the handler is bound to the constructing thread's looper,
     * the same thread recorded in _uiThread and compared against by the create methods.
     */
    private Handler _handler = new MessageHandler();
    private Thread _uiThread = Thread.currentThread();
    private ComponentManager _components = new ComponentManager();
	/**
	 * Static reference used by forceHideKeyboard; set in onCreate and cleared in onDestroy.
	 */
	private static Activity _context = null;
    private AmazonBillingObserver _amazonBillingObserver = null;

    /**
     * Only one text field is tracked: createTextField overwrites this reference, and
     * removeTextField and getTextFieldValue act on the latest one.
     */
    private TextField _textField;
    private Root _uiRoot = null;
    private String _activityPackageName;

    /**
     * Android creates activities through a public no-argument constructor, so a subclass has to
     * call this one with its package name; getPackageName returns that name.
     */
    public SdrActivity(String activityPackageName)
    {
        super();
        _activityPackageName = activityPackageName;
    }
    
    /**
     * Logs, for each signing certificate of the package, a SHA digest encoded as Base64; any
     * failure is logged instead of thrown.
     */
    private void testGetAppHashKey() {
        try {  
            PackageInfo info = getPackageManager().getPackageInfo(_activityPackageName, PackageManager.GET_SIGNATURES);  
            for (Signature signature : info.signatures) {  
                MessageDigest md = MessageDigest.getInstance("SHA");  
                md.update(signature.toByteArray());  
                Log.i("KeyHash", "KeyHash=-=-=-=-=-=-=-=-=-=: "+Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }  
        } catch (Exception e) {  
            Log.i("KeyHash", "Keyhash exception=-=-=-=-=-=-=-=-=-=: "+e.getMessage());
        }   
    }
    


    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.i("=-=-=-=-=-=-=-=-=-=", "from onCreate");

        super.onCreate(savedInstanceState);
        _context = this;
        // Window features have to be requested before content is added, so this comes ahead of
        // building the UI root and native setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        _uiRoot = new Root(this);
        // Native setup receives the activity and its UI root; the shop id read on the next line
        // comes from that setup.
        SdrRoot.onCreate(this, _uiRoot);
        inAppShopType = InAppShopType.values()[SdrRoot.getShopId()];
        Log.i("SDR", "Package Name: " + _activityPackageName);
        Log.i("SDR", "App Version: " + getAppVersion() + " (" + getAppBuildNumber() + ")");

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        // An empty stored value means no id exists yet, so a random UUID is generated once and
        // committed; later launches reuse it until the app's preferences are cleared.
        installationId = prefs.getString(PREFS_INSTALLATION_ID, "");
        if (installationId.length() == 0) {
            installationId = UUID.randomUUID().toString();
            SharedPreferences.Editor prefEdit = prefs.edit();
            prefEdit.putString(PREFS_INSTALLATION_ID, installationId);
            prefEdit.commit();
        }

        // The media player gets the activity before the native sound system is initialised.
        SdrMediaPlayer.setActivity(this);
        SdrRoot.initSoundSystem();
        if (hasFocus && isRunning) {
            gamePaused = false;
            SdrRoot.onGameResume();
         }

        // Audio focus is requested here and again on every onResume.
        requestAudioFocusForGame();
        
        //Set static mac, imei and android id through jni
        setWifiMacAddress();
        // Each identifier is handed to native code only when it could be read (see the individual
        // setters).
        setIMEI();
        setAndroidID();
    }
	/**
	 * Static so native code can call it without an activity reference; does nothing when no
	 * activity is alive.
	 */
	public static void forceHideKeyboard ()
	{
		if (_context != null)
		{
			_context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		}
	}
    
    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
    	this.hasFocus = hasFocus;
    	Log.i("=-=-=-=-=-=-=-=-=-=", "from onWindowFocusChanged");
        if (hasFocus && isRunning && gamePaused) {
             gamePaused = false;
            SdrRoot.onGameResume();
    	     // With the Amazon store, transactions not yet confirmed are resent after each resume.
    	     if( inAppShopType == InAppShopType.AMAZON ) 
                _amazonBillingObserver.resendAllUnconfirmedTransactions();

        }
        if (!hasFocus && isRunning && !gamePaused) {
            gamePaused = true;
            SdrRoot.onGamePause();
        }
    }
    
    /**
     * Asks the package manager for activities matching a bare ACTION_VIEW intent (no data); true
     * if at least one exists.
     */
    public boolean canAccessViewIntent() {
    	PackageManager pckMng = getPackageManager();
    	Intent intent = new Intent(Intent.ACTION_VIEW);
    	List<ResolveInfo> acts = pckMng.queryIntentActivities(intent, 0);
    	return acts.size() > 0;
    }

    public final String getInstallationId() {
        return installationId;
    }

    /**
     * Reads the secure-settings id first and the system-settings id only when that is null. A null
     * result, one equal to the fixed value tested below, or one shorter than 15 characters becomes
     * "" (for example "abc" gives ""), so the method returns a string in every case.
     */
    public final String getAndroidId() {
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) {
            androidId = Settings.System.getString(getContentResolver(), Settings.System.ANDROID_ID);
        }
        if (androidId == null || androidId.equals("9774d56d682e549c") || androidId.length() < 15) {
            // The android id is missing or invalid, so return blank
            androidId = "";
        }
        return androidId;
    }

    public final String getRandomUUID() {
        return UUID.randomUUID().toString();
    }

    /**
     * Called from onStart: marks the activity running and active, resumes the UI root, and resumes
     * the game only if the window already has focus and the game is paused.
     */
    private void onResumeHelper() {
            isRunning = true;
            runState = RunState.ACTIVE;
            _uiRoot.onResume();
	         if (hasFocus && isRunning && gamePaused) {
	              gamePaused = false;
	             SdrRoot.onGameResume();
            	    if( inAppShopType == InAppShopType.AMAZON ) 
                		_amazonBillingObserver.resendAllUnconfirmedTransactions();
	         }
	     }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);        
    }

    /**
     * Called from onStop: hides the soft keyboard, marks the activity as in the background, pauses
     * the UI root, and pauses the game only if it isn't already paused.
     */
    private void onPauseHelper() {
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        runState = RunState.BACKGROUND;
        isRunning = false;
        _uiRoot.onPause();
        if (!gamePaused) {
            gamePaused = true;
            SdrRoot.onGamePause();
        }
    }

    @Override
    protected void onStart() {
	    Log.i("=-=-=-=-=-=-=-=-=-=", "from onStart");
        super.onStart();
		askPermitionForPushNotification();

        // Set to BACKGROUND here and raised to ACTIVE by onResumeHelper below.
        runState = RunState.BACKGROUND;

        if( inAppShopType == InAppShopType.AMAZON ) {
            _amazonBillingObserver = new AmazonBillingObserver(this);
            // Set up the Amazon in-app billing observer.
        	    PurchasingManager.registerObserver(_amazonBillingObserver);
        }
   
        onResumeHelper();
    }
    
    @Override
    protected void onResume() {
    	Log.i("=-=-=-=-=-=-=-=-=-=", "from onResume");
        super.onResume();
        m_bWasInTapjoy = false;
        requestAudioFocusForGame();

        DwarfsAlarmReceiver.setInApp(true);
        
        _isRunning = true;
        runState = RunState.ACTIVE;

        _uiRoot.onResume();

        // _isRunning was just set, so in effect the game resumes only when isLocked() returns 0;
        // gamePaused is not consulted or changed on this path.
        if( _isRunning && isLocked() == 0 ) {
            SdrRoot.onGameResume();
            // Compares the native shop id with the AMAZON ordinal directly instead of using
            // inAppShopType.
            if( SdrRoot.getShopId() == InAppShopType.AMAZON.ordinal() ) 
            	_amazonBillingObserver.resendAllUnconfirmedTransactions();
        }

        javaActivityForegrounded();
    }

	private native void cleanLocalRefs();

    @Override
    protected void onPause(){
    	Log.i("=-=-=-=-=-=-=-=-=-=", "from onPause");
    	cleanLocalRefs();
        super.onPause();
        
        DwarfsAlarmReceiver.setInApp(false);
        
        runState = RunState.BACKGROUND;
        _isRunning = false;
        
        _uiRoot.onPause();
        // Called on every pause without checking gamePaused, unlike onPauseHelper.
        SdrRoot.onGamePause();
        
        javaActivityBackgrounded();
        Log.i("=-=-=-=-=-=-=-=-=-=", "from onPause Done");
    }
    
    @Override
    protected void onStop() {
	    Log.i("=-=-=-=-=-=-=-=-=-=", "from onStop");
        super.onStop();
        onPauseHelper();
        Log.i("=-=-=-=-=-=-=-=-=-=", "Called Stop");
    }
    
    @Override
    protected void onDestroy() {
	    Log.i("=-=-=-=-=-=-=-=-=-=", "from onDestroy");
		super.onDestroy();
		_context = null;
		    runState = RunState.INACTIVE;
        if( InAppShopType.values()[SdrRoot.getShopId()] == InAppShopType.GOOGLE ) {
			AndroidBilling billingService =  AndroidBilling.getInstance(this, "From onDestroy");
			billingService.endPurchase();
		}   
    } 
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	if(m_bWasInTapjoy)
    	{
    		return;
    	}
    	
		if(_facebook != null)
			_facebook.authorizeCallback(requestCode, resultCode, data);
		
		Log.i("=-=-=-=-=-=-=-=-=-=", "from onActivityResult. About to call _billingService.handleActivityResult");
        if( InAppShopType.values()[SdrRoot.getShopId()] == InAppShopType.GOOGLE ) {
    		AndroidBilling.getInstance(this, "From onActivityResult").handlePurchaseResult(requestCode, resultCode, data);
        }
	}
	
    public Root getUIRoot() {
        return _uiRoot;
    }    
    
    /**
     * System, telephony, volume and media keys return false and stay with Android; every other
     * key, BACK included, returns true. Example: KEYCODE_VOLUME_UP gives false, KEYCODE_BACK gives
     * true.
     */
    public boolean isKeyHandledBySdr( int keyCode ) {    	
        switch (keyCode) {
			// system and telephony keys are left to Android
        	case KeyEvent.KEYCODE_HOME:
        	case KeyEvent.KEYCODE_CALL:
        	case KeyEvent.KEYCODE_ENDCALL:
        	case KeyEvent.KEYCODE_POWER:
        	case KeyEvent.KEYCODE_CAMERA:
        	case KeyEvent.KEYCODE_EXPLORER:
        	case KeyEvent.KEYCODE_ENVELOPE:
        	case KeyEvent.KEYCODE_HEADSETHOOK:
        	case KeyEvent.KEYCODE_FOCUS:
        	case KeyEvent.KEYCODE_NOTIFICATION:
			// volume keys
			case KeyEvent.KEYCODE_VOLUME_UP:
        	case KeyEvent.KEYCODE_VOLUME_DOWN:
        	case KeyEvent.KEYCODE_MUTE:
        	// media keys
			case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			case KeyEvent.KEYCODE_MEDIA_STOP:
			case KeyEvent.KEYCODE_MEDIA_NEXT:
			case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			case KeyEvent.KEYCODE_MEDIA_REWIND:
			case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				return false;

        	default:
        		return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (isKeyHandledBySdr(keyCode))
        {
        	SdrEvents.keyDown(keyCode);
        	return true;
        }
        else {
            return super.onKeyDown(keyCode, event);
        }
    }    

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (isKeyHandledBySdr(keyCode))
        {
        	SdrEvents.keyUp(keyCode);
        	return true;
        }
        else {
            return super.onKeyUp(keyCode, event);
        }
    }
    
	/**
	 * Returns 1 while the keyguard restricts input (screen locked) and 0 otherwise; onResume
	 * compares the result with 0.
	 */
	public int isLocked() {
		KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		if (myKM.inKeyguardRestrictedInputMode()) {
			return 1;
		}
		return 0;
	}
	
	@Override
	public void onAudioFocusChange(int focusChange) {}
	
	/**
	 * Builds the text field through createComponent (which may block when called off the UI
	 * thread), sets its properties from the calling thread, and posts only the position to the
	 * handler. textAlign 1 means right, 2 means centered, any other value means left, and every
	 * case is centered vertically; for example textAlign 2 gives CENTER_HORIZONTAL |
	 * CENTER_VERTICAL. An empty familyName keeps the default typeface.
	 */
	public void createTextField(String text, int x, int y, int width, int height, 
	        int fontHeight, int inputType, int characterLimit, int filter, String customFilter, long nativeListenerPointer, int textColor,
        	int textAlign, String placeHolder, String familyName) 
	{
		_textField = (TextField)createComponent(NdkComponentType.NDK_COMPONENT_TEXT_FIELD);
		_textField.setKeyboardType(inputType);
		_textField.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontHeight);
		_textField.setInputFilters(filter, characterLimit, customFilter);
		_textField.setNativeListenerPointer(nativeListenerPointer);
		_textField.setTextColor(textColor);
		
		int gravity = Gravity.LEFT;
		if (textAlign == 1) {
        	gravity = Gravity.RIGHT;
        } else if (textAlign == 2) {
        	gravity = Gravity.CENTER_HORIZONTAL;
        }
        
		_textField.setGravity(gravity | Gravity.CENTER_VERTICAL);
		_textField.setHint(placeHolder);
		
		if (familyName.length() != 0)
		{
			_textField.setTypeface(Typeface.create(familyName, Typeface.NORMAL));
		}
		_textField.setValue(text);
		Message msg = _handler.obtainMessage();
		msg.obj = new SetComponentPositionArgs(_textField, x, y, width, height);
		_handler.sendMessage(msg);
	}
	
	/**
	 * Reads the text before posting the removal, so the caller gets the final value; with no field
	 * it returns "".
	 */
	public String removeTextField() {
        String str;

        if (_textField == null) {
            str = "";
        } else {
            str = _textField.getValue();
            Message msg = _handler.obtainMessage(); 
            msg.obj = new RemoveComponentArgs(_textField);
            _handler.sendMessage(msg);
            // _textField keeps its reference; the view is removed asynchronously
        }

        return str;
    }

    public String getTextFieldValue() {
        return (_textField == null) ? "" : _textField.getValue();
    }
    
    /**
     * Same direct-or-posted path as the other create methods; off the UI thread it waits until the
     * handler has built the view.
     */
    public WebView createWebView() {
        return (WebView)createComponent(NdkComponentType.NDK_COMPONENT_WEB_VIEW);
    }

    /**
     * On the UI thread the dialog is created and returned at once. From any other thread a slot is
     * reserved, the request is posted, and the caller waits in getRequestedComponent until the
     * handler fills the slot.
     */
    public ProgressDialog createProgressDialog(String message) {
        ProgressDialog component = null;
        int index;
        if (_uiThread == Thread.currentThread()) {
            index = _components.getNextFreeIndex();
            _components.createProgressDialog(index, message);
            component =  (ProgressDialog)_components.getComponent(index);
        } else {
            index = _components.getNextFreeIndex();
            Message msg = _handler.obtainMessage();
            msg.obj = new CreateProgressDialogArgs(index, message);
            _handler.sendMessage(msg); 
            component = (ProgressDialog)getRequestedComponent(index);
        }
        return component;
    }


    /**
     * Same pattern as createProgressDialog; the slot is released again when removeMessageBox is
     * handled.
     */
    public MessageBox createMessageBox(String title, String message, int numButtons, int buttons, long nativePointer) {
        MessageBox component = null;
        int index;
        if (_uiThread == Thread.currentThread()) {
            index = _components.getNextFreeIndex();
            _components.createMessageBox(index, title, message, numButtons, buttons, nativePointer);
            component =  (MessageBox)_components.getComponent(index);
        } else {
            index = _components.getNextFreeIndex();
            Message msg = _handler.obtainMessage();
            msg.obj = new CreateMessageBoxArgs(index, title, message, numButtons, buttons, nativePointer);
            _handler.sendMessage(msg); 
            component = (MessageBox)getRequestedComponent(index);
        }
        return component;
    }

    /**
     * Requests lasting focus on the music stream; the result is only logged and nothing else
     * depends on it.
     */
    private void requestAudioFocusForGame() {
	    AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        // Request audio focus for playback
        int result = audioManager.requestAudioFocus(this,
                                                    // Use the music stream.
                                                    AudioManager.STREAM_MUSIC,
                                                    // Request permanent focus.
                                                    AudioManager.AUDIOFOCUS_GAIN);
        
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.i("SDR", "Audio focus granted to the app");
        } else {
            Log.i("SDR", "Audio focus could not be granted to the app");
        }
    }
    
    
    /**
     * Sets the support context before initialising the device helper, and passes the MAC hash to
     * native code only when the network status isn't NotReachable.
     */
    private void setWifiMacAddress(){
        if (UIDevice.currentDevice != null) {
            Support.setContext(this);
            UIDevice.currentDevice.init();
            if( UIDevice.currentDevice.internetConnectionStatus() != DMONetworkStatus.NotReachable ) {
                setMacAddress(UIDevice.currentDevice.getMacHash());
            }
        }
    }

    /**
     * Native code receives the device id only when the telephony service exists and returns a
     * non-null id.
     */
    private void setIMEI(){
        TelephonyManager mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if( mgr != null ) {
		    String deviceId = mgr.getDeviceId();
		    if( deviceId != null )
		    	setNativeIMEI(deviceId);
		}    
    }
    
    /**
     * getAndroidId returns "" rather than null, so native code receives "" when the id is missing
     * or rejected.
     */
    private void setAndroidID(){
    	String id = getAndroidId();
		if( id != null )
		   	setNativeAndroidID(id);
    }
    
    /**
     * The slot is reserved on the calling thread before posting, so the index travels in the
     * message and the handler can fill exactly that slot while the caller polls it.
     */
    private Object createComponent(NdkComponentType type) {
        Object component = null;
        int index;
        if (_uiThread == Thread.currentThread()) {
            index = _components.getNextFreeIndex();
            _components.createComponent(index, type);
            component =  _components.getComponent(index);
        } else {
            index = _components.getNextFreeIndex();
            Message msg = _handler.obtainMessage();
            msg.obj = new CreateComponentArgs(index, type);
            _handler.sendMessage(msg); 
            component = getRequestedComponent(index);
        }
        return component;
    }
    
    /**
     * Waits 20 ms, then polls every 10 ms until the slot is non-null; interrupts are swallowed and
     * there is no timeout, so it returns only after the handler has filled the slot. It is reached
     * only from non-UI threads, since the handler that fills the slot runs on the UI thread.
     */
    private Object getRequestedComponent(int index) {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {}
        while (_components.getComponent(index) == null) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {}
        }
        return _components.getComponent(index);
    }

    /**
     * Posted so the layout change happens on the UI thread; negative coordinates are clamped
     * there.
     */
    public void setComponentPosition(View component, int x, int y, int w, int h) {
        Message msg = _handler.obtainMessage(); 
        msg.obj = new SetComponentPositionArgs(component, x, y, w, h);
        _handler.sendMessage(msg);
    }

    /**
     * Posted; any nonzero state shows the view and zero hides it.
     */
    public void setComponentVisibility(View component, int state) {
        Message msg = _handler.obtainMessage(); 
        msg.obj = new SetComponentVisibilityArgs(component, state);
        _handler.sendMessage(msg);
    }
    
    /**
     * Posted so TextField.setValue runs on the UI thread.
     */
    public void setTextFieldValue(TextField tf, String str) {
        Message msg = _handler.obtainMessage(); 
        msg.obj = new SetTextFieldValueArgs(tf, str);
        _handler.sendMessage(msg);
    }
    
    /**
     * Posted so WebView.loadUrl runs on the UI thread.
     */
    public void loadUrl(WebView wv, String str) {
        Message msg = _handler.obtainMessage(); 
        msg.obj = new WebViewLoadUrlArgs(wv, str);
        _handler.sendMessage(msg);
    }

    /**
     * Starts the view intent straight from the calling thread; startActivity throws
     * ActivityNotFoundException when nothing can handle it, which canAccessViewIntent can check
     * beforehand.
     */
    public void openURL(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
        startActivity(intent);
    }

    
    /**
     * Uses GONE rather than INVISIBLE, so a hidden view takes no layout space. Example: state 1
     * gives VISIBLE, state 0 gives GONE.
     */
    public void doSetComponentVisibility(SetComponentVisibilityArgs args) {
        if (args.state != 0) {
            args.component.setVisibility(View.VISIBLE);
        } else {
            args.component.setVisibility(View.GONE);
        }
    }
    
    /**
     * Posted; the handler detaches the view and frees its slot.
     */
    public void removeComponent(View component) {
        Message msg = _handler.obtainMessage(); 
        msg.obj = new RemoveComponentArgs(component);
        _handler.sendMessage(msg);
    }
    
    /**
     * Posted; the handler dismisses the box and frees its slot.
     */
    public void removeMessageBox(MessageBox box) {
        Message msg = _handler.obtainMessage(); 
        msg.obj = new RemoveMessageBoxArgs(box);
        _handler.sendMessage(msg);
    }

    /**
     * Posted; the handler dismisses the dialog.
     */
    public void removeProgressDialog(ProgressDialog progress) {
        Message msg = _handler.obtainMessage(); 
        msg.obj = new RemoveProgressDialogArgs(progress);
        _handler.sendMessage(msg);
    }

    /**
     * Posted so the dialog is shown from the UI thread.
     */
    public void showMessageBox(MessageBox box) {
        Message msg = _handler.obtainMessage(); 
        msg.obj = new ShowMessageBoxArgs(box);
        _handler.sendMessage(msg);
    }
    
    /**
     * Every caller of getPackageName on this activity, including the package-info lookups here,
     * gets the name passed to the constructor.
     */
    @Override
    public String getPackageName() {
        return _activityPackageName;
    }
    
    /**
     * Native entry point that receives a link URL.
     */
    public native void sendLinkURL(String url);
    
    /**
     * Posts a marker so finish() runs from the handler on the UI thread.
     */
    public void backKeyEvent() {
    	Message msg = _handler.obtainMessage();
    	msg.obj = new FinishActivityArgs();
    	_handler.sendMessage(msg);
    }
    
    /**
     * Carries no data; its class alone tells MessageHandler to finish the activity.
     */
    private static class FinishActivityArgs {
    	public FinishActivityArgs() {           
        }
    }
    
    /**
     * The first call creates the shared connector with the given app id and native listener
     * pointer; later calls return that same connector and ignore their arguments.
     */
    public FacebookConnector createFacebookConnector(String appID, long nativeListenerPointer) {
        FacebookConnector facebook = null;
        
        if( _facebook != null ) {
            facebook = _facebook;
        } else {
            _facebook = new FacebookConnector(this, appID, nativeListenerPointer);
            facebook = _facebook;
        }
        
        return facebook;
    }

    /**
     * Only with the Google store is the billing instance fetched, once, and cached in
     * mAndroidBilling; with any other store the result is null.
     */
    public AndroidBilling getAndroidBillingManager() {
        if (InAppShopType.values()[SdrRoot.getShopId()] == InAppShopType.GOOGLE)  {
            if( mAndroidBilling == null )
            	    mAndroidBilling = AndroidBilling.getInstance(this, "From getAndroidBillingManager");
		    return mAndroidBilling;
        }
        return null;
    }

    public AmazonBillingObserver getAmazonBillingObserver() {
        return _amazonBillingObserver;
    }
    
    /**
     * True for a network that is connected or still connecting; false when no network is active.
     */
    public boolean isConnectedToNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    
    /**
     * Falls back to "Unknown" when the package lookup fails.
     */
    public String getAppVersion() {
    	PackageManager manager = this.getPackageManager();
    	PackageInfo info;
    	String result = "Unknown";
    	try {
			info = manager.getPackageInfo(_activityPackageName, 0);
			result = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
			// ignore the exception
		}
		return result;
    }
    
    /**
     * Returns the version code as text, or "0" when the package lookup fails.
     */
    public String getAppBuildNumber() {
    	PackageManager manager = this.getPackageManager();
    	PackageInfo info;
    	String result = "0";
    	try {
			info = manager.getPackageInfo(_activityPackageName, 0);
			result = String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
			// ignore the exception
		}
		return result;
    }
    
    /**
     * Compares the store app's dotted version with 2.3.4 part by part. Examples: "3.1" returns
     * true at the first part (2 < 3), "2.3.4" matches all three parts and returns true (3 <= 3),
     * "2.3" matches two parts and then returns false (3 <= 2 fails), and a missing store package
     * returns true. A part that isn't a plain integer makes parseInt throw, and only
     * NameNotFoundException is caught.
     */
    public boolean isMarketVersionSupported() {
        boolean result = false;
        int[] supportedVersion = {2, 3, 4};
        PackageManager packageManager = this.getPackageManager();
        PackageInfo info;
        try {
            info = packageManager.getPackageInfo("com.android.vending",0);
            System.out.println("vending name: " + info.versionName);
            String [] currentVersion = info.versionName.split("\\.");
            if (currentVersion.length == 0) {
                result = false;
            } else {
                for (int i = 0; i < Math.min(supportedVersion.length, currentVersion.length); i++) {
                    int curDigit = Integer.parseInt(currentVersion[i]);
                    if (supportedVersion[i] < curDigit) {
                        return true;
                    } else if (supportedVersion[i] > curDigit) {
                        return false;
                    }
                }
                result = supportedVersion.length <= currentVersion.length;
            }
        } catch (PackageManager.NameNotFoundException e) {
            result = true;
            // ignore the exception
        }
        return result;
    }

    public int getDisplayWidth() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);	    
    	return metrics.widthPixels;
    }
    
    public int getDisplayHeight() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);	    
    	return metrics.heightPixels;
    }
    
    /**
     * DENSITY_DEFAULT is 160, so a density of 2.0 gives 320.
     */
    public float getDPI() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);	    
    	return DisplayMetrics.DENSITY_DEFAULT * metrics.density;
    }
    
    /**
     * Width in inches is pixels divided by the horizontal dpi, then 25.4 mm per inch. Example: 720
     * px at 320 dpi gives 2.25 in, or 57.15 mm.
     */
    public float getDisplayWidthInMM() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);	    
	    float widthInInches = metrics.widthPixels / metrics.xdpi;
	    
    	return widthInInches * 25.4f;
    }
    
    /**
     * Same as the width calculation but with vertical pixels and ydpi.
     */
    public float getDisplayHeightInMM() {
	    DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);	    
	    float heightInInches = metrics.heightPixels / metrics.ydpi;
	    
    	return heightInInches * 25.4f;
    }
    
    /**
     * Language and country come from the JVM default locale, as ISO codes.
     */
    public String getLanguageCode() {
    	Locale locale = Locale.getDefault();    	 
    	return locale.getLanguage();
    }
    
    public String getCountryCode() {
    	Locale locale = Locale.getDefault();    	 
    	return locale.getCountry();
    }
    
    /**
     * Posted so the chooser starts from the UI thread through doSendEmail.
     */
    public void sendEmail(String address, String cc, String subject, String text) {
    	Message msg = _handler.obtainMessage(); 
    	msg.obj = new SendEmailArgs(address, cc, subject, text);
    	_handler.sendMessage(msg);
    }
    
    /**
     * Recipients and CC are split on ';' (for example "first;second" gives two entries), CC is
     * attached only when non-empty, and the body is parsed as HTML. Any exception, including a
     * missing mail app, is logged with its stack trace instead of being rethrown.
     */
    public void doSendEmail(String address, String cc, String subject, String text) {
    	try {
        	Intent emailIntent = new Intent(Intent.ACTION_SEND);
        	emailIntent.setType("text/html");
        
        	// specify the recipient
        	emailIntent.putExtra(Intent.EXTRA_EMAIL, address.split(";"));
        	
        	if (cc.length() != 0) {
        		emailIntent.putExtra(Intent.EXTRA_CC, cc.split(";"));
        	}
        	
        	// specify the subject 
        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        
        	// specify the body
            emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text));
        	
    		startActivity(emailIntent);
    	} catch (Exception e) {
    		Log.e("SDR", "Exceptiopn thown while sending email");
    		Log.e("SDR", e.getMessage());
    		
    		StackTraceElement[] traces = e.getStackTrace();
    		for (StackTraceElement el : traces)
    		{
    			Log.e("SDR", el.toString());
    		}
    		
    	}
    }
    
    /**
     * With write access required only MEDIA_MOUNTED counts; otherwise a read-only mount is also
     * accepted.
     */
    public boolean isExternalStorageMounted(boolean requiresWriteAccess) {
        String state = Environment.getExternalStorageState();
        if (requiresWriteAccess) {
            return Environment.MEDIA_MOUNTED.equals(state);
        } 
        return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
    } 
    
    /**
     * Returns the name of the first Google-type account, or "" when the device has none.
     */
    public String getGoogleAccountName() {
    	String name = "";
    	
    	AccountManager accmgr = AccountManager.get(this);
    	Account[] accounts = accmgr.getAccountsByType("com.google");
       
    	if (accounts.length != 0) {
    		System.out.println( accounts[0].name );
    		name = accounts[0].name;
    	}
    	
    	return name;
    }
    
    /**
     * Id of the default time zone.
     */
    public String getTimeZoneId() {    	
    	return TimeZone.getDefault().getID();
    }
    
	/**
	 * Runs on the UI thread's looper and picks the action from the class of msg.obj; each posted
	 * request has its own argument class, and unmatched objects fall through to the final reset.
	 */
	private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	
        	if (msg.obj instanceof SendEmailArgs) {
        		SendEmailArgs args = (SendEmailArgs) msg.obj;
        		
        		doSendEmail(args.to, args.cc, args.subject, args.text);
        	}
        	else if (msg.obj instanceof FinishActivityArgs) {
        		finish();
        	} 
        	else if (msg.obj instanceof CreateComponentArgs) {
        		CreateComponentArgs args = (CreateComponentArgs) msg.obj;
        		
        		_components.createComponent(args.index, args.type);
        	} 
        	else if (msg.obj instanceof CreateMessageBoxArgs) {
        		CreateMessageBoxArgs args = (CreateMessageBoxArgs) msg.obj;
        		
        		_components.createMessageBox(
        				args.index, 
        				args.title, 
        				args.message, 
        				args.numButtons,
        				args.buttons, 
        				args.nativePointer);
        	} 
        	else if (msg.obj instanceof CreateProgressDialogArgs) {
        		CreateProgressDialogArgs args = (CreateProgressDialogArgs) msg.obj;
        		
        		_components.createProgressDialog(
        				args.index, 
        				args.message);
        	} 
        	else if (msg.obj instanceof ShowMessageBoxArgs) {
        		((ShowMessageBoxArgs) msg.obj).messageBox.showDialog();
        	}
        	else if (msg.obj instanceof WebViewLoadUrlArgs) {
        		((WebViewLoadUrlArgs) msg.obj).wv.loadUrl(((WebViewLoadUrlArgs) msg.obj).url);
        	}
        	else if (msg.obj instanceof SetTextFieldValueArgs) {
        		((SetTextFieldValueArgs) msg.obj).tf.setValue(((SetTextFieldValueArgs) msg.obj).newValue);
        	}
	        else if (msg.obj instanceof SetComponentVisibilityArgs) {
	        	doSetComponentVisibility((SetComponentVisibilityArgs)msg.obj);
	        }
	        else if(msg.obj instanceof SetComponentPositionArgs) {
	            SetComponentPositionArgs args = (SetComponentPositionArgs)msg.obj;
	            // Negative coordinates are clamped to 0 by changing the args object; for example x
	            // = -5 is placed at 0 with unchanged width.
	            if (args.x < 0) {
	              args.x = 0;
	            }
	            
	            if (args.y < 0) {
	              args.y = 0;
	            }
	            
	            Root.Layout.setLeft(args.component, args.x);
	            Root.Layout.setTop(args.component, args.y);
	            Root.Layout.setWidth(args.component, args.w);
	            Root.Layout.setHeight(args.component, args.h);                
	        }
	        else if (msg.obj instanceof RemoveComponentArgs) {
	            RemoveComponentArgs args = (RemoveComponentArgs)msg.obj;
	            // The view is detached from its parent before its slot is released; freeComponent
	            // ignores views that were never in the table.
	            Root.Layout.removeFromView((ViewGroup)Root.Layout.getParent(args.component), args.component);
	            _components.freeComponent(args.component);
	        } 
	        else if (msg.obj instanceof RemoveProgressDialogArgs) {
	            RemoveProgressDialogArgs args = (RemoveProgressDialogArgs)msg.obj;
	            args.progressDialog.dismiss();
	        } 
	        else if (msg.obj instanceof RemoveMessageBoxArgs) {
	            RemoveMessageBoxArgs args = (RemoveMessageBoxArgs)msg.obj;
	            // Slot release happens only after the box has been removed.
	            args.messageBox.removeMessageBox();
	            _components.freeComponent(args.messageBox);
	        }
	            
	        // Runs after every branch: native code is told to reset its active text field whenever
	        // the message object is not the current _textField.
	        if (msg == null || msg.obj != _textField) {
        		resetActiveTextField();
        	}
        }
    }
    
    /**
     * Set by the push dialog buttons before handlePushPermissions saves the value.
     */
    public void setPushPermitionsValue(boolean flag) {
    	pushPermited = flag;
    }
    private native void setMacAddress(String hash);
    private native void setNativeIMEI(String imei);
    private native void setNativeAndroidID(String androidId);
    /**
     * Enables push, logs the push id read from the library preferences, then gives the
     * application's push id to SdrPushNotification as the device token. Any exception is logged
     * with its full stack trace and push stays unregistered.
     */
    private void activateUrbanAirship() {
		try {
			// Enable Urban Airship push and log the push id
			PushManager.enablePush();
			
			PushPreferences prefs = PushManager.shared().getPreferences();
			String pushId = prefs.getPushId();
			Log.i("SDR Push", "APID: "+pushId);
			
	    	// hand the push id to SdrPushNotification as device token
	    	SdrPushNotification.getInstance().setDeviceToken(SdrApplication.thisSdrApp.getPushId());       	
		    	
		}
		catch (Exception e)
		{
			Log.e("SDR Push", "Registration failed with exception: "+e.getLocalizedMessage());
			
			StringBuffer sb = new StringBuffer();
			
			StackTraceElement[] elements = e.getStackTrace();
			
			for(StackTraceElement el : elements) {
				sb.append(el.toString()+"\n");
			}
			
			Log.e("SDR Push", sb.toString());
		}
    }
    
    /**
     * Saves the answer and marks the question as asked with a synchronous commit, so the prompt is
     * not shown on later starts; push is activated only when granted.
     */
    private void handlePushPermissions() {
    	
    	SharedPreferences settings = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor =settings.edit();      
        editor.putBoolean(PUSHPERMITIONS_GRANTED, pushPermited);  
        editor.putBoolean(PUSHPERMITIONS_ASKED, true);
        boolean granted = pushPermited;
        Log.i("=-=-=-=-=-=-Permitions", "granted is  "+granted);
        editor.commit();
        if(granted == true) {
            activateUrbanAirship();          
        }

    }
    /**
     * The dialog can't be cancelled, so the user has to pick yes or no; both buttons record the
     * choice, close the dialog and replay the video.
     */
    private void askPermitionForPush(){    	
        AlertDialog.Builder alt_bld = new AlertDialog.Builder(this);
        alt_bld.setMessage("Would you like to enable push notifications?")
        .setCancelable(false)
        .setPositiveButton("yes",new DialogInterface.OnClickListener() { 
        	public void onClick(DialogInterface dialog, int id) {
        		setPushPermitionsValue(true);
    	        handlePushPermissions();
        		dialog.cancel();
        		SdrVideoPlayer.replayVideo();

        	}            
        })
        .setNegativeButton("no",  new DialogInterface.OnClickListener() {
        	   public void onClick(DialogInterface dialog, int id) {
        		setPushPermitionsValue(false);
 	            handlePushPermissions();
        	    dialog.cancel();
        		SdrVideoPlayer.replayVideo();

        	   }
        	});
        AlertDialog alert = alt_bld.create();
        alert.setTitle("Push Notifications");
        alert.show();
    }
    
    /**
     * Reads the "ro.serialno" system property through reflection. When reflection fails, the
     * still-null value is concatenated with "xxx", giving "nullxxx", so the caller's startsWith
     * check still gets a string.
     */
    private String getDeviceSerialNumber() {
        String serialNumber = null;

       	try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialNumber = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
	           serialNumber = serialNumber + "xxx";
   	        Log.i("=-=-=-=-=-=-","device serial number unavailable " );
        }
        return serialNumber;
    }
    
    /**
     * Forwards to the Facebook connector if one was created, then retries sending any stored push
     * info.
     */
    public void update() {
    	if (_facebook != null) {
    		_facebook.update();
    	}
    	
    	// try to resend the push info
    	SdrPushNotification.getInstance().sendStoredPushInfoIfAny();
    }

    /**
     * Native heap figures are divided by 1024 * 1024 as doubles, while the runtime figures use
     * integer division by 1048576 and show whole MB only (for example 25,165,824 bytes gives
     * 24.00). The class name's package prefix is removed by a regex, in which '.' matches any
     * character.
     */
    public static void logHeap(Class<?> clazz) {
        if (DEBUG_MEMORY) {
            Double allocated = (double)Debug.getNativeHeapAllocatedSize() / (1024 * 1024);
            Double available = (double)Debug.getNativeHeapSize() / (1024.0 * 1024.0);
            Double free = (double)Debug.getNativeHeapFreeSize() / (1024.0 * 1024.0);
            DecimalFormat df = new DecimalFormat();
            df.setMaximumFractionDigits(2);
            df.setMinimumFractionDigits(2);
            
            Log.d("APP", "debug. =================================");
            Log.d("APP", "debug.heap native: allocated " + df.format(allocated) + "MB of " + df.format(available) + "MB (" + df.format(free) + "MB free) in [" + clazz.getName().replaceAll("net.melderix.sdr.app.", "") + "]");
            Log.d("APP", "debug.memory: allocated: " + df.format(Double.valueOf(Runtime.getRuntime().totalMemory() / 1048576L)) + "MB of " + df.format(Double.valueOf(Runtime.getRuntime().maxMemory() / 1048576L)) + "MB (" + df.format(Double.valueOf(Runtime.getRuntime().freeMemory() / 1048576L)) + "MB free)");        
            System.gc();
            System.gc();
        }
    }
    
	/**
	 * Native notifications sent at the end of onPause and onResume.
	 */
	private native void javaActivityBackgrounded();
	private native void javaActivityForegrounded();
	/**
	 * Called by MessageHandler after it handles a message.
	 */
	private native void resetActiveTextField(); 
	
	/**
	 * Skips the prompt when the serial starts with gBadMotorolaSerialNumber. Otherwise it prompts
	 * only if the ASKED preference is still false and this instance hasn't shown the prompt yet.
	 */
	private void askPermitionForPushNotification(){
		String deviceSerialNumber;
		boolean noPushNotification;
		deviceSerialNumber = getDeviceSerialNumber();
	    Log.i("=-=-=-=-=-=-Permitions", "from askPermitionForPushNotification " );
		noPushNotification = deviceSerialNumber.startsWith(gBadMotorolaSerialNumber);

		if(noPushNotification == true) Log.i("=-=-=-=-=-=-Permitions", "Push notification is not available on this device " );
		else {
		    Log.i("=-=-=-=-=-=-Permitions", "Push notification is enabled for this device " );
		    final SharedPreferences settings = getPreferences(MODE_PRIVATE);
		    boolean asked= settings.getBoolean(PUSHPERMITIONS_ASKED, false);
		    Log.i("=-=-=-=-=-=-Permitions", "asked is  "+asked);

		    if( asked == false && promptShown == false) {
		       askPermitionForPush();
		       promptShown = true;
	           Log.i("=-=-=-=-=-=-Permitions", "Prompt for Push");

		    }
		}
		
	}

}
