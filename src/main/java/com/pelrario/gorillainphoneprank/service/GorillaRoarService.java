/*
 * A started service that, after a delay taken from the settings, places a full-screen,
 * non-touchable overlay holding an AnimalCustomAnimationView. If the roar setting is on, it also
 * plays the roar sound. The service acts as the view's HitListener. onFinished opens
 * AnimalPrankNotificationActivity, stops the service and frees the sound. onHit changes the view's
 * frame delay. ACTION_STOP or a null intent frees the sound and stops the service, and onDestroy
 * stops the view and removes the window. The foreground notification is shown only when the
 * notification setting is on.
 */
package com.pelrario.gorillainphoneprank.service;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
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
import com.pelrario.gorillainphoneprank.utils.HitListener;
import com.pelrario.gorillainphoneprank.view.AnimalCustomAnimationView;

@SuppressLint("NewApi")
public class GorillaRoarService extends Service implements HitListener {
    private WindowManager windowManager;
    private View overlayView;
    /**
     * These statics are rewritten by loadScreenSize on each overlay add. The defaults apply until
     * then.
     */
    public static int screenHeight = 800;

    public static int rows = 1;
    public static int columns = 1;
    public static int maxPieces = 10;
    private AnimalCustomAnimationView animalView;
    /**
     * Set as soon as ACTION_START is accepted, so a repeated start during the delay does not queue
     * a second overlay.
     */
    private boolean overlayAdded;
    Handler handler = new Handler();
    /**
     * Holds only the most recent player created by playRoar. releasePlayer and onFinished free it
     * and null it out.
     */
    private MediaPlayer roarPlayer;
    /**
     * Milliseconds, read from the settings again on every non-null intent.
     */
    private int delay;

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

        if (animalView != null) {
            animalView.stop();
        }
        // removeView can fail when the window is not attached yet, for example when the stop
        // arrives during the delay. The finally block clears the flag regardless.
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
            // The delay read from settings is used only when this intent is ACTION_START.
            delay = AppSettings.getBarkDelayTime(this);
            if (intent.getAction().equals(PrankActions.ACTION_START)) {
                if (!overlayAdded) {
                    overlayAdded = true;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addOverlay(getApplicationContext());
                            // The roar is started inside the delayed runnable, right after
                            // addOverlay, so sound and overlay begin together.
                            if (AppSettings.isBarkOnByDefault(getApplicationContext())) {
                                playRoar();
                            }

                        }
                    }, delay);
                    showForegroundNotification();
                }
            } else if (intent.getAction().equals(PrankActions.ACTION_STOP)) {
                stopForeground(true);
                // Frees the sound before stopSelf, so playback ends even though onDestroy does not
                // touch the player.
                releasePlayer();
                stopSelf();
                handler.removeMessages(0);
            }


        } else {
            // With START_STICKY, a restart by the system delivers a null intent, which stops the
            // service instead of rebuilding the overlay.
            stopForeground(true);
            releasePlayer();
            stopSelf();
            handler.removeMessages(0);
        }
        return START_STICKY;
    }

    /**
     * windowManager is fetched first, because loadScreenSize reads the display through it.
     */
    private void addOverlay(Context context) {
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        loadScreenSize();

        // Full-screen overlay that takes neither focus nor touches
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                PixelFormat.TRANSLUCENT);


        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the size and flags of the window come from params.
        overlayView = layoutInflater.inflate(R.layout.layout_animation_gorilla, null);

        animalView = overlayView.findViewById(R.id.animation_view);

        animalView.setClickable(false);
        // The view reports onHit and onFinished back to this service.
        animalView.setHitListener(this);
        // Measured sizes exist only after the first layout, so the view starts then. The listener
        // removes itself so start runs once.
        animalView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        animalView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        int w = animalView.getMeasuredWidth();
                        int h = animalView.getMeasuredHeight();
                        animalView.start(w, h);
                    }
                });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            overlayView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        windowManager.addView(overlayView, params);
        overlayAdded = true;


    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required when a Service calls startActivity, because a service has
     * no task of its own.
     */
    private void launchActivity() {
        Intent intent = new Intent(this, AnimalPrankNotificationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("intentfromservice", true);
        startActivity(intent);
    }

    private void playRoar() {
        // Creates a new player on every call.
        roarPlayer = MediaPlayer.create(getApplicationContext(), R.raw.roar);
        roarPlayer.start();
    }

    private void showForegroundNotification() {
        // When notifications are off, startForeground is never called, so the service runs without
        // foreground status.
        if (AppSettings.isNotification(this)) {
            Intent notificationIntent =
                    new Intent(this, AnimalPrankNotificationActivity.class);
            notificationIntent.putExtra("intentfromservice", true);

            notificationIntent.putExtra("com.pelrario.gorillaprank.service.action.stopPrank", true);

            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Builds a pending intent for startActivity() method
            PendingIntent pendingNotificationIntent = PendingIntent.getActivity(this,
                    0, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            startForeground(888, new NotificationCompat.Builder(this)
                    .setSmallIcon(notificationIcon())
                    .setContentTitle(getString(R.string.app_name))
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setContentIntent(pendingNotificationIntent)
                    .setContentText(getString(R.string.tap_to_stop))
                    .getNotification());
        }
    }

    private int notificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.icon_lollipop : R.mipmap.ic_launcher;
    }


    private void loadScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        screenHeight = metrics.heightPixels;
        rows = AppSettings.getSize(this);
        columns = AppSettings.getSpeed(this);
        // Example: columns 2 gives 10 and columns 1 gives 30. The repeated test means 20 is never
        // chosen.
        maxPieces = columns > 1 ? 10 : columns > 1 ? 20 : 30;

    }

    /**
     * The activity is launched before stopSelf, so it opens even as the service shuts down.
     * onDestroy then removes the window.
     */
    @Override
    public void onFinished() {
        launchActivity();
        stopSelf();
        if (roarPlayer != null) {
            roarPlayer.release();
            roarPlayer = null;
        }
    }

    /**
     * Every hit report, including one with 0 hits, sets the frame delay to 50 ms.
     */
    @Override
    public void onHit(int hits) {
        animalView.setFrameDelay(50);
    }

    public void releasePlayer() {
        if (roarPlayer != null) {
            roarPlayer.release();
            roarPlayer = null;
        }
    }

    /**
     * Handles any message by removing the overlay. overlayAdded is cleared in the finally block
     * whether or not removal succeeds.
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
