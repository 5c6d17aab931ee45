/*
 * Shows the image an ImageConfig describes in that config's SimpleDraweeView through Fresco. load
 * first builds a view hierarchy with the fade duration and the placeholder, if one is set. It then
 * picks a controller: when a width is set, it builds an image request resized to width by height
 * and auto-rotated; otherwise it gives Fresco a plain URI. buildUri chooses the source for both
 * paths.
 */
package com.ralreren.albatross.utils.image;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

class FrescoImageLoader extends ImageLoader {

    /**
     * The config must carry a drawee view, which the builder leaves null unless setDraweeView is
     * called. The view's current controller is passed as the old one so Fresco can reuse it.
     */
    @Override
    public void load(Context context, ImageConfig config) {
        GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(context.getResources())
                .setFadeDuration(config.getFadeDuration());

        if (config.getPlaceholderResId() != 0) {
            builder.setPlaceholderImage(config.getPlaceholderResId());
        }
        GenericDraweeHierarchy hierarchy = builder.build();

        // -1 is the builder's default and means no size was set, so for example setSquareSize(200)
        // takes this resized branch at 200 by 200.
        if (config.getWidth() != -1) {
            PipelineDraweeController controller = (PipelineDraweeController) Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequestBuilder.newBuilderWithSource(buildUri(config))
                            .setResizeOptions(new ResizeOptions(config.getWidth(), config.getHeight()))
                            .setAutoRotateEnabled(true)
                            .build())
            .setOldController(config.getDraweeView().getController())
            .build();
            config.getDraweeView().setHierarchy(hierarchy);
            config.getDraweeView().setController(controller);
        } else {
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(buildUri(config))
                    .setOldController(config.getDraweeView().getController())
                    .build();
            config.getDraweeView().setHierarchy(hierarchy);
            config.getDraweeView().setController(controller);
        }
    }

    private Uri buildUri(ImageConfig config) {
        if (!TextUtils.isEmpty(config.getUrl()) && (config.getUrl().startsWith("http://") || config.getUrl().startsWith("https://"))) {
            return Uri.parse(config.getUrl());
        } else if (config.getResourceId() != 0) {
            return Uri.parse("res://com.ovie.videochat/" + config.getResourceId());
        } else if (!TextUtils.isEmpty(config.getFilePath())) {
            return Uri.parse("file://" + config.getFilePath());
        } else if (config.getPlaceholderResId() != 0) {
            return Uri.parse("res://com.ovie.videochat/" + config.getPlaceholderResId());
        }
        return Uri.parse("");
    }
}
