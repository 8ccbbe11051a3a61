package fun.run.race.taprunwithcolor.customviews;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.dravitix.FileEntry;
import com.dravitix.FilledStep;
import com.dravitix.FloatSize;
import com.dravitix.GridCell;
import com.dravitix.Insets;

import fun.run.race.MyApplication;
import fun.run.race.R;
import fun.run.race.taprunwithcolor.manager.GamePrefs;
import fun.run.race.taprunwithcolor.manager.GameProgressStore;
import fun.run.race.utils.ColorImage;
import fun.run.race.utils.EventTracker;
import fun.run.race.utils.ResultSaver;
import fun.run.race.utils.ScaleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Cell fields as used here: getLeft is the target color, getTop the column, getRight the row and
 * getBottom the cell size. In filledState, 0 means unfilled, Color.LTGRAY means unfilled and
 * highlighted for the selected color, and any other value is the filled color.
 */
public class UiGamePlay extends View {
    private FileEntry level; // the current level
    private Bitmap pixelBitmap; // the bitmap to be colored
    private int[] filledState; // the state of colors after steps so far
    private int[] targetColors; // the color every pixel needs to be filled with

    private FloatSize viewOffset = new FloatSize(); // the offset of viewing window form original position
    private float scale; // current scale of viewing window
    private float maxScale, minScale, minTextSize, maxTextSize; // max, min scale of viewing window and text size limits
    private PointF pinchCenter = new PointF(); // the mid point of two fingers while zooming
    private float lastPinchDistance; // the distance between two fingers in pixel
    // for moving the viewing window
    private float lastTouchX, lastTouchY;
    private int halfWidth, halfHeight;
    private boolean touchPending; // dragging is enabled after a touch that did not fill a cell
    private static final int MODE_DRAG = 0, MODE_ZOOM = 1; // drag and zoom mode constant
    private int touchMode; //currently zoom or drag
    private boolean animating, lowPerformance; // animation in progress so user cant play while animation
    private ColorFinishedListener colorListener; // this listener will get notified when a color is finished

    /**
     * all the cells that show a color number
     */
    private List<Insets> textCells = new ArrayList<>();
    /**
     * animator prepared when a level is loaded
     */
    private ValueAnimator colorAnimator;
    /**
     * the sketch of the level, drawn over the filled pixels
     */
    private Bitmap sourceBitmap;
    /**
     * the palette of the level, each color with its index
     */
    private ArrayList<GridCell> colorList;
    /**
     * this is used to render pixelBitmap on canvas
     */
    private Paint paint = new Paint();
    /**
     * the size of the level image in pixels
     */
    private int mapWidth, mapHeight;
    /**
     * number of fills done so far
     */
    private int progressCounter = 0;
    /**
     * This is reused on every draw to avoid allocating in onDraw.
     */
    private Rect destRect = new Rect();

    private int newlyFilled = 0;
    /**
     * 总共填色小块数量
     */
    private int totalProgressCounter = 0;

    public UiGamePlay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * the color listener implementation can override callbacks to watch the game
     * such as when a color was finished or a color was filled
     *
     * @param onColorFinished will receive callbacks when something happens in game
     */
    public void setOnColorFinished(ColorFinishedListener onColorFinished) {
        this.colorListener = onColorFinished;
    }

    /**
     * receives the game data of a level; only the first call has an effect
     *
     * @param level  this is the level to be loaded
     * @param sketch this is the black and white sketch of the level
     * @param shape  it contains the filling status of the level
     */
    public void loadLevel(FileEntry level, Bitmap sketch, ColorImage shape) {
        // Later calls are ignored, even with a different level.
        if (this.level == null) {
            lowPerformance =  GamePrefs.isLowRes(getContext());

            this.level = level;
            // add filtering to avoid pixelated image
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
            // load image map size
            sourceBitmap = sketch;
            mapWidth = sketch.getWidth();
            mapHeight = sketch.getHeight();

            // create bitmap which we will be filling
            try {
                pixelBitmap = Bitmap.createBitmap(mapWidth, mapHeight, Bitmap.Config.ARGB_8888);
            } catch (Exception e) {

            }
            // obtain the width, height and initial scale of view port
            computeScale();
            // fill the arrays of data
            filledState = shape.getFilledPixels();
            targetColors = shape.getTargetPixels();
            textCells = shape.getTextCells();
            // create the color panel
            colorList = new ArrayList<>();
            int index = 0;
            for (Integer rgb : shape.getPalette()) {
                GridCell color = new GridCell(rgb, index);
                colorList.add(color);
                index++;
            }

            // This must follow the setup of filledState, targetColors, textCells and colorList,
            // which the replay reads. redrawPixels then shows the replayed fills.
            initFill();
            redrawPixels();
            minTextSize = getContext().getResources().getDimension(R.dimen.min_text_size);
            maxTextSize = getContext().getResources().getDimension(R.dimen.max_text_size);
            colorAnimator = ValueAnimator.ofFloat(0f, 1f);
            colorAnimator.setDuration(500);
            colorAnimator.setInterpolator(new LinearInterpolator());
        }
    }

    private void computeScale() {
        // This uses the display size, not this view's size. minScale fits the image into 90% of
        // it, and the image starts centered at that scale.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        this.halfWidth = metrics.widthPixels / 2;
        this.halfHeight = metrics.heightPixels / 2;

        FloatSize screen = new FloatSize(metrics.widthPixels, metrics.heightPixels);

        // ScaleUtils:calculate fit-fill scale ratio
        this.minScale = ScaleUtils.fitScale(new FloatSize(mapWidth, mapHeight), new FloatSize(metrics.widthPixels * 0.9f, metrics.heightPixels * 0.9f));

        this.scale = minScale;
        // Zoom ranges from the fit scale to 25 times it, e.g. 0.5 to 12.5.
        this.maxScale = scale * 25;
        ScaleUtils.centerInto(new FloatSize(mapWidth * scale, mapHeight * scale), screen, viewOffset);
    }

    /**
     * This resets zoom and pan to the initial fitted view.
     */
    public void refresh() {
        this.computeScale();
        invalidate();
    }

    /**
     * every time a new color is selected from color panel this method will be called and is require to find all the related color to be filled
     *
     * @param colorID should be the current selected color used to find all the related pixels and fill them
     */
    public Pair<Integer, Integer> fillColor(int colorID) {

        int completed = 0, total = 0;
        for (int i = 0; i < targetColors.length; i++) {
            // Highlights from the previous selection are cleared first, so highlighting never
            // carries over from one selection to the next.
            if (filledState[i] == Color.LTGRAY) {
                filledState[i] = 0;
            }

            if (targetColors[i] == colorID) {
                total++;
                if (filledState[i] == 0) {
                    filledState[i] = Color.LTGRAY;
                    completed++;
                }
            }

        }

        redrawPixels();
        invalidate();
        // The pair is (pixels of this color still unfilled, all pixels of this color). For
        // example, 30 of 120 left gives (30, 120).
        return new Pair<>(completed, total);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the hint animation runs or before a level is loaded, touches cannot fill, drag or
        // zoom.
        if (animating || level == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                handleTap(event);
                break;

            case MotionEvent.ACTION_UP:
                if (touchPending) {
                    resetTouch();
                }

                break;
            // The mode stays zoom for the rest of the gesture. A pinch only moves the view when
            // the first finger filled nothing, since moves require touchPending.
            case MotionEvent.ACTION_POINTER_DOWN:
                touchMode = MODE_ZOOM;
                lastPinchDistance = pinchDistance(event);
                break;

            case MotionEvent.ACTION_MOVE:
                if (touchPending) {
                    handleMove(event);
                }
                break;
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    private void initFill() {
        List<FilledStep> stepPathList = GameProgressStore.getInstance().loadSavedSteps(level);
        for (FilledStep step : stepPathList) {
            // In low-resolution mode saved coordinates are halved with integer division, so (121,
            // 45) replays at (60, 22). The saved step objects are changed in place.
            if (lowPerformance) {
                step.setStepX(step.getStepX() / 2);
                step.setStepY(step.getStepY() / 2);
            }

            int position = step.getStepY() * mapWidth + step.getStepX();

            // Already-filled pixels are skipped, so a duplicate saved step replays nothing.
            if (position < filledState.length && filledState[position] == 0) {
                int colorToFill = targetColors[position];

                floodFill(step.getStepX(), step.getStepY(), colorToFill);
                // Replay counts are discarded so they are not reported with the next tap.
                newlyFilled = 0;
            }
        }
        if (textCells != null) {
            // The total is the number of numbered cells, not pixels.
            totalProgressCounter = textCells.size();
        }
        // getCellX is the palette color and getCellY its index, as built in loadLevel. Colors
        // finished in a saved game start out selected.
        for (GridCell color : colorList) {
            if (isColorComplete(color.getCellX())) {
                color.setSelected(true);
            }
        }
    }

    private void floodFill(int positionX, int positionY, int color) {
        List<Point> temp = Collections.singletonList(new Point(positionX, positionY));
        // This adds one per flood fill, so the counter counts fills, including those replayed from
        // saved steps, not pixels.
        progressCounter += temp.size();

        // This is breadth-first: the seed first, then each round fills the same-color neighbours of
        // the previous round and stops when a round fills nothing.
        tryFill(positionX, positionY, color);
        while (!temp.isEmpty()) {
            temp = expandFrontier(temp, color);
        }
    }

    private List<Point> expandFrontier(List<Point> points, int color) {
        List<Point> next = new ArrayList<>();
        for (Point p : points) {
            // left
            if (tryFill(p.x - 1, p.y, color)) {
                next.add(new Point(p.x - 1, p.y));
            }
            // right
            if (tryFill(p.x + 1, p.y, color)) {
                next.add(new Point(p.x + 1, p.y));
            }
            // down
            if (tryFill(p.x, p.y + 1, color)) {
                next.add(new Point(p.x, p.y + 1));
            }
            // up
            if (tryFill(p.x, p.y - 1, color)) {
                next.add(new Point(p.x, p.y - 1));
            }
        }
        return next;
    }

    private boolean tryFill(int targetX, int targetY, int color) {
        if (targetX >= 0 && targetX < mapWidth && targetY >= 0 && targetY < mapHeight) {
            // Only pixels whose target is this color are entered, so a fill never crosses into
            // another color's region. Skipping pixels already set to the color stops revisits and
            // lets the loop end.
            if (filledState[targetY * mapWidth + targetX] != color && targetColors[targetY * mapWidth + targetX] == color) {
                filledState[targetY * mapWidth + targetX] = color;
                newlyFilled++;
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (level == null || pixelBitmap == null || getWidth() <= 0 || getHeight() <= 0) {
            return;
        }

        //draw main canvas bitmap with colors according to current scale and offset
        destRect.set((int) viewOffset.width, (int) viewOffset.height, (int) (mapWidth * scale + viewOffset.width), (int) (mapHeight * scale + viewOffset.height));
        canvas.drawBitmap(pixelBitmap, null, destRect, paint);
        paint.setColor(Color.BLACK);
        //draw text from cell to simulate real color by numbers
        paint.setTextAlign(Paint.Align.CENTER);
        for (Insets cell : textCells) {
            // Text is 80% of the scaled cell; size 10 at scale 2 gives 16 px. Numbers that would
            // be smaller than minTextSize are not drawn.
            float textSize = cell.getBottom() * scale * 0.8f;
            if (textSize < minTextSize) {
                continue;
            } else if (textSize > maxTextSize) {
                textSize = maxTextSize;
            }

            paint.setTextSize(textSize);
            float xPos = viewOffset.width + cell.getTop() * scale;
            // Cells more than one text size outside the view are skipped.
            if (xPos < (-textSize) || xPos > getWidth() + textSize) {
                continue;
            }
            // Subtracting half of ascent plus descent centers the digits vertically on the cell's
            // row.
            float yPos = viewOffset.height + cell.getRight() * scale - (paint.descent() + paint.ascent()) / 2;
            if (yPos < (0f - textSize) || yPos > getHeight() + textSize) {
                continue;
            }
            // if pixel colored with correct color, no need to draw text
            if (filledState[(cell.getRight() * mapWidth) + cell.getTop()] != cell.getLeft()) {

                int textPos = 0;
                for (int i = 0; i < colorList.size(); i++) {
                    if (cell.getLeft() == colorList.get(i).getCellX()) {
                        // The label is the 1-based palette index, so the third palette color shows
                        // 3. A color missing from the palette shows 0.
                        textPos = colorList.get(i).getCellY() + 1;
                        break;
                    }
                }
                canvas.drawText(String.valueOf(textPos), xPos, yPos, paint);
            }

        }
    }

    class AnimationResetListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {
            // The flag is cleared on both end and cancel, so touch input is not left blocked.
            animating = false;
        }

        @Override
        public void onAnimationCancel(Animator animation) {
            animating = false;
        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }

    /**
     * this method is called whenever zoom level or offset is changed
     *
     * @param event move event
     */
    private void handleMove(MotionEvent event) {
        float xPos = event.getX();
        float yPos = event.getY();
        // check if dragging or pinch zoom
        if (touchMode == MODE_DRAG) {
            float nextX = viewOffset.width + xPos - lastTouchX;
            float nextY = viewOffset.height + yPos - lastTouchY;

            // A rejected move leaves lastTouchX/Y unchanged, so the next move is measured from the
            // last accepted point.
            if (withinBounds(nextX, nextY)) {
                viewOffset.width = nextX;
                viewOffset.height = nextY;
                lastTouchX = xPos;
                lastTouchY = yPos;
            }
        } else if (touchMode == MODE_ZOOM) { // zoom
            float currentDistance = pinchDistance(event);
            // Zero means fewer than two pointers, e.g. after one finger lifts while still in zoom
            // mode. Returning here avoids a zero scale and reading a second pointer that is not
            // there.
            if (currentDistance == 0) {
                return;
            }
            // calculate the scale of current pointer to previous pinch
            float scale = currentDistance / lastPinchDistance;
            float nextScale = this.scale * scale;
            // compute the mid point of two fingers while pinching
            computeMidpoint(pinchCenter, event);
            // min and max check
            if (nextScale > minScale && nextScale < maxScale) {
                this.scale = nextScale;
                // Here scale is the local step ratio r, not the field. The pinch midpoint c stays
                // fixed: new offset = c - r(c - old). For example, c=500, old=100, r=2 gives -300,
                // and the image point under the fingers stays at 500.
                viewOffset.width = pinchCenter.x - scale * (pinchCenter.x - viewOffset.width);
                viewOffset.height = pinchCenter.y - scale * (pinchCenter.y - viewOffset.height);
            }

            // This is updated even when a step is dropped, so each ratio is measured against the
            // previous event only.
            lastPinchDistance = currentDistance;
        }
        invalidate();
    }

    /**
     * calculate pinch distance from two pointers
     *
     * @param event multi touch
     * @return distance between two pointers on the screen
     */
    private float pinchDistance(MotionEvent event) {
        if (event.getPointerCount() < 2) {
            return 0f;
        }
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * set the output of mid point of two pointers
     *
     * @param mid   output point
     * @param event the touch event
     */
    private void computeMidpoint(PointF mid, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        mid.set(x / 2f, y / 2f);
    }

    private void resetTouch() {
        touchPending = false;
        lastTouchX = lastTouchY = 0f;

    }

    private boolean withinBounds(float nextX, float nextY) {
        // the image must keep covering the center of the screen
        return !(nextX > halfWidth || nextY > halfHeight || (nextX + mapWidth * scale < halfWidth || nextY + mapHeight * scale < halfHeight));
    }


    /**
     * 点击手机触控屏时调用，涂色
     */
    private void handleTap(MotionEvent event) {
        // Screen to image coordinates are (touch - offset) / scale, truncated. For example, x=400,
        // offset 100, scale 3 gives column 100.
        int textureX = (int) ((event.getX() - viewOffset.width) / scale);
        int textureY = (int) ((event.getY() - viewOffset.height) / scale);

        // check tap bounds
        if (textureX >= 0 && textureX < mapWidth && textureY >= 0 && textureY < mapHeight) {
            // only highlighted cells can be filled
            if (filledState[textureY * mapWidth + textureX] == Color.LTGRAY) {
                // 获取目标像素颜色
                int colorToFill = targetColors[textureY * mapWidth + textureX];
                // This is reset so newlyFilled counts only the pixels of this tap.
                newlyFilled = 0;
                // 根据颜色值进行涂色
                floodFill(textureX, textureY, colorToFill);
                // 保存当前步骤
                GameProgressStore.getInstance().saveStep(level, new FilledStep(textureX, textureY));
                // 更新图像
                redrawPixels();
                EventTracker.track(MyApplication.getAppContext(), EventTracker.EventType.TAP);
                // The bitmap is saved after redrawPixels so the stored image includes this fill
                // and the sketch lines.
                new ResultSaver().save(level, pixelBitmap);
                // report the finished step
                colorListener.onStepCompleted(level, getProgressCounter());
                // 检查该颜色是否涂色完毕
                if (isColorComplete(colorToFill)) {
                    // 完成
                    colorListener.onColorCompleted(colorToFill);
                } else {
                    // 更新进度
                    colorListener.onCellsFilled(colorToFill, getColorPosition(colorToFill));
                }
                invalidate();
                return;
            }
        }

        // A tap that fills nothing becomes the start of a drag; ACTION_MOVE is ignored otherwise.
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        touchPending = true;
        touchMode = MODE_DRAG;
    }

    public List<GridCell> getColors() {
        return colorList;
    }

    private int getColorPosition(int color) {
        for (GridCell cell : colorList) {
            if (cell.getCellX() == color) {
                return cell.getCellY();
            }
        }
        return -1;
    }

    public int getProgressCounter() {
        return progressCounter;
    }

    public int getTotalProgressCounter() {
        return totalProgressCounter;
    }

    /**
     * 检查该颜色是否已涂色完毕
     *
     * @param colorToFill the color to check
     * @return true if every cell of that color is filled
     */
    private boolean isColorComplete(int colorToFill) {

        // Only numbered cell positions are checked, not every pixel. A color with no cells counts
        // as complete.
        for (Insets cell : textCells) {
            if (cell.getLeft() == colorToFill
                    && filledState[(cell.getRight() * mapWidth) + cell.getTop()] != colorToFill) {
                return false;
            }
        }
        return true;
    }

    private void redrawPixels() {

        // Order matters: the fill state is copied in first, then the sketch is drawn over it.
        // Outlines stay above the colors, and fills show only through transparent parts of the
        // sketch.
        pixelBitmap.setPixels(filledState, 0, mapWidth, 0, 0, mapWidth, mapHeight);
        Canvas canvas = new Canvas(pixelBitmap);
        canvas.drawBitmap(sourceBitmap, 0, 0, null);
    }

    /**
     * 结果图的缩放预览
     *
     * @return 结果图
     */
    public Bitmap getWinPreview() {
        return GameProgressStore.getInstance().scaleForPreview(pixelBitmap, 1024);
    }

    /**
     * if a highlighted cell is not yet filled, zoom in on it automatically
     * and use up one hint
     *
     * @return false if no hints are left, else true
     */
    public boolean zoomToNextCell() {
        int hintCount =  GamePrefs.getHints(getContext());
        if (hintCount <= 0)
            return false;

        // The target is the first numbered cell still highlighted, in textCells order.
        for (Insets cell : textCells) {
            if (filledState[(cell.getRight() * mapWidth) + cell.getTop()] == Color.LTGRAY) {
                // this is current offset
                float initialX = viewOffset.width;
                float initialY = viewOffset.height;
                float initialScale = scale;
                // this is new offset which is determined from target cell that need to be filled
                float targetX = (getWidth() / 2) - (cell.getTop() * scale);
                float targetY = (getHeight() / 2) - (cell.getRight() * scale);
                // Shown text is cell size × scale × 0.8, so this scale makes the number twice
                // minTextSize before clamping. For example, minTextSize 12 and cell size 10 give
                // scale 3 and 24 px text.
                float targetScale = (minTextSize / (cell.getBottom() * 0.4f));
                if (targetScale > maxScale) {
                    targetScale = maxScale;
                } else if (targetScale < minScale) {
                    targetScale = minScale;
                }
                float scaleTimes = targetScale / initialScale;
                //缩放动画耗时：按两点间距离（像素）以4000px/s计算，最多500ms
                double distance = Math.sqrt((targetX - initialX) * (targetX - initialX) + (targetY - initialY) * (targetY - initialY));
                // Pan time is distance at 4000 px per second, capped at 500 ms, so 1000 px gives
                // 250 ms. Zooming in by more than 5% always takes the full 500 ms.
                long time = Math.min(500, (long) (distance / 4000 * 1000));

                if (scaleTimes > 1.05f) {
                    time = 500;
                }

                ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(time);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {

                        float value = (float) animation.getAnimatedValue();
                        viewOffset.width = initialX + ((targetX - initialX) * value);
                        viewOffset.height = initialY + ((targetY - initialY) * value);
                        float c = scaleTimes - 1f;
                        float s = c * value + 1f;
                        scale = initialScale * s;
                        viewOffset.width = (getWidth() / 2) - (((getWidth() / 2) - viewOffset.width) * s);
                        viewOffset.height = (getHeight() / 2) - (((getHeight() / 2) - viewOffset.height) * s);
                        invalidate();
                    }
                });
                animator.addListener(new AnimationResetListener());
                animator.setInterpolator(new LinearInterpolator());
                animator.start();
                // This blocks touches until AnimationResetListener clears it on end or cancel.
                animating = true;
                // A hint is used only when a highlighted cell was found, but the method returns
                // true either way.
                GamePrefs.useHint(getContext());
                break;
            }
        }
        return true;
    }

    /**
     * interface will be called when a color is finished
     */
    public interface ColorFinishedListener {
        /**
         * @param color is the color which has been filled of
         */
        void onColorCompleted(int color);

        /**
         * position is the color's palette position. This is called instead of onColorCompleted
         * while the color still has unfilled cells.
         */
        void onCellsFilled(int color, int position);

        /**
         * 每步完成
         */
        void onStepCompleted(FileEntry file, int progressCount);

    }
}
