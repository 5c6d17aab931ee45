/*
 * Records a short back-camera video, shows it looping for review, and hands the file path back to
 * the caller. onResume registers the surface callbacks, and surfaceCreated opens the camera and
 * starts the preview. The start button starts the MediaRecorder and the countdown: an animator
 * shrinks a bar, and a background thread counts seconds, then posts message 1 to uiHandler, which
 * stops recording and starts playback on the same surface. A second press does the same early,
 * redo discards the take and reopens the camera, and save returns the path. The camera, recorder,
 * player and the isRecording, countingDown and countdownSeconds fields are shared across these
 * steps, and the last two also with the counting thread.
 */
package com.ralreren.albatross.player;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;

import com.nineoldandroids.animation.ObjectAnimator;
import com.ralreren.albatross.ApiUrls;
import com.ralreren.albatross.R;
import com.ralreren.albatross.activity.base.BaseActivity;
import com.ralreren.albatross.custom.record.CountDownTimeView;
import com.ralreren.albatross.utils.DateUtils2;
import com.ralreren.albatross.utils.DeviceUtils;
import com.ralreren.albatross.utils.LogUtils;
import com.ralreren.albatross.utils.NetworkUtils2;
import com.ralreren.albatross.utils.StatusBarUtils;
import com.ralreren.albatross.utils.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class RecordActivity extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener, Runnable {

    private SurfaceView surfaceView;
    private SurfaceHolder surfaceHolder;
    private Button startStopButton;

    private MediaRecorder recorder = null;
    private Camera camera;
    private Camera.Size videoSize;
    /**
     * -1 marks an unset rate; openCamera falls back to NetworkUtils2.pickFrameRate only while the
     * value is still -1.
     */
    private int frameRate = -1;

    /**
     * Static, and reassigned by every initListeners call; run() posts its finish message through
     * whichever handler is current.
     */
    private static Handler uiHandler;

    /**
     * Width of the countdown bar, refreshed on each pre-draw and used as the animator's start
     * value.
     */
    private int previewWidth;

    private ObjectAnimator widthAnimator;
    private CountDownTimeView countDownView;
    /**
     * Loop condition of run(); cleared by run itself at zero, by cancelCountdown and by onDestroy.
     */
    private boolean countingDown;
    private Thread recordThread;
    /**
     * Seconds left in the take, decremented once a second by run(); 30 matches the recorder's
     * 30000 ms limit and the 30000 ms animation.
     */
    private int countdownSeconds = 30;

    private Button redoButton;
    private Button saveButton;
    /**
     * Set by startRecording and then read by playback, save, result and delete.
     */
    private String outputPath;
    private Button closeButton;

    /**
     * Set only after recorder.start succeeds; it decides whether the start button starts or stops.
     */
    private boolean isRecording = false;
    private boolean isPlaying = false;
    private MediaPlayer mediaPlayer;

    @Override
    public int getLayoutId() {
        return R.layout.activity_record;
    }

    @Override
    public void handleArguments(Bundle args) {
        setUseTitleBar(false);
        enableHeaderBar();
        // Keeps the screen on through preview, recording and review.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void initViews() {
        surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
        startStopButton = (Button) findViewById(R.id.btnStartStop);
        redoButton = (Button) findViewById(R.id.btn_redo);
        saveButton = (Button) findViewById(R.id.btn_save);
        closeButton = (Button) findViewById(R.id.btn_close);
        countDownView = (CountDownTimeView) findViewById(R.id.countdown_line);

        StatusBarUtils.fitStatusBar(RecordActivity.this, findViewById(R.id.layout_top));
    }

    @Override
    public void initData2(LayoutInflater inflater) {

    }

    @Override
    public void initListeners() {
        startStopButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // Pre-draw runs before every frame, so previewWidth follows the bar's current width; after
        // cancelCountdown sets it to match parent, the next frame measures the full width again.
        countDownView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                previewWidth = countDownView.getMeasuredWidth();
                return true;
            }
        });
        surfaceView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                boolean result = false;
                // Only a down event is consumed, and it triggers autofocus with no callback;
                // failures are logged and ignored.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    result = true;
                    if (RecordActivity.this.camera != null) {
                        try {
                            RecordActivity.this.camera.autoFocus(null);
                        } catch (Exception ex) {
                            LogUtils.log("autoFocus Exception = " + ex.toString());
                        }
                    }
                }
                return result;
            }
        });
        // Created on the UI thread, so handleMessage runs there and may touch the views and media
        // objects.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                switch (msg.what) {
                    // countdown finished
                    case 1:
                        cancelCountdown();
                        stopRecording();
                        startPlayback();
                        break;
                }
            }
        };

        // Created but not started here; startCountdown starts it.
        recordThread = new Thread(this);

        redoButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnStartStop: {
                if (!isRecording) {
                    // The camera can be null after a failed open or after stopRecording released
                    // it.
                    if (camera == null) {
                        // Shows the failure toast again if the camera still cannot be opened.
                        openCamera();
                        break;
                    }
                    // Recording starts before the countdown so the bar and the 30 s limit run
                    // against a live recorder.
                    startRecording();
                    startCountdown();
                } else {
                    // Early stop follows the same order as the handler's timeout path: stop the
                    // countdown, finalize the file, then play it.
                    cancelCountdown();
                    stopRecording();
                    startPlayback();
                }
                break;
            }
            case R.id.btn_redo: {
                // Playback is released from the surface before the camera reclaims it for preview;
                // the file of the rejected take is then deleted in the background.
                stopPlayback();
                openCamera();
                deleteVideoFile();
                break;
            }
            case R.id.btn_save: {
                // getDuration is in ms and the division truncates, so 3999 ms gives 3 and is
                // rejected while 4000 ms gives 4 and is saved; with no player the save goes ahead.
                if (mediaPlayer != null && (mediaPlayer.getDuration() / 1000) <= 3) {
                    ToastUtils.show(RecordActivity.this, "录制时间过短,请重新录制");
                } else {
                    // Asks the media scanner to index the new file so it shows up in media
                    // listings.
                    Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(outputPath)));
                    sendBroadcast(intent);
                    finishWithResult();
                }
                break;
            }
            case R.id.btn_close: {
                finish();
                break;
            }
            default:
                super.onClick(v);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * Opens the back camera, picks a frame rate and sizes, attaches the preview to surfaceHolder
     * and starts it, or shows a toast on failure.
     */
    private void openCamera() {
        try {
            // Any camera still held here is released first, since Camera.open throws when the
            // camera is in use.
            releaseCamera();
            camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
        } catch (Exception e) {
            e.printStackTrace();
            camera = null;
        }
        if (camera != null) {
            // Rotates the preview 90 degrees for portrait, matching the 90-degree orientation hint
            // in startRecording.
            camera.setDisplayOrientation(90);
            Camera.Parameters cp = camera.getParameters();
            List<Integer> sfpfr = cp.getSupportedPreviewFrameRates();
            // Takes the first supported rate of 30 or more, e.g. [15, 24, 30, 60] gives 30; [15,
            // 24] leaves -1 and uses the fallback.
            for (int rate : sfpfr) {
                if (rate >= 30) {
                    frameRate = rate;
                    break;
                }
            }
            if (frameRate == -1) {
                frameRate = NetworkUtils2.pickFrameRate(sfpfr);
            }

            List<Camera.Size> svs = cp.getSupportedVideoSizes();
            List<Camera.Size> sps = cp.getSupportedPreviewSizes();
            // A null video size list means video uses the preview sizes.
            if (svs == null) {
                svs = sps;
            }
            // With an empty list videoSize keeps its earlier value and the preview size is left at
            // the camera default.
            if (svs != null && sps != null && svs.size() > 0 && sps.size() > 0) {
                videoSize = svs.get(0);
                // Takes the first size whose longer side is at most 1280, e.g. 1920x1080 is
                // skipped and 1280x720 taken; if none fits, the first listed size stays.
                for (Camera.Size size : svs) {
                    if (1280 >= Math.max(size.width, size.height)) {
                        videoSize = size;
                        break;
                    }
                }
                Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);

                // The preview size is fitted to the display separately from the recording size.
                Camera.Size size = DeviceUtils.chooseBestPreviewSize(sps, display.getWidth(), display.getHeight());
                cp.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(cp);
            try {
                camera.setPreviewDisplay(surfaceHolder);
            } catch (IOException e) {
                e.printStackTrace();
            }
            camera.startPreview();
        } else {
            // The start button calls openCamera again, so the user can retry.
            ToastUtils.show(this, "打开摄像头失败，请重试");
        }
    }

    private void startRecording() {
        // The recorder is recreated after stopRecording nulls it; the error listener resets it so
        // it can be configured again.
        if (recorder == null) {
            recorder = new MediaRecorder();
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    LogUtils.log("onError = " + what + "  " + extra);
                    if (mr != null) {
                        try {
                            mr.reset();
                        } catch (IllegalStateException ex) {
                            LogUtils.log("startRecord onError IllegalStateException= " + ex.toString());
                        } catch (Exception e) {
                            LogUtils.log("startRecord onError Exception= " + e.toString());
                        }
                    }
                }
            });
        }
        // MediaRecorder needs this order: unlock and attach the camera, set sources, then output
        // format, then encoders and parameters, then prepare and start.
        recorder.reset();
        // Unlock lets the recorder take control of the camera the preview is using.
        camera.unlock();
        recorder.setCamera(camera);
        recorder.setPreviewDisplay(surfaceHolder.getSurface());
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(videoSize.width, videoSize.height);
        recorder.setVideoFrameRate(frameRate);
        recorder.setVideoEncodingBitRate(2097152);
        recorder.setOrientationHint(90);
        recorder.setMaxDuration(30000);
        File videoDir = new File(Environment.getExternalStorageDirectory().getPath() + ApiUrls.recordPath);
        if (!videoDir.exists() && !videoDir.mkdirs()) {
            LogUtils.log("startRecord mkdirs failed");
        }
        // Each take gets its own file, named from the current time, under the app's record folder.
        outputPath = videoDir + "/" + DateUtils2.getCurrentTimeId() + ".mp4";
        recorder.setOutputFile(outputPath);
        // On any failure isRecording stays false and the exception is only logged.
        try {
            recorder.prepare();
            recorder.start();
            isRecording = true;
        } catch (IllegalStateException ex) {
            LogUtils.log("startRecord IllegalStateException = " + ex.toString());
        } catch (IOException ex) {
            LogUtils.log("startRecord IOException = " + ex.toString());
        } catch (Exception ex) {
            LogUtils.log("startRecord Exception = " + ex.toString());
        }

        startStopButton.setBackgroundResource(R.mipmap.community_btn_videos2_pre);
    }

    private void stopRecording() {
        try {
            // The camera is released after the recorder, so a later take needs openCamera; an
            // exception skips the remaining releases, but the UI still switches to review.
            recorder.stop();
            recorder.reset();
            recorder.release();
            recorder = null;
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception e) {
            LogUtils.log("stopRecord Exception = " + e.toString());
        }
        isRecording = false;
        // Hides the start button and shows redo and save for review.
        startStopButton.setVisibility(View.GONE);
        redoButton.setVisibility(View.VISIBLE);
        saveButton.setVisibility(View.VISIBLE);
        startStopButton.setBackgroundResource(R.mipmap.community_btn_videos2_nor);
    }

    private void startPlayback() {
        // Set before creation and cleared again if the player cannot be built.
        isPlaying = true;
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // create returns an already prepared player, or null if creation fails; it replaces the
        // player released above.
        mediaPlayer = MediaPlayer.create(this, Uri.parse(outputPath));
        if (mediaPlayer == null) {
            isPlaying = false;
            return;
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The take loops on the same surface the preview used.
        mediaPlayer.setLooping(true);
        mediaPlayer.setDisplay(surfaceHolder);
        try {
            mediaPlayer.prepare();
        } catch (Exception e) {
            LogUtils.log("startPreview Exception = " + e.toString());
        }
        mediaPlayer.start();
    }

    private void stopPlayback() {
        // Playback is torn down only while playing; the start button is restored either way.
        if (isPlaying && mediaPlayer != null) {
            isPlaying = false;
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        startStopButton.setVisibility(View.VISIBLE);
        redoButton.setVisibility(View.GONE);
        saveButton.setVisibility(View.GONE);
    }

    private void finishWithResult() {
        Intent i = new Intent();
        // The caller reads the recorded file path under the key "video_record".
        i.putExtra("video_record", outputPath);
        setResult(RESULT_OK, i);
        finish();
    }

    private void deleteVideoFile() {
        // Copied so the thread deletes this take even after a new take changes outputPath.
        final String path = outputPath;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File fileToDelete = new File(path);
                    if (!fileToDelete.delete()) {
                        LogUtils.log("~~~~clearCache failed to delete = " + path);
                    }
                } catch (Exception e) {
                    LogUtils.log("~~~~clearCache Exception = " + e.toString());
                }
            }
        }).start();
    }

    private void startCountdown() {
        countDownView.setVisibility(View.VISIBLE);
        // ObjectAnimator calls setLayoutWidth on the view, going linearly from the measured width
        // to 0; a 1080 px bar loses 36 px per second over 30 s.
        widthAnimator = ObjectAnimator.ofInt(countDownView, "layoutWidth", new int[]{previewWidth, 0});
        widthAnimator.setDuration(30000L);
        widthAnimator.setInterpolator(new LinearInterpolator());
        widthAnimator.start();

        countingDown = true;
        // A thread can be started only once, so a finished one is replaced before starting.
        if (!recordThread.isAlive()) {
            if (recordThread.getState() == Thread.State.TERMINATED) {
                recordThread = new Thread(this);
            }
            recordThread.start();
        }
    }

    // Counts down the recording seconds and notifies the handler when time is up.
    @Override
    public void run() {
        // Each pass takes one second off and sleeps a second; after 30 passes the count is 0, so
        // the loop stops and posts message 1.
        while (countingDown) {
            if (countdownSeconds > 0) {
                countdownSeconds--;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                countingDown = false;
                uiHandler.sendEmptyMessage(1);
            }
        }
    }

    private void cancelCountdown() {
        countDownView.setVisibility(View.INVISIBLE);
        widthAnimator.cancel();
        ViewGroup.LayoutParams lp = countDownView.getLayoutParams();
        // -1 is MATCH_PARENT, giving the bar back its full width for the next take.
        lp.width = -1;
        previewWidth = -1;
        countDownView.setLayoutParams(lp);
        // Wakes the sleeping thread; with countingDown cleared and the seconds back at 30, the
        // next take starts a fresh count.
        recordThread.interrupt();
        countdownSeconds = 30;
        countingDown = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The preview needs a created surface, so the camera opens here rather than in onResume.
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The recorder, camera and player all draw on this surface, so each is released with it.
        surfaceView = null;
        surfaceHolder = null;
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.release();
            camera = null;
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        surfaceHolder = surfaceView.getHolder();
        // Push buffers is the type camera preview needed on older Android versions; newer versions
        // ignore it.
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen ends the activity, so a take is never resumed.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Stops the counting thread's loop.
        countingDown = false;
    }
}
