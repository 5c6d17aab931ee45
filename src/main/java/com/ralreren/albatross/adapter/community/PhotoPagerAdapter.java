package com.ralreren.albatross.adapter.community;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.ralreren.albatross.activity.PhotoActivity;
import com.ralreren.albatross.custom.community.FrescoPhotoView;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoPagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> photos;
    private boolean isLocal = false;

    public PhotoPagerAdapter(Context context,boolean isLocal) {
        this.context = context;
        photos = new ArrayList<>();
        this.isLocal = isLocal;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPhotoView(container, position);
    }

    public View createPhotoView(ViewGroup container, int position) {
        FrescoPhotoView view = new FrescoPhotoView(container.getContext());
        if (!isLocal){
            view.loadImage(photos.get(position), null);
        }else{
            view.loadImage("file://"+photos.get(position), null);
        }
        container.addView(view);
        // A tap on the photo calls returnSelection on the host. The context must be a
        // PhotoActivity, or the cast fails only when the user taps.
        view.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                ((PhotoActivity)context).returnSelection();
            }

            public void onOutsidePhotoTap() {
                //点击photo以外的其他地方时调用
               ((PhotoActivity)context).finish();
            }
        });
        return view;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Clears first and copies the entries, so the adapter keeps its own list rather than the
     * caller's. A null argument yields an empty pager.
     */
    public void setPhotos(List<String> photos) {
        this.photos.clear();
        if (photos != null) {
            this.photos.addAll(photos);
        }
        notifyDataSetChanged();
    }
}
