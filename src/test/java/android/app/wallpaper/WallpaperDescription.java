package android.app.wallpaper;

/**
 * Test helper: Robolectric 4.18.1's WallpaperManager shadow names this class of Android 16, which
 * the SDK 35 runtime lacks, so WallpaperManager can't load there without it. Never used.
 */
public final class WallpaperDescription {
}
