/*
 * Deferred action that, when execute runs, starts the held intent for a result with request code 2
 * from the given ActivityHost, and does nothing if the intent is null.
 */
package app.gms;

import android.content.Intent;

import app.gms.api.ActivityHost;

final class StartActivityCallback extends ActivityCallback {
    final Intent intent;
    final ActivityHost activity;
    StartActivityCallback(Intent intent, ActivityHost activity, int n) {
        super();
        this.intent = intent;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        Intent intent = this.intent;
        if (intent != null) {
            this.activity.startActivityForResult(this.intent, 2);
        }
    }
}
