/*
 * Plays one video described by the fragment arguments, shows its thumbnail, title, date and text,
 * and offers share, save-for-offline and delete actions in the options menu. The first tap on the
 * play image resolves a playable address: a local path is used as is, a "rackcdn" link is used
 * directly, and anything else goes through DownloadVideoTask. The result is cached in convUrl, so
 * later taps only restart the player. Saving shares that cache, and isSaved makes the background
 * result go to SaveVideo instead of playback. The fullscreen button locks the screen orientation,
 * the rotation-vector listener releases the lock, and onConfigurationChanged resizes the player.
 */
package com.cisco.androidcisco.ui.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.actionbar.ActionBarSettings;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.myofflinefiles.MyOfflineFile;
import com.cisco.androidcisco.parseicons.ImageLoader;
import com.cisco.androidcisco.ui.elements.CustomVideoView;
import com.cisco.androidcisco.ui.share.ShareHelper;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.video.VideoURL;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class HomeVideoFragment extends Fragment implements SensorEventListener {

    public static final String FIRST_RUN = "FIRST_RUN";

    public static final String BUNDLE_OPTIONS_TYPE = "TYPE";
    public static final String BUNDLE_OPTIONS_URL = "URL";
    public static final String BUNDLE_OPTIONS_THUMBNAIL_URL = "THUMBNAIL_URL";
    public static final String BUNDLE_OPTIONS_NAME = "NAME";
    public static final String BUNDLE_OPTIONS_ID = "ID";
    public static final String BUNDLE_OPTIONS_DATE = "DATE";
    public static final String BUNDLE_OPTIONS_CONTENT = "CONTENT";
    public static final String BUNDLE_OPTIONS_HIDE_SHARE = "IS_SHARE";
    public static final String BUNDLE_OPTIONS_TYPE_CONTENT = "TYPE_CONTENT";
    public static final String BUNDLE_OPTIONS_SEND_URL = "SEND_URL";
    public ImageLoader imgLoader;
    ProgressBar progressBar = null;
    /**
     * Becomes true once the player has been given a source; after that a tap on the play image
     * calls start() instead of resolving the address again.
     */
    Boolean isOnePlay = false;
    ProgressDialog progress;
    int displayWidth = 0;
    int smallHeight = 0;
    /**
     * True when the TYPE argument is 1; url and thumb are then file paths, and sharing sends the
     * SEND_URL argument instead of url.
     */
    Boolean isLoadStorage = false;
    /**
     * Resolved playable address; null until the first successful resolution, and it is also the
     * address SaveVideo stores offline.
     */
    String convUrl = null;
    View view;
    ShareActionProvider mShareActionProvider;
    String name;
    String url;
    String id;
    String thumb;
    String date;
    String content;
    /**
     * True only while a save waits on DownloadVideoTask, so that onPostExecute saves the result
     * instead of playing it.
     */
    Boolean isSaved = false;
    MaterialProgressBar materialProgressBar;
    SensorManager mSensorManager;
    Sensor accSensor;
    float azimuth;
    float pitch;
    float roll;
    /**
     * 16 entries is a size getRotationMatrixFromVector accepts; getOrientation reads it and fills
     * orientationValues with azimuth, pitch and roll in radians.
     */
    float[] rotationMatrix = new float[16];
    float[] outRotationMatrix = new float[16];
    float[] orientationValues = new float[3];
    /**
     * Set by changeOrientation when it locks an orientation, and cleared by onSensorChanged once
     * it hands control back to the sensor.
     */
    Boolean isRotate = false;
    /**
     * landscape and portrait record the orientation last locked or reported; onSensorChanged
     * releases the lock only when the device tilt agrees with them.
     */
    Boolean landscape = false;
    Boolean portrait = true;
    /**
     * onPause stores videoPosition and isPlayingP, and onResume uses them to restore the paused
     * position.
     */
    int videoPosition = 0;
    Boolean isPlayingP = false;
    DownloadVideoTask task;
    MenuItem itemShare;
    MenuItem itemSave;
    MenuItem itemDelete;
    RelativeLayout rlVideo;
    TextView tvDate;
    TextView tvTitle;
    /* player */
    ImageView imgThumbail;
    ImageView imgPlay;
    MediaController mediaController;
    CustomVideoView myVideoView;
    ImageButton fullScreen;
    MyOfflineFile offFile;

    public HomeVideoFragment() {

    }

    @Override
    public void onStart() {
        super.onStart();
        if (getArguments() != null) {
            GAManager.SendCurrentView(getActivity(), getArguments().getString(BUNDLE_OPTIONS_NAME));
        }
    }

    public void onDestroy() {
        super.onDestroy();
        // Detaches the menu items that SaveVideo and the delete action handed to offFile.
        if (offFile != null) offFile.setMenuItem(null, null);
        // cancel(true) on a running task means onPostExecute is not called, so no save or playback
        // starts after the fragment is gone.
        if (task != null && (task.getStatus() == AsyncTask.Status.RUNNING)) task.cancel(true);

        // Pairs with registerListener in onResume; mSensorManager is only set once the view
        // has been created.
        mSensorManager.unregisterListener(this, accSensor);
    }

    public void onPause() {
        super.onPause();
        // The playing state is read before pause(), because isPlaying() would report false
        // afterwards.
        if (myVideoView.isPlaying()) isPlayingP = true;
        videoPosition = (int) myVideoView.getCurrentPosition();
        myVideoView.pause();
        mSensorManager.unregisterListener(this, accSensor);
    }

    public void onResume() {
        super.onResume();
        mSensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_NORMAL);
        // Only a video that was playing is restored: it seeks back to the stored position but
        // stays paused behind the thumbnail until the user plays it again.
        if (isPlayingP) {
            myVideoView.seekTo(videoPosition);
            imgThumbail.setVisibility(View.VISIBLE);
            myVideoView.pause();
            isPlayingP = false;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_home_video, container, false);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        ActionBarSettings.setSettingActionBar(actionBar, null);

        materialProgressBar = (MaterialProgressBar) view.findViewById(R.id.material_progress_bar);
        imgLoader = new ImageLoader(getActivity());
        myVideoView = (CustomVideoView) view.findViewById(R.id.videoViewHome);
        TextView tvContent = (TextView) view.findViewById(R.id.tv_home_content);
        rlVideo = (RelativeLayout) view.findViewById(R.id.rl_brightcove_video);
        tvDate = (TextView) view.findViewById(R.id.tv_date);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        offFile = new MyOfflineFile(getActivity(), getActivity().getContentResolver());

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // In portrait the player box gets a 16:9 height from the screen width; for example, a
        // width of 1080 gives 1080 / 1.778 = 607 pixels.
        if (height > width) {
            ViewGroup.LayoutParams params = rlVideo.getLayoutParams();
            params.height = (int) (width / 1.778);
        }
        Bundle intent = getArguments();

        int status = intent.getInt(BUNDLE_OPTIONS_TYPE, 0);
        /* type 1: video is loaded from local storage */
        if (status == 1) isLoadStorage = true;
        url = intent.getString(BUNDLE_OPTIONS_URL);
        name = intent.getString(BUNDLE_OPTIONS_NAME);
        id = intent.getString(BUNDLE_OPTIONS_ID);
        date = intent.getString(BUNDLE_OPTIONS_DATE);
        thumb = intent.getString(BUNDLE_OPTIONS_THUMBNAIL_URL);
        content = intent.getString(BUNDLE_OPTIONS_CONTENT);
        // The literal string "null" is treated the same as a missing value, here and for date and
        // name.
        if (content != null && !content.equals("null")) {
            tvContent.setText(content);
        }
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        imgThumbail = (ImageView) view.findViewById(R.id.imageThumbailHome);
        // A network thumbnail goes through ImageLoader; a local one is decoded from its file, and
        // if the file is absent the image view keeps its layout default.
        if (!isLoadStorage) {
            imgLoader.DisplayImage(thumb, imgThumbail);
        } else {
            File imgFile = new File(thumb);
            if (imgFile.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
                imgThumbail.setImageBitmap(bitmap);
            }
        }

        if (date != null && !date.equals("null")) {
            // Input is parsed as "E, dd MMM yyyy HH:mm:ss z" and shown as "MMM dd, yyyy".
            // Locale.US keeps day and month names parseable on any device locale. On a parse
            // failure the date view is never made visible.
            SimpleDateFormat formater = new SimpleDateFormat("MMM dd, yyyy", Locale.US);
            SimpleDateFormat formater2 = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);

            try {
                Date startDate = formater2.parse(date);
                tvDate.setText(formater.format(startDate));
                tvDate.setVisibility(View.VISIBLE);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (name != null && !name.equals("null")) {
            tvTitle.setText(name);
            tvTitle.setVisibility(View.VISIBLE);
        }


        imgPlay = (ImageView) view.findViewById(R.id.imagePlayHome);
        imgPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first tap resolves and starts the video; once isOnePlay is set, taps only
                // resume the existing source.
                if (isOnePlay) {
                    myVideoView.start();
                } else {
                    downloadVideoUrl();
                }
                /* send analytics message to google tracker */
                GAManager.SendVideoPlayStat(getActivity(), name);
            }
        });
        Boolean isPlaying = false;
        // Calling setAnchorView on this controller also creates the fullScreen button, so
        // fullScreen stays null until this point.
        mediaController = new ConstantAnchorMediaController(getActivity());
        mediaController.setAnchorView(myVideoView);
        mediaController.setMediaPlayer(myVideoView);
        myVideoView.setMediaController(mediaController);
        // Playing hides both the thumbnail and the play image; pausing brings back only the play
        // image, over the video frame.
        myVideoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
            @Override
            public void onPlay() {

                imgThumbail.setVisibility(View.GONE);
                imgPlay.setVisibility(View.GONE);

            }

            @Override
            public void onPause() {
                imgPlay.setVisibility(View.VISIBLE);
            }
        });
        myVideoView.requestFocus();

        if (isPlaying) downloadVideoUrl();
        // The sensor is fetched here and registered in onResume, which runs after onCreateView;
        // onPause and onDestroy unregister it.
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        accSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // Without this flag onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
        // fragment.
        setHasOptionsMenu(true);
        return view;
    }

    /**
     * Toggles fullscreen by locking the opposite orientation: a display wider than tall locks
     * sensor-portrait, otherwise sensor-landscape. Both rotation branches decide by width against
     * height alone. For example, 1920x1080 at ROTATION_90 locks portrait and shows the full_screen
     * icon. isRotate is set so that onSensorChanged can later release the lock.
     */
    @SuppressWarnings("deprecation")
    private void changeOrientation() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getActivity().getWindowManager();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        int screenheight = wm.getDefaultDisplay().getHeight();
        int screenwidth = wm.getDefaultDisplay().getWidth();
        Display display = wm.getDefaultDisplay();
        int w = display.getRotation();

        if (w == Surface.ROTATION_90 || w == Surface.ROTATION_270) {
            if (screenwidth > screenheight) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                try {
                    fullScreen.setImageResource(R.drawable.full_screen);
                } catch (Exception exp) {
                }
                isRotate = true;
                landscape = false;
                portrait = true;
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                try {
                    fullScreen.setImageResource(R.drawable.return_full_screen);
                } catch (Exception exp) {
                }
                isRotate = true;
                landscape = true;
                portrait = false;
            }
        } else if (w == Surface.ROTATION_0 || w == Surface.ROTATION_180) {
            if (screenwidth > screenheight) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                try {
                    fullScreen.setImageResource(R.drawable.full_screen);
                } catch (Exception exp) {
                }
                isRotate = true;
                landscape = false;
                portrait = true;
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                try {
                    fullScreen.setImageResource(R.drawable.return_full_screen);
                } catch (Exception exp) {
                }
                isRotate = true;
                landscape = true;
                portrait = false;
            }
        }
    }

    /**
     * Local files are set as a path on every call. A network address is resolved only while
     * convUrl is null: a URL containing "rackcdn" after its first character is played directly,
     * and any other URL is resolved by DownloadVideoTask, whose onPostExecute calls startVideo.
     */
    private void downloadVideoUrl() {
        if (isLoadStorage) {
            startVideoStorage(url);
        } else if (convUrl == null) {
            /* rackcdn links are played directly */
            if (url.indexOf("rackcdn") > 0) {
                convUrl = url;
                startVideo(convUrl);
            } else {
                task = new DownloadVideoTask(url);
                task.execute();
            }
        } else {
            startVideo(convUrl);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape stretches the player to the full display, sets the window fullscreen flag and
        // hides the action bar. Portrait restores the 16:9 height, clears the flag and shows the
        // bar. Any exception is ignored, so the layout may then stay as it was.
        if (rlVideo != null) {
            ViewGroup.LayoutParams params = rlVideo.getLayoutParams();

            try {
                if (params != null) {
                    Display display = getActivity().getWindowManager().getDefaultDisplay();
                    int width = display.getWidth();
                    int height = display.getHeight();

                    if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                        landscape = true;
                        portrait = false;
                        params.height = height;
                        params.width = width;
                        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        try {
                            fullScreen.setImageResource(R.drawable.return_full_screen);
                        } catch (Exception e) {
                        }

                        ((AppCompatActivity) getActivity()).getSupportActionBar().hide();

                    } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {

                        landscape = false;
                        portrait = true;
                        params.height = (int) (width / 1.778);
                        params.width = width;
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                        try {
                            fullScreen.setImageResource(R.drawable.full_screen);
                        } catch (Exception e) {
                        }
                        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    private void startVideo(String videoURI) {
        // A null address is ignored and isOnePlay stays false, so the next tap tries to resolve it
        // again.
        if (videoURI != null) {
            isOnePlay = true;
            myVideoView.setVideoURI(Uri.parse(videoURI));
            setVideoSettings();
        }
    }

    private void startVideoStorage(String videoURI) {
        isOnePlay = true;
        myVideoView.setVideoPath(videoURI);
        setVideoSettings();
    }

    /**
     * Hides the thumbnail and play image, then shows the progress bar until the player reports
     * prepared.
     */
    private void setVideoSettings() {
        myVideoView.requestFocus();
        imgThumbail.setVisibility(View.GONE);
        imgPlay.setVisibility(View.GONE);
        displayWidth = imgThumbail.getMeasuredWidth();
        smallHeight = imgThumbail.getMeasuredHeight();

        progressBar.setVisibility(View.VISIBLE);
        // start() comes before the prepared listener is set; the listener only hides the progress
        // bar.
        myVideoView.start();
        myVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mediaplayer) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.product_share_and_save, menu);


    }

    private Intent getDefaultShareIntent() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, name);
        if (!isLoadStorage) {
            intent.putExtra(Intent.EXTRA_TEXT, url);
        } else {
            Bundle ext = getArguments();
            intent.putExtra(Intent.EXTRA_TEXT, ext.getString(BUNDLE_OPTIONS_SEND_URL));
        }
        return intent;
    }

    public void onPrepareOptionsMenu(Menu menu) {
        // This local isSaved is offFile's record for id and name and shadows the field. Exactly
        // one of save and delete is shown, and the HIDE_SHARE argument hides all three actions.
        boolean isSaved = offFile.isSaved(id, name);
        itemSave = menu.findItem(R.id.it_save);
        itemDelete = menu.findItem(R.id.it_delete);
        itemShare = menu.findItem(R.id.it_share);
        itemSave.setVisible(!isSaved);
        itemDelete.setVisible(isSaved);
        Bundle bundle = getArguments();
        if (bundle.getBoolean(BUNDLE_OPTIONS_HIDE_SHARE)) {
            itemShare.setVisible(false);
            itemSave.setVisible(false);
            itemDelete.setVisible(false);
        }
    }

    /**
     * offFile receives the menu items so it can switch them itself. The numeric id is used to look
     * up the channel's permissions; a non-numeric id or a failed lookup leaves permission null.
     * The stored address is convUrl, so it must already be resolved.
     */
    private void SaveVideo() {
        offFile.setMenuItem(itemSave, itemDelete);
        Bundle intent = getArguments();
        String permission = null;
        Channel channelObj = new Channel();

        try {
            channelObj.setId(Integer.valueOf(id));
            permission = channelObj.getChannelByID(getActivity().getContentResolver()).getPermissions();
        } catch (Exception e) {
        }

        offFile.Save(id, convUrl, name, thumb, date, "video_content", content,
                intent.getString(BUNDLE_OPTIONS_TYPE_CONTENT),
                permission);
    }

    private void saveToBookmark() {

        // Uses the same resolution branches as downloadVideoUrl but ends in SaveVideo. On the task
        // path isSaved stays true until onPostExecute saves the result or shows its error.
        if (convUrl != null) {
            SaveVideo();
        } else {
            isSaved = true;
            if (url.indexOf("rackcdn") > 0) {
                convUrl = url;
                SaveVideo();
                isSaved = false;
            } else {
                task = new DownloadVideoTask(url);
                task.execute();
            }
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            // 200 is the request code used by the save action; the save continues only when the
            // first result is granted.
            case 200:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveToBookmark();
                }
                break;
        }
    }


    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Shares the network url, or the SEND_URL argument for a local video.
            case R.id.it_share:
                String url;
                if (!isLoadStorage) {
                    url = this.url;
                } else {
                    Bundle ext = getArguments();
                    url = ext.getString(BUNDLE_OPTIONS_SEND_URL);
                }
                ShareHelper share = new ShareHelper(getActivity(), name, url);
                share.share();

                break;
            case R.id.it_save:
                // From API 23 on, a missing write-storage permission is requested instead; the
                // save then continues in onRequestPermissionsResult.
                if (Build.VERSION.SDK_INT > 22) {
                    String[] permsExternal = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

                    if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission
                            .WRITE_EXTERNAL_STORAGE
                    ) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissions(permsExternal,
                                200);
                        break;
                    }
                }
                saveToBookmark();
                break;

            case R.id.it_delete:
                // The first flag tells offFile whether the video being removed is the local copy
                // currently open.
                offFile.setMenuItem(itemSave, itemDelete);
                if (isLoadStorage) {
                    offFile.Delete(id, true, true);
                } else {
                    offFile.Delete(id, false, true);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Converts density-independent units to pixels; for example, 16dp at a density of 2.0 gives 32
     * pixels.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Media controller with an extra fullscreen button placed at its right edge. Each call to
     * setAnchorView creates a new button, gives it an icon matching the current orientation and
     * makes its click call changeOrientation.
     */
    public class ConstantAnchorMediaController extends MediaController {
        Context context;

        public ConstantAnchorMediaController(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public void setAnchorView(View view) {
            super.setAnchorView(view);
            fullScreen = new ImageButton(context);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                fullScreen.setImageResource(R.drawable.full_screen);
            } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fullScreen.setImageResource(R.drawable.return_full_screen);
            }

            FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            frameParams.gravity = Gravity.RIGHT;
            addView(fullScreen, frameParams);

            fullScreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeOrientation();
                }
            });
        }
    }

    /**
     * Resolves a network URL through VideoURL off the main thread. onPreExecute and onPostExecute
     * run on the main thread, show and hide the progress bar, and hand the result to playback or
     * saving.
     */
    private class DownloadVideoTask extends AsyncTask<Void, Void, VideoURL.VideoUrlRequest> {
        private String _videoUrl;

        public DownloadVideoTask(String videoUrl) {
            _videoUrl = videoUrl;
        }

        @Override
        protected VideoURL.VideoUrlRequest doInBackground(Void... params) {
            VideoURL securedURL = new VideoURL(_videoUrl);
            VideoURL.VideoUrlRequest request = securedURL.getURL();
            return request;
        }

        @Override
        protected void onPreExecute() {
            materialProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected void onPostExecute(VideoURL.VideoUrlRequest request) {
            // In save mode a successful result is saved and the flag cleared. Otherwise an error
            // message shows a toast and leaves convUrl null, so the next tap retries.
            if (isSaved) {
                if (request.getErrorMessage() == null) {
                    convUrl = request.getConvertedUrl();
                    SaveVideo();
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), request.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
                isSaved = false;
            } else {
                if (request.getErrorMessage() == null) {
                    convUrl = request.getConvertedUrl();
                    startVideo(convUrl);
                } else {
                    Toast.makeText(getActivity().getApplicationContext(), request.getErrorMessage(), Toast.LENGTH_LONG).show();
                }
            }
            // The progress bar is hidden on every outcome, success or error.
            materialProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        try {
            switch (sensorType) {
                case Sensor.TYPE_ROTATION_VECTOR:

                    SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
                    SensorManager.getOrientation(rotationMatrix, orientationValues);
                    azimuth = (float) Math.toDegrees(orientationValues[0]);
                    pitch = (float) Math.toDegrees(orientationValues[1]);
                    roll = (float) Math.toDegrees(orientationValues[2]);

                    Log.d("logTest", "orientation values: " + azimuth + " / " + pitch + " / "
                            + roll);
                    // A pitch between -45 and -135 degrees means the device is held upright, so a
                    // portrait lock is released.
                    if (pitch < -45 && pitch > -135) {
          /* Top */
                        Log.d("logUp", "Top" + azimuth + " / " + pitch + " / " + roll);
                        if (isRotate && portrait) {
                            Log.d("logUp1", "Top" + azimuth + " / " + pitch + " / " + roll);
                            getActivity().setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            isRotate = false;
                        }
                    } else if (pitch > 45 && pitch < 135) {
            /* Upside down: orientation stays as requested */
                    } else if (roll > 45) {
             /* Landscape */
                        Log.d("logUp", "Right " + azimuth + " / " + pitch + " / " + roll);
                        if (isRotate && landscape) {
                            Log.d("logUp1", "Right " + azimuth + " / " + pitch + " / " + roll);
                            getActivity().setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            isRotate = false;
                        }
                    } else if (roll < -45) {
            /* Landscape */
                        Log.d("logUp", "Left " + azimuth + " / " + pitch + " / " + roll);
                        if (isRotate && landscape) {
                            Log.d("logUp1", "Left " + azimuth + " / " + pitch + " / " + roll);
                            getActivity().setRequestedOrientation(
                                    ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                            isRotate = false;
                        }
                    }
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
        }

    }
}
