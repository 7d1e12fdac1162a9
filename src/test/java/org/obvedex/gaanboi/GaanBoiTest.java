package org.obvedex.gaanboi;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The jobs through the real activities, as the app joins them. The lyrics server is a small one on
 * 127.0.0.1 that answers the paths set in {@link #answers}, and 404 to the rest.
 */
@RunWith(RobolectricTestRunner.class)
public class GaanBoiTest {
    static final String VERSION_PATH = "/_app/gaanboi/version.php";
    static final String DATABASE_PATH = "/_app/gaanboi/database.php";
    static final List<String> BUNDLED_ROWS = Arrays.asList("  ১ ভোরের আলো", "  ২ নদীর গান", "  ৩ সন্ধ্যাতারা");

    private final Context context = RuntimeEnvironment.getApplication();
    private final Map<String, String> answers = new HashMap<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            requests.add(path);
            String answer = answers.get(path);
            byte[] body = (answer == null ? "" : answer).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        pointAppAt("http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    static void pointAppAt(String server) {
        prefs().edit().putString("dbVersionUri", server + VERSION_PATH)
                .putString("dbDownloadUri", server + DATABASE_PATH).commit();
    }

    @Test
    public void firstLaunchCopiesTheBundledDatabaseAndListsItsRowsWithoutAConnection() {
        HomeActivity home = offlineHome();

        assertEquals(3, prefs().getInt("dbVersion", 0));
        assertEquals("গানবই", title(home));
        assertEquals(BUNDLED_ROWS, rows(home));
        assertTrue(requests.isEmpty());
    }

    @Test
    public void laterLaunchOpensTheStoredRowsAtOnceAndKeepsThemOnTheSameVersion() {
        answers.put(VERSION_PATH, "3");
        launch();
        waitFor("DB OK.");
        ShadowLog.clear();

        MainActivity main = launch();
        assertTrue(logged("Database Version: 3"));
        HomeActivity home = home(main);
        waitFor("DB OK.");

        assertTrue(main.isFinishing());
        assertEquals(3, prefs().getInt("dbVersion", 0));
        assertEquals(BUNDLED_ROWS, rows(home));
        assertFalse(requests.contains(DATABASE_PATH));
    }

    @Test
    public void newerVersionReplacesTheRowsAndYesRestartsTheList() {
        MainActivity main = update();
        Activity oldHome = HomeActivity.homeActivity;

        offer().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertTrue(oldHome.isFinishing());
        assertEquals(Arrays.asList("  ৭ নতুন গান", "১২৩ শেষ গান"), rows(home(main)));
    }

    @Test
    public void noDismissesTheRestartOffer() {
        update();
        AlertDialog offer = offer();
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertFalse(offer.isShowing());
        assertFalse(HomeActivity.homeActivity.isFinishing());
    }

    @Test
    public void failedRequestsAndIncompleteRowsKeepTheRowsAndVersion() {
        launch();
        waitFor("Server Connection Failed.");

        answers.put(VERSION_PATH, "4");
        launch();
        waitFor("Error Downloading DB.");

        answers.put(DATABASE_PATH, "[{\"lid\":\"7\",\"title\":\"নতুন গান\",\"text\":\"x\"},{\"lid\":\"8\",\"title\":\"y\"}]");
        MainActivity main = launch();
        HomeActivity home = home(main);
        idleUntil(main::isFinishing);

        assertEquals(3, prefs().getInt("dbVersion", 0));
        assertEquals(BUNDLED_ROWS, rows(home));
    }

    @Test
    public void tapOnARowOpensThatSongAndAnUnknownIdABlankPage() {
        HomeActivity home = offlineHome();
        long now = SystemClock.uptimeMillis();
        touchRow(home, 1, MotionEvent.ACTION_DOWN, now);
        touchRow(home, 1, MotionEvent.ACTION_UP, now);

        Intent song = shadowOf(home).getNextStartedActivity();
        LyricsActivity lyrics = Robolectric.buildActivity(LyricsActivity.class, song).setup().get();
        assertEquals("নদীর গান", title(lyrics));
        assertEquals("<html><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" /><body>"
                + "নদী চলে আপন মনে,<br>ঢেউ তোলে বনে বনে।</body></html>", page(lyrics));

        Intent unknown = new Intent(context, LyricsActivity.class).putExtra("id", "99");
        LyricsActivity blank = Robolectric.buildActivity(LyricsActivity.class, unknown).setup().get();
        assertEquals("", title(blank));
        assertTrue(page(blank).endsWith("<body></body></html>"));
    }

    @Test
    public void longPressOnARowSaysItCanNotBeEdited() {
        HomeActivity home = offlineHome();
        touchRow(home, 2, MotionEvent.ACTION_DOWN, SystemClock.uptimeMillis());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("You can not edit সন্ধ্যাতারা", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void homeMenuOpensAboutAndExitClosesTheList() {
        HomeActivity home = offlineHome();

        shadowOf(home).clickMenuItem(R.id.about);
        Intent about = shadowOf(home).getNextStartedActivity();
        AboutActivity aboutActivity = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        assertEquals("গানবই সম্পর্কে", title(aboutActivity));
        assertFalse(home.isFinishing());

        shadowOf(home).clickMenuItem(R.id.exit);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backMenuClosesTheLyricsAndAboutScreens() {
        for (Class<? extends Activity> screen : Arrays.asList(LyricsActivity.class, AboutActivity.class)) {
            Activity activity = Robolectric.buildActivity(screen, new Intent(context, screen).putExtra("id", "1")).setup().get();
            shadowOf(activity).clickMenuItem(R.id.back);
            assertTrue(activity.isFinishing());
        }
    }

    /** A first launch against server version 4, ended by a newline, with two new rows, up to the restart offer. */
    private MainActivity update() {
        answers.put(VERSION_PATH, "4\n");
        answers.put(DATABASE_PATH, "[{\"lid\":\"7\",\"title\":\"নতুন গান\",\"text\":\"<p>নতুন</p>\"},"
                + "{\"lid\":\"123\",\"title\":\"শেষ গান\",\"text\":\"<p>শেষ</p>\"}]");
        MainActivity main = launch();
        home(main);
        waitFor("Database Updated 2 Lyrics");

        assertEquals(4, prefs().getInt("dbVersion", 0));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        return main;
    }

    private static AlertDialog offer() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("gaanboi", Context.MODE_PRIVATE);
    }

    /** A first launch with no mobile or Wi-Fi connection, up to the song list. */
    private HomeActivity offlineHome() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        return home(launch());
    }

    private static void touchRow(HomeActivity home, int position, int action, long downTime) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        View row = list.getChildAt(position);
        list.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, row.getX() + 1, row.getY() + 1, 0));
    }

    static MainActivity launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    /** Starts the HomeActivity that the given activity started, and lays it out. */
    static HomeActivity home(Activity starter) {
        Intent intent = shadowOf(starter).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), intent.getComponent().getClassName());
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().visible().get();
        shadowOf(getMainLooper()).idle();
        return home;
    }

    /** The rows that the list shows: id and title. */
    static List<String> rows(HomeActivity home) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.itemId)).getText() + " "
                    + ((TextView) row.findViewById(R.id.itemTitle)).getText());
        }
        return rows;
    }

    /** Lets the main looper run, for five seconds at most, while Volley's requests finish. */
    static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(getMainLooper()).idle();
        }
    }

    private static void waitFor(String message) {
        idleUntil(() -> logged(message));
        assertTrue(message, logged(message));
    }

    private static boolean logged(String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GaanBoiTag")) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    private static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar_top)).getTitle().toString();
    }

    private static String page(LyricsActivity lyrics) {
        WebView webView = lyrics.findViewById(R.id.webview);
        assertEquals("file:///android_asset/", shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
        return shadowOf(webView).getLastLoadDataWithBaseURL().data;
    }
}
