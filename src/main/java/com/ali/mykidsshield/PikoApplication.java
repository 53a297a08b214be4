/*
 * Application class that starts the embedded dashboard server when the process starts and stops it
 * on termination. The initialized flag records whether start succeeded.
 */
package com.ali.mykidsshield;

import android.app.Application;
import android.util.Log;

import app.kiosk.DashboardServer;

public class PikoApplication extends Application {
    public DashboardServer dashboardServer;
    
    @Override
    public final void onCreate() {
        super.onCreate();
        
        // Start embedded dashboard server on localhost:9120
        try {
            dashboardServer = new DashboardServer(this);
            // The inner catch handles a failed start and leaves the server object set with
            // initialized still false. The outer catch handles a failed constructor and leaves
            // dashboardServer null, which onTerminate checks for.
            try {
                dashboardServer.start();
                dashboardServer.initialized.set(true);
                Log.i("DashboardHttpServer", "Dashboard server started on localhost port 9120");
            } catch (Exception e) {
                Log.e("DashboardHttpServer", "Failed to start server", e);
            }
        } catch (Exception e) {
            Log.e("PikoApplication", "Failed to start dashboard server", e);
        }
        
        Log.i("PikoApplication", "Piko Application initialized");
    }
    
    @Override
    public final void onTerminate() {
        super.onTerminate();
        
        // Stop the server
        if (dashboardServer != null) {
            // The flag is cleared before stop, so it already reads false while shutdown runs or if
            // stop throws.
            dashboardServer.initialized.set(false);
            try {
                dashboardServer.stop();
            } catch (Exception e) {
                Log.w("DashboardHttpServer", "Error stopping server", e);
            }
        }
    }
}
