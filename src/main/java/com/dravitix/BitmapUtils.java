/*
 * Static image helpers: rotating and center-cropping bitmaps, copying an input stream into a file,
 * and turning an EXIF orientation tag into degrees that rotateBitmap can take. The bitmap methods
 * build their results with Bitmap.createBitmap and do not draw into the source.
 */
package com.dravitix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class BitmapUtils {

    /**
     * Rotates the whole source by angle degrees, and createBitmap sizes the output to the rotated
     * bounds, so 90 on a 400x300 bitmap gives 300x400. Filtering is off, so angles other than
     * right angles are not smoothed.
     */
    public static Bitmap rotateBitmap(Bitmap source, int angle){
        int w = source.getWidth();
        int h = source.getHeight();
        Matrix mtx = new Matrix();
        mtx.preRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, w, h, mtx, false);
    }

    /**
     * The try-with-resources owns and closes both the given stream and the new FileOutputStream.
     * Errors are printed and not rethrown, so a failed copy can leave a partial file while the
     * method returns normally.
     */
    public static void saveStream(InputStream in, File outFile){
        try (InputStream input = in; OutputStream out = new FileOutputStream(outFile)) {
            byte[] buffer = new byte[16384]; // Adjust if you want
            int bytesRead;
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            out.close();
            in.close();
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    public static Bitmap centerCropBitmap(Bitmap image, int desiredHeight, int desiredWidth){
        // Get the height and width of the bitmap
        int width = image.getWidth();
        int height = image.getHeight();
        // Find the ratio of growth
        float scale = Math.max((float)desiredWidth / width,(float) desiredHeight / height);

        float scaledWidth = scale * width;
        float scaledHeight = scale * height;

        // Negative offsets centre the overflow: in that example left = (100 - 200) / 2 = -50, so
        // 50 px are clipped on each side, and top is 0.
        float left = (desiredWidth - scaledWidth) / 2;
        float top = (desiredHeight - scaledHeight) / 2;

        RectF target = new RectF(left, top, left + scaledWidth, top + scaledHeight);
        // Cropped bitmap
        Bitmap croppedBitmap = Bitmap.createBitmap(desiredWidth, desiredHeight, image.getConfig());

        // Canvas object to draw on new bitmap
        Canvas canvas = new Canvas(croppedBitmap);
        canvas.drawBitmap(image, null, target, null);

        return croppedBitmap;
    }

    /**
     * Maps only the three rotation tags. Normal, undefined and the flip or transpose orientations
     * all give 0.
     */
    public static int orientationToDegrees(int orientation){
        if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
            return 90;
        } else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
            return 180;
        } else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
            return 270;
        } else{
            return 0;
        }
    }
}
