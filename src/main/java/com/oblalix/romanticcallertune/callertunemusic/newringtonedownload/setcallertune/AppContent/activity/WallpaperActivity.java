/*
 * Reuses the whole category screen and changes only its title, source address and tap action.
 */
package com.oblalix.romanticcallertune.callertunemusic.newringtonedownload.setcallertune.AppContent.activity;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.io.IOException;

/**
 * Wallpaper images in the category grid; a tap sets the tapped image as the device wallpaper.
 */
public class WallpaperActivity extends CategoryFragment {

    /**
     * Runs before onCreate, so the inherited screen shows this title and loads from this address.
     */
    public WallpaperActivity() {
        title = "Wallpapers";
        url = "http://ringtones.example/app/WallpaperImage";
    }

    @Override
    void onImageClick(String imageUrl, String name) {
        Glide.with(this).asBitmap().load(imageUrl).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                try {
                    WallpaperManager.getInstance(WallpaperActivity.this).setBitmap(bitmap);
                    Toast.makeText(WallpaperActivity.this, "Wallpaper set successfully", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
            }
        });
    }
}
