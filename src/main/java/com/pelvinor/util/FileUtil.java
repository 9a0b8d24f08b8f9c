/*
 * Builds file paths on external storage, writes bitmaps there as JPEG at quality 100 and downsizes
 * images to a width of 480 pixels. The downsizing methods read the image size first without
 * decoding pixels, pick a sample size, decode, scale and then hand the result to one of the save
 * methods. The save methods choose the folder and the naming scheme: a fixed name, a millisecond
 * timestamp or a name from the caller.
 */
package com.pelvinor.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {

    private static final String TAG = "AppLog_FileUtil";

	/**
	 * getOutputMediaFile returns null for any type other than these two.
	 */
	public static final int MEDIA_TYPE_IMAGE = 0;
	public static final int MEDIA_TYPE_VIDEO = 1;

    /**
     * Returns null when the folder cannot be created or the type is unknown.
     */
    public static Uri getOutputMediaFileUri(int type){
        File file = getOutputMediaFile(type);
        return file == null ? null : Uri.fromFile(file);
    }
	
	private static File getOutputMediaFile(int type){
		// To be safe, you should check that the SDCard is mounted
		// using Environment.getExternalStorageState() before doing this.
		
		File mediaStorageDir = null;
		try{
			// The folder sits directly under the external storage root.
			mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android_district");
			Log.d(TAG, "Successfully created mediaStorageDir: " + mediaStorageDir);
		}catch(Exception e){
			e.printStackTrace();
			Log.d(TAG, "Error in Creating mediaStorageDir: " + mediaStorageDir);
		}

		// Create the storage directory if it does not exist
		if (! mediaStorageDir.exists()){
			// mkdirs also creates missing parent folders. If it fails, the method returns null
			// instead of a path that cannot be written.
			if (! mediaStorageDir.mkdirs()){
				Log.d(TAG, "failed to create directory, check if you have the WRITE_EXTERNAL_STORAGE permission");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile = null;
		// The timestamp is in seconds, so two calls within the same second return the same file
		// name.
		if (type == MEDIA_TYPE_IMAGE){
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
									"IMG_" + timeStamp + ".jpg");
		} else if(type == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator +
									"VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

    /**
     * mkdir creates only the last path segment and its result is ignored, so the path is returned
     * even when the folder does not exist.
     */
    public static String initSavePath(){
        File storageDir = Environment.getExternalStorageDirectory();
        String dataPath = storageDir.getAbsolutePath() + "/PelviNor";
        File dataDir = new File(dataPath); 
        if(!dataDir.exists()) 
        {
        	dataDir.mkdir();
        }
        
        return dataPath;
    }
    
    /**
     * filePath is appended directly to the storage root, so it must start with "/", for example
     * "/PelviNor/Temp".
     */
    public static String initSavePath(String filePath){
        File storageDir = Environment.getExternalStorageDirectory();
        Log.i("AppLog", "dataPath = " + storageDir);
        String dataPath = storageDir.getAbsolutePath() + filePath;
        File dataDir = new File(dataPath); 
        if(!dataDir.exists()) 
        {
        	dataDir.mkdirs();
        }
        
        return dataPath;
    }

    public static String saveJpeg(Bitmap bm)
    {
        long   timestamp = System.currentTimeMillis();

        // The name is always temp.jpg, so each call overwrites the file from the previous call.
        String jpegName = initSavePath() + "/" + "temp" + ".jpg";
        try {
			FileOutputStream fout = new FileOutputStream(jpegName);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        // The path is returned even when the write threw an IOException.
        return jpegName;
    }

    public static String saveJpegToTemp(Bitmap bm)
    {
        long   timestamp = System.currentTimeMillis();

        // Each call gets a new name from the millisecond clock inside /PelviNor/Temp.
        String jpegName = initSavePath("/PelviNor/Temp") + "/" + timestamp + ".jpg";
        try {
            FileOutputStream fout = new FileOutputStream(jpegName);
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jpegName;
    }

    //将bitMap按时间命名保存在本地
    public static String saveJpegWithTime(Bitmap bm)
    {
        long   timestamp = System.currentTimeMillis();

        String jpegName = initSavePath() + "/" + timestamp + ".jpg";
        try {
            FileOutputStream fout = new FileOutputStream(jpegName);
            BufferedOutputStream bos = new BufferedOutputStream(fout);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            bos.flush();
            bos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jpegName;
    }
    
    //将bitMap保存在本地缓存
    public static String saveJpegToCache(Bitmap bm, String name)
    {
        // name is used as given, so the caller supplies the extension.
        String jpegName = FileUtil.getNativeCachePicturePath() + "/" + name;
        File f = new File(jpegName);
        if(!f.exists()){
        	f.delete();
        }
        try {
			FileOutputStream fout = new FileOutputStream(jpegName);
			BufferedOutputStream bos = new BufferedOutputStream(fout);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			bos.flush();
			bos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
        return jpegName;
    }

	public static String getNativeParentPath() {
		return FileUtil.initSavePath();
	}
	
    public static String getNativeCachePicturePath() {
    	return FileUtil.initSavePath("/PelviNor/Cache/Picture");
    }

    //获取适当尺寸的图片
    public static Uri checkImageSize(Uri uri, boolean local) {
		if(uri == null) {
			return null;
		}

		File file = null;
        if(local){
		    file = new File(uri.toString());
		}
        else{
			file = new File(uri.getPath());
        }

		final int W = 480;
		BitmapFactory.Options ops = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without loading pixels, so the bitmap
		// returned here is null.
		ops.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), ops);
		// Images narrower than 480 are returned untouched. A failed decode leaves outWidth at -1,
		// so an unreadable file also comes back unchanged.
		if(ops.outWidth < W) {
			return uri;
		}
		
		// Widths 480 to 959 keep the default sample size of 1, widths 960 to 1799 use 2, and 1800
		// or more use 4. For example, a width of 2000 decodes at about 500.
		if(ops.outWidth >= W*2 && ops.outWidth < 1800) {
			ops.inSampleSize = 2;
		}
		else if(ops.outWidth >= 1800) {
			ops.inSampleSize = 4;
		}
		
		// The ratio comes from the original bounds. For example, 1920x1080 gives a rate of 0.5625,
		// so H1 is 270.
		float rate = (float)ops.outHeight/ops.outWidth;
		ops.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), ops);

		int W1 = W;
		int H1 = (int) (W * rate);
		bitmap = Bitmap.createScaledBitmap(bitmap, W1, H1, false);

		// The scaled copy is written to /PelviNor under a millisecond name, and that file's URI is
		// returned instead of the input.
		String jpegName = saveJpegWithTime(bitmap);
		Uri dstUri = Uri.fromFile(new File(jpegName));

		return dstUri;
    }

	//获取适当尺寸的图片
	public static Uri checkImageSizeForGallery(String path) {
		Uri dstUri = null;
		// A null or empty path, or a file that does not exist, gives null.
		if(path == null || path.equals("")){
			return dstUri;
		}
		File file = new File(path);
		if(!file.exists()) {
			return dstUri;
		}

		final int W = 480;
		BitmapFactory.Options ops = new BitmapFactory.Options();
		ops.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, ops);
		if(ops.outWidth < W) {
			dstUri = Uri.fromFile(new File(path));
			return dstUri;
		}

		if(ops.outWidth >= W*2 && ops.outWidth < 1800) {
			ops.inSampleSize = 2;
		}
		else if(ops.outWidth >= 1800) {
			ops.inSampleSize = 4;
		}

		float rate = (float)ops.outHeight/ops.outWidth;
		ops.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, ops);

		int W1 = W;
		int H1 = (int) (W * rate);
		bitmap = Bitmap.createScaledBitmap(bitmap, W1, H1, false);

		// Works like checkImageSize, but the copy goes to /PelviNor/Temp.
		String jpegName = saveJpegToTemp(bitmap);
		dstUri = Uri.fromFile(new File(jpegName));

		return dstUri;
	}
	
	/**
	 * Returns false when the file is missing; otherwise returns whatever File.delete reports.
	 */
	public static boolean deleteFileByPath(String path) {
		boolean ret = false;
		File f = new File(path);
		if(!f.exists()) {
			return ret;
		}
		
		return f.delete();
	}
}
