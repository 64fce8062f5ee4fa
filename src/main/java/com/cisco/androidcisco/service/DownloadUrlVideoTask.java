/*
 * Resolves a video URL off the UI thread through VideoURL, then hands the converted URL to a
 * registered listener or shows the error message as a toast. While the task runs, the host
 * activity's indeterminate progress spinner is shown when the activity is an AppCompatActivity; a
 * failed cast is swallowed and the spinner is simply skipped.
 */
package com.cisco.androidcisco.service;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.cisco.androidcisco.R;
import com.cisco.androidcisco.video.VideoURL;

public class DownloadUrlVideoTask extends AsyncTask<Void, Void, VideoURL.VideoUrlRequest> {
	
	private String _videoUrl;
	private Activity activity;
	private OnTaskExecutionFinished _task_finished_event;
	

	 public interface OnTaskExecutionFinished
	 {
		 public void OnTaskFihishedEvent(String conv_video_url);
	 }
	 
	 
	 public DownloadUrlVideoTask(Activity act, String videoUrl) {
		_videoUrl = videoUrl;
		activity = act;
	}
	 
	 /**
	  * A null argument is ignored, so once a listener is set it cannot be cleared through this
	  * method.
	  */
	 public void setOnTaskFinishedEvent(OnTaskExecutionFinished _event)
	 {
		 if(_event != null)
		 {
			 _task_finished_event = _event;
		 }
	 }
	 
	@Override
	protected VideoURL.VideoUrlRequest doInBackground(Void... urls) {
		
		VideoURL videoUrl = new VideoURL(_videoUrl);
		VideoURL.VideoUrlRequest request = videoUrl.getURL();
		
		return  request;
	}

	protected void onPreExecute() {
		try {	
			((AppCompatActivity)activity).setSupportProgressBarIndeterminateVisibility(true);
		} catch (Exception e) {

		}
	}

	/**
	 * Any exception in this method, including one from a null result, ends in the generic
	 * content_error toast; the finally block always tries to hide the spinner.
	 */
	protected void onPostExecute(VideoURL.VideoUrlRequest result) {

		try {
			if(result.getErrorMessage() == null ){
				if(_task_finished_event != null)
				{
					_task_finished_event.OnTaskFihishedEvent(result.getConvertedUrl());
				}	
			} else {   
				Toast.makeText(activity, result.getErrorMessage(), Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			Toast.makeText(activity, activity.getString(R.string.content_error), Toast.LENGTH_LONG).show();
		} finally {
			try {
				((AppCompatActivity)activity).setSupportProgressBarIndeterminateVisibility(false);
			} catch (Exception e) {

			}
		}
	}
}
