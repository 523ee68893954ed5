/*
 * Reports one screen view to each of two analytics trackers held by the application object.
 * startGoogleAnalytics fetches the app tracker, then the ecommerce tracker, and passes each to
 * setScreenHint, which sets the screen name and sends the hit.
 */
package br.gov.miterio.receita.pessoafisica.util;

import android.app.Activity;

import br.gov.miterio.receita.pessoafisica.ui.RestituicaoApplication;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
	
	/**
	 * The activity's application must be a RestituicaoApplication, or the cast throws
	 * ClassCastException before any hit is sent.
	 */
	public static void startGoogleAnalytics(Activity activity, String screen) {
		// Get tracker.
        Tracker t = ((RestituicaoApplication) activity.getApplication()).getTracker(RestituicaoApplication.TrackerName.APP_TRACKER);

        // Set screen name.
        setScreenHint(t, screen);
        
        // Get ecommerce tracker.
        t = ((RestituicaoApplication) activity.getApplication()).getTracker(RestituicaoApplication.TrackerName.ECOMMERCE_TRACKER);
        
        // Set screen name.
        setScreenHint(t, screen);
	}
	
	public static void setScreenHint(Tracker t, String screen) {
        t.setScreenName(screen);

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
	}
}
