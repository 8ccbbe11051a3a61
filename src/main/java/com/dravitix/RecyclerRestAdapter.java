/*
 * Base RecyclerView adapter that mirrors a paging data source. It takes the pager's item list and
 * its parallel list of string keys, then listens for loaded pages. On each page it stops the
 * refresh spinner, runs the onDataUpdated hook for subclasses and redraws every row. Scrolling
 * near the end asks the pager for more, and a SwipeRefreshLayout, once set, reloads when the
 * network is available or otherwise shows a no-internet layout and snackbar. Positions go through
 * toDisplayIndex before the lists are read. getItem also attaches native ad containers to gallery
 * entries under static flags that all instances share.
 */
package com.dravitix;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.material.snackbar.Snackbar;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiFilter;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.taprunwithcolor.manager.NativeAdHelper;
import fun.run.race.utils.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclerRestAdapter<ViewHolder extends RecyclerView.ViewHolder, T> extends RecyclerView.Adapter<ViewHolder> {
    public static int groupSize = 5 ;

    Context context ;
    boolean categoryLogged = false;
    /**
     * Static, like initialLoadDone, so every adapter instance shares it: one adapter's getItem or
     * refresh changes what the others do.
     */
    public static boolean recentLoaded = false;
    boolean needsReload = false;
    public static boolean initialLoadDone = false;

    /**
     * When the pager already has keys, its current data is shown through a Handler post 200 ms
     * later instead of a reload; an empty pager starts a load. new Handler() needs a thread with a
     * Looper, such as the main thread.
     */
    public RecyclerRestAdapter(AppManagement.Pager<T> dataSource) {
        setDataSource(dataSource);

        if (itemIds.size() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRefreshing();
                    onDataUpdated();
                    notifyDataSetChanged();
                }
            }, 200);
        } else {
            loadData();
        }
    }


    /**
     * Also builds a long no-internet snackbar on the activity's main_activity_container view,
     * which must exist. Its Retry action reloads or shows the offline layout, but only after
     * setRefreshLayout has been called.
     */
    public RecyclerRestAdapter(AppManagement.Pager<T> dataSource, LinearLayout noInternetLayout, Activity ctx) {
        this.noInternetLayout = noInternetLayout;
        noInternetSnackbar = Snackbar.make(ctx.getWindow().getDecorView().findViewById(R.id.main_activity_container), R.string.no_internet_connection_failed, Snackbar.LENGTH_LONG).setAction("Retry", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (refreshLayout != null && RecyclerRestAdapter.this.dataSource != null && items != null){
                    if (noInternetLayout != null) {
                        noInternetLayout.setVisibility(View.GONE);
                    }

                    if (AppManagement.getInstance().isNetworkAvailable(refreshLayout.getContext())) {
                        refreshLayout.setRefreshing(true);
                        loadData();
                    }  else if (noInternetLayout != null) {
                        refreshLayout.setRefreshing(false);
                        noInternetSnackbar.show();
                        noInternetLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        setDataSource(dataSource);

        if (itemIds.size() > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopRefreshing();
                    onDataUpdated();
                    notifyDataSetChanged();
                }
            }, 200);
        } else {
            loadData();
        }
    }

    public void setDataSource(AppManagement.Pager<T> newDataSource) {
        // The previous pager is detached and cancelled only when a different one is given, so
        // passing the same pager again skips the cancel.
        if (dataSource != null && dataSource != newDataSource) {
            dataSource.removePageListener(dataListener);
            dataSource.cancel();
        }

        // newDataSource must not be null; items and itemIds are replaced by the lists the pager
        // returns.
        dataSource = newDataSource;
        dataSource.addPageListener(dataListener);
        items = dataSource.getItems();
        itemIds = dataSource.getItemKeys();
    }

    public void loadData() {
        if (dataSource != null) {
            dataSource.load();
        }
    }

    public boolean isLoading() {
        return (dataSource != null && dataSource.hasMore());
    }

    private Snackbar noInternetSnackbar;
    private LinearLayout noInternetLayout;
    /**
     * Maps between list index and display position; the mapping is its own inverse. While reversed
     * is false it returns ndx. When true, with 5 items index 1 becomes 3, and -1 stays -1 so that
     * "not found" is preserved.
     */
    private int toDisplayIndex(int ndx) {
        if (!reversed) {
            return ndx;
        } else {
            if (ndx == -1) {
                return -1;
            } else {
                int totalSize = items != null ? items.size() : 0;
                return totalSize - ndx - 1;
            }
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the position, not the key, so it changes whenever rows shift.
        return toDisplayIndex(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);

        // Setup infinite scroll
        recyclerView.addOnScrollListener(new EndlessScrollListener(recyclerView.getLayoutManager()) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Request more data only if data source is set
                if (dataSource != null) {
                    dataSource.loadMore();
                }
            }
        });
    }

    /**
     * Hook run after every loaded page and after the delayed start-up update, always before notifyDataSetChanged().
     * Subclasses may edit items and itemIds here.
     */
    protected void onDataUpdated() {
    }

    /**
     * Stops listening to the pager without cancelling it. Afterwards loadData, load-more and
     * pull-to-refresh do nothing, though items stay readable.
     */
    public void release() {
        if (dataSource != null) {
            dataSource.removePageListener(dataListener);
            dataSource = null;
        }
        refreshLayout = null;
    }

    public ArrayList<T> getItems() {
        return items;
    }

    public ArrayList<String> getItemIds() {
        return itemIds;
    }

    /**
     * Removes the same index from both lists to keep keys aligned with items; it does not notify
     * RecyclerView, so callers must.
     */
    public void removeItem(int position) {
        int ndx = toDisplayIndex(position);
        if (ndx >= 0) {
            items.remove(ndx);
            itemIds.remove(ndx);
        }
    }

    /**
     * Besides returning the item, this stores context. A non-null context at position 0 clears
     * recentLoaded, which lets the ad pass below run again.
     */
    public T getItem(int position, Context context) {
        this.context = context ;
        if (position==0){
            if (context!=null){
                recentLoaded = false ;
            }
        }
        if (!initialLoadDone){
            // Only the first FileEntry seen by this instance logs its category.
            if (items.get(position) instanceof FileEntry && !categoryLogged){
                Log.d("category", "getItem: "+ ((FileEntry) items.get(position)).getCategory()+"--"+position);
                categoryLogged = true ;
            }else if (items.get(position) instanceof GalleryEntry && context !=null && !recentLoaded){
                Log.d("RecyclerRestAdapter", "getItem: isRecent------->"+UserFilterGridFragment.isShown) ;
                if (!UserFilterGridFragment.isShown){
                    if (UiFilter.currentFilter == -1) {
                        for (int i=4;i<items.size();i=i+5){
                            GalleryEntry galleryEntry = (GalleryEntry) items.get(i);
                            LinearLayout adsContainer = new LinearLayout(context) ;
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
                            adsContainer.setLayoutParams(layoutParams);
                            adsContainer.setPadding(0,10,0,10);
                            NativeAdHelper.load(context,adsContainer);
                            galleryEntry.setLayout(adsContainer);
                            Log.d("RecyclerRestAdapter", "getItem: "+adsContainer+"----"+i) ;
                        }
                        recentLoaded = true ;
                    }
                }
            }
            // Once initialLoadDone is true, all of the above is skipped until a swipe refresh
            // clears it.
            if (categoryLogged && recentLoaded)
            initialLoadDone = true ;
        }
        return items.get(toDisplayIndex(position));
    }

    public String getItemKey(int position) {
        return itemIds.get(toDisplayIndex(position));
    }

    public int indexOfId(String itemId) {
        // Returns -1 for an unknown id or an empty or null list; toDisplayIndex keeps that -1.
        int ndx = (itemIds != null && itemIds.size() > 0) ? itemIds.indexOf(itemId) : -1;
        return toDisplayIndex(ndx);
    }

    public int indexOfItem(T item) {
        int ndx = (items != null && items.size() > 0) ? items.indexOf(item) : -1;
        return toDisplayIndex(ndx);
    }

    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void setRefreshLayout(SwipeRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
        // Replaces any earlier refresh listener. A pull clears initialLoadDone, and either
        // needsReload or recentLoaded depending on whether the filter grid is shown, so the pass
        // in getItem can run again after the reload.
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initialLoadDone = false ;
                if (UserFilterGridFragment.isShown){
                    needsReload = false ;
                }else{
                    recentLoaded = false ;
                }
                if (RecyclerRestAdapter.this.refreshLayout != null && dataSource != null && items != null) {
                    // When offline and a noInternetLayout exists, the spinner is stopped and the
                    // layout and snackbar are shown instead of loading.
                    if (AppManagement.getInstance().isNetworkAvailable(RecyclerRestAdapter.this.refreshLayout.getContext())){
                        if (noInternetLayout != null) {
                            noInternetLayout.setVisibility(View.GONE);
                        }
                        RecyclerRestAdapter.this.refreshLayout.setRefreshing(true);
                        loadData();
                    }  else if (noInternetLayout != null) {
                        RecyclerRestAdapter.this.refreshLayout.setRefreshing(false);
                        noInternetLayout.setVisibility(View.VISIBLE);
                        if (noInternetSnackbar != null){
                            noInternetSnackbar.show();
                        }
                    }
                }
            }
        });
    }

    /**
     * onDataUpdated runs before notifyDataSetChanged(), so the hook's list changes are already in place when notifyDataSetChanged()
     * runs.
     */
    private AppManagement.Pager.PageListener dataListener = new AppManagement.Pager.PageListener() {
        @Override
        public void onPageLoaded() {
            stopRefreshing();
            onDataUpdated();
            notifyDataSetChanged();
        }
    };

    private boolean reversed = false;
    private SwipeRefreshLayout refreshLayout;
    private AppManagement.Pager dataSource;
    /**
     * Parallel lists from the pager: entry n in items has key n in itemIds, so every insert or
     * removal must touch both.
     */
    protected ArrayList<T> items;
    protected ArrayList<String> itemIds;
    private List<UnifiedNativeAd> nativeAds = new ArrayList<>();

}
