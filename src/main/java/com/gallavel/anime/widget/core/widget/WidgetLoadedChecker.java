/*
 * Loads every image of a stored database widget through Glide and reports to the listener once all
 * images have arrived or whenever one of them fails.
 */
package com.gallavel.anime.widget.core.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gallavel.anime.widget.core.database.DBHelper;
import com.gallavel.anime.widget.core.model.BatteryModel;
import com.gallavel.anime.widget.core.model.MyWidget;

public class WidgetLoadedChecker {
    /**
     * Success fires when the number of delivered bitmaps reaches the list size, so with three
     * images it fires on the third onResourceReady. Every failed load calls OnLoadError on its
     * own, so one check can report several errors, or errors without a success. A widget with no
     * images starts no load and never calls the listener.
     */
    public static void checkWidgetLoaded(Context context, int widgetId, OnCheckListener listener){
        // Each check counts its own loads, so overlapping checks do not mix.
        final int[] numberOfImagesLoaded = {0};
        MyWidget widget = DBHelper.getInstance().getWidgetById(widgetId);
        for (BatteryModel model: widget.getWidgets()){
            Glide.with(context)
                    .asBitmap()
                    .load(model.image)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            // The count is held in a one-element array because the anonymous
                            // targets cannot change a local int.
                            numberOfImagesLoaded[0]++;
                            if(numberOfImagesLoaded[0] == widget.getWidgets().size()){
                                listener.OnLoadSuccess();
                            }
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                            listener.OnLoadError();
                        }
                    });
        }
    }



    public interface OnCheckListener{
        void OnLoadSuccess();
        void OnLoadError();
    }
}
