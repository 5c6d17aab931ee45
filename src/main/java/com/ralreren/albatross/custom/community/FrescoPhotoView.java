package com.ralreren.albatross.custom.community;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.request.ImageRequest;

import uk.co.senab.photoview.PhotoView;

/**
 * A zoomable photo (PhotoView) whose image is fetched by Fresco's pipeline.
 */
public class FrescoPhotoView extends PhotoView {

    public FrescoPhotoView(Context context) {
        super(context);
    }

    public FrescoPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows placeholder (may be null) until the image at url is decoded. */
    public void loadImage(String url, Drawable placeholder) {
        if (placeholder != null) {
            setImageDrawable(placeholder);
        }
        DataSource<CloseableReference<CloseableImage>> source = Fresco.getImagePipeline()
                .fetchDecodedImage(ImageRequest.fromUri(Uri.parse(url)), this);
        source.subscribe(new BaseBitmapDataSubscriber() {
            @Override
            protected void onNewResultImpl(Bitmap bitmap) {
                if (bitmap != null) {
                    // The pipeline recycles its bitmap after this call, so a copy is shown.
                    setImageBitmap(bitmap.copy(bitmap.getConfig(), false));
                }
            }

            @Override
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
            }
        }, UiThreadImmediateExecutorService.getInstance());
    }
}
