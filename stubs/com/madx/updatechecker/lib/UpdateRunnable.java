package com.madx.updatechecker.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.widget.Toast;

/**
 * Stand-in for the update checker library (not served on Maven Central). It would ask the app
 * store for the newest version; no store is reachable here, so the newest version it knows is the
 * installed one, read from the package manager. start() reports on the given handler: forced, it
 * tells the user that the installed version is the newest; otherwise nothing shows.
 */
public class UpdateRunnable {

    private final Context context;
    private final Handler handler;
    private boolean force;

    public UpdateRunnable(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public UpdateRunnable force(boolean force) {
        this.force = force;
        return this;
    }

    public void start() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                String installed;
                try {
                    installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    return;
                }
                if (force) {
                    Toast.makeText(context, "Version " + installed + " is the newest version", Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
