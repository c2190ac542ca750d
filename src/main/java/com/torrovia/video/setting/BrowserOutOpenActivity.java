/*
 * Takes the link carried as data in the launching intent and hands it to DeepLinkHandler, then
 * forwards to MainActivity and closes itself. Once the app has started, the link is opened at once
 * if the current web session has loaded, and pendingUrl is then cleared.
 */
package com.torrovia.video.setting;

import browser.WebSession;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.torrovia.video.MainActivity;

import activity.CompatActivity;

import settings.DeepLinkHandler;
import settings.AppSettings;

public final class BrowserOutOpenActivity extends CompatActivity {
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Uri data = getIntent().getData();
        // With no data the earlier pendingUrl is kept, so a link stored by a previous launch can
        // still be opened here.
        if (data != null) {
            String uri = data.toString();
            DeepLinkHandler.pendingUrl = uri;
        }
        if (AppSettings.appStarted) {
            DeepLinkHandler handler = DeepLinkHandler.INSTANCE;
            if (DeepLinkHandler.pendingUrl.length() > 0) {
                WebSession session = handler.getCurrentSession();
                boolean ready = false;
                if (session != null) {
                    ready = session.getLoadState().isLoaded();
                }
                if (ready) {
                    handler.openUrl(DeepLinkHandler.pendingUrl);
                    DeepLinkHandler.pendingUrl = "";
                } else {
                    // Open the link later once the browser is ready
                    DeepLinkHandler.openPending = true;
                }
            }
        }
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
