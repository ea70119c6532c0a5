package com.gauravk.bubblebarsample;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.ColorUtils;
import androidx.fragment.app.Fragment;

import com.android.volley.NetworkDispatcher;
import com.gauravk.bubblebarsample.OfflineFunctions.QueryResponse;
import com.gauravk.bubblebarsample.Utilities.SessionManager;
import com.gauravk.bubblebarsample.backend.BackendServer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

/**
 * What the tests share: the stand-in backend (started once on a free port, with AppUtils.baseURL pointed at it
 * through its "backend.url" setting before the app's classes read it), a fresh seed per test class, a signed-in
 * user, and a bounded wait that runs the main looper until Volley's answer has reached the screen.
 */
public final class AppTestSupport {

    private static BackendServer server;

    private AppTestSupport() {
    }

    /** The running stand-in backend; the first call starts it and points the app at it. */
    public static synchronized BackendServer backend() {
        if (server == null) {
            server = BackendServer.start(0);
            System.setProperty("backend.url", server.baseUrl());
        }
        return server;
    }

    /** Starts the backend again on the same port from its seed, so a test class sees no other class's changes. */
    public static synchronized BackendServer freshBackend() {
        if (server != null) {
            int port = server.port();
            server.stop();
            server = BackendServer.start(port);
        }
        return backend();
    }

    /** Collects what an offline store reports through its callback. */
    public static class Result<T> implements QueryResponse<T> {
        public T value;
        public String failure;

        @Override
        public void onSuccess(T object) {
            value = object;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
        }
    }

    /** The view of the home screen's tab at that bottom bar position, as the bottom bar shows it. */
    public static View homeTab(int position, Class<? extends Fragment> type) {
        BottomBarActivity home = Robolectric.buildActivity(BottomBarActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BottomBarActivity.class).putExtra("position", position)).setup().get();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " at position " + position);
    }

    public static SessionManager session() {
        return new SessionManager(RuntimeEnvironment.getApplication());
    }

    /** Opens the app through its launcher and waits until it has moved on from it. */
    public static SplashActivity start() {
        backend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitUntil("the launcher to move on", splash::isFinishing);
        return splash;
    }

    /** The seeded member, signed in as the app does it: the launcher loads the settings, the log-in form signs in. */
    public static SessionManager signIn() {
        return signIn("member@example.org", "secret1");
    }

    public static SessionManager signIn(String email, String password) {
        start();
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        ((EditText) landing.findViewById(R.id.et_email)).setText(email);
        ((EditText) landing.findViewById(R.id.et_password)).setText(password);
        landing.findViewById(R.id.btn_login).performClick();
        waitUntil("the log-in", () -> session().isLoggedIn());
        return session();
    }

    /** Runs the main looper until the condition holds, for at most 15 seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("Timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The device without a network, as the screens' isNetworkAvailable checks see it. */
    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** The text of the QR code the view shows, once the screen has drawn it. */
    public static String qrText(ImageView view) throws Exception {
        waitUntil("the QR code", () -> view.getDrawable() instanceof BitmapDrawable);
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText();
    }

    /** Fails when a shown text under root (buttons aside) doesn't stand out from the colour that lies behind it. */
    public static void assertReadable(View root) {
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                assertReadable(((ViewGroup) root).getChildAt(i));
            }
        } else if (root instanceof TextView && !(root instanceof Button) && root.isShown()
                && ((TextView) root).length() > 0) {
            TextView text = (TextView) root;
            double contrast = ColorUtils.calculateContrast(text.getCurrentTextColor(), colourBehind(text));
            assertTrue("\"" + text.getText() + "\" can't be read (contrast " + contrast + ")", contrast >= 3);
        }
    }

    private static int colourBehind(View view) {
        for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v instanceof CardView) {
                return ((CardView) v).getCardBackgroundColor().getDefaultColor();
            }
            if (v.getBackground() instanceof ColorDrawable && Color.alpha(((ColorDrawable) v.getBackground()).getColor()) == 255) {
                return ((ColorDrawable) v.getBackground()).getColor();
            }
        }
        throw new AssertionError("nothing lies behind " + view);
    }

    /** Whether a loading spinner (a dialog holding a ProgressBar) is still on screen. */
    public static boolean spinnerShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null && holdsProgressBar(d.getWindow().getDecorView())) {
                return true;
            }
        }
        return false;
    }

    private static boolean holdsProgressBar(View view) {
        if (view instanceof ProgressBar) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (holdsProgressBar(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A service address the stand-in backend answers with HTTP 404, for a request that fails. */
    public static String failingUrl() {
        return backend().baseUrl() + "no_such_service";
    }

    /** How many Volley network dispatcher threads are alive, for counting the request queues a screen leaves running. */
    public static long volleyThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher && t.isAlive()).count();
    }
}
