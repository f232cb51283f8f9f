/*
 * A Glide image target that switches its ImageView to a chosen scale type only when a load fails,
 * before the error drawable is drawn. Successful loads leave the view's scale type alone, and the
 * type set on failure is not restored afterwards.
 */
package com.beldezo.vault_utils;

import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;

public class ScaleErrorImageViewTarget extends GlideDrawableImageViewTarget
{
    ImageView.ScaleType mErrorScaleType;

    public ScaleErrorImageViewTarget ( ImageView view, ImageView.ScaleType errorScaleType)
    {
        super ( view );

        mErrorScaleType = errorScaleType;
    }

    @Override
    public void onLoadFailed ( Exception e, Drawable errorDrawable)
    {
        // The scale type is set before calling super so that the error drawable is laid out with
        // it.
        getView().setScaleType ( mErrorScaleType );

        super.onLoadFailed ( e, errorDrawable );
    }

    @NonNull
    public static ScaleErrorImageViewTarget errorCenter( ImageView view)
    {
        return new ScaleErrorImageViewTarget ( view, ImageView.ScaleType.CENTER );
    }
}
