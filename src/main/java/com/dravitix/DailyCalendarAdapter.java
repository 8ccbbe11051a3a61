/*
 * Shows a flat list that mixes String month headers and FileEntry day cells in one RecyclerView.
 * setItems replaces the list and redraws everything. getItemViewType classifies each element by
 * its runtime type, and onCreateViewHolder inflates a header or a day layout to match. bindDay
 * loads the thumbnail, preferring a saved file over the remote URL, and writes the day of the
 * month into the cell. Taps on day cells go to a CategoryAdapter.OnItemClickListener.
 */
package com.dravitix;

import android.app.Activity;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.customviews.UiTextView;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.taprunwithcolor.manager.GameProgressStore;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DailyCalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    /**
     * Holds headers and days in display order. It is null until setItems is called, and
     * getItemCount reports 0 until then.
     */
    private List<Object> items;
    /**
     * Called by DayHolder without a null check, so it must be set before a day cell is tapped.
     */
    private CategoryAdapter.OnItemClickListener clickListener;

    public DailyCalendarAdapter(Activity act) {
        this.activity = act;
    }


    public void setClickListener(CategoryAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * A FileEntry gives 1 and a String gives 0. Anything else gives -1, which onCreateViewHolder
     * cannot inflate.
     */
    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof FileEntry) {
            return 1;
        } else if (items.get(position) instanceof String) {
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                return new HeaderHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_header_daily_month, parent, false));
            case 1:
                return new DayHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.row_cate_daily_color, parent, false));
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Cases 0 and 1 are the values getItemViewType returns for String and FileEntry items.
        switch (holder.getItemViewType()) {
            case 0:
                ((HeaderHolder) holder).titleText.setText((String) items.get(position));
                break;
            case 1:
                bindDay((FileEntry) items.get(position), (DayHolder) holder, position);
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }


    /**
     * Keeps the caller's list itself. Changes made to that list later are shown only after another
     * setItems call or a notify call.
     */
    public void setItems(List<Object> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * position is used only to style the cell at index 1 differently from all the others.
     */
    public void bindDay(final FileEntry item, final DayHolder holder, int position) {
        if (item != null) {
            // Finished items only produce a log line; their display is the same as unfinished
            // ones.
            if (GameProgressStore.getInstance().isFinished(item)) {
                Log.d("GameFileName", "levelGothavo: " + item.getTimeStamp());
            }
            // Clears the recycled image before loading, then follows the same saved-file-first
            // rule as CategoryAdapter.bindHolder.
            holder.resultImage.setImageBitmap(null);
            Picasso picasso = Picasso.get();

            String url = AppManagement.mainUrl + "thumb/" + item.getCategory() + "/t/" + item.getFileName()
                    + ".png";
            File bitmapFile = GameProgressStore.getInstance().getSavedImageFile(item);
            holder.loadingView.setVisibility(View.VISIBLE);
            if (bitmapFile != null) {
                Picasso.get().load(bitmapFile).into(holder.resultImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.loadingView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                picasso.load(url).into(holder.resultImage, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.loadingView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(Exception e) {
                        holder.loadingView.setVisibility(View.VISIBLE);

                    }
                });
            }

            // Unlike CategoryAdapter, this parses the full date and time, so the timestamp text
            // must include a time part to parse.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date1 = null;
            try {
                date1 = simpleDateFormat.parse(item.getTimeStamp());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The pattern "d" gives the day of the month with no leading zero, for example "5"
            // rather than "05".
            String dayOfTheWeek = (String) DateFormat.format("d", date1);
            String month = (String) android.text.format.DateFormat.format("MMMM", date1);

            holder.dayText.setText(dayOfTheWeek);

            // Every styling property is set in both branches, because a recycled holder would
            // otherwise keep index 1's highlight. At index 1 the text is dark on today_bg, sits at
            // the bottom, and has 10 px of bottom padding.
            if (position == 1) {
                holder.dayText.setBackgroundResource(R.drawable.today_bg);
                holder.dayText.setTextColor(Color.BLACK);
                holder.dayText.setGravity(Gravity.BOTTOM);
                holder.dayText.setPadding(0, 0, 0, 10);
            } else {
                holder.dayText.setBackgroundResource(R.drawable.number_daily_date);
                holder.dayText.setTextColor(Color.WHITE);
                holder.dayText.setGravity(Gravity.CENTER);
                holder.dayText.setPadding(0, 0, 0, 0);
            }
        } else {
            // With no item, only the image is cleared, and the day text keeps whatever it showed
            // before.
            holder.resultImage.setImageBitmap(null);
        }
    }

    /**
     * A day cell. A click reports the FileEntry at getAdapterPosition().
     */
    public class DayHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView resultImage;
        UiTextView dayText;
        ImageView loadingView;
        private FileEntry item;

        DayHolder(View view) {
            super(view);
            resultImage = view.findViewById(R.id.image_view_result);
            // The day number is shown in the view with id new_label.
            dayText = view.findViewById(R.id.new_label);
            loadingView = view.findViewById(R.id.loading_view);
            // The loading animation is attached once per holder and only toggled by the load
            // callbacks.
            Glide.with(view.getContext()).asGif().load(Integer.valueOf(R.raw.img_loading)).into(loadingView);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // The cast holds only while the item at getAdapterPosition() is a FileEntry. setClickListener must have
            // been called first.
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            item = (FileEntry) items.get(position);
            clickListener.onItemClick(item);
        }
    }

    /**
     * Shows one month header, whose text comes from the String item at its position.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder {
        UiTextView titleText;

        HeaderHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.txt_title_header);
        }
    }

}
