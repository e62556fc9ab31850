/*
 * Serves as the helper the other tests use and as a runnable test of its own. bindStore registers
 * a billing service for the bind intent. startMain builds MainActivity and polls until the thread
 * that answered getPurchases has ended, then idles the main looper. billingThread is the only
 * state shared between the binder-side answer and that polling loop. The picture relies on the
 * native graphics mode so that drawing yields real pixels.
 */
package org.ralnebex.babypiano;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (mvn test -Dtest=Start): does the device's part, binding the store's billing stand-in,
 * starts the main screen, prints the views that show and saves a picture of it as target/main.png.
 * The tests use its helpers for the same device part.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    /**
     * The intent the shadow application matches on bind; tests also use its action to make binding
     * fail.
     */
    static final Intent BILLING =
            new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    /**
     * Volatile because it is written on the thread running getPurchases and read by the polling
     * loop on the test thread.
     */
    static volatile Thread billingThread;

    static StoreBillingService bindStore() {
        Application app = RuntimeEnvironment.getApplication();
        StoreBillingService store = new StoreBillingService(app) {
            @Override
            public Bundle getPurchases(int apiVersion, String packageName, String type, String token) {
                // Records the answering thread so startMain can wait until it ends.
                billingThread = Thread.currentThread();
                return super.getPurchases(apiVersion, packageName, type, token);
            }
        };
        // Any bindService call matching BILLING connects to this store under the given component
        // name.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                BILLING, new ComponentName("com.android.vending", "BillingService"), store);
        return store;
    }

    /**
     * Starts the main screen and lets the billing answer arrive: once the service is connected, waits
     * for this start's getPurchases thread, then runs what it posted.
     */
    static ActivityController<MainActivity> startMain() throws InterruptedException {
        // Cleared first so a thread left over from an earlier start is not taken for this start's
        // answer.
        billingThread = null;
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The loop stops when the activity has no service, or when this start's getPurchases
        // thread has been recorded and has ended. It is capped at 500 waits of 10 ms, about 5
        // seconds.
        for (int i = 0; i < 500 && controller.get().mService != null
                && (billingThread == null || billingThread.isAlive()); i++) {
            Thread.sleep(10);
        }
        // The second idle runs the work that thread posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void start() throws Exception {
        bindStore();
        MainActivity main = startMain().get();
        View root = main.getWindow().getDecorView();
        print(root);
        // Sized from the laid-out decor view, so the whole window is drawn.
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main.png")) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: target/main.png");
    }

    private static void print(View view) {
        // Hidden views and their whole subtrees are skipped; among the shown views only text views
        // print a line, and other views that are not groups print nothing.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
