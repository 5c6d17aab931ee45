/*
 * Builds ViewPager pages from a list of paths. Each page is either a zoomable Fresco photo or a
 * video thumbnail with a centred play button. Taps and play clicks cast the context to
 * PhotoPreviewActivity, so the adapter must be created with that activity. Every created image
 * view is kept in imageViews until destroyItem removes it or releaseImages drops the whole list.
 * setPaths copies the caller's paths into the adapter's own list and refreshes.
 */
package com.ralreren.albatross.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.community.PhotoPreviewActivity;
import com.ralreren.albatross.custom.community.FrescoPhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {
    private List<String> paths;
    private ArrayList<ImageView> imageViews;
    private Context context;
    /**
     * In preview mode, paths always load as local files, and a tap toggles the activity's controls
     * instead of exiting.
     */
    private boolean previewMode = Boolean.FALSE;
    private boolean videoMode = Boolean.FALSE;
    /**
     * Matters only outside preview mode, where it decides between loading the path as is or as a
     * file.
     */
    private boolean localFiles = Boolean.FALSE;
    @Override
    public Object instantiateItem(ViewGroup viewGroup, int i) {
        return createPageView(viewGroup, i);
    }

    public PhotoPagerAdapter(Context context, boolean previewMode, boolean videoMode, boolean localFiles) {
        this.context = context;
        this.paths=new ArrayList<>();
        this.imageViews=new ArrayList<>();
        this.previewMode = previewMode;
        this.videoMode = videoMode;
        this.localFiles = localFiles;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    public View createPageView(ViewGroup viewGroup, final int i) {
        if (!this.videoMode) {
            FrescoPhotoView imageView = new FrescoPhotoView(viewGroup.getContext());
            if (!previewMode) {
                if (!localFiles) {
                    imageView.loadImage(paths.get(i),null);
                } else {
                    imageView.loadImage("file://"+paths.get(i),null);
                }
            } else {
                imageView.loadImage( "file://" + paths.get(i),null);
            }
            // The page must be added to the container and also returned, because isViewFromObject
            // matches pages by identity.
            viewGroup.addView(imageView);
            try {
                imageViews.add(imageView);
            }catch (Exception e){

            }

            // Tapping the photo and tapping outside it act the same way: exit when not previewing,
            // otherwise toggle the controls.
            imageView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    if (!previewMode) {
                        ((PhotoPreviewActivity) context).exitPreview();
                    } else {
                        ((PhotoPreviewActivity) context).toggleControls();
                    }

                }

                public void onOutsidePhotoTap() {
                    if (!previewMode) {
                        ((PhotoPreviewActivity) context).exitPreview();
                    } else {
                        ((PhotoPreviewActivity) context).toggleControls();
                    }

                }
            });
            return imageView;
        } else {
            // The video page is a full-size RelativeLayout. The thumbnail goes in first, so it is
            // child 0, and destroyItem relies on that order.
            RelativeLayout parent = new RelativeLayout(context);
            parent.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            ImageView thumbView = new ImageView(context);
            thumbView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            // The path is turned into a file URI, so in video mode each path must be a local file
            // path.
            thumbView.setImageURI(Uri.fromFile(new File(paths.get(i))));
            thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            parent.addView(thumbView);
            // Null after releaseImages, hence the check.
            if (imageViews != null) {
                imageViews.add(thumbView);
            }

            ImageView playView = new ImageView(context);
            playView.setBackgroundResource(R.drawable.community_item_play3_selector);
            RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            playView.setLayoutParams(params);
            parent.addView(playView);
            viewGroup.addView(parent);
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((PhotoPreviewActivity) context).playVideo();
                }
            });

            return parent;
        }
    }

    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object object) {
        viewGroup.removeView((View) object);
        if (imageViews != null) {
            // In video mode the returned object is the wrapper layout, so its first child, the
            // thumbnail, is what is removed from the list.
            imageViews.remove(videoMode ? ((ViewGroup) object).getChildAt(0) : object);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    /**
     * Copies rather than keeps the caller's list, so later changes to that list do not reach the
     * pager. Passing null empties it.
     */
    public void setPaths(List<String> paths) {
        this.paths.clear();
        if (paths != null) {
            this.paths.addAll(paths);
        }
        notifyDataSetChanged();
    }

    /**
     * Drops the image view list and sets it to null. destroyItem and the video branch check for
     * null afterwards.
     */
    public void releaseImages(){
        if(imageViews!=null) {
            imageViews.clear();
            imageViews=null;
        }
        System.gc();
    }
}
