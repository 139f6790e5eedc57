/*
 * Picks one action from the launching intent and sends that same action first to the drawing
 * service and then to the roar service. It then stores the opposite of the stop decision under
 * service_running before closing.
 */
package com.pelrario.gorillainphoneprank;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.pelrario.gorillainphone.R;
import com.pelrario.gorillainphoneprank.service.DrawOverAppService;
import com.pelrario.gorillainphoneprank.service.GorillaRoarService;
import com.pelrario.gorillainphoneprank.service.PrankActions;

/**
 * The launcher starts the prank; opened from a notification, or by the roar's end, it stops it.
 * service_running is what BootReceiver reads after a boot. It shows nothing and finishes at once.
 */
public class AnimalPrankNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Either extra set to true means stop. An intent carrying neither, such as the launcher's,
        // means start.
        boolean stop = intent.getBooleanExtra("com.pelrario.gorillaprank.service.action.stopPrank", false)
                || intent.getBooleanExtra("intentfromservice", false);
        String action = stop ? PrankActions.ACTION_STOP : PrankActions.ACTION_START;
        // The start order matters to callers reading started services in sequence: the drawing
        // service always comes first.
        startService(new Intent(this, DrawOverAppService.class).setAction(action));
        startService(new Intent(this, GorillaRoarService.class).setAction(action));
        // commit writes synchronously, so the flag is stored before finish. A start stores true
        // and either stop path stores false.
        getSharedPreferences(getString(R.string.app_name), MODE_PRIVATE).edit()
                .putBoolean("service_running", !stop).commit();
        finish();
    }
}
