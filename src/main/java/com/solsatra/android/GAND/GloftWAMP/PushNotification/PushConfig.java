package com.solsatra.android.GAND.GloftWAMP.PushNotification;

/**
 * Settings of the push notification image.
 */
final class PushConfig {

	/**
	 * The client id that names the app in the config service and in the asset path.
	 */
	static String clientId = "GloftWAMP";
	/**
	 * Name of the image, both on the asset host and as the local raw resource (res/raw).
	 */
	static String imageName = "push_image";
}
