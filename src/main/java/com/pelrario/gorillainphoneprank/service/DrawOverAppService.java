/*
 * A started, unbound service that places a full-screen, translucent window over other apps and
 * runs a CustomAnimationView inside it. ACTION_START posts addOverlay to the handler and
 * immediately makes the service foreground, with a notification that opens
 * AnimalPrankNotificationActivity. ACTION_STOP, or a null intent, drops foreground state and stops
 * the service. onDestroy then stops the animation and removes the window. overlayAdded guards
 * against adding a second window. loadScreenSize copies the display height and two settings into
 * public static fields.
 */
package com.pelrario.gorillainphoneprank.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.pelrario.gorillainphone.R;
import com.pelrario.gorillainphoneprank.AnimalPrankNotificationActivity;
import com.pelrario.gorillainphoneprank.utils.AppSettings;

@SuppressLint("NewApi")
public class DrawOverAppService extends Service {
    private WindowManager windowManager;
    private View overlayView;
    /**
     * These statics are rewritten by loadScreenSize each time an overlay is added. Until then they
     * hold these defaults.
     */
    public static int screenHeight = 800;

    public static int rows = 1;
    public static int columns = 1;
    public static int maxPieces = 10;
    private CustomAnimationView animationView;
    private boolean overlayAdded;
    /**
     * Bound to the Looper of the thread that creates the service, so posted runnables run there.
     */
    Handler handler = new Handler();
    /**
     * Delay in milliseconds before the overlay is added. onStartCommand sets it to 0.
     */
    int delay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }


    @Override
    public void onDestroy() {

        if (animationView != null) {
            animationView.stopAnimation();
        }
        // removeView can throw if the window was never attached, for example when addOverlay is
        // still pending. The finally block clears the flag either way.
        if (windowManager != null && overlayView != null) {
            try {
                windowManager.removeView(overlayView);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                overlayAdded = false;
            }

        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // A delay of 0 still defers addOverlay to a later pass of the handler's message loop.
            delay = 0;
            if (PrankActions.ACTION_START.equals(intent.getAction())) {
                // Stops a repeated start action from adding a second overlay once one is due.
                if (!overlayAdded) {
                    // The flag is set before posting, not when the window is attached, so a second
                    // ACTION_START that arrives before the post runs is ignored.
                    overlayAdded = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addOverlay(getApplicationContext());

                        }
                    }, delay);
                    // Foreground state starts right away, ahead of the posted overlay.
                    showForegroundNotification();
                }
            } else if (PrankActions.ACTION_STOP.equals(intent.getAction())) {
                stopForeground(true);
                handler.removeMessages(0);
                stopSelf();
            }


        } else {
            // With START_STICKY, a restart by the system delivers a null intent, which lands here
            // and stops the service instead of rebuilding the overlay.
            stopForeground(true);
            stopSelf();
            handler.removeMessages(0);
        }
        return START_STICKY;
    }

    private void showForegroundNotification() {
        Intent notificationIntent =
                new Intent(this, AnimalPrankNotificationActivity.class);

        notificationIntent.putExtra("com.pelrario.gorillaprank.service.action.stopPrank", true);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Builds a pending intent for startActivity() method
        PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this,
                0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification id is 101. startForeground needs a notification, so one is posted
        // whenever ACTION_START adds an overlay.
        startForeground(101, new NotificationCompat.Builder(this)
                .setSmallIcon(notificationIcon())
                .setContentTitle(getString(R.string.app_name))
                .setOngoing(true)
                .setAutoCancel(true)
                .setContentIntent(pendingNotificationIntent)
                .setContentText(getString(R.string.tap_to_stop))
                .getNotification());
    }

    private void addOverlay(Context context) {
        // windowManager is assigned here, so onDestroy and removeHandler only try to remove a
        // window after an overlay has been attempted.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // This call must follow the line above, because it reads the default display through
        // windowManager.
        loadScreenSize();

        // Full-screen overlay that takes neither focus nor touches
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);


        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the size and flags of the overlay come from params at
        // addView time.
        overlayView = layoutInflater.inflate(R.layout.layout_animation, null);

        animationView = overlayView.findViewById(R.id.animation_view);
        animationView.setClickable(false);

        // Measured sizes are only known after the first layout, so starting the animation waits
        // until then. The listener removes itself so the animation starts only once.
        animationView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        animationView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int w = animationView.getMeasuredWidth();
                        int h = animationView.getMeasuredHeight();
                        animationView.startAnimation(w, h);
                    }
                });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        windowManager.addView(overlayView, params);
        // The flag is set again here, although onStartCommand already set it before posting.
        overlayAdded = true;


    }

    private int notificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // Lollipop and later get the separate small icon; earlier versions use the launcher icon.
        return useWhiteIcon ? R.drawable.icon_lollipop : R.mipmap.ic_launcher;
    }


    private void loadScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        rows = AppSettings.getSize(this);
        columns = AppSettings.getSpeed(this);
        // Example: columns 3 gives 10 and columns 1 gives 30. The middle test repeats the first
        // one, so its 20 is never picked.
        maxPieces = columns > 1 ? 10 : columns > 1 ? 20 : 30;

    }

    /**
     * Handles a message of any kind by removing the overlay and clearing overlayAdded. A failed
     * removal is logged, and the flag is still cleared by the finally block.
     */
    private Handler removeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {

            if (windowManager != null && overlayView != null) {
                try {
                    windowManager.removeView(overlayView);

                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                } finally {
                    overlayAdded = false;
                }
            }

            return true;
        }
    });


}
