/*
 * Gives every test a fresh content server on a free port, routes HTTP through it as a proxy, and
 * stops it afterwards. Helpers open screens through Robolectric, follow started intents, cut the
 * network or settings access, install a media store keyed by file path, and place fixed-size files
 * in the app's folders. waitFor is how tests let real network and background work finish, because
 * it drives the main looper while it polls.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;


import com.sun.net.httpserver.HttpServer;

import contentserver.ContentServer;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import config.AppSettings;

/**
 * Runs the app's screens under Robolectric against the content server stand-in on the sample data
 * (stubs/data), reached through the JVM's proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Folder names under external storage; CALL_DIR is the folder DownloadHomeActivity scans.
     */
    static final String TOOL_DIR = "Phone Tool Set Caller Tune";
    static final String CALL_DIR = "Phone Call Set Caller Tune";
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back below for the proxy
        // setting.
        server = ContentServer.start(new File("stubs/data"), 0);
        // HttpURLConnection, which Volley uses here, sends plain HTTP through these properties, so
        // requests for the sample hosts reach the local server.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        // Any data source prepares with a 1000 ms duration and no delay, so playback never decodes
        // real audio.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Each test starts from an empty list.
        AppSettings.moreApps.clear();
        // FileProvider keeps each authority's roots in a static cache, and every test has its own
        // external storage folder.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @After
    public void stopServer() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.stop(0);
    }

    /** Points the proxy at the content server, or at a closed port as when the network drops. */
    void serverReachable(boolean reachable) {
        // Port 1 refuses connections, so requests fail as on a dropped network while the
        // connectivity state still reads online.
        System.setProperty("http.proxyPort", reachable ? String.valueOf(server.getAddress().getPort()) : "1");
    }

    /** Runs the main looper until the condition holds (network and AsyncTask work is real). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 15 s limit; each round idles the main looper, where Volley and AsyncTask deliver
        // results, then sleeps 20 ms so that worker threads can progress.
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last idle runs callbacks posted just as the condition turned true; a condition still
        // false fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not met within 15 s", condition.getAsBoolean());
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup runs create, start, resume and visible, so onCreate and onResume have run by the
        // time it returns.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen that the activity started last, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T follow(Activity from, Class<T> type) {
        // A screen that started nothing has no next intent and fails here; the class is checked
        // before the screen is opened with the same intent and extras.
        Intent next = shadowOf(from).getNextStartedActivity();
        org.junit.Assert.assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    /** Takes the device off the network. */
    static void offline() {
        // With no active network info, both CategoryFragment.isNetworkAvailable and
        // AppSettings.isConnected report offline.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Write-settings access as on a new device: not allowed. */
    static void denyWriteSettings() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(AppOpsManager.OP_WRITE_SETTINGS,
                android.os.Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ERRORED);
    }

    /**
     * The media store as a device gives it to this app's target (API 29, legacy storage): entries
     * keyed by their file (_data). Robolectric's own fake models scoped storage, which refuses _data.
     */
    public static class LegacyMediaStore extends ContentProvider {
        /**
         * Ids start at 1 and are never reused, even after deletes.
         */
        private final Map<Long, ContentValues> entries = new HashMap<>();
        private long lastId;

        static void install() {
            Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            entries.put(++lastId, values);
            return ContentUris.withAppendedId(uri, lastId);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            int before = entries.size();
            // Takes the path from the first selection argument, whatever the selection text says,
            // removes every entry with that _data value and returns how many went.
            entries.values().removeIf(entry -> selectionArgs[0].equals(entry.getAsString(MediaStore.MediaColumns.DATA)));
            return before - entries.size();
        }

        @Override
        public String getType(Uri uri) {
            // Looks the entry up by the id at the end of the URI and answers its stored mime type.
            return entries.get(ContentUris.parseId(uri)).getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            // Queries return null and updates report 0 rows; only insert, delete and getType are
            // modelled.
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    static File saved(String dir, String name) {
        return new File(new File(Environment.getExternalStorageDirectory(), dir), name);
    }

    /** A track file of this size in the folder, as a download leaves it. */
    static File saveLocally(String dir, String name, int size) throws java.io.IOException {
        File file = saved(dir, name);
        // Creates the folder if needed, and the file holds size zero bytes, so size decides
        // whether DownloadHomeActivity lists it: 2048 passes its over-1024 test and 1024 does not.
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), new byte[size]);
        return file;
    }
}
