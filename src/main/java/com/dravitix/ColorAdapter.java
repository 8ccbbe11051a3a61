package com.dravitix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import fun.run.race.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The level's palette. Each GridCell is one colour: getCellX the colour, getCellY its palette
 * index (shown 1-based, as on the board), isSelected whether it is finished. The chosen colour is
 * raised and shows how much of it is filled; a finished colour shows a check mark.
 */
public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {
    private final List<GridCell> colors;
    private final Context context;
    private OnColorClickListener colorListener;
    private int selectedColor;
    /** per colour: (cells still to fill, all its cells), as the board counted them when chosen */
    private final Map<Integer, Pair<Integer, Integer>> counts = new HashMap<>();

    public interface OnColorClickListener {
        void onColorClicked(GridCell cell);
    }

    public ColorAdapter(List<GridCell> colors, Context context) {
        this.colors = colors;
        this.context = context;
    }

    public void setColorListener(OnColorClickListener colorListener) {
        this.colorListener = colorListener;
    }

    /** The colour was chosen on the board, which counted its cells. */
    public void updateColor(int color, Pair<Integer, Integer> cellCounts) {
        selectedColor = color;
        counts.put(color, cellCounts);
    }

    public Pair<Integer, Integer> getColorCounts(int position) {
        return counts.get(colors.get(position).getCellX());
    }

    public void markColorFinished(int color) {
        for (GridCell cell : colors) {
            if (cell.getCellX() == color) {
                cell.setSelected(true);
            }
        }
    }

    public boolean isAllColorsFinished() {
        for (GridCell cell : colors) {
            if (!cell.isSelected()) {
                return false;
            }
        }
        return true;
    }

    /** The first colour not finished yet, else the first colour. */
    public int pickInitialColor(List<GridCell> cells) {
        for (GridCell cell : cells) {
            if (!cell.isSelected()) {
                return cell.getCellX();
            }
        }
        return cells.get(0).getCellX();
    }

    /** Chooses the colour as a tap on it would. */
    public void setSelectedColor(int color) {
        for (GridCell cell : colors) {
            if (cell.getCellX() == color && colorListener != null) {
                colorListener.onColorClicked(cell);
            }
        }
    }

    @Override
    public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(context).inflate(R.layout.row_color, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorViewHolder holder, int position) {
        GridCell cell = colors.get(position);
        ((GradientDrawable) holder.colorView.getBackground().mutate()).setColor(cell.getCellX());
        holder.colorView.setText(String.valueOf(cell.getCellY() + 1));
        // dark digits on light colours, light ones on dark colours
        int c = cell.getCellX();
        holder.colorView.setTextColor(Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114 > 128000 ? Color.BLACK : Color.WHITE);
        holder.markFinished(cell.isSelected() ? cell.getCellX() : 0, position);
        holder.updateSelection(selectedColor, counts.get(cell.getCellX()), position);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView colorView;
        final View finishedMark;
        final ProgressBar fillProgress;

        ColorViewHolder(View view) {
            super(view);
            colorView = view.findViewById(R.id.color_view);
            finishedMark = view.findViewById(R.id.iv_color_finished);
            fillProgress = view.findViewById(R.id.pb_color_progress);
            view.setOnClickListener(this);
        }

        /** Shows the check mark when the colour at adapterPosition is the finished one. */
        public void markFinished(int color, int adapterPosition) {
            if (adapterPosition < 0) return;
            boolean finished = colors.get(adapterPosition).getCellX() == color || colors.get(adapterPosition).isSelected();
            finishedMark.setVisibility(finished ? View.VISIBLE : View.GONE);
        }

        /** Raises the holder of the chosen colour and shows its filled share. */
        public void updateSelection(int clickedColor, Pair<Integer, Integer> cellCounts, int adapterPosition) {
            if (adapterPosition < 0) return;
            boolean chosen = colors.get(adapterPosition).getCellX() == clickedColor;
            itemView.setSelected(chosen);
            float scale = chosen ? 1.2f : 1f;
            colorView.setScaleX(scale);
            colorView.setScaleY(scale);
            if (chosen && cellCounts != null) {
                fillProgress.setVisibility(View.VISIBLE);
                fillProgress.setMax(cellCounts.second);
                fillProgress.setProgress(cellCounts.second - cellCounts.first);
            } else {
                fillProgress.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position >= 0 && colorListener != null) {
                colorListener.onColorClicked(colors.get(position));
            }
        }
    }
}
