package in.brivaren.moviezplay2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import in.brivaren.moviezplay2.global.Global;
import in.brivaren.moviezplay2.modal.Download;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** What Android and the outside world do around the app's own code, for the tests and the start. */
public final class TestSupport {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the search-site stand-in from stubs/ on the port of the app's setting; waits until it listens. */
    static Process startSearchSite() throws Exception {
        Process site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/search-site/SearchSite.java")
                .redirectErrorStream(true).start();
        if (new BufferedReader(new InputStreamReader(site.getInputStream())).readLine() == null) fail("search site did not start");
        return site;
    }

    /** Runs the IntentService that the app last asked Android to start, on this thread, as its worker would. */
    static Intent runNextService() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedService();
        Class<? extends IntentService> type = Class.forName(intent.getComponent().getClassName()).asSubclass(IntentService.class);
        IntentService service = Robolectric.buildIntentService(type, intent).create().get();
        Method onHandleIntent = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        onHandleIntent.setAccessible(true);
        onHandleIntent.invoke(service, intent);
        return intent;
    }

    /** Lets the main thread run what other threads posted to it, and draw, until the condition holds. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 20_000_000_000L; System.nanoTime() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    /** The texts of the given views in each row the list shows. */
    static List<String> rows(RecyclerView list, int... textIds) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : textIds) {
                View child = list.getChildAt(i).findViewById(id);
                row.append(row.length() > 0 ? " | " : "").append(((TextView) child).getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** Stops what earlier tests left running and empties the state that outlives a test. */
    static void reset() throws ReflectiveOperationException {
        for (Download download : Global.GDownloads) {
            if (download.getGTorrentSession() != null) download.getGTorrentSession().stop();
        }
        Global.GDownloads.clear();
        Global.GNotification = null;
        // As on a device, the public folders lie in external storage, where FileProvider looks.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // FileProvider keeps the folders it found for good, and each test has folders of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }
}
