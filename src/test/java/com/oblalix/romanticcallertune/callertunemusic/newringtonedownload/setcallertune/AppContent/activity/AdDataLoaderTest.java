/*
 * Checks AdDataLoader against the sample server, with the real start screen as the callback that
 * moves results into AppSettings.moreApps.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;

import config.AppSettings;
import loader.AdDataLoader;
import model.AdItem;

public class AdDataLoaderTest extends AppTestBase {

    /**
     * Waits until the callback installs a new list object, because an empty result also replaces
     * the old list.
     */
    private MyStartActivity load(String url) throws InterruptedException {
        MyStartActivity start = open(MyStartActivity.class, new Intent(Intent.ACTION_MAIN));
        ArrayList<AdItem> before = AppSettings.moreApps;
        new AdDataLoader().loadAds(start, url, false);
        waitFor(() -> AppSettings.moreApps != before);
        return start;
    }

    @Test
    public void loadsTheItemsIntoTheStartScreenAndCachesTheAnswer() throws Exception {
        MyStartActivity start = load("http://ringtones.example/app/more_apps.json");
        assertEquals(2, AppSettings.moreApps.size());
        AdItem first = AppSettings.moreApps.get(0);
        assertEquals("Love Ringtones", first.getTitle());
        assertEquals("http://ringtones.example/app/RingtoneCategoryImage/Love.png", first.getImageUrl());
        assertEquals("http://ringtones.example/app/love", first.getLink());
        // The cached preference must be the raw response, equal to the sample file's text.
        assertEquals(new String(Files.readAllBytes(new File("stubs/data/ringtones.example/app/more_apps.json").toPath())),
                AppSettings.getStringPref(start, "splash_json"));
    }

    @Test
    public void anUnreadableOrFailedLoadCallsBackWithNull() throws Exception {
        AppSettings.moreApps.add(new AdItem("old", "", ""));
        // An image is not JSON, so parsing fails: null is handed back, the list ends up empty and
        // nothing is cached.
        MyStartActivity start = load("http://ringtones.example/app/RingtoneCategoryImage/Love.png");
        assertEquals(0, AppSettings.moreApps.size());
        assertEquals("", AppSettings.getStringPref(start, "splash_json"));
        AppSettings.moreApps.add(new AdItem("old", "", ""));
        // A missing file takes the error path and also empties the list.
        load("http://ringtones.example/app/missing.json");
        assertEquals(0, AppSettings.moreApps.size());
    }
}
