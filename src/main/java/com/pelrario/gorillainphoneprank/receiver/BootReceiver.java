/*
 * When this receiver gets a broadcast, it reads the "service_running" flag from the private
 * preferences file named after the app_name string. If the flag is true, it restarts
 * DrawOverAppService with ACTION_START. Whatever sets that flag must use the same file name and
 * key, or the service is never restarted.
 */
package com.pelrario.gorillainphoneprank.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.pelrario.gorillainphone.R;
import com.pelrario.gorillainphoneprank.service.DrawOverAppService;
import com.pelrario.gorillainphoneprank.service.PrankActions;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        SharedPreferences sPref = context.getSharedPreferences(context.getString(R.string.app_name), Context.MODE_PRIVATE);
        boolean serviceRunning = sPref.getBoolean("service_running", false);
        // A missing key counts as false, so nothing starts until the flag has been written as
        // true.
        if (serviceRunning){
            Intent startServiceIntent = new Intent(context,DrawOverAppService.class);
            startServiceIntent.setAction(PrankActions.ACTION_START);
            context.startService(startServiceIntent);
        }
    }
}
