/*
 * Fetches a user's remote profile picture over HTTP and saves it in local storage as a padded
 * square PNG. loadFacebookAvatar builds the request URL at innerSize, and httpGetBytes passes the
 * body on only for 2xx responses. processPictureBytes then decodes it and writes p<userId>.png
 * through writeAvatarPng before running the callback. Failures, cancellations and other statuses
 * end silently, so the callback does not run for them.
 */
package com.dravitix;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.net.HttpRequestBuilder;

public class PictureLoader {
    /**
     * outerSize is the side of the saved image and innerSize is three quarters of it; the
     * difference is a transparent margin.
     */
    public static final float outerSize = ((Dimens.textLargeSize * 1.5f) * 1.0f) * 1.0f;
    public static final float innerSize = ((Dimens.textLargeSize * 1.5f) * 1.0f) * 0.75f;

    public static void loadFacebookAvatar(final String userId, final Runnable callback) {
        final String url = "https://graph.facebook.com/" + userId + "/picture?width=" +
                ((int) innerSize) + "&height=" + ((int) innerSize);
        httpGetBytes(url, new DownloadCallback() {
            @Override
            public final void onData(byte[] data) {
                PictureLoader.processPictureBytes(userId, callback, data);
            }
        });
    }

    public static void processPictureBytes(String userId, Runnable callback, byte[] data) {
        if (data == null) {
            return;
        }
        writeAvatarPng("p" + userId, new Pixmap(data, 0, data.length), null);
        if (callback != null) {
            callback.run();
        }
    }

    // Centers the source picture inside a larger transparent square before saving it.
    public static void writeAvatarPng(String fileKey, Pixmap source, Pixmap unused) {
        String path = fileKey + ".png";
        // For example, outerSize 64 and innerSize 48 give a 64x64 image with the picture drawn at
        // 48x48 from offset 8.
        int offset = (int) (outerSize - innerSize) / 2;
        int outerDim = (int) outerSize;
        Pixmap target = new Pixmap(outerDim, outerDim, Pixmap.Format.RGBA8888);
        int srcWidth = source.getWidth();
        int srcHeight = source.getHeight();
        int drawSize = (int) innerSize;
        // Stretches the whole source into a drawSize square, whatever its aspect ratio.
        target.drawPixmap(source, 0, 0, srcWidth, srcHeight, offset, offset, drawSize, drawSize);
        PixmapIO.writePNG(Gdx.files.local(path), target);
        // Both pixmaps are disposed here, so callers must not use source afterwards.
        source.dispose();
        target.dispose();
    }

    public static void httpGetBytes(String url, final DownloadCallback callback) {
        HttpRequestBuilder builder = new HttpRequestBuilder().newRequest();
        builder.method("GET");
        builder.url(url);
        builder.timeout(5000);
        Gdx.net.sendHttpRequest(builder.build(), new Net.HttpResponseListener() {
            @Override
            public void handleHttpResponse(Net.HttpResponse httpResponse) {
                int status = httpResponse.getStatus().getStatusCode();
                // Status -1 and any status outside 200 to 299 return without calling onData.
                if (status == -1) {
                    return;
                }
                if (status < 200 || status >= 300) {
                    return;
                }
                callback.onData(httpResponse.getResult());
            }

            @Override
            public void failed(Throwable t) {
            }

            @Override
            public void cancelled() {
            }
        });
    }
}
