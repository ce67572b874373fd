package com.ralneza.waller;

import com.easy3d.core.wallpaper.E3dLiveWallpaperService;

/**
 * The app's live wallpaper: the engine's wallpaper service, declared in the manifest under this
 * name so the system picker and the settings screen find it.
 */
public class MagicLiveWallpaperService extends E3dLiveWallpaperService {
}
