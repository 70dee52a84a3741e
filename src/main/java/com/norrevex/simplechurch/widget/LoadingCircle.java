/*
 * A loading view that inflates its own layout, which holds a Lottie animation and a text label.
 * The constructor loads an animation asset and sets its speed and alpha from the public fields. It
 * then recolors named layers through color-filter callbacks and sets the animation to a fixed
 * starting progress.
 */
package com.norrevex.simplechurch.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.norrevex.simplechurch.R;

public class LoadingCircle extends LinearLayout {

    public LottieAnimationView loadingIndicator;

    public TextView txtLoading;

    public final float timeThatCheckMarkAnimates = 0.5f;

    /**
     * loadingSpeed, alpha and startingPoint are read only in the constructor. Field initializers
     * run before the constructor body, so the constructor sees these defaults, and changing the
     * fields afterwards does not alter the animation.
     */
    public float loadingSpeed = 1.75f;

    public float alpha = 0.7f;

    public float startingPoint = 0.25f;

    /**
     * Only the two-argument constructor exists, the one layout inflation calls, so the view can be
     * created from XML but not from a lone Context.
     */
    public LoadingCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        // LIGHTEN keeps the lighter of the filter and layer color in each channel, and DARKEN
        // keeps the darker; the layer callbacks below share these three filters.
        final PorterDuffColorFilter primaryColor = new PorterDuffColorFilter(getResources().getColor(R.color.primaryColor), PorterDuff.Mode.LIGHTEN);
        final PorterDuffColorFilter black = new PorterDuffColorFilter(Color.BLACK, PorterDuff.Mode.LIGHTEN);
        final PorterDuffColorFilter homeBackgroundColor = new PorterDuffColorFilter(getResources().getColor(R.color.home_background), PorterDuff.Mode.DARKEN);

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the layout's views become children of this LinearLayout
        // and the returned view is this view itself, so findViewById searches it.
        View view = layoutInflater.inflate(R.layout.loading_circle, this, true);

        txtLoading = view.findViewById(R.id.txtLoading);

        //config loading indicator lottie
        loadingIndicator = view.findViewById(R.id.loadingIndicator);

        loadingIndicator.setAnimation("progress_success.json");
        loadingIndicator.setSpeed(loadingSpeed);
        loadingIndicator.setAlpha(alpha);

        // Each callback replaces the color filter of the layer matched by name; a name that
        // matches no layer changes nothing.
        loadingIndicator.addValueCallback(new KeyPath("Camera 1"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(primaryColor));

        loadingIndicator.addValueCallback(new KeyPath("RIGHTEDGE Outlines"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(primaryColor));
        loadingIndicator.addValueCallback(new KeyPath("LEFTEDGE Outlines"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(primaryColor));
        loadingIndicator.addValueCallback(new KeyPath("Progress"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(primaryColor));

        loadingIndicator.addValueCallback(new KeyPath("ellip Outlines"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(black));


        loadingIndicator.addValueCallback(new KeyPath("UP Outlines"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(homeBackgroundColor));
        loadingIndicator.addValueCallback(new KeyPath("LEFT Outlines"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(homeBackgroundColor));
        loadingIndicator.addValueCallback(new KeyPath("RIGHT Outlines"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(homeBackgroundColor));
        loadingIndicator.addValueCallback(new KeyPath("BASE Outlines"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(homeBackgroundColor));
        loadingIndicator.addValueCallback(new KeyPath("Layer 5 Outlines"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(homeBackgroundColor));

        // Sets the initial frame at a quarter of the way through the animation.
        loadingIndicator.setProgress(startingPoint);
    }
}
