/*
 * Feeds a RecyclerView with online wallpaper cells and can interleave two kinds of native ad
 * cells, GDT ads and Xf ads. Ad slots are spaced by MagicFingerResources.displayQuality or
 * defaultQuality, depending on largeStyle. getItemCount widens the count for ads, bindItemHolder
 * decides for each position whether it is an ad slot, and getWallpaperAt maps the remaining
 * positions back into the wallpapers list. setAdFlags, setGdtAds and setXfAds feed all three, so
 * they need to be called before the list is laid out. Cell menus start background requests on the
 * application executor. Their replies come back through Handlers that edit the shared list and
 * forward messages to callbackHandler.
 */
package com.ralneza.waller.adapter2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.downloader.core.DownloadListener;
import com.downloader.core.DownloadTask;
import com.ralneza.waller.R;
import com.ralneza.waller.activity.OnlineUserWorksActivity;
import com.ralneza.waller.activity.OnlineWpDetailActivity;
import com.ralneza.waller.application.MagicApplication;
import com.ralneza.waller.bean.LocalWallpaperInfo;
import com.ralneza.waller.bean.OnlineWallpaperInfo;
import com.ralneza.waller.bean.XfAdItem;
import com.ralneza.waller.database.OnlineWallpaperDao;
import com.ralneza.waller.download.ImageLoaderHolder;
import com.ralneza.waller.image.ImageLoaderManager;
import com.ralneza.waller.net.LogReporter;
import com.ralneza.waller.net.ad.XfAdExposureReporter;
import com.ralneza.waller.net.ad.XfInstallReporter;
import com.ralneza.waller.network.PraiseRequest;
import com.ralneza.waller.network.RemoveUserShareRequest;
import com.ralneza.waller.request.wallpaper.TopWallpaperClient;
import com.ralneza.waller.request.wallpaper.WallpaperUpdateClient;
import com.ralneza.waller.social.ShareDialogFragment;
import com.ralneza.waller.social.ShareInfo;
import com.ralneza.waller.utils.AppConfig;
import com.ralneza.waller.utils.AppUtils;
import com.ralneza.waller.utils.EventTracker;
import com.ralneza.waller.utils.MagicFingerResources;
import com.ralneza.waller.utils.NetworkUtils;
import com.ralneza.waller.utils.WallpaperActions;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class WallpaperListAdapter extends RecyclerView.Adapter {

    /**
     * Used for toasts, resources and starting activities. Some paths cast it to Activity, so
     * dialogs, fragments and file deletion need an Activity context.
     */
    private Context context;
    /**
     * Shared, mutable list that may be null. menuHandler removes and reorders entries in place.
     * setWallpapers swaps the reference without notifying the RecyclerView.
     */
    private ArrayList<OnlineWallpaperInfo> wallpapers;
    /**
     * When both coordinates are positive, bindWallpaperItem uses them as the width and height of
     * the thumbnail and of the whole cell. A null value would fail on the first wallpaper bind.
     */
    private Point screenSize;
    /**
     * Receives MSG_TOGGLE_FRIEND_SEE and MSG_DELETE after a successful menu request. The
     * five-argument constructor leaves it null.
     */
    private Handler callbackHandler;
    /**
     * Chooses the wallpaper layout, where 4 selects style2. It also decides which widgets
     * bindWallpaperItem shows. It is only set in constructors, so it is fixed for the adapter's
     * lifetime.
     */
    private int styleType;
    private DisplayImageOptions displayOptions;
    private DisplayImageOptions visitorOptions;
    /**
     * One instance is shared by every cell, so each URL fades in only once across the whole list.
     */
    private final ImageFadeListener imageFadeListener = new ImageFadeListener();
    private boolean selectable = false;
    /**
     * Set when a popup menu item is chosen. menuHandler reads it later, when the asynchronous
     * reply arrives.
     */
    private OnlineWallpaperInfo clickedInfo;
    /**
     * Adapter position of the most recently opened menu. It is forwarded as arg1 when a
     * friend-visibility change succeeds.
     */
    private int clickedPosition;
    /**
     * Holder whose delete request is pending. Its layout position is reported to callbackHandler
     * after the server confirms the delete.
     */
    private WallpaperItemViewHolder currentHolder;
    /**
     * Chooses displayQuality instead of defaultQuality as the ad spacing. It also switches every
     * layout helper to the offset scheme where an ad sits at each multiple of that spacing.
     */
    private boolean largeStyle = false;
    /**
     * Maps each GDT ad title to the download button last bound for it, so outside code can find
     * and update that button's label. If two cells show the same title, the later bind wins.
     */
    public Map<String, TextView> adTitleViews = new HashMap<>();

    /**
     * adEveryRow adds one extra ad slot and shifts the index formulas. hasGdtAds and hasXfAds pick
     * which binder an ad slot uses. With both false, the ad lists are ignored.
     */
    private boolean adEveryRow = false;
    private boolean hasGdtAds = false;
    private boolean hasXfAds = false;
    /**
     * Both lists are replaced wholesale by setGdtAds and setXfAds. They must stay non-null,
     * because getItemCount and bindItemHolder call size() on them.
     */
    private ArrayList<NativeADDataRef> gdtAdList = new ArrayList<>();
    private ArrayList<XfAdItem> xfAdList = new ArrayList<>();

    private OnImageSelectListener selectListener;
    /**
     * Selection is keyed by image URL, so two items with the same URL share one selected state.
     * SelectClickListener caps it at MAX_SELECT_COUNT.
     */
    private ArrayList<String> selectedImageUrls = new ArrayList<>();
    private static final int MAX_SELECT_COUNT = 9;

    /**
     * Cursors and position maps used only by the mixed-ad, non-adEveryRow case. Each cursor walks
     * its ad list round-robin. Each map records which ad index a position received, so rebinding
     * that position shows the same ad.
     */
    private int gdtAdCursor = 0;
    private int xfAdCursor = 0;
    private HashMap<Integer, Integer> gdtPositionMap = new HashMap<>();
    private HashMap<Integer, Integer> xfPositionMap = new HashMap<>();

    /**
     * Adapter without selection marks. Ads stay off until setAdFlags is called.
     */
    public WallpaperListAdapter(Context context,
                                Handler callbackHandler,
                                ArrayList<OnlineWallpaperInfo> wallpapers,
                                Point screenSize,
                                int styleType,
                                boolean largeStyle) {
        this.context = context;
        this.callbackHandler = callbackHandler;
        this.wallpapers = wallpapers;
        this.screenSize = screenSize;
        this.styleType = styleType;
        this.largeStyle = largeStyle;
        initImageOptions();
    }

    /**
     * Same as the first constructor, but can turn on the selection mark that SelectClickListener
     * drives.
     */
    public WallpaperListAdapter(Context context,
                                Handler callbackHandler,
                                ArrayList<OnlineWallpaperInfo> wallpapers,
                                Point screenSize,
                                int styleType,
                                boolean selectable,
                                boolean largeStyle) {
        this.context = context;
        this.callbackHandler = callbackHandler;
        this.wallpapers = wallpapers;
        this.screenSize = screenSize;
        this.styleType = styleType;
        this.selectable = selectable;
        this.largeStyle = largeStyle;
        initImageOptions();
    }

    /**
     * Leaves callbackHandler null, and selection stays off.
     */
    public WallpaperListAdapter(Context context,
                                ArrayList<OnlineWallpaperInfo> wallpapers,
                                Point screenSize,
                                int styleType,
                                boolean largeStyle) {
        this.context = context;
        this.wallpapers = wallpapers;
        this.screenSize = screenSize;
        this.styleType = styleType;
        this.largeStyle = largeStyle;
        initImageOptions();
    }

    /**
     * Builds two option sets, both cached in memory and on disk. displayOptions shows
     * image_default1 while a thumbnail or poster loads, has no URI or fails. visitorOptions does
     * the same with the visitor drawable for avatars and ad icons.
     */
    private void initImageOptions() {
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image_default1)
                .showImageForEmptyUri(R.drawable.image_default1)
                .showImageOnFail(R.drawable.image_default1)
                .cacheInMemory(true).cacheOnDisk(true).build();

        visitorOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.visitor)
                .showImageForEmptyUri(R.drawable.visitor)
                .showImageOnFail(R.drawable.visitor)
                .cacheInMemory(true).cacheOnDisk(true).build();
    }

    /**
     * Only swaps the reference. The caller must notify the RecyclerView, and ad position maps
     * built against the old list are kept.
     */
    public void setWallpapers(ArrayList<OnlineWallpaperInfo> wallpapers) {
        this.wallpapers = wallpapers;
    }

    @Override
    public int getItemCount() {
        // Chooses a count helper by layout mode rather than by ad kind. largeStyle with adEveryRow
        // uses countWithGdtAds with the ad total plus one. largeStyle without it uses
        // countWithXfAds. The small style uses countWithAllAds. The argument is the sum of the
        // enabled ad lists. With no ad flags the count is the wallpaper count, or 0 for a null
        // list.
        int ready = 0;
        if (largeStyle) {
            if (adEveryRow) {
                if (hasGdtAds && !hasXfAds) {
                    ready = countWithGdtAds(gdtAdList.size() + 1);
                } else if (!hasGdtAds && hasXfAds) {
                    ready = countWithGdtAds(xfAdList.size() + 1);
                } else if (hasGdtAds && hasXfAds) {
                    ready = countWithGdtAds(gdtAdList.size() + xfAdList.size() + 1);
                } else if (wallpapers != null) {
                    ready = wallpapers.size();
                }
            } else {
                if (hasGdtAds && !hasXfAds) {
                    ready = countWithXfAds(gdtAdList.size());
                } else if (!hasGdtAds && hasXfAds) {
                    ready = countWithXfAds(xfAdList.size());
                } else if (hasGdtAds && hasXfAds) {
                    ready = countWithXfAds(gdtAdList.size() + xfAdList.size());
                } else if (wallpapers != null) {
                    ready = wallpapers.size();
                }
            }
        } else {
            if (hasGdtAds && !hasXfAds) {
                ready = countWithAllAds(gdtAdList.size());
            } else if (!hasGdtAds && hasXfAds) {
                ready = countWithAllAds(xfAdList.size());
            } else if (hasGdtAds && hasXfAds) {
                ready = countWithAllAds(gdtAdList.size() + xfAdList.size());
            } else if (wallpapers != null) {
                ready = wallpapers.size();
            }
        }

        return ready;
    }

    // Wallpapers are loaded in pages of 12; ad slots are only counted up to the current page.
    private int countWithGdtAds(int adSize) {
        // Trace with dq=4 and 3 ads: pageCount = ceil(12/12.0) = 1. With 10 wallpapers, page 1
        // holds them (10 <= 12), and the inner loop stops at j=1 because 4 <= 12, adding j-1 = 0.
        // With 20 wallpapers no page of the loop fits, so the size stays 20.
        int realSize = wallpapers == null ? 0 : wallpapers.size();
        int dq = largeStyle ? MagicFingerResources.displayQuality : MagicFingerResources.defaultQuality;
        int pageCount = (int) Math.ceil(adSize * dq / 12.0);
        for (int i = 1; i <= pageCount; i++) {
            if (realSize <= 12 * i) {
                for (int j = 1; j <= adSize; j++) {
                    if ((double) j * (double) dq <= (double) 12 * (double) i) {
                        realSize += j - 1;
                        break;
                    }
                }
                break;
            }
        }

        return realSize;
    }

    private int countWithXfAds(int adSize) {
        int realSize = wallpapers == null ? 0 : wallpapers.size();
        int dq = largeStyle ? MagicFingerResources.displayQuality : MagicFingerResources.defaultQuality;
        // adSize * dq / 12 is integer division, so Math.ceil receives an already truncated value.
        // With dq=4, 2 ads give 8/12 = 0 and nothing is added. 3 ads give 1, and with at most 12
        // wallpapers, i=1 fits (4 <= 12) and one slot is added.
        int pageCount = (int) Math.ceil(adSize * dq / 12);
        if (1 <= pageCount && realSize <= 12) {
            for (int i = 1; i <= adSize; i++) {
                if ((double) i * (double) dq <= (double) 12) {
                    realSize += i;
                    break;
                }
            }
        }

        return realSize;
    }

    private int countWithAllAds(int adSize) {
        int realSize = wallpapers == null ? 0 : wallpapers.size();
        int dq = largeStyle ? MagicFingerResources.displayQuality : MagicFingerResources.defaultQuality;
        // Each ad takes dq cells plus one separator cell, hence adSize*dq + (adSize-1), again
        // divided as integers. Trace with dq=5, 3 ads and 10 wallpapers: (15+2)/12 = 1 page. 10 <=
        // 12, and j=0 fits (5+0 <= 12), adding j = 0.
        int pageCount = (int) Math.ceil((adSize * dq + (adSize - 1)) / 12);
        for (int i = 1; i <= pageCount; i++) {
            if (realSize <= 12 * i) {
                for (int j = 0; j < adSize; j++) {
                    if ((double) (j + 1) * (double) dq + (double) j <=
                     (double) 12 * (double) i) {
                        realSize += j;
                        break;
                    }
                }
                break;
            }
        }

        return realSize;
    }

    // Maps an adapter position to a wallpaper, skipping the positions taken by ads.
    public OnlineWallpaperInfo getWallpaperAt(int position) {
        OnlineWallpaperInfo wallpaper = null;

        // Position dq itself returns null in every ad branch, because it is an ad slot. In every
        // mode, the three ad-flag branches differ only in the cap on the number of ads skipped:
        // GDT count, Xf count, or their sum.
        if (largeStyle) {
            int dq = MagicFingerResources.displayQuality;
            if (adEveryRow) {
                if (hasGdtAds && !hasXfAds) {
                    if (position < dq) {
                        // Positions below dq are shifted by one in large style, so index 0 of the
                        // list sits at adapter position 1.
                        wallpaper = wallpapers != null ? wallpapers.get(position - 1) : null;
                    } else if (position > dq) {
                        // bellow counts the ads before this position, and two more cells are
                        // subtracted. Trace with dq=4 and 3 GDT ads: position 9 gives
                        // floor(2.25)-1 = 1, so the wallpaper index is 9-1-2 = 6. Once bellow
                        // reaches the ad count, the fixed count is subtracted instead.
                        int bellow = (int) (Math.floor(position / (double) dq) - 1);
                        if (bellow < gdtAdList.size()) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow - 2) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - gdtAdList.size() - 2) : null;
                        }
                    }
                } else if (!hasGdtAds && hasXfAds) {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position - 1) : null;
                    } else if (position > dq) {
                        int bellow = (int) (Math.floor(position / (double) dq) - 1);
                        if (bellow < xfAdList.size()) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow - 2) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - xfAdList.size() - 2) : null;
                        }
                    }
                } else if (hasGdtAds && hasXfAds) {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position - 1) : null;
                    } else if (position > dq) {
                        int bellow = (int) (Math.floor(position / (double) dq) - 1);
                        if (bellow < (gdtAdList.size() + xfAdList.size())) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow - 2) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - gdtAdList.size() - xfAdList.size() - 2) : null;
                        }
                    }
                } else {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position - 1) : null;
                    } else if (position > dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position - 2) : null;
                    }
                }
            } else {
                if (hasGdtAds && !hasXfAds) {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position - 1) : null;
                    } else if (position > dq) {
                        // Without adEveryRow there is one ad per multiple of dq. Trace with dq=4:
                        // position 5 gives bellow 1 and index 5-1-1 = 3.
                        int bellow = (int) (Math.floor(position / (double) dq));
                        if (bellow < gdtAdList.size()) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow - 1) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - gdtAdList.size() - 1) : null;
                        }
                    }
                } else if (!hasGdtAds && hasXfAds) {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position - 1) : null;
                    } else if (position > dq) {
                        int bellow = (int) (Math.floor(position / (double) dq));
                        if (bellow < xfAdList.size()) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow - 1) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - xfAdList.size() - 1) : null;
                        }
                    }
                } else if (hasGdtAds && hasXfAds) {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position - 1) : null;
                    } else if (position > dq) {
                        int bellow = (int) (Math.floor(position / (double) dq));
                        if (bellow < (gdtAdList.size() + xfAdList.size())) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow - 1) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - gdtAdList.size() - xfAdList.size() - 1) : null;
                        }
                    }
                } else {
                    wallpaper = wallpapers != null ? wallpapers.get(position - 1) : null;
                }
            }
        } else {
            int dq = MagicFingerResources.defaultQuality;
            if (adEveryRow) {
                if (hasGdtAds && !hasXfAds) {
                    // The small style has no leading shift, so positions below dq map straight to
                    // list indexes.
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position) : null;
                    } else if (position > dq) {
                        // Trace with dq=3 and Xf or GDT ads: position 7 gives floor(2.33)-1 = 1,
                        // so the index is 7-1-1 = 5. Positions that are ad slots never reach here,
                        // because bindItemHolder routes them to the ad binders.
                        int bellow = (int) (Math.floor(position / (double) dq) - 1);
                        if (bellow < gdtAdList.size()) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow - 1) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - gdtAdList.size() - 1) : null;
                        }
                    }
                } else if (!hasGdtAds && hasXfAds) {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position) : null;
                    } else if (position > dq) {
                        int bellow = (int) (Math.floor(position / (double) dq) - 1);
                        if (bellow < xfAdList.size()) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow - 1) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - xfAdList.size() - 1) : null;
                        }
                    }
                } else if (hasGdtAds && hasXfAds) {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position) : null;
                    } else if (position > dq) {
                        int bellow = (int) (Math.floor(position / (double) dq) - 1);
                        if (bellow < (gdtAdList.size() + xfAdList.size())) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow - 1) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - gdtAdList.size() - xfAdList.size() - 1) : null;
                        }
                    }
                } else {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position) : null;
                    } else if (position > dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position - 1) : null;
                    }
                }
            } else {
                if (hasGdtAds && !hasXfAds) {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position) : null;
                    } else if (position > dq) {
                        // Trace with dq=3: position 5 gives bellow 1 and index 4. After all ads
                        // are passed, the offset stays at the ad count.
                        int bellow = (int) (Math.floor(position / (double) dq));
                        if (bellow < gdtAdList.size()) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - gdtAdList.size()) : null;
                        }
                    }
                } else if (!hasGdtAds && hasXfAds) {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position) : null;
                    } else if (position > dq) {
                        int bellow = (int) (Math.floor(position / (double) dq));
                        if (bellow < xfAdList.size()) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - xfAdList.size()) : null;
                        }
                    }
                } else if (hasGdtAds && hasXfAds) {
                    if (position < dq) {
                        wallpaper = wallpapers != null ? wallpapers.get(position) : null;
                    } else if (position > dq) {
                        int bellow = (int) (Math.floor(position / (double) dq));
                        if (bellow < (gdtAdList.size() + xfAdList.size())) {
                            wallpaper = wallpapers != null ? wallpapers.get(position - bellow) : null;
                        } else {
                            wallpaper = wallpapers != null ? wallpapers.get(position - gdtAdList.size() - xfAdList.size()) : null;
                        }
                    }
                } else {
                    // With no ads and no adEveryRow, the adapter position is the list index. A
                    // null list yields null.
                    wallpaper = wallpapers != null ? wallpapers.get(position) : null;
                }
            }
        }

        return wallpaper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Delegates, so holders can also be created outside the RecyclerView callback.
        return createItemHolder(viewGroup, type);
    }

    public WallpaperItemViewHolder createItemHolder(ViewGroup viewGroup, int type) {
        WallpaperItemViewHolder holder;
        // Types 7 and 8 pick the GDT and Xf ad layouts. Any other value uses a wallpaper layout
        // chosen by styleType, and that holder is built with styleType rather than the type passed
        // in.
        if (type == 7) {
            // Inflated without a parent, so the root view gets no layout params from the list.
            // bindWallpaperItem sets them explicitly when screenSize is positive.
            View view = View.inflate(viewGroup.getContext(), R.layout.item_gdt_nativelist, null);
            holder = new WallpaperItemViewHolder(view, type);
        } else if (type == 8) {
            View view = View.inflate(viewGroup.getContext(), R.layout.item_xfad_list, null);
            holder = new WallpaperItemViewHolder(view, type);
        } else {
            if (styleType == 4) {
                View view = View.inflate(viewGroup.getContext(), R.layout.item_online_wallpaper_style2, null);
                holder = new WallpaperItemViewHolder(view, styleType);
            } else {
                View view = View.inflate(viewGroup.getContext(), R.layout.item_online_wallpaper_style1, null);
                holder = new WallpaperItemViewHolder(view, styleType);
            }
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Assumes every holder came from createItemHolder. Any other ViewHolder type fails the
        // cast.
        bindItemHolder((WallpaperItemViewHolder) holder, position);
    }

    public void bindItemHolder(final WallpaperItemViewHolder holder, int position) {
        // isAdNode means the position falls on the ad grid. scopeOk means an ad is still available
        // for it. Only when both hold is an ad bound. Otherwise the position is treated as a
        // wallpaper.
        int dq = largeStyle ? MagicFingerResources.displayQuality : MagicFingerResources.defaultQuality;
        int gdtAdSize = gdtAdList.size();
        int xfAdSize = xfAdList.size();
        boolean isAdNode = false;
        boolean scopeOk = false;
        if (largeStyle) {
            // Trace for large style without adEveryRow, with dq=4 and 2 ads in total: positions 4
            // and 8 are ad slots within (0, 8], while 12 is a multiple but out of scope, so it
            // shows a wallpaper.
            isAdNode = position % dq == 0;
            if (adEveryRow) {
                if (position > dq && position <= (gdtAdSize + xfAdSize + 1) * dq) {
                    scopeOk = true;
                }
            } else {
                if (position > 0 && position <= (gdtAdSize + xfAdSize) * dq) {
                    scopeOk = true;
                }
            }
        } else {
            if (adEveryRow) {
                // In small style each ad follows dq wallpapers and occupies its own cell, at
                // (i+1)*dq + i. With dq=3 that is 3, 7, 11. adEveryRow lets i reach the ad total,
                // which allows one slot more than the ad count.
                for (int i = 0; i <= (gdtAdSize + xfAdSize); i++) {
                    if (position == (i + 1) * dq + i) {
                        isAdNode = true;
                        scopeOk = true;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < (gdtAdSize + xfAdSize); i++) {
                    if (position == (i + 1) * dq + i) {
                        isAdNode = true;
                        scopeOk = true;
                        break;
                    }
                }
            }
        }
        // The flags rather than the list contents pick the binder, so an empty ad list with its
        // flag set still routes ad slots to a binder. That binder then returns without touching
        // the holder.
        if (hasGdtAds && !hasXfAds) {
            if (isAdNode && scopeOk) {
                bindGdtItem(holder, position);
            } else {
                bindWallpaperItem(holder, position);
            }
        } else if (!hasGdtAds && hasXfAds) {
            if (isAdNode && scopeOk) {
                bindXfAdItem(holder, position);
            } else {
                bindWallpaperItem(holder, position);
            }
        } else if (hasGdtAds && hasXfAds) {
            if (isAdNode && scopeOk) {
                bindMixedItem(holder, position);
            } else {
                bindWallpaperItem(holder, position);
            }
        } else {
            bindWallpaperItem(holder, position);
        }
    }

    private void bindGdtItem(final WallpaperItemViewHolder holder, int position) {
        if (gdtAdList == null || gdtAdList.size() <= 0)
            return;

        // Each index formula mirrors the slot layout bindItemHolder uses for the same flags.
        int dq = largeStyle ? MagicFingerResources.displayQuality : MagicFingerResources.defaultQuality;
        NativeADDataRef adDataRef = null;
        if (adEveryRow) {
            if (hasGdtAds && !hasXfAds) {
                // Trace with adEveryRow, GDT only and dq=4: position 8 gives floor(2)-2 = 0, the
                // first ad.
                int index = (int) (Math.floor(position / (double) dq) - 2);
                adDataRef = gdtAdList.get(index);
            } else if (hasGdtAds && hasXfAds) {
                // In the mixed case ads alternate by slot, so the slot number is halved. Position
                // 8 with dq=4 gives 2/2-1 = 0.
                int index = position / dq;
                index = (int) (Math.floor(index / (double) 2) - 1);
                adDataRef = gdtAdList.get(index);
            }
        } else {
            if (hasGdtAds && !hasXfAds) {
                // Trace with dq=4 and no adEveryRow: position 4 gives 1-1 = 0, and position 8
                // gives 1.
                int index = (int) Math.floor(position / (double) dq) - 1;
                adDataRef = gdtAdList.get(index);
            } else if (hasGdtAds && hasXfAds) {
                // Ads cycle through the list; each position keeps the ad it got first.
                if (gdtPositionMap.get(position) != null) {
                    adDataRef = gdtAdList.get(gdtPositionMap.get(position));
                } else {
                    // The cursor wraps after the last index. With 2 GDT ads, the first three
                    // positions bound get indexes 0, 1 and 0.
                    if (gdtAdCursor == gdtAdList.size() - 1) {
                        gdtPositionMap.put(position, gdtAdCursor);
                        adDataRef = gdtAdList.get(gdtAdCursor);
                        gdtAdCursor = 0;
                    } else {
                        gdtPositionMap.put(position, gdtAdCursor);
                        adDataRef = gdtAdList.get(gdtAdCursor);
                        gdtAdCursor += 1;
                    }
                }
            }
        }
        // Binding is skipped when the holder lacks the ad views, which leaves the cell as it was.
        if (holder != null && holder.logo != null && holder.poster != null) {
            DisplayImageOptions options = visitorOptions;
            ImageLoaderManager.getInstance().displayImageWithOptions(adDataRef.getIconUrl(), holder.logo, options);
            ImageLoaderManager.getInstance().displayImageWithOptions(adDataRef.getImgUrl(), holder.poster, displayOptions);
            holder.name.setText(adDataRef.getTitle());
            holder.description.setText(adDataRef.getDesc());
            holder.downloadButton.setText(getAdButtonText(adDataRef));
            // Records the button so the label produced by getAdButtonText can be refreshed later
            // by title.
            adTitleViews.put(adDataRef.getTitle(), holder.downloadButton);
            // Reports the impression against the ad's root layout on every bind of this cell.
            adDataRef.onExposured(holder.layout);
            final NativeADDataRef adData = adDataRef;
            holder.downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    adData.onClicked(view);
                }
            });
        }
    }

    private void bindXfAdItem(final WallpaperItemViewHolder holder, int position) {
        if (xfAdList == null || xfAdList.size() <= 0)
            return;

        // Uses the same index scheme as bindGdtItem, applied to the Xf list and the Xf cursor and
        // map.
        int dq = largeStyle ? MagicFingerResources.displayQuality : MagicFingerResources.defaultQuality;
        XfAdItem adDataRef = null;
        if (adEveryRow) {
            if (!hasGdtAds && hasXfAds) {
                int index = (int) (Math.floor(position / (double) dq) - 2);
                adDataRef = xfAdList.get(index);
            } else if (hasGdtAds && hasXfAds) {
                int index = position / dq;
                index = (int) (Math.floor(index / (double) 2) - 1);
                adDataRef = xfAdList.get(index);
            }
        } else {
            if (!hasGdtAds && hasXfAds) {
                int index = (int) Math.floor(position / (double) dq) - 1;
                adDataRef = xfAdList.get(index);
            } else if (hasGdtAds && hasXfAds) {
                if (xfPositionMap.get(position) != null) {
                    adDataRef = xfAdList.get(xfPositionMap.get(position));
                } else {
                    if (xfAdCursor == xfAdList.size() - 1) {
                        xfPositionMap.put(position, xfAdCursor);
                        adDataRef = xfAdList.get(xfAdCursor);
                        xfAdCursor = 0;
                    } else {
                        xfPositionMap.put(position, xfAdCursor);
                        adDataRef = xfAdList.get(xfAdCursor);
                        xfAdCursor += 1;
                    }
                }
            }
        }
        // Exposure is reported on every bind, so rebinding a scrolled-back cell reports again.
        if (null != holder && holder.logo != null) {
            reportXfExposure(adDataRef, position);
            DisplayImageOptions options = visitorOptions;
            ImageLoaderManager.getInstance().displayImageWithOptions(adDataRef.getIu(), holder.logo, options);
            holder.name.setText(adDataRef.getNm());
            holder.description.setText(adDataRef.getSbt());
            // The whole cell is the click target, and a new listener is created per bind. Its
            // isDownloading guard therefore covers only this binding.
            holder.layout.setOnClickListener(new XfAdClickListener(holder, adDataRef, position));
        }
    }

    private void bindMixedItem(WallpaperItemViewHolder holder, int position) {
        int dq = largeStyle ? MagicFingerResources.displayQuality : MagicFingerResources.defaultQuality;
        // Decides which ad kind fills a mixed slot, so both lists share one run of slots.
        if (adEveryRow) {
            if (gdtAdList.size() < xfAdList.size()) {
                // While both kinds remain, even slot numbers (position/dq) get a GDT ad and odd
                // ones get an Xf ad. With dq=4, position 8 is slot 2 (GDT) and 12 is slot 3 (Xf).
                // Past (gdt*2+1)*dq only Xf ads remain, since they outnumber GDT ones.
                if (position <= (gdtAdList.size() * 2 + 1) * dq) {
                    if (((position / dq) % 2) == 0) {
                        bindGdtItem(holder, position);
                    } else if (((int) Math.floor(position / (double) dq) % 2) == 1) {
                        bindXfAdItem(holder, position);
                    }
                } else {
                    bindXfAdItem(holder, position);
                }
            } else {
                if (((position / dq) % 2) == 0) {
                    bindGdtItem(holder, position);
                } else {
                    bindXfAdItem(holder, position);
                }
            }
        } else {
            if (gdtAdList.size() <= xfAdList.size()) {
                // Parity here comes from position % dq. In small style with dq=3, slots 3, 7 and
                // 11 give remainders 0, 1 and 2, so the order is GDT, Xf, GDT. Past the cutoff
                // only Xf ads are bound.
                if (position <= gdtAdList.size() * 2 * dq + (gdtAdList.size() - 1)) {
                    int adPosition = (position % dq);
                    if (adPosition % 2 == 0) {
                        bindGdtItem(holder, position);
                    } else {
                        bindXfAdItem(holder, position);
                    }
                } else {
                    bindXfAdItem(holder, position);
                }
            } else {
                int adPosition = (position % dq);
                if (adPosition % 2 == 0) {
                    bindGdtItem(holder, position);
                } else {
                    bindXfAdItem(holder, position);
                }
            }
        }
    }

    private void bindWallpaperItem(final WallpaperItemViewHolder holder, int position) {
        // With a null or empty list nothing is bound, and the recycled cell keeps its previous
        // content.
        if (wallpapers != null && wallpapers.size() > 0) {
            if (screenSize.x > 0 && screenSize.y > 0) {
                // The cast requires the thumbnail's parent to be a RelativeLayout, as in both
                // wallpaper layouts.
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)
                        holder.thumbnail.getLayoutParams();
                param.width = screenSize.x;
                param.height = screenSize.y;
                holder.thumbnail.setLayoutParams(param);

                AbsListView.LayoutParams param2 = new AbsListView.LayoutParams(
                        screenSize.x, screenSize.y);
                holder.layout.setLayoutParams(param2);
            }

            final OnlineWallpaperInfo info = getWallpaperAt(position);
            String thumbnailUrl = info.getImageurl();
            ImageLoaderManager.getInstance().displayImageWithListener(
                    thumbnailUrl, holder.thumbnail, displayOptions, imageFadeListener);

            // Styles 1 to 3 show the author's avatar and nickname, and the nickname is parsed as
            // HTML. Other styles hide the avatar and show the wallpaper name instead.
            if (styleType == 1 ||
                    styleType == 2 ||
                    styleType == 3) {
                ImageLoaderManager.getInstance().displayImageWithOptions(
                        info.getAvatar(), holder.userImage, visitorOptions);
                holder.username.setText(Html.fromHtml(info.getNick()));
            } else {
                holder.userImage.setVisibility(View.GONE);
                holder.username.setText(info.getName());
            }

            if (styleType == 2) {
                holder.userFilter.setVisibility(View.VISIBLE);
            } else {
                holder.userFilter.setVisibility(View.GONE);
            }

            if (selectable) {
                holder.selectMark.setVisibility(View.VISIBLE);
                if (selectedImageUrls.contains(info.getImageurl())) {
                    holder.selectMark.setImageResource(R.drawable.item_image_tip);
                } else {
                    holder.selectMark.setImageResource(R.drawable.item_image_normal);
                }
                holder.selectMark.setOnClickListener(
                        new SelectClickListener(holder, info));
            } else {
                holder.selectMark.setVisibility(View.GONE);
            }

            holder.likeCount.setText(String.valueOf(info.getPraise_num()));
            // A missing praise flag shows the pressed icon, the same as "true".
            // PraiseClickListener treats null the same way.
            if (info.getIspraise() != null && !info.getIspraise().isEmpty()) {
                if (info.getIspraise().toLowerCase().equals("true")) {
                    holder.likeFlag.setImageResource(R.drawable.like_press);
                } else {
                    holder.likeFlag.setImageResource(R.drawable.like_normal);
                }
            } else {
                holder.likeFlag.setImageResource(R.drawable.like_press);
            }

            // Style 4 shows the more-menu and the friend-visibility flag. It always shows the
            // pressed like icon with the count.
            if (styleType == 4) {
                if (info.getFriendsee() == 1) {
                    holder.friendSeeFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.friendSeeFlag.setVisibility(View.GONE);
                }
                holder.menu.setVisibility(View.VISIBLE);
                holder.userImage.setVisibility(View.GONE);
                holder.likeFlag.setImageResource(R.drawable.like_press);
                holder.likeFlag.setVisibility(View.VISIBLE);
                holder.likeCount.setVisibility(View.VISIBLE);
            } else {
                holder.menu.setVisibility(View.GONE);
                holder.likeFlag.setVisibility(View.VISIBLE);
            }

            if (styleType == 1 ||
                    styleType == 2 ||
                    styleType == 5) {
                holder.likeCount.setVisibility(View.GONE);
            } else if (styleType == 3) {
                holder.likeCount.setVisibility(View.VISIBLE);
            }

            if (info.getType() == 1) {
                holder.videoFlag.setVisibility(View.VISIBLE);
            } else if (info.getType() == 0) {
                holder.videoFlag.setVisibility(View.GONE);
            }

            // Listeners are recreated on each bind so that a recycled holder acts on the item now
            // bound to it. Because styleType never changes, a holder never carries a praise
            // listener from another style.
            holder.thumbnail.setOnClickListener(new DownloadClickListener(info));
            holder.userImage.setOnClickListener(new UserClickListener(info));
            holder.userFilter.setOnClickListener(new WallpaperClickListener(info));
            if (styleType == 3 || styleType == 4) {
                holder.likeFlag.setClickable(false);
            } else {
                holder.likeFlag.setOnClickListener(new PraiseClickListener(holder, info));
            }
            // Passes the adapter position, which the menu listener turns back into a wallpaper
            // through getWallpaperAt.
            holder.menu.setOnClickListener(new MoreMenuClickListener(position, holder, info));
        }
    }

    /**
     * Copies the online name and local path into the local record and marks it uploaded before
     * opening the detail screen. Callers only have to prepare the record's creation fields.
     */
    private void openDetail(LocalWallpaperInfo localInfo, OnlineWallpaperInfo onlineInfo) {
        localInfo.setRes_name(onlineInfo.getName());
        localInfo.setLocal_res_path(onlineInfo.getLocal_path());
        localInfo.setIsupload(1);

        OnlineWpDetailActivity.start(context, localInfo, onlineInfo, styleType);
    }

    private class PraiseClickListener implements View.OnClickListener {

        private OnlineWallpaperInfo info;
        private WallpaperItemViewHolder holder;

        PraiseClickListener(WallpaperItemViewHolder holder, OnlineWallpaperInfo info) {
            this.holder = holder;
            this.info = info;
        }

        /**
         * A Handler built with no Looper uses the thread that constructs the listener, which is
         * the bind thread. Its replies therefore arrive there. arg1 0 means success and arg2
         * carries the new like count. Otherwise obj holds the error text shown in a toast.
         */
        Handler praiseHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        if (msg.arg1 == 0) {
                            info.setIspraise("true");
                            playLikeAnimation(holder, true);
                            holder.likeCount.setText(String.valueOf(msg.arg2));
                        } else {
                            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    case 2:
                        if (msg.arg1 == 0) {
                            info.setIspraise("false");
                            playLikeAnimation(holder, false);
                            holder.likeCount.setText(String.valueOf(msg.arg2));
                        } else {
                            Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        }
                        break;

                    default:
                        break;
                }
            }
        };

        @Override
        public void onClick(View v) {
            // A liked or unknown state sends a request with message code 2, whose success case
            // marks the item not liked. Otherwise code 1 is sent, whose success case marks it
            // liked. The flag passed to praise differs for the two directions.
            if (info.getIspraise() == null || info.getIspraise().toLowerCase().equals("true")) {
                if (NetworkUtils.isAnyNetworkConnected(context)) {
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            new PraiseRequest(context, praiseHandler, 2)
                                    .praise(context, info.getShareid(), 1);
                        }
                    });
                } else {
                    Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                }
            } else {
                if (NetworkUtils.isAnyNetworkConnected(context)) {
                    MagicApplication.getInstance().executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            new PraiseRequest(context, praiseHandler, 1)
                                    .praise(context, info.getShareid(), 0);
                        }
                    });
                } else {
                    Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private class UserClickListener implements View.OnClickListener {

        private OnlineWallpaperInfo info;

        UserClickListener(OnlineWallpaperInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Opens the author's works screen with uid, nick, avatar and sign as string extras.
            Intent intent = new Intent(context, OnlineUserWorksActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("uid", info.getUid());
            bundle.putString("nick", info.getNick());
            bundle.putString("avatar", info.getAvatar());
            bundle.putString("sign", info.getSign());
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
    }

    private class WallpaperClickListener implements View.OnClickListener {

        private OnlineWallpaperInfo info;

        WallpaperClickListener(OnlineWallpaperInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Casts the context to Activity, so this only works with an Activity context.
            WallpaperActions.showFilterDialog(
                    (Activity) context, callbackHandler, info);
        }
    }

    private class DownloadClickListener implements View.OnClickListener {

        private OnlineWallpaperInfo info;

        DownloadClickListener(OnlineWallpaperInfo info) {
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Looks for a saved record by share id to decide whether a local copy exists before
            // opening the detail screen.
            OnlineWallpaperDao wallpaperDao = OnlineWallpaperDao.getInstance(context);
            OnlineWallpaperInfo wallpaper = wallpaperDao.findByShareId(info.getShareid());
            if (wallpaper == null) {
                // With no record, a file under ONLINE_WALLPAPER_DIR named by share id still counts
                // as a local copy. Its path is stored on the item.
                File file = new File(MagicFingerResources.ONLINE_WALLPAPER_DIR
                        + info.getShareid());
                if (file.exists()) {
                    LocalWallpaperInfo localInfo = new LocalWallpaperInfo();
                    info.setLocal_path(file.getPath());
                    openDetail(localInfo, info);
                } else {
                    // No local copy: a fresh record gets the current time, sync_type 5 and the
                    // upload mark, and the detail screen opens on it.
                    LocalWallpaperInfo localInfo = new LocalWallpaperInfo();
                    localInfo.setCreate_time(System.currentTimeMillis());
                    localInfo.setIsdefault_name(0);
                    localInfo.setSync_type(5);
                    localInfo.setIsupload(1);
                    openDetail(localInfo, info);
                }
            } else {
                File file = new File(wallpaper.getLocal_path());
                if (file.exists()) {
                    LocalWallpaperInfo localInfo = new LocalWallpaperInfo();
                    info.setLocal_path(wallpaper.getLocal_path());
                    openDetail(localInfo, info);
                } else {
                    // The record points to a missing file, so the stale row is removed and the
                    // item is treated as having no local copy.
                    OnlineWallpaperDao.getInstance(context)
                            .deleteByLocalPath(wallpaper.getLocal_path());
                    LocalWallpaperInfo localInfo = new LocalWallpaperInfo();
                    localInfo.setCreate_time(System.currentTimeMillis());
                    localInfo.setIsdefault_name(0);
                    localInfo.setSync_type(5);
                    localInfo.setIsupload(1);
                    openDetail(localInfo, info);
                }
            }
        }
    }

    private class MoreMenuClickListener implements View.OnClickListener {

        private int position;
        private WallpaperItemViewHolder holder;
        private OnlineWallpaperInfo info;

        MoreMenuClickListener(
                int position, WallpaperItemViewHolder holder, OnlineWallpaperInfo info) {
            this.position = position;
            this.holder = holder;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            // Stored on the adapter because menuHandler reports this position after the
            // friend-visibility reply.
            clickedPosition = position;
            PopupMenu popupMenu = new PopupMenu(context, v);
            MenuInflater inflater = popupMenu.getMenuInflater();
            inflater.inflate(R.menu.menu_local_works, popupMenu.getMenu());
            // The menu resource is shared with local works. Set-wallpaper and set-locker are
            // hidden here.
            popupMenu.getMenu().findItem(R.id.menu_set_wallpaper).setVisible(false);
            popupMenu.getMenu().findItem(R.id.menu_set_locker).setVisible(false);
            MenuItem item = popupMenu.getMenu().findItem(R.id.menu_friend);
            // The icon reflects the current friendsee value, 2 or 1. Other values leave the
            // resource's default icon.
            if (info.getFriendsee() == 2) {
                item.setIcon(R.drawable.menu_friend_see);
            } else if (info.getFriendsee() == 1) {
                item.setIcon(R.drawable.menu_friend_not_see);
            }
            popupMenu.setOnMenuItemClickListener(
                    new MoreMenuItemClickListener(popupMenu, holder, position));
            // Forces the popup menu to show item icons via the hidden MenuPopupHelper API.
            try {
                Field menu = popupMenu.getClass().getDeclaredField("mPopup");
                menu.setAccessible(true);
                Object menuPopupHelper = menu.get(popupMenu);
                Class<?> classPopupHelper = Class
                        .forName("com.android.internal.view.menu.MenuPopupHelper");
                Method setForceIcons = classPopupHelper
                        .getDeclaredMethod("setForceShowIcon", boolean.class);
                setForceIcons.setAccessible(true);
                setForceIcons.invoke(menuPopupHelper, true);
            } catch (Exception e) {
                // If the reflection fails, the error is only printed and the menu still opens,
                // without icons.
                e.printStackTrace();
            }
            popupMenu.show();
        }
    }

    private class MoreMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {

        private PopupMenu popupMenu;
        private WallpaperItemViewHolder holder;
        private OnlineWallpaperInfo info;

        MoreMenuItemClickListener(PopupMenu popup, WallpaperItemViewHolder holder, int position) {
            // Resolves the wallpaper from the position captured when the menu opened, rather than
            // using the holder's bound item.
            info = getWallpaperAt(position);
            this.holder = holder;
            popupMenu = popup;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Stored before dispatch because each request answers asynchronously through
            // menuHandler, which reads clickedInfo, currentHolder or setTopInfo at that time.
            clickedInfo = info;
            switch (item.getItemId()) {
                case R.id.menu_friend:
                    EventTracker.logClick(
                            "ThumbEvents", "Friend");
                    toggleFriendVisibility(info);
                    break;

                case R.id.menu_share:
                    EventTracker.logClick(
                            "ThumbEvents", "Share");
                    shareWallpaper(info);
                    break;

                case R.id.menu_delete:
                    currentHolder = holder;
                    deleteWallpaper(info);
                    break;

                case R.id.menu_set_top:
                    setTopInfo = info;
                    setTopWallpaper(info);
                    break;

                default:
                    break;
            }
            if (popupMenu != null) {
                popupMenu.dismiss();
            }

            // Returns true in every case, so the click is consumed even for items not handled
            // here.
            return true;
        }
    }

    private void shareWallpaper(OnlineWallpaperInfo info) {
        // Falls back to the share_download_url resource when the item has no URL. That URL becomes
        // both the link and part of the share text.
        String downloadUrl = info.getUrl();
        if (TextUtils.isEmpty(downloadUrl)) {
            downloadUrl = context.getResources().getString(R.string.share_download_url);
        }

        String content = context.getString(R.string.share_content_uploaded, downloadUrl);
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.title = "";
        shareInfo.summary = "";
        shareInfo.text = content;
        shareInfo.url = downloadUrl;
        shareInfo.image = info.getImageurl();
        ShareDialogFragment shareDialogFragment =
                ShareDialogFragment.newInstance(shareInfo,
                        false,
                        false,
                        true,
                        "ThumbShareEvents");
        // The dialog needs an Activity's FragmentManager. The log report below is sent even when
        // no dialog is shown.
        if (context != null && context instanceof Activity) {
            shareDialogFragment.show(((Activity) context).getFragmentManager(), "sharedialogfragment");
        }
        LogReporter.getInstance(context).report(context, 5,
                String.valueOf(2));
    }

    private void setTopWallpaper(OnlineWallpaperInfo info) {
        if (NetworkUtils.isAnyNetworkConnected(context)) {
            // The request runs on the application executor. Its result reaches menuHandler as
            // MSG_SET_TOP, which moves setTopInfo to the front.
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new TopWallpaperClient(context,
                            menuHandler,
                            MSG_SET_TOP).requestTop(info.getShareid());
                }
            });
        } else {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    private void deleteWallpaper(OnlineWallpaperInfo info) {
        if (NetworkUtils.isAnyNetworkConnected(context)) {
            // On success menuHandler removes the item locally and reports the removal through
            // callbackHandler.
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new RemoveUserShareRequest(context,
                            menuHandler,
                            MSG_DELETE).removeUserShare(context, info.getShareid());
                }
            });
        } else {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    private void toggleFriendVisibility(OnlineWallpaperInfo info) {
        if (NetworkUtils.isAnyNetworkConnected(context)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    WallpaperUpdateClient client = new WallpaperUpdateClient(
                            context, menuHandler, MSG_TOGGLE_FRIEND_SEE);
                    // The request sends the opposite friendsee value, 2 becoming 1 and 1 becoming
                    // 2. Any other value sends no request, so no reply arrives.
                    if (info.getFriendsee() == 2) {
                        client.updateWallpaper(context, info.getShareid(), 1);
                    } else if (info.getFriendsee() == 1) {
                        client.updateWallpaper(context, info.getShareid(), 2);
                    }
                }
            });
        } else {
            Toast.makeText(context, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * These codes are reused as message codes on callbackHandler, so the receiver must use the
     * same numbers.
     */
    private static final int MSG_TOGGLE_FRIEND_SEE = 6;
    private static final int MSG_DELETE            = 7;
    private static final int MSG_SET_TOP           = 8;
    private OnlineWallpaperInfo setTopInfo;

    /**
     * Created when the adapter is constructed, on the thread that constructs it. All three cases
     * act on the state recorded by MoreMenuItemClickListener.
     */
    private Handler menuHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TOGGLE_FRIEND_SEE:
                    if (msg.arg1 == 0) {
                        // The server accepted the change, so the local value is flipped the same
                        // way the request flipped it. The list owner is told which position to
                        // refresh.
                        if (clickedInfo.getFriendsee() == 2) {
                            clickedInfo.setFriendsee(1);
                        } else if (clickedInfo.getFriendsee() == 1) {
                            clickedInfo.setFriendsee(2);
                        }
                        Message _msg = callbackHandler.obtainMessage(MSG_TOGGLE_FRIEND_SEE);
                        _msg.arg1 = clickedPosition;
                        callbackHandler.sendMessage(_msg);
                    } else {
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_DELETE:
                    if (msg.arg1 == 0) {
                        // Looks the item up again because the list may have changed since the
                        // click. If the item is gone, the reply is dropped.
                        int position = wallpapers.indexOf(clickedInfo);
                        if (position < 0 || position >= wallpapers.size()) {
                            break;
                        }
                        OnlineWallpaperInfo wallpaper =
                                OnlineWallpaperDao.getInstance(context).findByShareId(clickedInfo.getShareid());
                        // If a downloaded copy is recorded, its local file is deleted too. This
                        // needs an Activity context and a non-null path.
                        if (wallpaper != null) {
                            if (context != null && context instanceof Activity) {
                                String path = wallpaper.getLocal_path();
                                if (path != null) {
                                    WallpaperActions.deleteWallpaper((Activity) context, path);
                                }
                            }
                        }
                        wallpapers.remove(position);
                        Message _msg = callbackHandler.obtainMessage(MSG_DELETE);
                        // The holder's layout position counts ad cells as well. It can differ from
                        // the list index removed above.
                        _msg.arg1 = currentHolder.getLayoutPosition();
                        callbackHandler.sendMessage(_msg);
                    } else {
                        Toast.makeText(context, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case MSG_SET_TOP:
                    if (msg.arg1 == 0) {
                        // Moves the item to index 0. listChangeListener must have been set,
                        // because it is called without a null check.
                        wallpapers.remove(setTopInfo);
                        wallpapers.add(0, setTopInfo);

                        listChangeListener.onListChanged();
                    } else {
                        Toast.makeText(context, "服务器出错！", Toast.LENGTH_SHORT).show();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    private void playLikeAnimation(WallpaperItemViewHolder holder, boolean like) {
        // The icon spins for 300 ms and then scales X and Y from 0.1 to 1 over 400 ms. The
        // drawable swaps when the scale starts, so the new state appears after the spin.
        AnimatorSet likeAnimation = new AnimatorSet();

        ObjectAnimator holderAnimator = ObjectAnimator
                .ofFloat(holder.likeFlag, "rotation", 0.0f, 360f);
        holderAnimator.setDuration(300);
        holderAnimator.setInterpolator(ACCELERATE_INTERPOLATOR);

        ObjectAnimator holderAnimatorX = ObjectAnimator
                .ofFloat(holder.likeFlag, "scaleX", 0.1f, 1.0f);
        holderAnimatorX.setDuration(400);
        holderAnimatorX.setInterpolator(OVERSHOOT_INTERPOLATOR);

        ObjectAnimator holderAnimatorY = ObjectAnimator
                .ofFloat(holder.likeFlag, "scaleY", 0.1f, 1.0f);
        holderAnimatorY.setDuration(400);
        holderAnimatorY.setInterpolator(OVERSHOOT_INTERPOLATOR);
        holderAnimatorY.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (like) {
                    holder.likeFlag.setImageResource(R.drawable.like_press);
                } else {
                    holder.likeFlag.setImageResource(R.drawable.like_normal);
                }
            }
        });

        likeAnimation.play(holderAnimator);
        likeAnimation.play(holderAnimatorX).with(holderAnimatorY).after(holderAnimator);
        likeAnimation.start();
    }

    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_HEADER = 2;
    private static final AccelerateInterpolator ACCELERATE_INTERPOLATOR =
            new AccelerateInterpolator();
    /**
     * A tension of 6 gives the scale-up a pronounced bounce past full size.
     */
    private static final OvershootInterpolator OVERSHOOT_INTERPOLATOR =
            new OvershootInterpolator(6);

    /**
     * The flags only select code paths. The RecyclerView is not notified, and the ad cursors and
     * position maps are not reset.
     */
    public void setAdFlags(boolean adEveryRow, boolean hasGdtAds, boolean hasXfAds) {
        this.adEveryRow = adEveryRow;
        this.hasGdtAds = hasGdtAds;
        this.hasXfAds = hasXfAds;
    }

    /**
     * Replaces the list reference. A null list would fail in getItemCount.
     */
    public void setGdtAds(ArrayList<NativeADDataRef> adList) {
        this.gdtAdList = adList;
    }

    public void setXfAds(ArrayList<XfAdItem> xfList) {
        this.xfAdList = xfList;
    }

    private class XfAdClickListener implements View.OnClickListener {

        private int position;
        private WallpaperItemViewHolder holder;
        private XfAdItem item;
        private boolean isDownloading = false;

        XfAdClickListener(WallpaperItemViewHolder holder, XfAdItem item, int position) {
            this.holder = holder;
            this.item = item;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // Without a pu value the click does nothing. Otherwise the query string carries the ad
            // id, the URL-encoded name, values from AppUtils and AppConfig, the cell position,
            // token and snum.
            if (null != item.getPu() && !item.getPu().isEmpty()) {
                StringBuilder url = new StringBuilder(item.getPu());
                try {
                    url.append("?id=").append(item.getId());
                    url.append("&adn=").append(URLEncoder.encode(item.getNm()));
                    url.append("&im=").append(AppUtils.getImei(context));
                    url.append("&sm=").append(AppUtils.getImsi(context));
                    url.append("&pos=").append(position);
                    url.append("&token=").append(item.getToken());
                    url.append("&snum=").append(item.getSnum());
                    url.append("&media_id=").append(AppConfig.JPEG_QUALITY);
                } catch (Exception e) {
                    // An exception while building leaves the URL partly built, and the download
                    // still starts with it.
                    e.printStackTrace();
                }
                downloadApk(item, url.toString());
            }
        }

        private void downloadApk(XfAdItem item, String url) {
            // isDownloading is set and cleared by this listener's download callbacks, so a second
            // click during a transfer is ignored.
            if (!isDownloading) {
                String name = item.getNm() + ".apk";
                String path = MagicFingerResources.XFAD_DIR;
                File apkFile = new File(path, name);
                // The file name comes from the ad's name. Any name that resolves outside XFAD_DIR,
                // such as one containing "../", stops the download here.
                if (!isInsideDir(new File(path), apkFile)) {
                    return;
                }
                if (!apkFile.getParentFile().exists()) {
                    apkFile.getParentFile().mkdirs();
                }
                // An APK already on disk is installed directly. If installation throws, the file
                // is deleted so the next click downloads it again.
                if (apkFile.exists()) {
                    if (apkFile.getName().contains(".apk")) {
                        try {
                            AppUtils.installApk(context, apkFile.getAbsolutePath());
                        } catch (Exception e) {
                            File delFile = new File(apkFile.getAbsolutePath());
                            delFile.delete();
                            e.printStackTrace();
                        }
                    }
                } else {
                    DownloadTask task = new DownloadTask();
                    task.setId(item.getId());
                    task.setName(item.getNm());
                    task.setUrl(url);
                    task.setFilePath(apkFile.getAbsolutePath());
                    ImageLoaderHolder.getInstance(WallpaperListAdapter.this.context).
                            getImageLoader().startDownload(task, createDownloadListener(item));
                }
            }
        }

        /**
         * Compares canonical paths with a trailing separator. A sibling such as "/data/adsX/a.apk"
         * therefore does not count as inside "/data/ads". Any I/O error while resolving counts as
         * outside.
         */
        private boolean isInsideDir(File dir, File file) {
            try {
                String dirPath = dir.getCanonicalPath();
                String filePath = file.getCanonicalPath();
                return filePath.startsWith(dirPath.endsWith(File.separator)
                        ? dirPath : dirPath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        private DownloadListener createDownloadListener(final XfAdItem item) {
            DownloadListener downloadListener =
                    new DownloadListener() {
                        @Override
                        public void onStart(DownloadTask task) {
                            super.onStart(task);
                            isDownloading = true;
                            if (holder.downloadProgress != null) {
                                holder.downloadProgress.setMax(100);
                                // The primary bar is filled to 100, and download progress is shown
                                // through the secondary bar, which starts at 0.
                                holder.downloadProgress.setProgress(100);
                                holder.downloadProgress.setSecondaryProgress(0);
                                holder.downloadProgress.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onStop(DownloadTask task) {
                            super.onStop(task);
                            isDownloading = false;
                            if (holder.downloadProgress != null) {
                                holder.downloadProgress.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onProgress(DownloadTask task, long progress, long total) {
                            super.onProgress(task, progress, total);
                            // Percentage of bytes received. Trace: 512 of 2048 gives 51200/2048 =
                            // 25.
                            int val = (int) (task.getDownloadedSize() * 100L / task.getTotalSize());
                            if (holder.downloadProgress != null) {
                                holder.downloadProgress.setSecondaryProgress(val);
                            }
                        }

                        @Override
                        public void onFinish(DownloadTask task) {
                            isDownloading = false;
                            if (holder.downloadProgress != null) {
                                holder.downloadProgress.setVisibility(View.GONE);
                            }
                            // Installation starts once the file is complete. The click report is
                            // sent only if installApk returns without throwing, and a failure
                            // deletes the file.
                            if (task.getFilePath().contains(".apk")) {
                                try {
                                    AppUtils.installApk(context, task.getFilePath());
                                    reportXfClick(item);
                                } catch (Exception e) {
                                    File delFile = new File(task.getFilePath());
                                    delFile.delete();
                                    e.printStackTrace();
                                }
                            }
                        }
                    };
            return downloadListener;
        }
    }

    private void reportXfExposure(final XfAdItem item, final int position) {
        // Offline exposures are dropped rather than queued. The report runs on the application
        // executor.
        if (NetworkUtils.isAnyNetworkConnected(context)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    new XfAdExposureReporter(context).reportExposure(item, position);
                }
            });
        }
    }

    private void reportXfClick(final XfAdItem item) {
        if (NetworkUtils.isAnyNetworkConnected(context)) {
            MagicApplication.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // Sent after a successful install call, with AppConfig.MIN_COUNT as the second
                    // argument.
                    new XfInstallReporter(context).reportInstall(item, AppConfig.MIN_COUNT);
                }
            });
        }
    }

    // Fades an image in only the first time its URL is shown.
    private static class ImageFadeListener extends SimpleImageLoadingListener {

        /**
         * Holds every URL already faded in and is never trimmed. contains scans the list, so each
         * check grows with the number of distinct URLs shown.
         */
        final List<String> shownUrls = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedBitmap) {
            // A failed load passes a null bitmap. In that case there is nothing to animate and the
            // URL is not recorded.
            if (loadedBitmap == null) {
                return;
            }

            ImageView imageView = (ImageView) view;
            boolean firstDisplay = !shownUrls.contains(imageUri);
            if (firstDisplay) {
                FadeInBitmapDisplayer.animate(imageView, 200);
                shownUrls.add(imageUri);
            }
        }
    }

    public void setSelectListener(OnImageSelectListener listener) {
        this.selectListener = listener;
    }

    /**
     * Receives the image URL and share id of each toggled item, so the caller can mirror the
     * adapter's selection.
     */
    public interface OnImageSelectListener {
        void onImageSelected(String url, String shareId);

        void onImageDeselected(String url, String shareId);
    }

    private class SelectClickListener implements View.OnClickListener {

        private WallpaperItemViewHolder holder;
        private OnlineWallpaperInfo info;

        SelectClickListener(WallpaperItemViewHolder holder, OnlineWallpaperInfo info) {
            this.holder = holder;
            this.info = info;
        }

        @Override
        public void onClick(View v) {
            String url = info.getImageurl();
            String shareId = info.getShareid();

            // At the cap of 9, a tap can only deselect. Selecting a tenth item shows the
            // amount-limit toast and changes nothing.
            if (selectedImageUrls.size() == MAX_SELECT_COUNT) {
                if (selectedImageUrls.contains(url)) {
                    selectedImageUrls.remove(url);
                    holder.selectMark.setImageResource(R.drawable.item_image_normal);
                    if (selectListener != null) {
                        selectListener.onImageDeselected(url, shareId);
                    }
                } else {
                    Toast.makeText(context, R.string.mis_msg_amount_limit, Toast.LENGTH_SHORT).show();
                }
            } else {
                // Below the cap, a tap toggles the URL and then notifies the listener, if one is
                // set.
                if (selectedImageUrls.contains(url)) {
                    selectedImageUrls.remove(url);
                    holder.selectMark.setImageResource(R.drawable.item_image_normal);
                    if (selectListener != null) {
                        selectListener.onImageDeselected(url, shareId);
                    }
                } else {
                    selectedImageUrls.add(url);
                    holder.selectMark.setImageResource(R.drawable.item_image_tip);
                    if (selectListener != null) {
                        selectListener.onImageSelected(url, shareId);
                    }
                }
            }
        }
    }

    private OnListChangeListener listChangeListener;

    public void setListChangeListener(OnListChangeListener listener) {
        this.listChangeListener = listener;
    }

    /**
     * Called after a successful set-top request has moved an item to the front of the shared list.
     */
    public interface OnListChangeListener {
        void onListChanged();
    }

    public String getAdButtonText(NativeADDataRef ad) {
        String text;
        // A null ad yields a fixed placeholder. Non-app ads and unknown status codes both use the
        // look-detail label.
        if (ad == null) {
            text = "……";
        } else {
            if (!ad.isAPP()) {
                text = context.getResources().getString(R.string.gdt_look_detail);
            } else {
                switch (ad.getAPPStatus()) {
                    case 0:
                        text = context.getResources().getString(R.string.gdt_click_download);
                        break;
                    case 1:
                        text = context.getResources().getString(R.string.gdt_click_start);
                        break;
                    case 2:
                        text = context.getResources().getString(R.string.gdt_click_update);
                        break;
                    case 4:
                        text = context.getResources().getString(R.string.gdt_in_download);
                        // During a download, a positive progress value is appended as a
                        // percentage. For example, 37 gives the in-download label followed by
                        // "37%".
                        if (ad.getProgress() > 0) {
                            text += (ad.getProgress() + "%");
                        }
                        break;
                    case 8:
                        text = context.getResources().getString(R.string.gdt_download_complete);
                        break;
                    case 16:
                        text = context.getResources().getString(R.string.gdt_download_fail_try);
                        break;
                    default:
                        text = context.getResources().getString(R.string.gdt_look_detail);
                        break;
                }
            }
        }

        return text;
    }
}
