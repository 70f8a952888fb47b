package android.app.wallpaper;

/**
 * Test-only: Robolectric 4.18.1's ShadowWallpaperManager names this Android 16 (API 36) class in
 * its method signatures, and the API 35 framework the tests run on lacks it, so WallpaperManager
 * fails to load in tests without it. Nothing uses it.
 */
public final class WallpaperDescription {
}
