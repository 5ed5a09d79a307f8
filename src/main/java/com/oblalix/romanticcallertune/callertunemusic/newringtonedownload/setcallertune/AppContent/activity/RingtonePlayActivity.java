/*
 * Shows actions for one track whose remote URL and mp3 file name arrive in the launching Intent:
 * save it, share it, or make it the ringtone, notification or alarm sound. Every button goes
 * through onClick, which rescans a folder on external storage for a file whose name equals the
 * track's name. If a copy is found it is used; otherwise one of three AsyncTask subclasses
 * downloads the URL into that folder. The static mp3Paths list, selectedIndex, fileName and
 * alreadyDownloaded are shared by onClick and the tasks' callbacks, and each scan rewrites them.
 * An AdMob interstitial is reloaded on every onResume, and a native banner ad fills a container at
 * creation.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * One instance is registered in onCreate as the click listener for all seven buttons, so onClick
 * tells them apart only by view id.
 */
public class RingtonePlayActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Held only so onCreate can attach this activity as their click listener.
     */
    private LinearLayout fabAlarm, fabRingtone, fabNotification, fabDownload, llSetCallerTune;
    private LinearLayout ringPlayShare;
    private ImageView backButton;
    /**
     * Remote URL from the GETMUSICPATH extra; every download task receives it as its only
     * argument, f_url[0].
     */
    private String musicPath;
    /**
     * File name from the GETMUSICMP3 extra; it names the saved file and is compared with
     * String.equals against scanned names, so case and extension must match exactly.
     */
    private String musicMp3Name;
    private InterstitialAd interstitialAd;
    /**
     * Last path segment of the scanned entry under test; each loop iteration overwrites it, so
     * after a loop it holds the last entry's name, not necessarily the matched one.
     */
    String fileName;
    /**
     * Index into mp3Paths of the last entry whose name matched; it is meaningful only right after
     * a scan that set alreadyDownloaded, and otherwise keeps a value from an earlier scan.
     */
    int selectedIndex = 0;
    /**
     * Whether this tap's folder lookup found the track. onClick sets it back to false on each tap.
     */
    boolean alreadyDownloaded = false;
    /**
     * Static, so every instance of this activity shares one list; callers clear it before each
     * scan, so it holds only the folder scanned most recently (after a download-button tap, the
     * Call folder; after the other buttons, the Tool folder).
     */
    public static ArrayList<String> mp3Paths = new ArrayList<>();
    /**
     * Created in DownloadAndShareTask.onPreExecute and dismissed in its onPostExecute; the other
     * two tasks do not touch it.
     */
    private ProgressDialog progressDialog;
    private String downloadPath;

    /**
     * Replaces the field with a fresh ad on every call, which onResume makes. The listener nulls
     * the field once the ad is closed or fails to load, so showInterstitialAd cannot show a spent
     * or failed ad. The next onResume then loads a new one.
     */
    private void loadInterstitialAd(Context context) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getResources().getString(R.string.admob_interstitial));
        interstitialAd.loadAd(new AdRequest.Builder().build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Dropping the reference means the same ad object is not shown a second time; a
                // replacement arrives only with the next onResume.
                interstitialAd = null;
            }
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                interstitialAd = null;
                Log.i("dsityadmobintr", "onAdFailedToLoad: " + i);
            }
            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
                Log.i("dsityadmobintr", "onAdLeftApplication: ");
            }
            @Override
            public void onAdOpened() {
                super.onAdOpened();
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }
        });
    }

    /**
     * Requests one native banner ad. On success the listener inflates s_fb_banner_native_ads into
     * adContainer and binds the ad's text and views. On error it hides the cv_native_ad card.
     */
    private void loadNativeBannerAd(final Context context, NativeAdLayout adContainer) {

        // A one-element array lets the anonymous listener assign the inflated view, because locals
        // captured by an inner class must be effectively final.
        final LinearLayout[] adViewHolder = {null};
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));

        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Log.e("diversity", "onError: " + adError.getErrorMessage());
                // Hides the whole card rather than only the container, so no empty frame stays on
                // screen when no ad is available.
                findViewById(R.id.cv_native_ad).setVisibility(View.GONE);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onAdLoaded(Ad ad) {
                Log.e("divrsity", "onAdLoaded: " + ad);
                findViewById(R.id.cv_native_ad).setVisibility(View.VISIBLE);
                // Only the ad created in this method is bound. A callback for any other Ad object
                // returns after the card has already been made visible.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                // Inflate Native Banner Ad into Container
                nativeBannerAd.unregisterView();
                LayoutInflater inflater = LayoutInflater.from(context);
                adViewHolder[0] = (LinearLayout) inflater.inflate(R.layout.s_fb_banner_native_ads, adContainer, false);
                adContainer.removeAllViews();
                adContainer.addView(adViewHolder[0]);

                // Add the AdOptionsView
                RelativeLayout adChoicesContainer = adViewHolder[0].findViewById(R.id.ad_choices_container);
                // The options view is put at index 0 after the container is cleared, so a repeated
                // load replaces it rather than stacking a second one.
                AdOptionsView adOptionsView = new AdOptionsView(context, nativeBannerAd, adContainer);
                adChoicesContainer.removeAllViews();
                adChoicesContainer.addView(adOptionsView, 0);

                // Create native UI using the ad metadata.
                TextView nativeAdTitle = adViewHolder[0].findViewById(R.id.native_ad_title);
                TextView nativeAdSocialContext = adViewHolder[0].findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adViewHolder[0].findViewById(R.id.native_ad_sponsored_label);
                AdIconView nativeAdIconView = adViewHolder[0].findViewById(R.id.native_icon_view);
                Button nativeAdCallToAction = adViewHolder[0].findViewById(R.id.native_ad_call_to_action);

                nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                // shift between ads with and without a call to action.
                nativeAdCallToAction.setVisibility(
                        nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                sponsoredLabel.setText(nativeBannerAd.getSponsoredTranslation());

                // Only the title and the call-to-action button react to taps; the icon view is
                // passed separately as the ad's icon.
                List<View> clickableViews = new ArrayList<>();
                clickableViews.add(nativeAdTitle);
                clickableViews.add(nativeAdCallToAction);

                nativeBannerAd.registerViewForInteraction(
                        adViewHolder[0],
                        nativeAdIconView,
                        clickableViews);
            }

            @Override
            public void onAdClicked(Ad ad) {

            }
        };

        nativeBannerAd.setAdListener(nativeAdListener);
        nativeBannerAd.loadAd();
    }


    /**
     * Appends to mp3Paths without clearing it, so each caller clears the list first. It reads one
     * directory level only, walking listFiles from last to first, so entries are added in reverse
     * of the array's order. A file is kept only if it is longer than 1024 bytes and its path
     * contains ".mp3". For example, a 2048-byte love.mp3 is added, while an 800-byte love.mp3 is
     * skipped.
     */
    private void scanMp3Files(File home) {
        File[] listFiles = home.listFiles();
        // listFiles returns null when the directory is missing or cannot be read; in that case
        // nothing is added and the caller's cleared list stays empty.
        if (listFiles != null) {
            for (int i = listFiles.length - 1; i >= 0; i--) {
                String path = listFiles[i].toString();
                File file = new File(path);
                Log.d(file.length() + "", file.length() + "");
                if (file.length() <= 1024) {
                    Log.e("Invalid Image", "Delete Image");
                } else if (file.toString().contains(".mp3")) {
                    mp3Paths.add(path);
                }
                System.out.println(path);
            }
        } else {
            System.out.println("Empty Folder");
        }
    }

    /**
     * Registers the file at path with MediaStore and makes the new row the system default for
     * type; name, setName and filename do not affect the result. The order is build values, delete
     * any existing row for the same absolute path, insert, then set the default.
     */
    private void applyAudioAs(String path, int type, String name, String setName, String filename) {
        File file = new File(path);

        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
        // Each of the three known types flags the row and shows its own toast; any other type
        // value flags the row as a ringtone without a toast.
        if (type == RingtoneManager.TYPE_RINGTONE) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            Toast.makeText(this, "Ringtone Set Successfully", Toast.LENGTH_SHORT).show();
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            Toast.makeText(this, "Notification Set Successfully", Toast.LENGTH_SHORT).show();
        } else if (type == RingtoneManager.TYPE_ALARM) {
            values.put(MediaStore.Audio.Media.IS_ALARM, true);
            Toast.makeText(this, "Alarm Set Successfully", Toast.LENGTH_SHORT).show();
        } else {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        }
        // The content Uri is chosen from the file's path, so the row goes into the audio table of
        // the volume the file lives on.
        Uri contentUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());

        // Deleting rows whose DATA equals this exact absolute path first means repeated taps on
        // the same file leave one MediaStore row instead of piling up duplicates.
        getContentResolver().delete(contentUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});

        Uri newUri = getContentResolver().insert(contentUri, values);

        // Writing a default sound changes system settings; onRequestPermissionsResult opens the
        // screen where the user can grant that ability.
        RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
    }

    /**
     * Shows the interstitial only if one exists and has finished loading; otherwise it does
     * nothing and does not wait.
     */
    private void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressLint("WrongConstant")
    @Override
    public void onClick(View view) {
        Intent intent;
        alreadyDownloaded = false;
        switch (view.getId()) {
            case R.id.llSetcallertune:
                intent = new Intent(RingtonePlayActivity.this, SelectedSim.class);
                startActivity(intent);
                // The interstitial is requested right after SelectedSim is started, and only if
                // one is already loaded.
                showInterstitialAd();
                break;
            case R.id.ringplayshare:
                if (!alreadyDownloaded) {
                    // On API 11 and above, executeOnExecutor with the thread pool lets this
                    // download run alongside other tasks instead of queueing behind them on the
                    // serial executor that plain execute uses there.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // DownloadAndShareTask saves into the Tool folder and does its own rescan
                        // and match before sharing, so this branch needs no scan of its own.
                        new DownloadAndShareTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicPath);
                    } else {
                        new DownloadAndShareTask().execute(musicPath);
                    }
                } else {

                    mp3Paths.clear();
                    scanMp3Files(new File(Environment.getExternalStorageDirectory().toString() + "/Phone Tool Set Caller Tune/"));
                    for (int i = 0; i < mp3Paths.size(); i++) {
                        fileName = mp3Paths.get(i).substring(mp3Paths.get(i).lastIndexOf("/") + 1);
                        if (musicMp3Name.equals(fileName)) {
                            alreadyDownloaded = true;
                            selectedIndex = i;
                        }
                    }

                    Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(mp3Paths.get(selectedIndex)));

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    shareIntent.setType("audio/mp3");

                    shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                            "Share audio File");
                    shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());

                    startActivityForResult(Intent.createChooser(shareIntent, "Share File Using!"), 123);

                }
                break;
            case R.id.backBtn:
                onBackPressed();
                break;
            case R.id.fab_alarm:
                mp3Paths.clear();
                scanMp3Files(new File(Environment.getExternalStorageDirectory().toString() + "/Phone Tool Set Caller Tune/"));
                // The loop does not stop at a match; within one folder file names are unique, so
                // at most one entry matches anyway.
                for (int i = 0; i < mp3Paths.size(); i++) {
                    fileName = mp3Paths.get(i).substring(mp3Paths.get(i).lastIndexOf("/") + 1);
                    if (musicMp3Name.equals(fileName)) {
                        alreadyDownloaded = true;
                        selectedIndex = i;
                    }
                }

                // With no local copy, the file is fetched into the same Tool folder this scan
                // reads, so a later tap on the same button finds it and takes the else branch.
                if (!alreadyDownloaded) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new DownloadRingtoneTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicPath);
                    } else {
                        new DownloadRingtoneTask().execute(musicPath);
                    }
                } else {
                    applyAudioAs(mp3Paths.get(selectedIndex),
                            RingtoneManager.TYPE_ALARM, null, null, "abc");
                    Toast.makeText(RingtonePlayActivity.this, "Alarm set successfully...", Toast.LENGTH_SHORT).show();

                }
                break;
            // This branch scans the Call folder, which only DownloadToastTask writes to, so a copy
            // saved by the ringtone or share tasks in the Tool folder does not count as downloaded
            // here.
            case R.id.fab_download:
                mp3Paths.clear();
                scanMp3Files(new File(Environment.getExternalStorageDirectory().toString() + "/Phone Call Set Caller Tune/"));
                for (int i = 0; i < mp3Paths.size(); i++) {
                    fileName = mp3Paths.get(i).substring(mp3Paths.get(i).lastIndexOf("/") + 1);
                    if (musicMp3Name.equals(fileName)) {
                        alreadyDownloaded = true;
                        selectedIndex = i;
                    }
                }

                if (!alreadyDownloaded) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new DownloadToastTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicPath);
                    } else {
                        new DownloadToastTask().execute(musicPath);
                    }
                } else {
                    // An existing copy only produces a toast; the file is not fetched again or
                    // overwritten.
                    Toast.makeText(RingtonePlayActivity.this, "This song already download", Toast.LENGTH_SHORT).show();

                }
                break;
            case R.id.fab_notification:
                mp3Paths.clear();
                scanMp3Files(new File(Environment.getExternalStorageDirectory().toString() + "/Phone Tool Set Caller Tune/"));
                for (int i = 0; i < mp3Paths.size(); i++) {
                    fileName = mp3Paths.get(i).substring(mp3Paths.get(i).lastIndexOf("/") + 1);
                    if (musicMp3Name.equals(fileName)) {
                        alreadyDownloaded = true;
                        selectedIndex = i;
                    }
                }

                if (!alreadyDownloaded) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new DownloadRingtoneTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicPath);
                    } else {
                        new DownloadRingtoneTask().execute(musicPath);
                    }
                } else {
                    applyAudioAs(mp3Paths.get(selectedIndex),
                            RingtoneManager.TYPE_NOTIFICATION, null, null, "abc");
                    Toast.makeText(RingtonePlayActivity.this, "Notification set successfully...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fab_ringtone:
                mp3Paths.clear();
                scanMp3Files(new File(Environment.getExternalStorageDirectory().toString() + "/Phone Tool Set Caller Tune/"));
                for (int i = 0; i < mp3Paths.size(); i++) {
                    fileName = mp3Paths.get(i).substring(mp3Paths.get(i).lastIndexOf("/") + 1);
                    if (musicMp3Name.equals(fileName)) {
                        alreadyDownloaded = true;
                        selectedIndex = i;
                    }
                }

                if (!alreadyDownloaded) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        new DownloadRingtoneTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, musicPath);
                    } else {
                        new DownloadRingtoneTask().execute(musicPath);
                    }
                } else {
                    applyAudioAs(mp3Paths.get(selectedIndex),
                            RingtoneManager.TYPE_RINGTONE, null, null, "abc");
                    Toast.makeText(RingtonePlayActivity.this, "Ringtone set successfully...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_play);
        // Runs after setContentView and hides the status bar for this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        loadNativeBannerAd(this, findViewById(R.id.native_banner_ad_container));

        // Both folders are created up front because FileOutputStream does not create parent
        // directories and scans of a missing folder find nothing; mkdirs returns false when a
        // folder already exists, and that result is ignored.
        new File(String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Phone Tool Set Caller Tune").mkdirs();
        new File(String.valueOf(Environment.getExternalStorageDirectory()) + File.separator + "Phone Call Set Caller Tune").mkdirs();

        Intent musicIntent = getIntent();

        musicIntent.getStringExtra("GETMUSICNAME");

        // These two extras drive everything else: the URL feeds every download and the name is
        // used for both saving and matching.
        musicPath = musicIntent.getStringExtra("GETMUSICPATH");
        musicMp3Name = musicIntent.getStringExtra("GETMUSICMP3");

        fabAlarm = findViewById(R.id.fab_alarm);
        llSetCallerTune = findViewById(R.id.llSetcallertune);
        fabRingtone = findViewById(R.id.fab_ringtone);
        fabNotification = findViewById(R.id.fab_notification);
        fabDownload = findViewById(R.id.fab_download);
        ringPlayShare = findViewById(R.id.ringplayshare);
        backButton = findViewById(R.id.backBtn);

        // All seven views share this listener, and onClick dispatches on their ids.
        llSetCallerTune.setOnClickListener(this);
        fabAlarm.setOnClickListener(this);
        fabRingtone.setOnClickListener(this);
        fabNotification.setOnClickListener(this);
        fabDownload.setOnClickListener(this);
        ringPlayShare.setOnClickListener(this);
        backButton.setOnClickListener(this);

    }

    @SuppressLint("WrongConstant")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {

                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e("TAG", "Permission Granted, Now you can save image .");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (!Settings.System.canWrite(this)) {
                            // The package: Uri scopes the settings screen to this app;
                            // FLAG_ACTIVITY_NEW_TASK starts it in its own task.
                            startActivity(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS).setData(Uri.parse("package:" + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            Log.e("TAG", "3awd");
                        }
                    }

                } else {

                    Log.e("TAG", "Permission Denied, You cannot save image.");
                }
            }
            return;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate gives a fresh interstitial each time the screen
        // returns to the front, replacing any ad object held before.
        loadInterstitialAd(this);
    }

    /**
     * Shows a progress dialog and downloads musicPath into the Tool folder under musicMp3Name.
     * Afterwards it rescans that folder and, if the name matches, offers the file to other apps
     * through a FileProvider share chooser.
     */
    class DownloadAndShareTask extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show progress dialog before starting download
            progressDialog = new ProgressDialog(RingtonePlayActivity.this);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Any exception is logged and swallowed, and null is returned either way, so
            // onPostExecute runs whether or not the download completed. A file cut off by it is
            // deleted.
            int count;
            OutputStream output = null;
            try {
                // f_url[0] is the musicPath passed to execute; only the first argument is read.
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Get file length
                int lengthOfFile = connection.getContentLength();
                // Input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                        + "/Phone Tool Set Caller Tune/" + musicMp3Name);

                downloadPath = Environment.getExternalStorageDirectory() + "/Phone Tool Set Caller Tune/" + musicMp3Name;

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // Writing data to file
                    output.write(data, 0, count);
                }

                // Flushing output
                output.flush();

                // Closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // A non-null stream means the target file had already been created, so only then
                // is there a file to remove.
                if (output != null) {
                    new File(Environment.getExternalStorageDirectory() + "/Phone Tool Set Caller Tune/" + musicMp3Name).delete();
                }
            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        /**
         * After completing background task Dismiss the progress dialog
         * and share the downloaded file
         **/
        @SuppressLint("WrongConstant")
        @Override
        protected void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            // dismiss the dialog after the file was downloaded

            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Success is decided by rescanning rather than by doInBackground's null result. For
            // example, a failed download whose partial file was deleted yields no match and the
            // "Download failed" toast, while a failure before the file was opened still finds an
            // older copy and shares it.
            mp3Paths.clear();
            scanMp3Files(new File(Environment.getExternalStorageDirectory().toString() + "/Phone Tool Set Caller Tune/"));

            alreadyDownloaded = false;
            for (int i = 0; i < mp3Paths.size(); i++) {
                fileName = mp3Paths.get(i).substring(mp3Paths.get(i).lastIndexOf("/") + 1);
                if (musicMp3Name.equals(fileName)) {
                    alreadyDownloaded = true;
                    selectedIndex = i;
                }
            }
            if (!alreadyDownloaded) {
                Toast.makeText(RingtonePlayActivity.this, "Download failed", Toast.LENGTH_SHORT).show();
                return;
            }

            // Shares mp3Paths.get(selectedIndex), the entry that the rescan matched.
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", new File(mp3Paths.get(selectedIndex)));

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("audio/mp3");

            // FLAG_ACTIVITY_NEW_TASK is set with setFlags, replacing any flags already on this
            // Intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(Intent.EXTRA_SUBJECT,
                    "Share audio File");
            intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + getPackageName());

            startActivityForResult(Intent.createChooser(intent, "Share File Using!"), 123);
        }
    }

    /**
     * Downloads musicPath into the Call folder under musicMp3Name, with a toast at the start and
     * one at the end. doInBackground returns null on success and the exception's text on failure,
     * and onPostExecute maps that to the message.
     */
    class DownloadToastTask extends AsyncTask<String, String, String> {
        /**
         * Before starting background thread show a toast
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Tell the user the download is starting
            Toast.makeText(RingtonePlayActivity.this, "Download start please wait...", Toast.LENGTH_SHORT).show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Get file length
                int lengthOfFile = connection.getContentLength();
                // Input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                        + "/Phone Call Set Caller Tune/" + musicMp3Name);

                downloadPath = Environment.getExternalStorageDirectory() + "/Phone Call Set Caller Tune/" + musicMp3Name;

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // Writing data to file
                    output.write(data, 0, count);
                }

                // Flushing output
                output.flush();

                // Closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // Nothing, or a cut-off file, was saved: the track is not downloaded.
                new File(Environment.getExternalStorageDirectory() + "/Phone Call Set Caller Tune/" + musicMp3Name).delete();
                // Any non-null return marks failure, so the string's content only needs to be
                // non-null.
                return "" + e;
            }

            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        /**
         * After completing background task show a toast
         **/
        @Override
        protected void onPostExecute(String error) {
            // A null result is the only success signal, since doInBackground returns null only
            // after both streams have been closed without an exception.
            Toast.makeText(RingtonePlayActivity.this, error == null ? "Download successfully" : "Download failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Used by the alarm, notification and ringtone buttons. It downloads musicPath into the Tool
     * folder, the folder those buttons scan, with no dialog or toast while it runs.
     */
    class DownloadRingtoneTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // Get file length
                int lengthOfFile = connection.getContentLength();
                // Input stream to read file - with 8k buffer
                InputStream input = new BufferedInputStream(url.openStream(), 8192);

                // Output stream to write file
                OutputStream output = new FileOutputStream(Environment.getExternalStorageDirectory().toString()
                        + "/Phone Tool Set Caller Tune/" + musicMp3Name);
                downloadPath = Environment.getExternalStorageDirectory() + "/Phone Tool Set Caller Tune/" + musicMp3Name;
                // Logs the stream object, which shows only that the file was opened, not its path.
                Log.e("output", "doInBackground: " + output);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // Publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // Writing data to file
                    output.write(data, 0, count);
                }

                // Flushing output
                output.flush();

                // Closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                Log.e("Error: ", "" + e.getMessage());
                // A cut-off file would count as saved on the next tap.
                new File(Environment.getExternalStorageDirectory() + "/Phone Tool Set Caller Tune/" + musicMp3Name).delete();
            }

            // null is returned both after a completed copy and after a caught exception, so the
            // result does not tell them apart.
            return null;
        }

        protected void onProgressUpdate(String... progress) {

        }

        @Override
        protected void onPostExecute(String file_url) {


        }
    }
}
