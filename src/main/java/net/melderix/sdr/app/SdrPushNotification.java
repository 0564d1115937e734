/*
 * Lazy singleton that buffers the latest push, error message and device token and hands them to
 * native code through SdrRoot once the activity's run state is no longer INACTIVE. Each setter
 * replaces its stored value and flushes at once if the app is running; otherwise values wait for a
 * later sendStoredPushInfoIfAny call. Only the newest value of each kind is kept, so earlier ones
 * set while inactive are lost.
 */
package net.melderix.sdr.app;

public class SdrPushNotification {
	private static class Push {
		private String message;
		private String payload;
		private SdrActivity.RunState runState;

		public Push(String message, String payload, SdrActivity.RunState runState) {
			this.message = message;
			this.payload = payload;
			this.runState = runState;
		}

		public String getMessage() {
			return message;
		}

		public String getPayload() {
			return payload;
		}

		public SdrActivity.RunState getRunState() {
			return runState;
		}

	}

	private static SdrPushNotification instance = null;
	private Push storedPush = null;
	private String storedErrorMessage = null;
	private String storedDeviceToken = null;
	
	static {
		System.loadLibrary("sdr");
	}

	public static SdrPushNotification getInstance() {
		if (instance == null) {
			instance = new SdrPushNotification();
		}

		return instance;
	}
	
	/**
	 * @return true if the activity is running and native calls can be sent for it
	 */
	private boolean appInitialized() {
		
		return (SdrActivity.getRunState() != SdrActivity.RunState.INACTIVE);
	}

	public void setPush(String message, String payload, SdrActivity.RunState runState) {
		storedPush = new Push(message, payload, runState);
		
		if (appInitialized()) {
			sendStoredPushInfoIfAny();
		}
	}

	public void setErrorMessage(String errorMsg) {
		storedErrorMessage = errorMsg;
		
		if (appInitialized()) {
			sendStoredPushInfoIfAny();
		}
	}

	public void setDeviceToken(String deviceToken) {
		this.storedDeviceToken = deviceToken;
		
		if (appInitialized()) {
			sendStoredPushInfoIfAny();
		}
	}

	/**
	 * Sends in fixed order, error then token then push, and clears each after sending so a
	 * repeated call does not resend it.
	 */
	public void sendStoredPushInfoIfAny() {
		if (storedErrorMessage != null) {
			SdrRoot.onErrorMessage(storedErrorMessage);
			storedErrorMessage = null;
		}

		if (storedDeviceToken != null) {
			SdrRoot.onTokenReceived(storedDeviceToken);
			storedDeviceToken = null;
		}

		if (storedPush != null) {
			// The run state recorded when the push was set, not the current one, goes to native
			// code as its integer code.
			SdrRoot.pushNotificationReceived(storedPush.getMessage(),
					storedPush.getPayload(), storedPush.getRunState().getNativeCode() );
			storedPush = null;
		}
	}

	/** native **/
	public native void urbanAirshipPushNotificationReceived();
	public native void registerAppIdInBE(String appId);

}
