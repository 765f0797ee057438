/*
 * Loads images from the server's uploads folder into image views with Glide. Every method builds
 * the URL the same way, by appending the given relative path to the base that uploads() returns.
 * Each method also shows a spinning progress drawable while the load runs and switches to an error
 * drawable if the load fails. The overloads differ only in the error drawable, in the target size
 * (600x600, 400x400 or none) and, in one case, in an extra CutOffLogo transformation.
 */
package com.zalrilix.android.global;

import android.widget.ImageView;

import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zalrilix.android.CutOffLogo;
import com.zalrilix.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ImageUtils {

    // The uploads' base URL; a run on this machine points it at the backend's (zalrilix.baseUrl).
    private static String uploads() {
        // The property is read on every call, so a value set after start-up still takes effect.
        // The base must end with a slash because "uploads/" is appended directly: a base ending in
        // "/api/" yields ".../api/uploads/".
        String base = System.getProperty("zalrilix.baseUrl");
        return base != null ? base + "uploads/" : "https://app.foodorder.example/app/uploads/";
    }

    /**
     * Shows the app's image_placeholder drawable on failure and decodes at most 600x600 pixels.
     * imageUrl is a path relative to the uploads folder, so a null becomes the text "null" in the
     * URL.
     */
    public static void loadImage(String imageUrl, ImageView imageView) {
        // The spinner is started before Glide shows it as the placeholder, because a
        // CircularProgressDrawable that has not been started draws still.
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(imageView.getContext());
        progressDrawable.setStrokeWidth(5f);
        progressDrawable.setCenterRadius(30f);
        progressDrawable.start();
        Glide.with(imageView.getContext())
                .load(uploads() + imageUrl)
                .override(600,600)
                .placeholder(progressDrawable)
                .error(R.drawable.image_placeholder)
                .into(imageView);
    }
    /**
     * Works like the two-argument load, but placeHolder is a drawable resource id that is shown
     * only when the load fails, not while it runs.
     */
    public static void loadImage(String imageUrl, ImageView imageView,int placeHolder) {
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(imageView.getContext());
        progressDrawable.setStrokeWidth(5f);
        progressDrawable.setCenterRadius(30f);
        progressDrawable.start();
        Glide.with(imageView.getContext())
                .load(uploads() + imageUrl)
                .override(600,600)
                .placeholder(progressDrawable)
                .error(placeHolder)
                .into(imageView);
    }
    /**
     * Also applies CutOffLogo with pixelsToCut after the 600x600 override, so the cut is made on
     * the resized bitmap.
     */
    public static void loadImage(String imageUrl, ImageView imageView,int placeHolder,int pixelsToCut) {
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(imageView.getContext());
        progressDrawable.setStrokeWidth(5f);
        progressDrawable.setCenterRadius(30f);
        progressDrawable.start();
        Glide.with(imageView.getContext())
                .load(uploads() + imageUrl)
                .override(600,600)
                .transform(new CutOffLogo(pixelsToCut))
                .placeholder(progressDrawable)
                .error(placeHolder)
                .into(imageView);
    }

    /**
     * Java picks this overload when the argument's static type is CircleImageView. The request it
     * sends is the same as the ImageView version's.
     */
    public static void loadImage(String imageUrl, CircleImageView imageView) {
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(imageView.getContext());
        progressDrawable.setStrokeWidth(5f);
        progressDrawable.setCenterRadius(30f);
        progressDrawable.start();
        Glide.with(imageView.getContext())
                .load(uploads() + imageUrl)
                .override(600,600)
                .placeholder(progressDrawable)
                .error(R.drawable.image_placeholder)
                .into(imageView);
    }

    /**
     * There is no override here, so Glide sizes the image to the view's own dimensions rather than
     * to a fixed 600x600.
     */
    public static void loadProfileCircleImage(String imageUrl, CircleImageView imageView) {
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(imageView.getContext());
        progressDrawable.setStrokeWidth(5f);
        progressDrawable.setCenterRadius(30f);
        progressDrawable.start();
        Glide.with(imageView.getContext())
                .load(uploads() + imageUrl)
                .placeholder(progressDrawable)
                .error(R.drawable.image_placeholder)
                .into(imageView);
    }

    /**
     * The placeholder, the error drawable and a 400x400 size go into a RequestOptions object that
     * is applied to the request, which gives the same result as chaining them on the builder.
     */
    public static void loadProfileCircleImage(String imageUrl, CircleImageView imageView, int placeHolder) {
        CircularProgressDrawable progressDrawable = new CircularProgressDrawable(imageView.getContext());
        progressDrawable.setStrokeWidth(5f);
        progressDrawable.setCenterRadius(30f);
        progressDrawable.start();
        // These options apply to this request only; the context's other loads keep their own.
        RequestOptions options = new RequestOptions()
                .placeholder(progressDrawable)
                .error(placeHolder)
                .override(400, 400);
        Glide.with(imageView.getContext())
                .load(uploads() + imageUrl)
                .apply(options)
                .into(imageView);
    }
}
