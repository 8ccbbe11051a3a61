/*
 * Shows a grid of coloring projects that have a progress file in the app's internal
 * "MyColorByNumber" folder but no matching "<name>.png" in the external-storage folder of the same
 * name. Each call to the adapter's getItemCount rescans both folders and replaces the shared
 * imagePaths list, which binding and click handling then index by position. refreshList runs on
 * resume and whenever the first adapter reports a change; it swaps in a fresh adapter and toggles
 * the empty-state view. A local "numberreload" broadcast, received only while the fragment is
 * resumed, sends that change notification. Tapping a cell opens the number game for that file and
 * then requests an interstitial ad.
 */
package com.dravitix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfMain;
import fun.run.race.taprunwithcolor.activity.ActOfNumberGame;
import fun.run.race.taprunwithcolor.customviews.UiTextView;
import fun.run.race.taprunwithcolor.manager.InterstitialAdManager;
import fun.run.race.taprunwithcolor.manager.GameProgressStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class IncompleteImagesFragment extends Fragment {

    View rootView;
    private RecyclerView recyclerView;
    IncompleteImageAdapter adapter;
    ArrayList<String> imagePaths;

    /**
     * Calls notifyDataSetChanged() on the current adapter; live only between registration in
     * onResume() and unregistration in onPause().
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt before the receiver is registered; refreshList returns at once if
        // the view or the adapter is not there yet.
        refreshList();
        // rootView is set in onCreateView, so this relies on onCreateView having run before the
        // fragment resumes.
        LocalBroadcastManager.getInstance(rootView.getContext()).registerReceiver(reloadReceiver,
                new IntentFilter("numberreload"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so broadcasts sent while paused are not
        // received.
        LocalBroadcastManager.getInstance(rootView.getContext()).unregisterReceiver(reloadReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_myimage, container, false);
        rootView = view;
        recyclerView = (RecyclerView) view.findViewById(R.id.ppublish_list);

        adapter = new IncompleteImageAdapter();
        // This observer is attached only to the adapter built here; the adapters that refreshList
        // builds later carry no observer, so notifying one of them does not call refreshList.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                refreshList();
            }
        });
        // The list is handed to UiHelper.setupGridList together with this first adapter.
        UiHelper.setupGridList(getContext(), recyclerView, adapter);
        return view;
    }

    private void refreshList() {
        View root = getView();
        if (root == null || adapter == null) {
            return;
        }
        if (recyclerView != null) {
            // The old adapter is detached before a new one replaces it, so the list rebinds every
            // row from a fresh scan.
            recyclerView.setAdapter(null);
            adapter = null;
            adapter = new IncompleteImageAdapter();
            recyclerView.setAdapter(adapter);
        }
        // getItemCount rescans the disk, so this count matches the folders as they are now; with
        // no incomplete files it returns 0 and the empty-state view is shown.
        if (adapter.getItemCount() > 0) {
            root.findViewById(R.id.none_pic_colored).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.none_pic_colored).setVisibility(View.VISIBLE);
        }
    }

    // Progress files in internal storage that have no saved picture yet
    public ArrayList<String> listIncomplete() {
        // Bare saved names such as "cat.png" are compared with each internal file name plus
        // ".png": an internal "cat" is treated as finished, while an internal "dog" with no
        // "dog.png" is added by its full path.
        ArrayList<String> saved = listSaved();
        ArrayList<String> incomplete = new ArrayList<>();
        incomplete.clear();
        File dir = new File(MyApplication.getAppContext().getFilesDir(), "MyColorByNumber");
        if (dir.exists()) {
            for (File f : dir.listFiles()) {
                if (!saved.contains(f.getName() + ".png")) {
                    incomplete.add(f.getPath());
                }
            }
        }
        return incomplete;
    }

    /**
     * Returns bare file names, not paths, from the external folder, or an empty list when the
     * folder cannot be created or listed.
     */
    public ArrayList<String> listSaved() {
        ArrayList<String> myimages = new ArrayList<>();
        String path = ensureDir("MyColorByNumber");
        if (path == null) {
            return myimages;
        }
        File dir = new File(path);
        if (dir.exists()) {
            myimages.clear();
            File[] files = dir.listFiles();
            if (files == null) {
                return myimages;
            }
            for (File f : files) {
                myimages.add(f.getName());
            }
        } else {
            return myimages;
        }
        return myimages;
    }

    /**
     * Builds the path under the external storage root and creates the folder when it is absent;
     * null is returned only when it is absent and mkdirs fails.
     */
    public String ensureDir(String folder) {
        String path = Environment.getExternalStorageDirectory().toString() + File.separator + folder;
        File dir = new File(path);
        boolean exist = dir.exists();
        if (!exist && !dir.mkdirs()) {
            return null;
        }
        return path;
    }

    public class IncompleteImageAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((IncompleteImageViewHolder) holder, position);
        }

        public IncompleteImageViewHolder createHolder(ViewGroup parent, int viewType) {
            return new IncompleteImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_myimages, parent, false));
        }

        /**
         * The old bitmap is cleared before Glide starts loading, so a recycled cell does not show
         * the previous picture while the new one loads.
         */
        public void bindImage(IncompleteImageViewHolder holder, int position) {
            holder.percentageText.setVisibility(View.VISIBLE);
            holder.image.setImageBitmap(null);
            Glide.with(IncompleteImagesFragment.this.getActivity()).load(imagePaths.get(position)).into(holder.image);
            // Progress is looked up by the file name alone and printed with one decimal in the
            // English locale, so a stored 37.5 reads "37.5%".
            float progress = GameProgressStore.getInstance().getSavedProgress(new FileEntry(new File(imagePaths.get(position)).getName()));
            holder.percentageText.setText(String.format(Locale.ENGLISH, "%.1f", progress) + "%");
        }

        @Override
        public int getItemCount() {
            // Each count query also replaces imagePaths, so positions used in bindImage and
            // openGame refer to the latest scan.
            imagePaths = listIncomplete();
            return imagePaths != null ? imagePaths.size() : 0;
        }
    }

    public class IncompleteImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        private UiTextView percentageText;

        public IncompleteImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_book_item_image);
            percentageText = (UiTextView) view.findViewById(R.id.txt_percentage);
            view.setOnClickListener(view1 -> openGame(view1));
        }

        private void openGame(final View anchor) {
            // NO_POSITION means the holder is not tied to an adapter position at the moment, for
            // example during a data change, and the tap is ignored.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final File file = new File(imagePaths.get(position));
            // The game screen gets only the file name wrapped in a FileEntry, not the full path.
            IncompleteImagesFragment.this.startActivity(ActOfNumberGame.newIntent(IncompleteImagesFragment.this.getActivity(), new FileEntry(file.getName())));
            // A click handler runs on the UI thread, where runOnUiThread executes the Runnable at
            // once, so the ad request follows the startActivity call directly.
            IncompleteImagesFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.d("incompeletefrag", "run: gameActivityAd");
                    InterstitialAdManager.showInterstitial(IncompleteImagesFragment.this.getActivity());
                    ActOfMain.isActive = true;
                }
            });
        }
    }
}
