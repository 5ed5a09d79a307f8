/*
 * Lists the mp3 files in the download folder and opens a tapped one on RingtonePlayActivity.
 * loadDownloads refills two parallel lists, files and display names, that share indices. The
 * ArrayAdapter is bound to the names list itself, so after a refill it only needs
 * notifyDataSetChanged. The same method runs on opening and on pull-to-refresh.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the tracks saved by the track screen's Download button; a row opens that track on the
 * track screen from its local file.
 */
public class DownloadHomeActivity extends AppCompatActivity {

    /**
     * Same index as names; a row's position picks its file here.
     */
    private final ArrayList<File> downloads = new ArrayList<>();
    private final ArrayList<String> names = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_fragment);
        CategoryFragment.loadNativeBannerAd(this, findViewById(R.id.native_banner_ad_container));
        ((TextView) findViewById(R.id.tvTitle)).setText("Downloads");
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ListView list = findViewById(R.id.favList);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the display name, a file: URI string and the raw file name, so the track
                // screen gets the local copy rather than a server address.
                Intent intent = new Intent(DownloadHomeActivity.this, RingtonePlayActivity.class);
                intent.putExtra("GETMUSICNAME", names.get(position));
                intent.putExtra("GETMUSICPATH", Uri.fromFile(downloads.get(position)).toString());
                intent.putExtra("GETMUSICMP3", downloads.get(position).getName());
                startActivity(intent);
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadDownloads();
            }
        });
        loadDownloads();
    }

    /**
     * Mp3 files over 1024 bytes in the download folder, as the track screen's scan counts them.
     */
    private void loadDownloads() {
        downloads.clear();
        names.clear();
        // listFiles returns null when the folder is missing or unreadable, which leaves both lists
        // empty and shows the empty image.
        File[] files = new File(Environment.getExternalStorageDirectory(), "Phone Call Set Caller Tune").listFiles();
        if (files != null) {
            for (File file : files) {
                // A file of exactly 1024 bytes is skipped, and ".mp3" may appear anywhere in the
                // name, not only at the end.
                if (file.length() > 1024 && file.getName().contains(".mp3")) {
                    downloads.add(file);
                    // For example love_tune.mp3 becomes "love tune" before
                    // FeaturedActivity.toTitleCase.
                    names.add(FeaturedActivity.toTitleCase(file.getName().replace(".mp3", "").replace("_", " ")));
                }
            }
        }
        // Needed because the lists were changed in place under the adapter.
        adapter.notifyDataSetChanged();
        findViewById(R.id.noimage).setVisibility(downloads.isEmpty() ? View.VISIBLE : View.GONE);
        swipeRefresh.setRefreshing(false);
    }
}
