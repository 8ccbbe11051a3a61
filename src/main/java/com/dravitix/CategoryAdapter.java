/*
 * Backs a RecyclerView of image thumbnails supplied by an AppManagement.Pager, and adds banner
 * rows at fixed positions when the category is "new". getItemViewType picks a row type from the
 * position and the category. onCreateViewHolder inflates a banner or color layout for that type.
 * onBindViewHolder decorates banner rows at positions 0, 1, 8 and 9, then calls bindHolder, which
 * loads the thumbnail and sets the new-today label. Row 0 can start one countdown timer, held in
 * fields so that rebinds reuse it and release cancels it. Taps go to the OnItemClickListener, or
 * to position-dependent actions for banner areas.
 */
package com.dravitix;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import fun.run.race.ActOfLaunch;
import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfMain;
import fun.run.race.taprunwithcolor.activity.ActOfPopularImage;
import fun.run.race.taprunwithcolor.customviews.UiUserActivity;
import fun.run.race.taprunwithcolor.manager.AppManagement;
import fun.run.race.taprunwithcolor.manager.GameProgressStore;
import fun.run.race.utils.DisplayUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CategoryAdapter extends RecyclerRestAdapter<RecyclerView.ViewHolder, FileEntry> {
    /**
     * Receives taps on item cards from both holder types. The holders call it without a null
     * check, so it must be set before any card can be tapped.
     */
    private OnItemClickListener clickListener;
    /**
     * May be null. It is made visible in the constructors and hidden on every onDataUpdated call.
     */
    private View emptyView;
    /**
     * The same LinearLayout handed to the superclass constructor; onDataUpdated shows it only
     * while the adapter has no items.
     */
    private LinearLayout container;
    /**
     * Day-only pattern used both to parse item timestamps and to format today. Parsing stops after
     * the date part, so any time of day in a timestamp is ignored.
     */
    private SimpleDateFormat dateFormat;
    /**
     * When non-null, it gets the item count after each data update.
     */
    private OnItemCountListener countListener;
    /**
     * Created at most once, on the first bind of row 0 while the hour flag is false. Cancelled in
     * release.
     */
    private CountDownTimer countDownTimer;
    /**
     * The row-0 holder whose boxCountText the timer writes. It is replaced on each row-0 bind, so
     * ticks land on whichever view currently shows row 0.
     */
    private BannerHolder countdownHolder;
    /**
     * These values must match the literals 0 and 2 checked in onCreateViewHolder. If a field
     * changes without the literal, the row gets the wrong layout or holder.
     */
    public int typeNew = 0, typePopular = 2, typeColor = 1;
    /**
     * Only the value "new", compared in lower case, turns on banner rows. Null or any other value
     * gives color rows only.
     */
    String category;

    public interface OnItemClickListener {
        void onItemClick(FileEntry item);
    }

    public interface OnItemCountListener {
        void onCountChanged(int count);
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * This constructor leaves category null, so getItemViewType gives typeColor for every row.
     */
    public CategoryAdapter(AppManagement.Pager<FileEntry> pager, View emptyView, LinearLayout container, Activity act) {
        super(pager, container, act);
        this.emptyView = emptyView;
        this.container = container;
        // The empty view starts visible and stays that way until onDataUpdated first runs.
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        // Same day-only format as the other constructor, so timestamp comparisons behave the same
        // for both.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }

    /**
     * Both casts require itemContainer to be a LinearLayout at runtime; any other View type throws
     * ClassCastException here.
     */
    public <T extends View> CategoryAdapter(AppManagement.Pager<FileEntry> pager, String category, ImageView empty, T itemContainer, androidx.fragment.app.FragmentActivity act) {
        super(pager, (LinearLayout) itemContainer, act);
        this.emptyView = empty;
        this.container = (LinearLayout) itemContainer;
        if (this.emptyView != null) {
            this.emptyView.setVisibility(View.VISIBLE);
        }
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Stored so that getItemViewType can enable banner rows for this adapter.
        this.category = category;
    }


    /**
     * Types 0 and 2 both get a BannerHolder, each with its own layout, so BannerHolder fields
     * whose ids are missing from a layout stay null. Every other type, including typeColor, gets a
     * ColorHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cate_new, parent, false);
            return new BannerHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cate_popular, parent, false);
            return new BannerHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_cate_color, parent, false);
            return new ColorHolder(view);
        }
    }


    /**
     * Color rows go straight to bindHolder. Banner rows are matched by absolute position: row 9 or
     * 1 first, then row 0, then row 8. Each matching branch decorates the row and then calls
     * bindHolder itself. Row 9 is handled only when its layout contains giftLabel, and row 0 only
     * when its layout contains boxCountText.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ColorHolder) {
            FileEntry item = getItem(position, null);
            ColorHolder colorHolder = (ColorHolder) holder;
            bindHolder(item, colorHolder);
        } else if (holder instanceof BannerHolder) {
            // Position 9 shows the promoted app banner
            if (position == 9 && ((BannerHolder) holder).giftLabel != null) {
                BannerHolder bannerHolder = ((BannerHolder) holder);
                // Layout params keep their rules across rebinds, so the left rule is cleared with
                // 0 before the right rule is added. Without the clear, the text block could carry
                // both rules. Row 1 does the same in reverse.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerHolder.textLayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                // The 15 dp right margin is converted to pixels for the current display density.
                params.setMargins(0, 0, DisplayUtils.dpToPx(bannerHolder.itemView.getContext(), 15.0F), 0);
                bannerHolder.textLayout.setLayoutParams(params);
                bannerHolder.addLayout.setBackgroundResource(R.drawable.ad_banner);
                bannerHolder.titleText.setText("");
                // Uses only the first moreApps entry, and shows the banner image only when that
                // entry has a package name.
                if (ActOfLaunch.moreApps.size() > 0 && ActOfLaunch.moreApps.get(0).getPackageName() != null) {
                    bannerHolder.bannerImage.setVisibility(View.VISIBLE);
                    // A URL containing ".gif" anywhere, in any case, is loaded as an animated GIF
                    // into resultImage. In that case the labels and the title are left as they
                    // were.
                    if (ActOfLaunch.moreApps.get(0).getImageUrl().toLowerCase().contains(".gif")) {
                        Glide.with(bannerHolder.resultImage).asGif().load(ActOfLaunch.moreApps.get(0).getImageUrl()).into(bannerHolder.resultImage);
                    } else {
                        bannerHolder.newLabel.setVisibility(View.GONE);
                        bannerHolder.giftLabel.setVisibility(View.GONE);
                        // setMinimumHeight takes pixels, so 182 is not scaled by density.
                        bannerHolder.bannerImage.setMinimumHeight(182);
                        Log.d("package", "onBindViewHolder: " + ActOfLaunch.moreApps.get(0).getPackageName());
                        Picasso.get().load(ActOfLaunch.moreApps.get(0).getImageUrl()).into(bannerHolder.bannerImage);
                        bannerHolder.titleText.setText(ActOfLaunch.moreApps.get(0).getTitle());
                    }

                } else {
                    bannerHolder.bannerImage.setVisibility(View.GONE);
                }

                // Loads the row's own thumbnail and label after the banner decoration is applied.
                FileEntry item = getItem(position, null);
                BannerHolder bannerHolder1 = (BannerHolder) holder;
                bindHolder(item, bannerHolder1);

            } else if (position == 1) {
                BannerHolder bannerHolder = ((BannerHolder) holder);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bannerHolder.textLayout.getLayoutParams();
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.setMargins(DisplayUtils.dpToPx(bannerHolder.itemView.getContext(), 15.0F), 0, 0, 0);
                bannerHolder.textLayout.setLayoutParams(params);
                if (bannerHolder.addLayout != null) {
                    bannerHolder.addLayout.setBackgroundResource(R.drawable.banner_popular);
                }

                if (bannerHolder.giftLabel != null) {
                    bannerHolder.giftLabel.setVisibility(View.GONE);
                }
                if (bannerHolder.bannerImage != null) {
                    bannerHolder.bannerImage.setVisibility(View.GONE);
                }
                bannerHolder.titleText.setText("Popular");

                FileEntry item = getItem(position, null);
                BannerHolder bannerHolder1 = (BannerHolder) holder;
                bindHolder(item, bannerHolder1);
            }

            // Row 0 is decorated and bound only when its layout has boxCountText.
            if (position == 0) {
                BannerHolder bannerHolder1 = ((BannerHolder) holder);
                if (bannerHolder1.boxCountText != null) {
                    SharedPreferences sharedPreferences = PreferenceManager
                            .getDefaultSharedPreferences(MyApplication.getAppContext());
                    // A missing key reads as true, so by default the GIF branch runs rather than
                    // the countdown.
                    Boolean hourFlag = sharedPreferences.getBoolean(MyApplication.hourFlagKey, true);
                    if (!hourFlag) {
                        bannerHolder1.giftImage.setVisibility(View.GONE);
                        bannerHolder1.giftLayout.setVisibility(View.VISIBLE);
                        bannerHolder1.giftLayout.setBackgroundResource(R.color.pic_nav);
                        bannerHolder1.boxCountText.setVisibility(View.VISIBLE);
                        bannerHolder1.giftMsgText.setVisibility(View.VISIBLE);
                        // At most one timer per adapter, shown by whichever holder is bound at
                        // row 0. Rebinding row 0 does not start a second countdown.
                        countdownHolder = bannerHolder1;
                        if (countDownTimer == null) {
                            // The duration is read from ActOfMain.millisUntilTomorrow once, when
                            // the timer is created, and the timer ticks every second. Later
                            // rebinds do not restart it.
                            countDownTimer = new CountDownTimer(ActOfMain.millisUntilTomorrow, 1000L) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    // Example: 3,725,000 ms gives 3725 s, then 62 min, then 1 h.
                                    // The displayed value is "01:02:05", because minutes and
                                    // seconds are reduced mod 60 and hours are not.
                                    long seconds = millisUntilFinished / 1000;
                                    long minutes = seconds / 60;
                                    long hours = minutes / 60;
                                    String timeFormatted = String.format("%02d:%02d:%02d", hours, minutes % 60, seconds % 60);
                                    countdownHolder.boxCountText.setText(timeFormatted);
                                }

                                @Override
                                public void onFinish() {
                                    // When the countdown ends, it rewrites the gift data through
                                    // UiUserActivity.updateGiftData, marks the gift as ready,
                                    // resets "millis" to 0, and shows the end text.
                                    SharedPreferences sharedPreferences = PreferenceManager
                                            .getDefaultSharedPreferences(MyApplication.getAppContext());
                                    // Reads an empty string when no gift data is stored yet.
                                    String sharedPreferString = sharedPreferences.getString(ActOfMain.giftDataKey, "");
                                    SharedPreferences.Editor edit = sharedPreferences.edit();
                                    edit.putString(ActOfMain.giftDataKey, UiUserActivity.updateGiftData(sharedPreferString));
                                    // The first apply writes the gift data and the ready flag. The
                                    // second apply, on the same editor, writes millis.
                                    edit.putBoolean(ActOfMain.giftReadyKey, true).apply();
                                    edit.putLong("millis", 0L).apply();
                                    countdownHolder.boxCountText.setText("Time up!");
                                }
                            }.start();
                        }
                    } else {
                        // When the hour flag is true, the animated GIF replaces the gift layout. A
                        // timer that is already running is not stopped here.
                        bannerHolder1.giftImage.setVisibility(View.VISIBLE);
                        bannerHolder1.giftLayout.setVisibility(View.GONE);
                        Glide.with(bannerHolder1.giftImage.getContext()).asGif().load(Integer.valueOf(R.raw.new_gif)).into(bannerHolder1.giftImage);
                    }
                    FileEntry item = getItem(position, null);
                    BannerHolder bannerHolder2 = (BannerHolder) holder;
                    bindHolder(item, bannerHolder2);
                }

            }

            // Row 8 swaps in the "more" banner and hides the countdown views. Unlike row 0, it
            // uses these fields without null checks, so row 8's layout must contain them.
            if (position == 8) {
                BannerHolder bannerHolder1 = ((BannerHolder) holder);
                bannerHolder1.giftImage.setVisibility(View.GONE);
                bannerHolder1.giftLayout.setVisibility(View.VISIBLE);
                bannerHolder1.giftLayout.setBackgroundResource(R.drawable.banner_more);
                bannerHolder1.boxCountText.setVisibility(View.GONE);
                bannerHolder1.giftMsgText.setVisibility(View.GONE);
                FileEntry item = getItem(position, null);
                BannerHolder bannerHolder2 = (BannerHolder) holder;
                bindHolder(item, bannerHolder2);
            }
        }
    }

    // Loads the locally saved image if present, otherwise the remote thumbnail
    public void bindHolder(final FileEntry item, final RecyclerView.ViewHolder holder) {
        // The two branches do the same work on the two holder types, each reading its own fields.
        if (holder instanceof ColorHolder) {
            if (item != null) {

                ColorHolder colorHolder = (ColorHolder) holder;
                // Clears the old bitmap first, so a recycled view does not show the previous
                // thumbnail while the new one loads.
                colorHolder.resultImage.setImageBitmap(null);
                Picasso picasso = Picasso.get();

                // Example: category "animal" and file name "cat" give mainUrl +
                // "thumb/animal/t/cat.png".
                String url = AppManagement.mainUrl + "thumb/" + item.getCategory() + "/t/" + item.getFileName()
                        + ".png";
                // A saved local image, when one exists, is shown instead of the remote thumbnail.
                File bitmapFile = GameProgressStore.getInstance().getSavedImageFile(item);
                // The spinner stays visible until a load succeeds. On error it is left showing.
                colorHolder.loadingView.setVisibility(View.VISIBLE);
                if (bitmapFile != null) {
                    Picasso.get().load(bitmapFile).into(colorHolder.resultImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            ((ColorHolder) holder).loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            ((ColorHolder) holder).loadingView.setVisibility(View.VISIBLE);


                        }
                    });
                } else {
                    picasso.load(url).into(colorHolder.resultImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            ((ColorHolder) holder).loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            ((ColorHolder) holder).loadingView.setVisibility(View.VISIBLE);

                        }
                    });
                }
                try {
                    // Both sides are reduced to a day at midnight, so compareTo returns 0 exactly
                    // when the timestamp falls on today's date. On a ParseException the flag keeps
                    // its earlier value.
                    item.setNewToday(dateFormat.parse(item.getTimeStamp()).compareTo(dateFormat.parse(dateFormat.format(new Date()))) == 0);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // The flag follows the timestamp on each bind, so the label shows only on the
                // item's own day.
                if (item.isNewToday()) {
                    colorHolder.newLabel.setVisibility(View.VISIBLE);
                } else {
                    colorHolder.newLabel.setVisibility(View.GONE);
                }
            } else {
                // With no item, the label and image are cleared. The spinner's visibility is left
                // as it was.
                ColorHolder colorHolder = (ColorHolder) holder;
                colorHolder.newLabel.setVisibility(View.GONE);
                colorHolder.resultImage.setImageBitmap(null);
            }
        } else if (holder instanceof BannerHolder) {
            if (item != null) {

                // Same steps as the ColorHolder branch, applied to the banner holder's views.
                BannerHolder bannerHolder = (BannerHolder) holder;
                bannerHolder.resultImage.setImageBitmap(null);
                Picasso picasso = Picasso.get();

                String url = AppManagement.mainUrl + "thumb/" + item.getCategory() + "/t/" + item.getFileName()
                        + ".png";
                File bitmapFile = GameProgressStore.getInstance().getSavedImageFile(item);
                bannerHolder.loadingView.setVisibility(View.VISIBLE);
                if (bitmapFile != null) {
                    Picasso.get().load(bitmapFile).into(bannerHolder.resultImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            ((BannerHolder) holder).loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            ((BannerHolder) holder).loadingView.setVisibility(View.VISIBLE);


                        }
                    });
                } else {
                    picasso.load(url).into(bannerHolder.resultImage, new Callback() {
                        @Override
                        public void onSuccess() {
                            ((BannerHolder) holder).loadingView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            ((BannerHolder) holder).loadingView.setVisibility(View.VISIBLE);

                        }
                    });
                }
                try {
                    // Same day-only comparison as for color rows.
                    item.setNewToday(dateFormat.parse(item.getTimeStamp()).compareTo(dateFormat.parse(dateFormat.format(new Date()))) == 0);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (item.isNewToday()) {
                    bannerHolder.newLabel.setVisibility(View.VISIBLE);
                } else {
                    bannerHolder.newLabel.setVisibility(View.GONE);
                }
            } else {
                BannerHolder bannerHolder = (BannerHolder) holder;
                bannerHolder.newLabel.setVisibility(View.GONE);
                bannerHolder.resultImage.setImageBitmap(null);
            }
        }

    }


    /**
     * Hides the empty view once data arrives. The container is shown only when getItemCount() is 0, and the
     * listener receives the same count.
     */
    @Override
    protected void onDataUpdated() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (container != null) {
            if (getItemCount() == 0) {
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }
        if (countListener != null) {
            countListener.onCountChanged(getItemCount());
        }
    }

    /**
     * The countdown ends with this adapter's page; the page built next starts its own.
     */
    @Override
    public void release() {
        if (countDownTimer != null) {
            // Cancelling prevents further ticks, and it prevents onFinish, so its preference
            // writes do not happen after release.
            countDownTimer.cancel();
        }
        super.release();
    }

    /**
     * Holds one thumbnail cell. A tap anywhere on the row reports the item at the holder's current
     * adapter position.
     */
    public class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView resultImage;
        ImageView newLabel;
        ImageView loadingView;
        CardView cardContainer;
        private FileEntry item;

        ColorHolder(View view) {
            super(view);
            resultImage = view.findViewById(R.id.image_view_result);
            newLabel = view.findViewById(R.id.new_label);
            loadingView = view.findViewById(R.id.loading_view);
            // The loading animation is attached once when the holder is created and is only shown
            // or hidden afterwards.
            Glide.with(view.getContext()).asGif().load(Integer.valueOf(R.raw.img_loading)).into(loadingView);
            view.setOnClickListener(this);
            cardContainer = view.findViewById(R.id.card_item_container);

        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // NO_POSITION occurs while the holder is being removed or laid out again; returning
            // avoids looking up an invalid index.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            item = getItem(position, null);
            clickListener.onItemClick(item);
        }
    }

    /**
     * Serves both banner layouts. findViewById returns null for any id missing from the inflated
     * layout, so several fields can be null depending on the row type.
     */
    public class BannerHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView resultImage;
        ImageView newLabel;
        ImageView loadingView;
        CardView cardContainer, bannerCard;
        TextView boxCountText, giftMsgText;
        LinearLayout giftLayout;
        ImageView giftImage;
        RelativeLayout addLayout;
        RelativeLayout textLayout;
        TextView titleText;
        ImageView openImage;
        ImageView giftLabel;
        ImageView bannerImage;
        private FileEntry item;

        BannerHolder(View view) {
            super(view);
            resultImage = view.findViewById(R.id.image_view_result);
            newLabel = view.findViewById(R.id.new_label);
            loadingView = view.findViewById(R.id.loading_view);
            bannerCard = view.findViewById(R.id.ivBanner);
            boxCountText = view.findViewById(R.id.box_countt);
            giftMsgText = view.findViewById(R.id.tvGiftMsg);
            giftLayout = view.findViewById(R.id.llGifi);
            giftImage = view.findViewById(R.id.ivGifi);
            addLayout = view.findViewById(R.id.rlAdd);
            textLayout = view.findViewById(R.id.rltxts);
            titleText = view.findViewById(R.id.txtTitle);
            openImage = view.findViewById(R.id.ivOpen);
            giftLabel = view.findViewById(R.id.gift_label);
            // What a bannerCard click does depends on getAdapterPosition(). At 8 it opens a store page,
            // and at 0 it switches ActOfMain to tab 1.
            if (bannerCard != null) {
                bannerCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == 8) {
                            try {
                                ActOfLaunch.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=paint.by.number.coloring.polyart.drawing")));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                ActOfLaunch.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=paint.by.number.coloring.polyart.drawing")));
                            }
                        } else if (getAdapterPosition() == 0) {
                            ((ActOfMain) ActOfMain.currentActivity).selectTab(1);
                        }
                    }
                });
            }

            // The addLayout listener below reads bannerImage only at click time, so it must be
            // non-null for row 1's layout.
            bannerImage = view.findViewById(R.id.ivBanner1);

            if (addLayout != null) {
                addLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // What an addLayout click does depends on getAdapterPosition(). At 1 it opens
                        // ActOfPopularImage, and at 9 it opens the store page for the
                        // first moreApps entry.
                        if (getAdapterPosition() == 1) {
                            bannerImage.getContext().startActivity(new Intent(bannerImage.getContext(), ActOfPopularImage.class));
                        } else if (getAdapterPosition() == 9 && ActOfLaunch.moreApps.size() > 0) {
                            try {
                                ActOfLaunch.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ActOfLaunch.moreApps.get(0).getPackageName())));
                            } catch (android.content.ActivityNotFoundException anfe) {
                                ActOfLaunch.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + ActOfLaunch.moreApps.get(0).getPackageName())));
                            }
                        }

                    }
                });
            }
            Glide.with(view.getContext()).asGif().load(Integer.valueOf(R.raw.img_loading)).into(loadingView);
            cardContainer = view.findViewById(R.id.card_item_container);
            // Used without a null check, so every banner layout needs card_item_container. Here
            // only that card reports item taps, whereas ColorHolder listens on the whole row.
            cardContainer.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            item = getItem(position, null);
            clickListener.onItemClick(item);
        }
    }

    /**
     * Positions are absolute adapter indexes. Example: with category "New", position 0 or 8 gives
     * typeNew (0), 1 or 9 gives typePopular (2), and 3 gives typeColor (1). Any other category
     * gives typeColor for every position.
     */
    @Override
    public int getItemViewType(int position) {
        if ((position == 8 || position == 0) && category != null && category.toLowerCase().equals("new")) {
            return typeNew;
        } else if ((position == 1 || position == 9) && category != null && category.toLowerCase().equals("new")) {
            return typePopular;
        } else {
            return typeColor;
        }
    }
}
