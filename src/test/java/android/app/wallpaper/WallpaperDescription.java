// Host shim for tests only: Robolectric 4.18's ShadowWallpaperManager names this API 36 class in a
// method signature, and the SDK 35 runtime the tests use lacks it, so WallpaperManager can't load.
package android.app.wallpaper;

public final class WallpaperDescription {
}
