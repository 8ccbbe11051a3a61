/*
 * Inflates the publish filter layout and wires its two cards; onDestroyView and
 * onConfigurationChanged only defer to the base class.
 */
package com.dravitix;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import fun.run.race.R;
import fun.run.race.taprunwithcolor.activity.ActOfFilter;
import fun.run.race.taprunwithcolor.manager.InterstitialAdManager;

/**
 * Two cards, each opening the filter screen with its own numeric type and then calling
 * InterstitialAdManager.showInterstitial.
 */
public class PublishFilterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_publish_filter, container, false);
        setupCardClicks(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Both handlers request the filter screen first and then the interstitial; the card's own
     * context starts the screen, while the fragment's activity is passed to the ad request.
     */
    private void setupCardClicks(View view) {
        view.findViewById(R.id.card_dailies).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dailies card passes type 2, and the debuts card below passes 3.
                ActOfFilter.start(view.getContext(), 2);
                InterstitialAdManager.showInterstitial(PublishFilterFragment.this.getActivity());
            }
        });

        view.findViewById(R.id.card_debuts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActOfFilter.start(view.getContext(), 3);
                InterstitialAdManager.showInterstitial(PublishFilterFragment.this.getActivity());
            }
        });
    }
}
