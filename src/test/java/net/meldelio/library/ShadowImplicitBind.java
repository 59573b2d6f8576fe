package net.meldelio.library;

import android.content.Intent;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Like a device for the manifest's targetSdkVersion 19, where an implicit service intent may be
 * bound (the billing code binds the Market's service so). Robolectric refuses it for every target.
 * Named in robolectric.properties, so every test and the start driver run with it.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowImplicitBind extends ShadowContextImpl {
	@Override
	protected void validateServiceIntent(Intent service) {
	}
}
