/*
 * Plays one video, stored inside the app's main OBB expansion archive, in a separate activity and
 * then hands control back to Unity. ShowVideo stores the file name in a static field and starts
 * the activity on the Unity activity's UI thread. onCreate extracts "assets/<name>" from the OBB
 * into the app's external data folder, or reuses an earlier extraction, and then plays it.
 * StopVideo ends playback on completion, error, a missing file or a touch after the video is
 * prepared: it notifies the Unity object "AndroidVideoViewCallBack" and finishes the activity.
 * onPause and onResume save and restore the playback position.
 */
package com.branofen.android;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class PlayVideo extends Activity{
	
	/**
	 * Stays false until onPrepared fires, so touches made while the video is still loading do not
	 * close it.
	 */
	private boolean isCanTouch = false;

	private VideoView videoView;

	// Playback position saved on pause and restored on resume
	boolean isPaused = false;
	int currentPos = 0;

	/**
	 * Set by ShowVideo and read by GetFile in onCreate. The Intent carries no extras, so this
	 * field is the only way the name reaches the activity.
	 */
	private static String fileName = null;
	
	public static void ShowVideo(String _fileName)
	{
		fileName = _fileName;
		// The activity launch is posted to the Unity activity's UI thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
		    public void run(){
				Intent intent = new Intent(UnityPlayer.currentActivity.getApplicationContext(), PlayVideo.class);
				UnityPlayer.currentActivity.startActivity(intent);
		    }
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    System.gc();
	    isCanTouch = false;

	    videoView = new VideoView(getApplicationContext());
        // A wrap-content size with center gravity keeps the video at its own size in the middle of
        // the screen.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
	    lp.gravity = Gravity.CENTER;
	    addContentView(videoView, lp);

        String filePath = null;
        try{
    		// GetFile handles IOException and InterruptedException itself. Any other exception is
    		// logged here and leaves filePath null.
    		filePath = GetFile();
        }catch(Exception ex) {
        	Log.d("Unity", ex.getMessage() + ":" + ex.toString() + ":");
        }
		Log.d("Unity", "returned path=" + filePath);
		// With no extracted file, Unity is told to stop and the activity finishes without playing
		// anything.
		if (filePath == null) {
			StopVideo();
			return;
		}
    	File sdCardFile = new File(filePath);
    	// The existence check only logs. Playback is tried either way, and a failure reaches the
    	// error listener.
    	if(!(sdCardFile.exists())) {
    		Log.d("Unity", "file does not present");
    	} else {
    		Log.d("Unity", "file ok present");
    	}
	    videoView.setVideoPath(filePath);
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
			@Override
			public void onCompletion(MediaPlayer _mp) {
				Log.d("Unity", "video:onCompletion");
				StopVideo();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener(){
			@Override
			public boolean onError(MediaPlayer _mp, int what, int extra) {
				Log.d("Unity", "video:onError");
				StopVideo();
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener, and StopVideo runs once for the error.
				return true;
			}
		});
		videoView.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View _v, MotionEvent _event) {
				Log.d("Unity", "video:onTouch");
				if( isCanTouch ) {
					Log.d("Unity", "video:onTouch allowed");
					StopVideo();
				}
				// Returning false leaves the touch unconsumed, so the view still receives it.
				return false;
			}
		});
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				Log.d("Unity", "video:onPrepared");
				isCanTouch = true;
			}
		});
		videoView.requestFocus();
		videoView.start();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Only a resume that follows onPause seeks. The first resume after onCreate skips this,
		// because isPaused starts false.
		if (isPaused) {
			isPaused = false;
			videoView.seekTo(currentPos);
			videoView.start();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
		videoView.pause();
		// The position is read after pausing, so resume seeks to where playback actually stopped.
		currentPos = videoView.getCurrentPosition();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
	}
	
	/**
	 * Unity is notified before finish(), so the Unity side hears of the stop on every exit path:
	 * completion, error, touch or missing file.
	 */
	private void StopVideo() {
		UnityPlayer.UnitySendMessage("AndroidVideoViewCallBack", "StopVideo", "");
		Log.d("Unity", "StopVideo");
		finish();
	}
	
	
	/**
	 * Builds <external storage>/Android/obb/<package>/main.<versionCode>.<package>.obb. For
	 * example, versionCode 7 and package p give .../Android/obb/p/main.7.p.obb. Returns null if
	 * external storage is not mounted or that file is absent.
	 */
	private String GetObbPath() throws PackageManager.NameNotFoundException
	{
		String main = null;

		if( !Environment.getExternalStorageState ().equals (Environment.MEDIA_MOUNTED) ) {
			return null;
		}

		// Android/obb/[package]/main.[version].[package].obb
		String obb_path = "Android/obb";
		String obb_package = this.getPackageName ();
		PackageInfo package_info = this.getPackageManager ().getPackageInfo (obb_package, 0);
		int obb_version = package_info.versionCode;

		String obb_path_full = String.format ("%s/%s/%s", Environment.getExternalStorageDirectory ().getPath (), obb_path, obb_package);
		main = String.format ("%s/main.%d.%s.obb", obb_path_full, obb_version, obb_package);


		Log.d ("Unity", "main " + main);
		File file = new File (main);
		if ( !file.exists () ) {
			main = null;
		}

		return main;
	}	

	private String GetFile()
	{
    	String obb_path = "";
    	try{
    	   // Any exception from GetObbPath is swallowed here without logging.
    	   obb_path = GetObbPath();
        }catch(Exception ex) {  }

        String temp_path = null;

    	if (obb_path == null) {
    		return null;
    	} else { // разархивация
    		try {
	    		ZipFile zipFile = new ZipFile(obb_path);
	    		// Entries are looked up under the archive's "assets/" folder; if no entry matches,
	    		// the method closes the archive and returns null.
	    		ZipEntry entry = zipFile.getEntry("assets/"+fileName);
	    		if (entry != null) {
	        		InputStream is = zipFile.getInputStream(entry);
	    			File outputDir = GetOutputDir();
            		Log.d("Unity", "outputDir=" + outputDir);
            	    File nextFile = new File(outputDir+"/"+fileName);
	    			// An already extracted file is reused as-is; its size and contents are not
	    			// compared with the archive entry.
	    			if( nextFile.exists() ) {
	                    Log.d("Unity", "video file is present:"+fileName);
	                    temp_path = nextFile.getAbsolutePath();
	                    zipFile.close();
	    				return temp_path;
	    			} else {
	                    Log.d("Unity", "video file must unzip:"+fileName);
	                    // The entry is written to "<name>.part" and renamed afterwards, so the
	                    // final name only ever appears once the copy has finished. A leftover
	                    // .part file is overwritten by the next attempt.
	                    File unzipped_file = new File(outputDir + "/"+fileName + ".part");

	                    FileOutputStream out = new FileOutputStream(unzipped_file);
	    				temp_path = nextFile.getAbsolutePath();
	                	Log.d("Unity", "temp path="+temp_path);
	                    VideoChecker.copy(is, out);
	                    out.close();
	                    zipFile.close();
	                    // If the rename fails, null is returned and onCreate stops the video.
	                    return unzipped_file.renameTo(nextFile) ? temp_path : null;
	    			}
	    		}

	    		zipFile.close();
	    		return null;
    		}
            catch ( IOException io )
            {
            	io.printStackTrace();
            	return null;
            }
            catch ( InterruptedException ir) {
            	ir.printStackTrace();
            	return null;
            }
    	}
	}	
	
	/**
	 * Resolves <external storage>/Android/data/<package>. It creates only that last folder with
	 * mkdir, and returns null if storage is not mounted or the folder cannot be created.
	 */
	private File GetOutputDir()
	{
		if( !Environment.getExternalStorageState ().equals (Environment.MEDIA_MOUNTED) ) {
			return null;
		}

		String data_path = "Android/data";
		String data_package = this.getPackageName ();
		String data_path_full = String.format ("%s/%s/%s", Environment.getExternalStorageDirectory ().getPath (), data_path, data_package);
		
		 Log.d("Unity", "dataFilePath=" + data_path_full);
		 
		File file = new File (data_path_full);
		if ( !file.exists () ) {
				if (file.mkdir ()) {
					return file;
				} else
					return null;
		}

		return file;
	}
}
