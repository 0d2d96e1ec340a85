/*
 * Gives the Robolectric tests one shared server, a way to swap the app's shared Retrofit client
 * for a broken one around a block of test code, and helpers that run the main looper and read what
 * a laid-out screen shows. server() and prepare() run before any activity is built, so the URL
 * property and the package signature are already in place. withServerUnreachable and
 * withRequestsRefused each build a replacement client and pass it to withClient, which swaps
 * ApiClient's static field and always puts the old one back. The other helpers are used in order:
 * waitFor until data lands, layout so rows bind, then texts to read them.
 */
package com.lanralix.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanralix.app.api.ApiClient;
import com.lanralix.server.StandInServer;

import org.robolectric.RuntimeEnvironment;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Shared by the tests: the server stand-in, the main looper and the screen's layout. */
public final class AppTestSupport {
    /**
     * Static, so one instance serves every test in the same class loader; server() creates it
     * lazily while holding the class lock.
     */
    private static StandInServer server;

    private AppTestSupport() {
    }

    /** Starts the server stand-in once per sandbox and points the app's base URL setting at it. */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = StandInServer.start(0);
            System.setProperty("lanralix.api.url", server.baseUrl());
        }
        return server;
    }

    /**
     * Readies the host for the app: the server stand-in, and a signing certificate on the app's
     * package (a device always has one; MainActivity logs its hash).
     */
    public static void prepare() {
        server();
        // Edits Robolectric's own package info for the app in place; the array holds one fixed
        // signature.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.lanralix.app").signatures =
                new Signature[]{new Signature("0a0b0c0d")};
    }

    public interface Action<T> {
        T run() throws Exception;
    }

    /**
     * Runs the action with the app's shared client pointed at a loopback port nobody listens on
     * (the device offline), and puts the client back afterwards.
     */
    public static <T> T withServerUnreachable(Action<T> action) throws Exception {
        prepare();
        int deadPort;
        // Port 0 asks the OS for any free port, and closing the socket at once leaves that port
        // with no listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        // The base URL keeps its trailing slash, because Retrofit rejects a base URL that does not
        // end in one.
        return withClient(ApiClient.getClient().newBuilder().baseUrl("http://127.0.0.1:" + deadPort + "/api/").build(), action);
    }

    /**
     * Runs the action with the server answering 500 to each request whose path holds this part,
     * and puts the client back afterwards.
     */
    public static <T> T withRequestsRefused(String pathPart, Action<T> action) throws Exception {
        prepare();
        Retrofit live = ApiClient.getClient();
        // Matching requests get a 500 without reaching the server, e.g. "category/all" matches
        // ".../api/category/all/"; all other requests go through the live client's chain. The cast
        // assumes the live call factory is an OkHttpClient.
        OkHttpClient refusing = ((OkHttpClient) live.callFactory()).newBuilder().addInterceptor(chain ->
                chain.request().url().encodedPath().contains(pathPart)
                        ? new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(500)
                        .message("Refused").body(ResponseBody.create(null, "")).build()
                        : chain.proceed(chain.request())).build();
        return withClient(live.newBuilder().client(refusing).build(), action);
    }

    private static <T> T withClient(Retrofit replacement, Action<T> action) throws Exception {
        // retrofit is a private static field of ApiClient, so set takes null as its target.
        Field field = ApiClient.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        // The current client is read before the swap, so finally can restore it even when the
        // action throws.
        Retrofit live = ApiClient.getClient();
        field.set(null, replacement);
        try {
            return action.run();
        } finally {
            field.set(null, live);
        }
    }

    /** Runs the main looper until the condition holds (network callbacks arrive on it). */
    public static boolean waitFor(BooleanSupplier condition) {
        // Polls for at most 20000 ms, idling the looper and then sleeping 20 ms each round, so
        // about 1000 rounds.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return condition.getAsBoolean();
    }

    /** Measures and lays out the activity's window at the screen's size, so lists bind their rows. */
    public static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs force the decor view to the full display size, whatever its layout params
        // ask for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The texts of the shown TextViews with this id under the given view. */
    public static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        collect(root, id, found);
        return found;
    }

    private static void collect(View view, int id, List<String> found) {
        // Pre-order walk: a match is added before its children, so results follow the tree's child
        // order; isShown drops views that are hidden or sit under a hidden ancestor.
        if (view.getId() == id && view instanceof TextView && view.isShown()) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, found);
            }
        }
    }
}
