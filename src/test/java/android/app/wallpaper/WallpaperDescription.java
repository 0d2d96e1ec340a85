/*
 * Declares an empty final class with only a private constructor, so the type name resolves on the
 * test classpath while no code can create an instance.
 */
package android.app.wallpaper;

/**
 * Stand-in for SDK 36's android.app.wallpaper.WallpaperDescription, absent from the SDK 35 jar the
 * tests run on. Robolectric 4.18's ShadowWallpaperManager names it in its method signatures, so
 * without it WallpaperManager fails to load (NoClassDefFoundError; robolectric issue #11520, where
 * a Gradle build finds the class in its newer compile SDK). Nothing creates or calls it on SDK 35.
 */
public final class WallpaperDescription {
    private WallpaperDescription() {
    }
}
