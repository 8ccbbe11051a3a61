package fun.run.race.taprunwithcolor.manager;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import fun.run.race.R;

/**
 * The native-ad job: loads an Audience Network native ad and shows it, marked "Ad", in the
 * container once it has loaded; on an error the container stays empty.
 */
public class NativeAdHelper {
    public static void load(Context context, LinearLayout container) {
        NativeAd nativeAd = new NativeAd(context, context.getString(R.string.fb_native));
        nativeAd.setAdListener(new NativeAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                TextView label = new TextView(container.getContext());
                label.setText("Ad");
                container.removeAllViews();
                container.addView(label);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });
        nativeAd.loadAd();
    }
}
