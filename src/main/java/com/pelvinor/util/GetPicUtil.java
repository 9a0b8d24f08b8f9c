/*
 * Starts camera or gallery picks for an activity and prepares the chosen image. A single shared
 * instance keeps the most recently passed activity in a static field, and every method launches or
 * queries through it. The camera launch returns the file path it asked the camera to write, and
 * the gallery result is turned into a path by querying the content resolver. checkImageSize turns
 * either path into a 320-pixel-wide JPEG in the Temp folder, and updateViewAfterCapture shows an
 * 80dp thumbnail of that copy.
 */
package com.pelvinor.util;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class GetPicUtil {

    private static GetPicUtil mInstance;
    private static Activity mActivity;

    private GetPicUtil(){;}

    /**
     * Each call replaces mActivity even when the instance already exists, so results go to the
     * last caller.
     */
    public static GetPicUtil getInstance(Activity fatherActivity){
        mActivity = fatherActivity;
        if(mInstance == null) {
            mInstance = new GetPicUtil();
        }
        return mInstance;
    }

    /**
     * Returns the path the camera writes to, or null when no output file could be made. The caller
     * must keep this path, because the method passes the file location to the camera through
     * EXTRA_OUTPUT.
     */
    public String startCaptureFromCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Uri uri = FileUtil.getOutputMediaFileUri(FileUtil.MEDIA_TYPE_IMAGE);
        if (uri == null) {
            return null;
        }
        Log.i("AppLog", "takePicture, uri.toString() = " + uri.toString() + "uri.getPath()" + uri.getPath());
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The request code is 0 for the camera and 1 for the gallery, which is how
        // onActivityResult can tell them apart.
        mActivity.startActivityForResult(intent, 0);
        return uri.getPath();
    }

    public void startCaptureFromGallery() {
        Intent it = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        mActivity.startActivityForResult(it, 1);
    }

    /**
     * Returns null when the file is missing or cannot be decoded.
     */
    public Bitmap getBitmapByPath(String path){
        Bitmap bitmap = null;
        File f = new File(path);
        if(f.exists()){
            try {
                FileInputStream in = new FileInputStream(f);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    //在得到相册的intent之后, 获取其对应的path
    public String resolvePathAfterGallerySelect(Intent data){
        Uri uri = data.getData();
        Cursor cursor = mActivity.getContentResolver().query(uri, null, null, null, null);
        // Only the first row is read; every column is logged before the DATA path is returned.
        cursor.moveToFirst();

        for(int i= 0; i < cursor.getColumnCount(); i++){
            Log.i("AppLog", i + "-" + cursor.getColumnName(i) + "-" + cursor.getString(i));
        }
        // getColumnIndexOrThrow throws IllegalArgumentException if the provider has no DATA
        // column.
        return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
    }

    //check图片尺寸 并且将checked过后的图片path返回
    public String checkImageSize(String imgPath) {
        String retPath = "";
        if(imgPath == null || imgPath.equals("")){
            return retPath;
        }

        File file = new File(imgPath);
        if(!file.exists()){
            Log.i("AppLog", "fatal filepath = " + imgPath + "not exist!!!!!!");
            return retPath;
        }

        Bitmap bitmap = null;
        final int W = 320;
        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inJustDecodeBounds = true;
        // RGB_565 stores each pixel in 2 bytes, half the size of the default config.
        ops.inPreferredConfig = Bitmap.Config.RGB_565;

        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), ops);
        // Images narrower than 320 are still decoded in full and re-saved, so a successful call
        // always returns a new file in Temp.
        if(ops.outWidth < W) {
            ops.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(imgPath, ops);
            retPath = FileUtil.saveJpegToTemp(bitmap);
            return retPath;
        }

        // Widths 320 to 639 use a sample size of 1, 640 to 1280 use 2, and anything above 1280
        // uses 4. Because the middle branch includes 1280, a width of exactly 1280 gets 2.
        if(ops.outWidth >= 1*W && ops.outWidth < 2*W) {
            ops.inSampleSize = 1;
        }
        else if(ops.outWidth >= 2*W && ops.outWidth <= 4*W) {
            ops.inSampleSize = 2;
        }
        else if(ops.outWidth >= 4*W) {
            ops.inSampleSize = 4;
        }

        float rate = (float)ops.outHeight/ops.outWidth;
        ops.inJustDecodeBounds = false;
        Bitmap bitmap1 = BitmapFactory.decodeFile(file.getAbsolutePath(), ops);

        int W1 = W;
        // For example, 1280x960 has a rate of 0.75, decodes at 640x480 with a sample size of 2,
        // and is scaled to 320x240.
        int H1 = (int) (W * rate);
        bitmap = Bitmap.createScaledBitmap(bitmap1, W1, H1, false);


        retPath = FileUtil.saveJpegToTemp(bitmap);

        if(!bitmap1.isRecycled()){
            bitmap1.recycle();
        }

        // The isRecycled check keeps this recycle from running on a bitmap that is already
        // recycled.
        if(!bitmap.isRecycled()){
            bitmap.recycle();
        }

        return retPath;
    }

    /**
     * Returns the path of the checked copy, not tempPath. ThumbnailUtils center-crops the copy to
     * 80x80dp.
     */
    public String updateViewAfterCapture(ImageView view, String tempPath){
        String checkedPath = checkImageSize(tempPath);
        Bitmap srcScaledBitmap = getBitmapByPath(checkedPath);

        Bitmap thum = ThumbnailUtils.extractThumbnail(srcScaledBitmap, UiUtil.dip2px(80), UiUtil.dip2px(80));
        view.setImageBitmap(thum);
        return  checkedPath;
    }
}
