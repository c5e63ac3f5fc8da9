/*
 * A Robolectric shadow that replaces ServiceWorkerController.getInstance with a controller that
 * does nothing, so Cordova's start-up call succeeds.
 */
package com.lanlevio.news;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the host's WebView provider, which Robolectric lacks: Cordova's web view client
 * asks it for the service worker controller at start.
 */
@Implements(ServiceWorkerController.class)
public class ShadowServiceWorkerController {

	@Implementation
	protected static ServiceWorkerController getInstance() {
		// A new controller is made on every call. It ignores any client it is given and reports
		// null settings.
		return new ServiceWorkerController() {
			@Override
			public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
				return null;
			}

			@Override
			public void setServiceWorkerClient(ServiceWorkerClient client) {
			}
		};
	}
}
