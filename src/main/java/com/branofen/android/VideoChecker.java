/*
 * Extracts a fixed list of videos from the app's main OBB archive into the external data folder
 * ahead of time, so later playback finds them already there. The steps match PlayVideo's
 * extraction: locate main.<versionCode>.<package>.obb, then extract "assets/<name>" to
 * "<name>.part" and rename it, skipping files that already exist. Package details come from
 * UnityPlayer.currentActivity, so that activity must be set before CheckForVideos runs. Every
 * extraction runs synchronously on the caller's thread. The stream copy helper is public and is
 * reused by PlayVideo.
 */
package com.branofen.android;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class VideoChecker {

	/**
	 * Names are processed in order and their results are ignored. GetFile catches its own I/O and
	 * interrupt failures, so one missing or failed entry does not stop the rest. The OBB path is
	 * resolved again for every name.
	 */
	public static void CheckForVideos() {
		GetFile("rolik_01.mp4");
        GetFile("CE_Rolik_01.mp4");
        GetFile("CE_Rolik_02.mp4");
        GetFile("demon_alchnost_death.mp4");
        GetFile("demon_alchnost_start.mp4");
        GetFile("demon_gardynja_start.mp4");
        GetFile("demon_gnev_start.mp4");
        GetFile("demon_gordinja_death.mp4");
        GetFile("demon_leni_death.mp4");
        GetFile("demon_leni_start.mp4");
        GetFile("demon_obzhorstva_death.mp4");
        GetFile("demon_obzhorstva_start.mp4");
        GetFile("demon_pohot_death.mp4");
        GetFile("demon_pohot_start.mp4");
        GetFile("demon_zavist_start.mp4");
        GetFile("demons_gnev_death.mp4");
        GetFile("feedback_01.mp4");
        GetFile("feedback_02.mp4");
        GetFile("feedback_03.mp4");
        GetFile("feedback_04.mp4");
        GetFile("GH_rolik_02.mp4");
        GetFile("rolik_03_01_02.mp4");
	}       

	/**
	 * Returns the absolute path of the extracted file, or null when the archive, the entry or the
	 * extraction is unavailable.
	 */
	private static String GetFile(String fileName) {
		
		String obb_path = "";
    	try{
    	   obb_path = GetObbPath();
        }catch(Exception ex) {
        	// The numeric prefixes 1 to 4 in the log lines identify which step failed: OBB lookup,
        	// I/O, interrupt or missing entry.
        	Log.d("Unity", "1:" + ex.getMessage() + ":" + ex.toString());
        }
    	
        String temp_path = null;
    	if (obb_path == null) {
    		return null;
    	} else { // разархивация
    		try {
	    		ZipFile zipFile = new ZipFile(obb_path);
	    		ZipEntry entry = zipFile.getEntry("assets/"+fileName);
	    		if(entry != null) {
	    			InputStream is = zipFile.getInputStream(entry);
	    			File outputDir = GetOutputDir();
	
	            	Log.d("Unity", "outputDir=" + outputDir);
            	    File nextFile = new File(outputDir+"/"+fileName);
			    	// An existing extracted file is left untouched, so repeated calls only copy
			    	// what is still missing.
			    	if(nextFile.exists()) {
			    		temp_path = nextFile.getAbsolutePath();
			    		zipFile.close();
			    		return temp_path;
			    	} else {
					    File unzipped_file = new File(outputDir + "/"+fileName + ".part");
	
					    FileOutputStream out = new FileOutputStream(unzipped_file);
	                	temp_path = nextFile.getAbsolutePath();
	                	Log.d("Unity", "temp path="+temp_path);
					    copy(is, out);
					    out.close();
					    zipFile.close();
	
					    // Because of the .part file and the rename, a copy cut short by an
					    // exception never leaves a file under the final name.
					    return unzipped_file.renameTo(nextFile) ? temp_path : null;
			    	}
	    		} else {
	    			Log.d("Unity", "4:entry not found:" + fileName);
	    		}
	    		zipFile.close();
	    		return null;
            }
            catch ( IOException io )
            {
            	Log.d("Unity", "2:" + io.getMessage() + ":" + io.toString());
            	io.printStackTrace();
            	return null;
            }
            catch ( InterruptedException ir) {
            	Log.d("Unity", "3:" + ir.getMessage() + ":" + ir.toString());
            	ir.printStackTrace();
            	return null;
            }
    	}
	}	

	/**
	 * Returns null when storage is not mounted or the OBB file for the current versionCode does
	 * not exist.
	 */
	private static String GetObbPath() throws PackageManager.NameNotFoundException
	{
		String main = null;

		if( !Environment.getExternalStorageState ().equals (Environment.MEDIA_MOUNTED) ) {
			return null;
		}

		// Android/obb/[package]/main.[version].[package].obb
		String obb_path = "Android/obb";
		String obb_package = UnityPlayer.currentActivity.getPackageName ();
		
		PackageInfo package_info = UnityPlayer.currentActivity.getPackageManager ().getPackageInfo (obb_package, 0);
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

	/**
	 * A 4096-byte buffer size for copy.
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 4;
	
	/**
	 * Reads until read returns -1, writing each chunk and adding its length to the count. A
	 * 10000-byte entry read in full buffers, for example, goes 4096, 4096, 1808 and returns 10000.
	 * After each chunk, Thread.interrupted() is checked; it also clears the flag and throws
	 * InterruptedException. The streams are not closed here, so callers close them.
	 */
	public static int copy(InputStream input, FileOutputStream output) throws InterruptedException, IOException 
	{
		
	    byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
	    int count = 0, n = 0;
	    while (-1 != (n = input.read(buffer))) {
	        output.write(buffer, 0, n);
	        count += n;
	        if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
	    }
        return count;
	}
	
	/**
	 * Resolves <external storage>/Android/data/<package>, creating only the final folder. Returns
	 * null if storage is not mounted or mkdir fails.
	 */
	private static File GetOutputDir()
	{
		if( !Environment.getExternalStorageState ().equals (Environment.MEDIA_MOUNTED) ) {
			return null;
		}

		String data_path = "Android/data";
		String data_package = UnityPlayer.currentActivity.getPackageName ();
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
