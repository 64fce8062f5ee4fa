/*
 * Plays one video in a Brightcove video view, with its thumbnail, title, description and length
 * shown beside it. onCreate builds a VideoItem from the launching intent's extras and asks a
 * Catalog, built with the intent's token, for the video by id. The asynchronous callback adds the
 * video to the view, resumes at a saved position when the activity was recreated mid-playback, and
 * stores the first MP4 source URL that sharing and saving use. A media controller subclass adds a
 * full-screen button that forces the opposite orientation through changeOrientation, and
 * rotation-vector sensor events release that forced orientation once the device is physically
 * turned to match. onConfigurationChanged resizes the player container per orientation, and the
 * options menu saves, deletes or shares the video through MyOfflineFile and ShareHelper.
 */
package com.cisco.androidcisco.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.ShareActionProvider;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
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

import com.brightcove.player.event.Event;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.event.EventType;
import com.brightcove.player.media.Catalog;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.media.VideoFields;
import com.brightcove.player.media.VideoListener;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.SourceCollection;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.StringUtil;
import com.brightcove.player.view.BrightcoveVideoView;
import com.cisco.androidcisco.R;
import com.cisco.androidcisco.model.Channel;
import com.cisco.androidcisco.model.VideoItem;
import com.cisco.androidcisco.myofflinefiles.MyOfflineFile;
import com.cisco.androidcisco.ui.share.ShareHelper;
import com.cisco.androidcisco.utils.GAManager;
import com.cisco.androidcisco.utils.Login;
import com.cisco.androidcisco.utils.Logout;
import com.dalrolio.android.webimageview.ImageLoader;
import com.dalrolio.android.webimageview.WebImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class BrightcovePlayerActivity extends AppCompatActivity implements SensorEventListener {
	public static final String BUNDLE_OPTIONS_ID 				 = "VideoBCActivity.ID";
	public static final String BUNDLE_OPTIONS_NAME 				 = "VideoBCActivity.NAME";
	public static final String BUNDLE_OPTIONS_THUMBNAIL_URL 	 = "VideoBCActivity.THUMBNAIL_URL";
	public static final String BUNDLE_OPTIONS_CONTENT 			 = "VideoBCActivity.CONTENT";
	public static final String BUNDLE_OPTIONS_TOKEN 			 = "VideoBCActivity.TOKEN";			
	public static final String BUNDLE_OPTIONS_TYPE_CONTENT		 = "TYPE_CONTENT";	
	public static final String BUNDLE_OPTIONS_HIDE_SHARE		 = "HIDE_SHARE";	
	
	/**
	 * Set to true whenever changeOrientation forces an orientation; onSensorChanged returns the
	 * activity to an unspecified orientation and clears it once the device is held in the forced
	 * pose, so the sensor changes nothing while no orientation is forced.
	 */
	Boolean isRotate = false;
	
	ProgressBar progressBar = null;
	BrightcoveVideoView brightcoveVideoView;	
	
	WebImageView imgThumbail;
	TextView tvContent, tvDate, tvTime, tvTitle;
	ImageView imgPlay;
	VideoItem videoItem;
	Boolean isPlay=false;
	ImageButton fullScreen;
	MediaController mediaController;
	
	int displayWidth = 0;
	int smallHeight = 0;		
	/**
	 * Playback position in milliseconds, taken in onPause, saved under "pos" and, after
	 * recreation, restored in onCreate and handed to seekTo in the catalog callback.
	 */
	int videoPosition = 0;
	/**
	 * isPlayingP records in onPause that playback was running and is saved under "isPlaying";
	 * isPlaying is the value read back in onCreate and decides whether the catalog callback
	 * restarts playback by itself.
	 */
	Boolean isPlaying=false;
	Boolean isPlayingP=false;
	Boolean isProgBar = false;
	/**
	 * Set in the catalog callback and read by the share item, the share intent and saveToBookmark.
	 */
	String url;
	Sensor accSensor;
	SensorManager mSensorManager; 
	Boolean landscape_first = false;
	Boolean landscape_fullscreen = false;
	/**
	 * Which orientation the activity is in, as last forced by changeOrientation or reported to
	 * onConfigurationChanged; onSensorChanged only releases a forced orientation when the device
	 * pose matches the one set here.
	 */
	Boolean landscape = false;
	Boolean portrait = true;
	/**
	 * 16-element buffers are the 4x4 form that getRotationMatrixFromVector accepts; getOrientation
	 * writes azimuth, pitch and roll in radians into orientationValues.
	 */
	float[] rotationMatrix = new float[16];
	float[] outRotationMatrix = new float[16];	
	float[] orientationValues = new float[3];
	float azimuth,pitch,roll;	
	MyOfflineFile offFile;
	MenuItem itemSave;
	MenuItem itemDelete;
	MenuItem itemShare;	
	ShareActionProvider mShareActionProvider;
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Hands offFile null in place of the save and delete menu items it was given by
		// saveToBookmark or the delete action.
		if(offFile != null)
			offFile.setMenuItem(null, null);
	    if (brightcoveVideoView != null) {
	        brightcoveVideoView.clear();
	    }	    
	    mSensorManager.unregisterListener(this, accSensor);	
	}		
	
	@Override
	protected void onStart() {
		super.onStart();		
	}
		
	
    @Override
    public void onPause() {
        super.onPause();
        // Records whether playback was running and where, before pausing, so onSaveInstanceState
        // can persist both and onResume can tell that the video was interrupted.
        if(brightcoveVideoView.isPlaying()){
            	isPlayingP = true;
        }
        videoPosition = brightcoveVideoView.getCurrentPosition();
        brightcoveVideoView.pause();        
        // The sensor is listened to only between onResume and onPause.
        mSensorManager.unregisterListener(this, accSensor);
    }          	      

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys read back in onCreate; a recreated activity whose "isPlaying" is true restarts at
        // "pos" as soon as the video loads.
        outState.putInt("pos", videoPosition);
        outState.putBoolean("isPlaying", isPlayingP);
    }

	@Override
    public void onResume() {
		super.onResume();	
		mSensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_NORMAL);
		// When the activity was only paused, not recreated, playback interrupted in onPause stays
		// paused on return: the thumbnail covers the view again and the flag is cleared so the
		// next onPause records afresh.
		if(isPlayingP){
			imgThumbail.setVisibility(View.VISIBLE);
			brightcoveVideoView.pause();
			isPlayingP = false;
		}
		
		// The session check runs on every return to this screen, not only at creation.
		if (Login.IsLogin(BrightcovePlayerActivity.this)) {
			if (!Login.validateToken(BrightcovePlayerActivity.this)) {// if token expired, do logout
				Logout logout = new Logout(getApplicationContext());
				logout.doSessionLogout();
			}
		}
		
	}
	

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			landscape_first = true;
		}				
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bc_player);	
		
		AppBarLayout view = (AppBarLayout) findViewById(R.id.container_toolbar);
		view.setVisibility(View.VISIBLE);
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}

		brightcoveVideoView = (BrightcoveVideoView) findViewById(R.id.brightcove_video_view);
		tvContent = (TextView) findViewById(R.id.tv_content_BC);
		progressBar = (ProgressBar) findViewById(R.id.progressbarBC);			
		imgThumbail = (WebImageView) findViewById(R.id.imageThumbailBC);
		imgPlay = (ImageView) findViewById(R.id.imagePlayBC);			
		tvTime = (TextView) findViewById(R.id.tv_video_time_BC);
		tvTitle = (TextView) findViewById(R.id.tv_title_video_BC);
		offFile = new MyOfflineFile(this, getContentResolver());
		
		final Display display = getWindowManager().getDefaultDisplay();		
		int displayWidth = display.getWidth();
		int displayHeight = display.getHeight();
		
		
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_brightcove_video);
		if(rl != null){
			// Only in portrait is the container height set, to the 16:9 height for the screen
			// width; for example a 1080-pixel-wide screen gives 1080 / 1.778 = 607 pixels. In
			// landscape the layout's own height stays.
			if(displayHeight > displayWidth){
				ViewGroup.LayoutParams params = rl.getLayoutParams();		
				double Radio = 1.778;
				int height = (int)(displayWidth/Radio);	
				params.height = height;				
			}
		}
			
		
		// get intent call
		Intent intent = getIntent();
		videoItem = new VideoItem();
		// The ID extra must be a decimal integer string, or parseInt throws here.
		videoItem.setId(Integer.parseInt(intent.getStringExtra(BUNDLE_OPTIONS_ID)));
		videoItem.setThumbnail(intent.getStringExtra(BUNDLE_OPTIONS_THUMBNAIL_URL));
		videoItem.setTitle(intent.getStringExtra(BUNDLE_OPTIONS_NAME));
		// The content extra is JSON holding "shortDescription", "id" and "length"; malformed JSON
		// or a missing key is only printed, leaving that field and any after it unset.
		try {					
			JSONObject json = new JSONObject(intent.getStringExtra(BUNDLE_OPTIONS_CONTENT));						
			videoItem.setContent(json.getString("shortDescription"));							
			videoItem.setIdVideo(String.valueOf(json.getLong("id")));
			videoItem.setLenght(json.getInt("length"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		videoItem.setToken(intent.getStringExtra(BUNDLE_OPTIONS_TOKEN));
			
		getSupportActionBar().setTitle(videoItem.getTitle());	
		
		GAManager.SendCurrentView(this, videoItem.getTitle());										
		
		// Initialize the image loader before loading the thumbnail
		ImageLoader.initialize(this, null);											 
		imgThumbail.setImageUrl(videoItem.getThumbnail());
		tvContent.setText(videoItem.getContent());
		// Length is read as milliseconds and shown as minutes and seconds; formatting in UTC keeps
		// the local zone offset out of the result, so 125000 ms shows as "02:05 min".
		Date date = new Date(videoItem.getLenght());
	    SimpleDateFormat sdf = new SimpleDateFormat("mm:ss", Locale.getDefault());
	    sdf.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
	    String dateAsText = sdf.format(date);			
		tvTime.setText(dateAsText+" min");
		tvTitle.setText(videoItem.getTitle());
		
		final Catalog catalog = new Catalog(videoItem.getToken());
		final EventEmitter eventEmitter = brightcoveVideoView.getEventEmitter();
	
				//add mediacontroller to videoview
		mediaController = new ConstantAnchorMediaController(this);
		mediaController.setAnchorView(brightcoveVideoView);
		brightcoveVideoView.setMediaController(mediaController);		
		
		
		// Tapping the play image starts playback, records a play statistic and removes both the
		// play image and the thumbnail overlay.
		imgPlay.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View view) {
				brightcoveVideoView.start();					
				
				GAManager.SendVideoPlayStat(BrightcovePlayerActivity.this,videoItem.getTitle());
				imgPlay.setVisibility(View.GONE);
				imgThumbail.setVisibility(View.GONE);
				isPlay = true;																			
			}
		});					
				
		eventEmitter.on(EventType.DID_SET_SOURCE, new EventListener() {
				// Once the video source is set, this event listener is called.
		    public void processEvent(Event event) {	    							    	
			}
		});
		
		
		// DID_PLAY hides the progress bar shown while resuming, and DID_PAUSE brings the play
		// image back so the user can start again.
		eventEmitter.on(EventType.DID_PLAY, new EventListener() {
				// Once the video is playing, this event listener is called.						
			public void processEvent(Event event) {	    							    		
				progressBar.setVisibility(View.GONE);												
				imgPlay.setVisibility(View.GONE);																
			}
		});
			
		eventEmitter.on(EventType.DID_PAUSE, new EventListener() {
				// Once the video is paused, this event listener is called.						
			public void processEvent(Event event) {	    							    		
				imgPlay.setVisibility(View.VISIBLE);																
			}
		});
				
				
		HashMap<String,String> options = new HashMap<String,String>();
		List<String> videoFields = new ArrayList<String>(Arrays.asList(VideoFields.DEFAULT_FIELDS));
		options.put("video_fields", StringUtil.join(videoFields, ","));
	
			// Restores what onSaveInstanceState stored; with no saved state the position stays 0
			// and the video waits for a tap on the play image.
			if (savedInstanceState != null) {
				videoPosition = savedInstanceState.getInt("pos");				
				isPlaying  = savedInstanceState.getBoolean("isPlaying", false);				
			}
			
			setSupportProgressBarIndeterminateVisibility(true);
				
			// The lookup is asynchronous: onError only shows the error text as a long toast, and
			// onVideo runs later with the found video.
			catalog.findVideoByID(videoItem.getIdVideo(), new VideoListener() {	
			
				@Override
				public void onError(String error) { 
					Toast toast = Toast.makeText(getApplicationContext(),error,Toast.LENGTH_LONG);
					toast.show();
				}

				@Override
				public void onVideo(Video video) {
					
								// Add retrieved video for playback.
					brightcoveVideoView.add(video);	
					
					// Recreated mid-playback: show the progress bar until DID_PLAY hides it, seek
					// to the saved position and start without waiting for a tap.
					if(isPlaying){
						progressBar.setVisibility(View.VISIBLE);
						brightcoveVideoView.seekTo(videoPosition);
						brightcoveVideoView.start();
						imgPlay.setVisibility(View.GONE);
						imgThumbail.setVisibility(View.GONE);
						isPlay = true;
					}					
					
					// Keep the URL of the first MP4 source for sharing and saving; a video without
					// one leaves url null, which sharing and saving report.
					Map<DeliveryType, SourceCollection> sourceCollection = video.getSourceCollections();
					SourceCollection collection = sourceCollection.get(DeliveryType.MP4);
					Set<Source> srcs = collection != null ? collection.getSources() : new HashSet<Source>();
					// Only the first source in the set's iteration order is read; the flag skips
					// the rest. Its properties map is turned into JSON to look up "url".
					boolean first = false;
					for (Source src : srcs) {
						if(!first){
							JSONObject properties = new JSONObject(src.getProperties());																					
							try {
								url = properties.has("url") ? properties.getString("url") : null;
							} catch (JSONException e) {
								e.printStackTrace();
							}
							first = true;
						}    	
					}
					setSupportProgressBarIndeterminateVisibility(false);
				}

			});
				
		// onResume registers this activity for the rotation-vector sensor looked up here.
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);        
        
	}
		
	/**
	 * Forces the orientation opposite to the screen's current shape and marks the rotation as
	 * forced. Each branch compares width with height, so the result reduces to one rule: wider
	 * than tall requests sensor portrait with the full-screen icon, otherwise sensor landscape
	 * with the return icon, and the rotation only picks the printed label. For example a 1920x1080
	 * screen at ROTATION_90 requests portrait. The try blocks cover fullScreen still being null.
	 */
	private void changeOrientation() {
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        Point size = new Point();        
        getWindowManager().getDefaultDisplay().getSize(size);
        int sWidth = size.x;
        int sHeight = size.y;
        		
        Display display = getWindowManager().getDefaultDisplay();
        int tablet = display.getRotation();
    	
    	switch(tablet)
        {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:{
	        	
	        	if(sWidth > sHeight){	        		
	        		System.out.println("0/180 a tablet");
	            	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	                try{
	                	fullScreen.setImageResource(R.drawable.full_screen);	                	
	                } catch(Exception e){} //Exception
	                isRotate = true;
					landscape =false;
					portrait = true;
				}else{
					System.out.println("0/180 a phone");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					try{
	                	fullScreen.setImageResource(R.drawable.return_full_screen);
	                } catch(Exception e){} //Exception
					isRotate = true;
					landscape = true;
					portrait = false;
				}
            	break;
            }	                
            default: 
            {               	                	
            	if(sWidth > sHeight){
            		System.out.println("90/270 a phone");
                	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
	                	try{
	                	fullScreen.setImageResource(R.drawable.full_screen);
	                } catch(Exception e){} //Exception
	                isRotate = true;
	                landscape = false;
					portrait = true;
				}else{
					System.out.println("90/270 a tablet");
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
					try{
	                	fullScreen.setImageResource(R.drawable.return_full_screen);
	                } catch(Exception e){} //Exception
					isRotate = true;
					landscape = true;
					portrait = false;
				}
            	break;          
	        }
    }

	}      
		
    /**
     * Resizes the player container for the new orientation: landscape fills the whole display,
     * makes the window full screen and hides the action bar; portrait gives the 16:9 height of the
     * width (1080 wide gives 607), clears full screen and shows the action bar. The flags and icon
     * follow so the button and onSensorChanged see the new orientation. Any exception ends the
     * update silently.
     */
    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		System.out.println("VIDEO On configuration changed ");        	
		super.onConfigurationChanged(newConfig);
		
		final RelativeLayout rl = (RelativeLayout) findViewById(R.id.rl_brightcove_video);
		if(rl != null){
			
			ViewGroup.LayoutParams params;
			try{
				params = rl.getLayoutParams();
				if(params != null){
											
					final Display display = getWindowManager().getDefaultDisplay();		
					int displayWidth = display.getWidth();
					int displayHeight = display.getHeight();
					
					if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
						System.out.println("VIDEO ORIENTATION_LANDSCAPE ");							
						landscape = true;
						portrait = false;
						params.height = displayHeight;
						params.width = displayWidth;
						try{
		                	fullScreen.setImageResource(R.drawable.return_full_screen);
		                } catch(Exception e){} //Exception
						getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);							
			    		getSupportActionBar().hide();							    		
						
					}else{
						if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
							System.out.println("VIDEO ORIENTATION_PORTRAIT ");
							landscape = false;
							portrait = true;
							double Radio = 1.778;
							int height = (int)(displayWidth/Radio);	
							params.height = height;
							params.width = displayWidth;									
							try{
			                	fullScreen.setImageResource(R.drawable.full_screen);
			                } catch(Exception e){} //Exception
			                                                            
							getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
							getSupportActionBar().show();									
						}
					}
				}
			}catch(Exception e){
				
			}						
			
		}		
		
	}
	

	
	/**
	 * Inner rather than static so its button and click handler can set the activity's fullScreen
	 * field and call changeOrientation.
	 */
	public class ConstantAnchorMediaController extends MediaController{
		
		Context context;
		public ConstantAnchorMediaController(Context context) {
			super(context);
			this.context = context;			
		}
				
		@Override
		public void setAnchorView(View view) {
			super.setAnchorView(view);		
			
			// Each call creates and adds a new button, and fullScreen then points at the latest
			// one. The icon follows the current orientation: full screen in portrait, return in
			// landscape, none for any other value.
			fullScreen = new ImageButton(context);			
			if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {				
                fullScreen.setImageResource(R.drawable.full_screen);			
	        }else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        	fullScreen.setImageResource(R.drawable.return_full_screen);	        	
            }
						
			// Wrap-content button aligned to the right of the controller's frame.
			FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
			frameParams.gravity = Gravity.RIGHT;
			addView(fullScreen, frameParams);
			
			// Exceptions from changeOrientation are swallowed, so a failure there ends the tap
			// with no message.
			fullScreen.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					try{
						changeOrientation();											
					} catch(Exception e){} //Exception					
										
				}
			});
		}
	}
	
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	 	MenuInflater mi = getMenuInflater();
	 	mi.inflate(R.menu.product_share_and_save, menu);
	    return super.onCreateOptionsMenu(menu);
	}	
    
    private Intent getDefaultShareIntent(){
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
				videoItem.getTitle());
		shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);		    
		return shareIntent;
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);    	
		String title = "";		
		if(videoItem != null)
			title = videoItem.getTitle();
		
		// Save shows only when offFile has no saved copy for this id and title, delete only when
		// it does; the HIDE_SHARE extra then hides save, delete and share whatever the saved
		// state.
		boolean isSaved = offFile.isSaved(String.valueOf(videoItem.getId()),title);		
		itemSave = menu.findItem(R.id.it_save);
        itemDelete = menu.findItem(R.id.it_delete);           
        itemShare = menu.findItem(R.id.it_share);
        itemSave.setVisible(false);
        itemDelete.setVisible(false);            
        itemSave.setVisible(!isSaved);
        itemDelete.setVisible(isSaved);                    
        if(getIntent().getBooleanExtra(BUNDLE_OPTIONS_HIDE_SHARE, false)){
        	itemShare.setVisible(false);
        	itemDelete.setVisible(false);
        	itemSave.setVisible(false);
        }
        return true;      
    }
    
    private void saveToBookmark(){
		// Looks up the channel whose id equals the video id to pass its permissions with the saved
		// file; if the lookup throws, the new empty Channel's permissions are passed instead. url
		// may still be null if the video has not loaded yet.
		Channel channel = new Channel();
		
		try{
			channel.setId(videoItem.getId());
			channel = channel.getChannelByID(getContentResolver());
		} catch(Exception e){} //Exception
		
		offFile.setMenuItem(itemSave,itemDelete);
		offFile.Save(String.valueOf(videoItem.getId()), url, videoItem.getTitle(), videoItem.getThumbnail(), null, "video_content", videoItem.getContent(), getIntent().getStringExtra(BUNDLE_OPTIONS_TYPE_CONTENT), channel.getPermissions());
		
    }
    
    @Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
	    // Request code 200 matches the one used by the save item; only a grant of the first
	    // permission saves, and a denial does nothing.
	    switch (requestCode) {
		  case 200: {
	            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
	            	//if permission granted
	            	saveToBookmark();		            	
	            }
	            break;
	        }	        
	    }
	}
			
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		
			case android.R.id.home:				
				finish();
				return true;	
				
			// When the permission is missing, saving waits for onRequestPermissionsResult instead
			// of happening here.
			case R.id.it_save:
				
				if(Build.VERSION.SDK_INT > 22) {// Marshmallow and later need the runtime permission
					String[] perms = { "android.permission.WRITE_EXTERNAL_STORAGE" };
		 			int permsRequestCode = 200;
					if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(perms, permsRequestCode);
					}else{
						saveToBookmark();
					}					   
				}else{
					saveToBookmark();
				}
						
				break;
				
			case R.id.it_delete:
				offFile.setMenuItem(itemSave,itemDelete);
				offFile.Delete(String.valueOf(videoItem.getId()), false, true);
				break;
				
			// The share item reports the link as not loaded until the catalog callback has found
			// an MP4 URL.
			case R.id.it_share:				
				if(url == null){
					Toast.makeText(this, getResources().getString(R.string.link_not_load), Toast.LENGTH_LONG).show();
					break;
				}
				
				ShareHelper helper = new ShareHelper(this, videoItem.getTitle(),url);
				helper.share();					
				break;			
					
				
		}

		// Save, delete and share break out of the switch rather than returning, so they also reach
		// the superclass handler; only home returns true directly.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Converts density-independent pixels to pixels with the display density, for example 16 dp at
	 * a density of 2.0 gives 32 px.
	 */
	public static float dipToPixels(Context context, float dipValue) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();		
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
	}

	@Override
	public void onAccuracyChanged(Sensor arg0, int arg1) {
		
	}

	/**
	 * Releases an orientation forced by changeOrientation once the device pose agrees with it, by
	 * requesting UNSPECIFIED and clearing isRotate. Pitch and roll come from the rotation vector
	 * in degrees, and any exception in this handler is swallowed.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		int type = event.sensor.getType();
		try{
			switch(type){
				case Sensor.TYPE_ROTATION_VECTOR:
					SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
				    SensorManager.getOrientation(rotationMatrix, orientationValues);
					azimuth = (float)Math.toDegrees(orientationValues[0]);
					pitch = (float)Math.toDegrees(orientationValues[1]);
					roll = (float)Math.toDegrees(orientationValues[2]);
					
					// Pitch between -45 and -135 degrees, for example -80, means the device is
					// held upright; the lock is released only if portrait was forced.
					if(pitch < -45 && pitch > -135){
					//portrait top
						Log.d("logUp", "Top"+azimuth+" / "+pitch+" / "+roll);
						if(isRotate){
							if(portrait){
								Log.d("logUp1", "Top"+azimuth+" / "+pitch+" / "+roll);
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
								isRotate = false;
							}
						}
					}else {
						// Held upside down, with pitch between 45 and 135, nothing changes.
						if(pitch > 45 && pitch < 135){
						// portrait lower
							
						}
						else{
							// Otherwise a roll beyond 45 degrees either way, for example 70 or
							// -70, counts as landscape and releases the lock only if landscape was
							// forced.
							if(roll > 45){            	
				            	// landscape right
								Log.d("logUp", "Right "+azimuth+" / "+pitch+" / "+roll);
				            	if(isRotate){
				            		if(landscape){
				            			Log.d("logUp1", "Right "+azimuth+" / "+pitch+" / "+roll);
				            			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				            			isRotate = false;
				            		}
			            		}
						    }else if(roll < -45){
						       // landscape left
						    	Log.d("logUp", "Left "+azimuth+" / "+pitch+" / "+roll);
						    	if(isRotate){
						    		if(landscape){
						    			Log.d("logUp1", "Left "+azimuth+" / "+pitch+" / "+roll);
						    			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
						    			isRotate = false;
						    		}
					            }
						    }
						}
					}
					break;
			}
		}catch(Exception e){
			
		}
	}	

}
