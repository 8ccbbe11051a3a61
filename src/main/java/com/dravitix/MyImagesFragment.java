/*
 * Lists every file in the external-storage "MyColorByNumber" folder as a grid and offers
 * publishing or deletion for each one. Each call to getItemCount rescans the folder and replaces
 * the shared imagePaths list, which binding and the option dialog index by position. refreshList
 * runs on resume and through refreshObserver; it rebuilds the adapter, re-attaches the observer
 * and toggles the empty-state view. A local "numberreload" broadcast, received only while the
 * fragment is resumed, triggers the same rebuild. Deleting a picture also removes the matching
 * internal progress file and stored progress, then notifies the adapter, which sends control back
 * into refreshList.
 */
package com.dravitix;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.taprunwithcolor.manager.GameProgressStore;

import java.io.File;
import java.util.ArrayList;

public class MyImagesFragment extends Fragment {

    View rootView;
    private RecyclerView recyclerView;
    ImageAdapter adapter;
    ArrayList<String> imagePaths;

    /**
     * Calls notifyDataSetChanged() on whatever adapter is current; it is registered in onResume() and unregistered in onPause(),
     * so it only receives between the two.
     */
    private BroadcastReceiver reloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Attached to every adapter this fragment makes; a change rebuilds the whole list through
     * refreshList.
     */
    private final RecyclerView.AdapterDataObserver refreshObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            refreshList();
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

        adapter = new ImageAdapter();
        // The same observer is attached to every replacement adapter in refreshList, so a
        // notifyDataSetChanged on whichever adapter is current always reaches refreshList.
        adapter.registerAdapterDataObserver(refreshObserver);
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
            adapter = new ImageAdapter();
            // refreshList itself never calls a notify method, so attaching the observer here does
            // not make the rebuild call itself again.
            adapter.registerAdapterDataObserver(refreshObserver);
            recyclerView.setAdapter(adapter);
        }
        // getItemCount() rescans and replaces imagePaths, so binding and clicks index the paths from
        // this latest scan.
        if (adapter.getItemCount() > 0) {
            root.findViewById(R.id.none_pic_colored).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.none_pic_colored).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns full paths of every entry in the external folder, or an empty list when the folder
     * cannot be created or listed.
     */
    public ArrayList<String> listImages() {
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
                myimages.add(f.getPath());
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

    public class ImageAdapter extends RecyclerView.Adapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindImage((ImageViewHolder) holder, position);
        }

        public ImageViewHolder createHolder(ViewGroup parent, int viewType) {
            return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_myimages, parent, false));
        }

        public void bindImage(ImageViewHolder holder, int position) {
            // The old bitmap is cleared before Glide starts loading, so a recycled cell does not
            // show the previous picture while the new one loads.
            holder.image.setImageBitmap(null);
            Glide.with(MyImagesFragment.this.getActivity()).load(imagePaths.get(position)).into(holder.image);
        }

        @Override
        public int getItemCount() {
            // Each count query also replaces imagePaths, so positions used in bindImage and
            // showOptions refer to the latest scan.
            imagePaths = listImages();
            return imagePaths != null ? imagePaths.size() : 0;
        }
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ImageViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_book_item_image);
            view.setOnClickListener(view1 -> showOptions(view1));
        }

        private void showOptions(final View anchor) {
            // NO_POSITION means the holder is not tied to an adapter position at the moment, and
            // the tap opens no menu.
            final int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            // The file and the position are captured when the cell is tapped and used later by
            // whichever option is picked.
            final File file = new File(imagePaths.get(position));
            DropdownDialog dropdown = DropdownDialog.create(rootView.getContext(), R.dimen.dlg_picture_options_width, new DropdownDialog.ItemSelectListener() {
                @Override
                public void onItemSelected(int index, Object data) {
                    // Indices match the ids given to addItem below: 1 is delete and 0 is publish.
                    if (index == 1) {
                        ConfirmDialog.create(anchor.getContext()).setMessage(R.string.dialog_img_delete_confirm).setCancelButton(R.string.dialog_no, null).setOkButton(R.string.button_ok, R.color.light_blue_button, new ConfirmDialog.ButtonAction() {
                            @Override
                            public void onTap() {
                                if (file != null && file.exists()) {
                                    // The progress name is the picture name without ".png", so
                                    // "cat.png" maps to the internal file
                                    // filesDir/MyColorByNumber/cat; stored progress is cleared
                                    // only when that internal file exists.
                                    String name = file.getName().replace(".png", "");
                                    File disk = new File(MyApplication.getAppContext().getFilesDir(), "MyColorByNumber/" + name);
                                    if (disk.exists()) {
                                        GameProgressStore.getInstance().clearProgress(new FileEntry(name));
                                        disk.delete();
                                    }
                                    file.delete();
                                    imagePaths.remove(position);
                                }
                                // This runs even when the file was already gone, so the observer
                                // still triggers refreshList and the list is rescanned from disk.
                                adapter.notifyDataSetChanged();
                            }
                        }).show();
                    } else if (index == 0) {
                        // Not signed in: the login flow starts instead of publishing
                        if (AppManagement.getInstance().startLoginIfNeeded(MyImagesFragment.this.getActivity())) {
                            return;
                        }
                        // The picture is published from its full external path.
                        AppManagement.PostPublisher publisher = new AppManagement.PostPublisher(file.getPath(), null, new AppManagement.ResultCallback() {
                            @Override
                            public void onResult(final boolean success, Object object) {
                                // The result can arrive after the fragment has left its activity;
                                // in that case it is dropped without a toast.
                                final Activity activity = MyImagesFragment.this.getActivity();
                                if (activity == null) {
                                    return;
                                }
                                // Posting to the UI thread lets the callback come from any thread
                                // while the toast is still shown from the main thread.
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (success) {
                                            Toast.makeText(activity, "success to upload the picture.", Toast.LENGTH_LONG).show();
                                        } else {
                                            Toast.makeText(activity, "Failed to upload the picture.", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                });

                            }
                        });
                        publisher.publish(MyImagesFragment.this.getActivity());
                    }
                }
            });
            // Items are added after the listener is set, and show is called only once the title
            // and both options are in place.
            dropdown.setTitleRes(R.string.dropdown_picture_options);
            dropdown.addItem(0, rootView.getContext().getString(R.string.dialog_img_publish), null);
            dropdown.addItem(1, rootView.getContext().getString(R.string.dialog_img_delete_ok), null);
            dropdown.show();
        }
    }
}
