/*
 * A SurfaceView for video output that fits itself inside its parent and ties a CdeStateHelper to
 * its window lifecycle. Callers pass the stream size to setVideoSize and then call resetVideoSize,
 * which lays the view out letterboxed and centred in the parent. setCdeStateListener creates the
 * helper on first use and starts it. Detaching from the window stops the helper, and the next
 * attach starts it again.
 */
package com.ralreren.airjordanplayer;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.ralreren.airjordanplayer.utils.CdeStateHelper;
import com.ralreren.airjordanplayer.utils.CdeStateListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoPlayerDisplaySurfaceView extends SurfaceView {

    private VideoDisplaySurfaceResizeMode mPlayerViewSizeMode;
    private static final Logger logger = LoggerFactory.getLogger(VideoPlayerDisplaySurfaceView.class);

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceHolder;
    }

    private SurfaceHolder mSurfaceHolder = null;

    /**
     * Stream dimensions in pixels from setVideoSize. While either one is 0, resetVideoSize leaves
     * the layout alone.
     */
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private CdeStateHelper mCdeStateHelper = null;
    private CdeStateListener mCdeStateListener;
    private Context mContext;

    public VideoPlayerDisplaySurfaceView(Context context) {
        super(context);
        mContext = context;
        if (mContext == null)
            mContext = this.getContext().getApplicationContext();
    }

    public VideoPlayerDisplaySurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerDisplaySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        if (mContext == null)
            mContext = this.getContext().getApplicationContext();
    }


    public void setVideoSize(int width, int height) {
        mVideoHeight = height;
        mVideoWidth = width;
    }

    private void resizePlayerView(MediaPlayer mp, VideoDisplaySurfaceResizeMode mode) {
    }

    private void setSize() {
        logger.info("update size...");
        // The parent must be a ViewGroup and mContext an Activity, or these casts throw
        // ClassCastException.
        int width = ((ViewGroup)getParent()).getWidth();
        int height = ((ViewGroup)getParent()).getHeight();

        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)mContext).getWindowManager().getDefaultDisplay().getMetrics(metrics);

        // A negative parent size falls back to the default display's full size in pixels.
        if (width < 0)
            width = metrics.widthPixels;

        if (height < 0)
            height = metrics.heightPixels;

        getHolder().setFixedSize(width, height);

        logger.info("setSize()，getHolder.setFixedSize(" + "width:" + width + ", h:" + height);
    }

    public enum VideoDisplaySurfaceResizeMode{
        FILL_WIDTH,
        FILL_HEIGHT,
        FILL_PARENT,
        KEEP_ASPECT_RATIO
    }

    public VideoDisplaySurfaceResizeMode getPlayerViewSizeMode() {
        return mPlayerViewSizeMode;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public void resetVideoSize() {
        int parentWidth = ((ViewGroup)getParent()).getWidth();
        int parentHeight = ((ViewGroup)getParent()).getHeight();

        // Returns without laying out while either video dimension is 0, so the ratios below never
        // divide by zero. The parent is read before this check, so it must already be a ViewGroup.
        if(mVideoHeight==0 || mVideoWidth==0)
            return;

        // scale to fit inside the parent while keeping the video's aspect ratio, then center
        float ratioHeight = parentHeight / (float) mVideoHeight;
        float ratioWidth = parentWidth / (float) mVideoWidth;
        // The smaller scale makes the video fit in both directions. Example: a 1920x1080 parent
        // and a 640x480 video give ratioHeight 2.25 and ratioWidth 3.0, so ratio 2.25, a size of
        // 1440x1080, left 240 and top 0.
        float ratio = ratioHeight < ratioWidth ? ratioHeight : ratioWidth;
        int newHeight = (int) (ratio * mVideoHeight);
        int newWidth = (int) (ratio * mVideoWidth);
        int left = ((parentWidth-newWidth)/2);
        int top = ((parentHeight-newHeight)/2);

        // Right and bottom mirror the margins, so the example spans 240 to 1680 across and 0 to
        // 1080 down. When the leftover is odd, the box comes out one pixel larger.
        this.layout(left, top, parentWidth - left, parentHeight - top);
    }

    private void stopCdeStateListener(){
        if(mCdeStateHelper != null)
            mCdeStateHelper.stop();
    }

    /**
     * Set only when onDetachedFromWindow stopped a helper. onAttachedToWindow therefore restarts
     * the helper only after such a stop, and it clears the flag first.
     */
    private boolean mCdeStoppedOnDetach = false;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mCdeStoppedOnDetach && mCdeStateHelper != null) {
            mCdeStoppedOnDetach = false;
            mCdeStateHelper.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mCdeStateHelper != null) {
            stopCdeStateListener();
            mCdeStoppedOnDetach = true;
        }
        super.onDetachedFromWindow();
    }

    /**
     * The url and listener reach the helper only when it is first created; later calls stop and
     * restart the existing helper. Looper.myLooper() is the calling thread's looper, or null on a
     * thread without one.
     */
    public void setCdeStateListener(String url, CdeStateListener listener){
        mCdeStateListener = listener;

        if(mCdeStateHelper != null){
            mCdeStateHelper.stop();
        }
        else{
            mCdeStateHelper=new CdeStateHelper(url, mCdeStateListener, Looper.myLooper());
        }
        mCdeStateHelper.start();
    }
}
