/*
 * Turns image files into bitmaps and JPEG files. Most file readers decode twice: first with
 * inJustDecodeBounds set, so only outWidth and outHeight are filled, then with an inSampleSize
 * chosen from those sizes, so the full-size image need not be held in memory. The results are
 * center-cropped to squares, re-encoded as JPEG, or written through saveCacheBitmap and
 * saveBitmap. Both name files by the current millisecond plus a caller suffix, in an
 * external-storage folder when storage is mounted and in the app cache otherwise. Bitmaps passed
 * in by callers are left for them to recycle.
 */
package com.torvetor.fxynapp.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.torvetor.fxynapp.MyApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtils {
	
	
	/**
	 * 检测图片长宽比例，比例超过四倍时返回true
	 * @param srcPath
	 * @return
	 */
	public static boolean checkBitmap(String srcPath)
	{
		boolean isOk = false;
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了  
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		//此时返回的bitmap为null  
		newOpts.inJustDecodeBounds = false;  
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		int max = w>h?w:h;
		int min = w<h?w:h;
		// This is integer division, so the ratio must reach 5 to pass: 4000x900 gives 4 and
		// returns false, while 5000x900 gives 5 and returns true.
		int scale = max/min;
		if(scale>4)
		{
			isOk = true;
		}
		return isOk;
	}
	
	/**
	 * 判断图片压缩后的尺寸是否小于2M
	 * @param srcPath 
	 * @return
	 */
	public static boolean checkBitmapSize(String srcPath)
	{
		// Decodes the full image with no sampling, encodes it at quality 100 and compares the byte
		// count against 2 MiB; true means the encoded size is under the limit.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		byte[] bb = bos.toByteArray();
		double mid = bb.length;
		double wm = 1024 * 1024;
		bitmap.recycle();
		
		if (mid / wm < 2) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * 判断Bitmap的尺寸是否超过2M
	 * @param bitmap 
	 * @return
	 */
	public static boolean checkBitmapSize(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos); 
		byte[] bb = baos.toByteArray();
		double mid = bb.length;
		double wm = 1024 * 1024;
		// This overload has the opposite sense to the path one: true here means the quality-100
		// JPEG is larger than 2 MiB. The bitmap passed in is not recycled.
		if (mid / wm > 2) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * 将较大的图片生成大图和200的正方形小图，并保存为缓存文件
	 * @param srcPath 源图文件地址
	 * @return
	 */
	public static List<File> handleLargeImageFromFile(Context context, String srcPath) {
		List<File> list = new ArrayList<File>();
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		//此时返回的bitmap为null
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		//按短边计算缩放比，使短边约为320
		double min = w < h ? w : h;
		int be = 1;//be=1表示不缩放
		if (min >= 320) {
			// The sampling step comes from the short side, rounded. A 3000x4000 photo gives
			// 3000/320 = 9.375, rounded to 9, and the decoder may round the step down to a power
			// of two. A short side under 320 keeps step 1.
			be = (int) Math.round(min / 320);
		}
		if (be <= 0) be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		//重新读入图片，注意此时已经把options.inJustDecodeBounds设回false了
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		// The square is cut from the sampled bitmap before the large copy is written, since both
		// outputs come from it.
		Bitmap scaleBitmap = centerSquareScaleBitmap(bitmap, 200);
		File lfile = saveCacheBitmap(context, bitmap, "large");
		//小图较小时直接返回原图本身，此时不能提前回收
		if (scaleBitmap != bitmap) {
			bitmap.recycle();
		}
		// The suffixes "large" and "" keep the two file names apart even when both are written in
		// the same millisecond. The list holds the large file first, then the square; an entry is
		// null if its write failed.
		File afile = saveCacheBitmap(context, scaleBitmap, "");
		scaleBitmap.recycle();
		list.add(lfile);
		list.add(afile);
		return list;
	}

	/**
	 *
	 * @param src  要截取的图片
	 * @param edgeLength 正方形的长度
	 * @return
	 * @and 居中正方形剪裁
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap src, int edgeLength)
	{
		// Returns the source itself, not a copy, when either side is no larger than edgeLength.
		// Returns null on a null source, a non-positive edge, or a failed scale or crop.
		if(null == src || edgeLength <= 0)
		{
			return null;
		}

		Bitmap result = src;
		int widthOrg = src.getWidth();
		int heightOrg = src.getHeight();

		if(widthOrg > edgeLength && heightOrg > edgeLength)
		{
			//压缩到一个最小长度是edgeLength的bitmap
			int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
			int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
			int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
			Bitmap scaledBitmap;

			try
			{
				scaledBitmap = Bitmap.createScaledBitmap(src, scaledWidth, scaledHeight, true);
			}
			catch(Exception e)
			{
				return null;
			}

			//从图中截取正中间的正方形部分。
			int xTopLeft = (scaledWidth - edgeLength) / 2;
			int yTopLeft = (scaledHeight - edgeLength) / 2;

			try
			{
				result = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
				// Only the intermediate bitmap is recycled; src stays with the caller.
				scaledBitmap.recycle();
			}
			catch(Exception e)
			{
				result = null;
			}
		}

		return result;
	}

	/**
	 * Reads the bounds first and decodes the full image, with no sampling, only when both sides
	 * exceed edgeLength. It writes the crop through saveCacheBitmap and returns that file; smaller
	 * images, a failed scale or a failed crop give null.
	 */
	public static File centerSquareScaleBitmap(Context context, String srcPath, int edgeLength)
	{
		if(TextUtils.isEmpty(srcPath) || edgeLength <= 0)
		{
			return null;
		}

		File result = null;

		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		//此时返回的bitmap为null
		newOpts.inJustDecodeBounds = false;
		int widthOrg = newOpts.outWidth;
		int heightOrg = newOpts.outHeight;

		if(widthOrg > edgeLength && heightOrg > edgeLength)
		{
			//压缩到一个最小长度是edgeLength的bitmap
			int longerEdge = edgeLength * Math.max(widthOrg, heightOrg) / Math.min(widthOrg, heightOrg);
			int scaledWidth = widthOrg > heightOrg ? longerEdge : edgeLength;
			int scaledHeight = widthOrg > heightOrg ? edgeLength : longerEdge;
			Bitmap scaledBitmap;
			Bitmap sourceBitmap = BitmapFactory.decodeFile(srcPath, newOpts);
			try
			{
				scaledBitmap = Bitmap.createScaledBitmap(sourceBitmap, scaledWidth, scaledHeight, true);
				sourceBitmap.recycle();
			}
			catch(Exception e)
			{
				return result;
			}

			//从图中截取正中间的正方形部分。
			int xTopLeft = (scaledWidth - edgeLength) / 2;
			int yTopLeft = (scaledHeight - edgeLength) / 2;

			try
			{
				Bitmap bitmap = Bitmap.createBitmap(scaledBitmap, xTopLeft, yTopLeft, edgeLength, edgeLength);
				result = saveCacheBitmap(context, bitmap, "");
				bitmap.recycle();
			}
			catch(Exception e)
			{
				result = null;
			}
		}

		return result;

	}
	
	 /**
     * 将较大的图片按长边缩放后解码为bitmap
     * @param srcPath 源图文件地址
     * @return
     */
    public static Bitmap compressImageFromFile(String srcPath) {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//开始读入图片，此时把options.inJustDecodeBounds 设回true了
		newOpts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, newOpts);
		//此时返回的bitmap为null
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		//按长边计算缩放比，长边不小于800时缩放
		double max = w > h ? w : h;
		int be = 1;//be=1表示不缩放
		if (max >= 800) {
			// The step is truncated from the long side: a 2000-pixel long side gives 2000/800 =
			// 2.5, so step 2. Long sides under 800 decode at full size, and unlike the short-side
			// rounding above, this never rounds up.
			be = (int) (max / 800);
		}
		if (be <= 0) be = 1;
		newOpts.inSampleSize = be;//设置缩放比例
		newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
		newOpts.inPurgeable = true;
		newOpts.inInputShareable = true;
		//重新读入图片，注意此时已经把options.inJustDecodeBounds设回false了
		return BitmapFactory.decodeFile(srcPath, newOpts);
	}

    public static File saveCacheBitmap(Context context, Bitmap bm, String temp) {

        File f = createCacheFile(context,temp);

        FileOutputStream out;
        try {
            out = new FileOutputStream(f);
            // Encodes at quality 100 and does not recycle the bitmap. An open or write error is
            // printed and null is returned.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return f;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static File saveBitmap(Context context, Bitmap bm, String temp) {

        // Works like saveCacheBitmap, but writes under the Fxyn folder with a saveimage_ prefix.
        File f = createTmpFile(context,temp);

        FileOutputStream out;
        try {
            out = new FileOutputStream(f);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return f;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 压缩图片质量，返回压缩后的图片
     */
    public static Bitmap compressBitmap(Bitmap bit, int maxSize) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first pass at quality 100 only measures the size. The loop then re-encodes at 90, 80
        // and so on down to 20, stopping once the bytes fit maxSize; if only 60 fits, passes run
        // at 90, 80, 70 and 60. The output of the last pass is decoded whatever its size, so the
        // result can still exceed maxSize bytes.
        bit.compress(Bitmap.CompressFormat.JPEG, 100, baos);//质量压缩方法，把压缩后的数据存放到baos中 (100表示不压缩，0表示压缩到最小)
        int options = 90;
        while (baos.toByteArray().length > maxSize && options > 10) { //循环判断压缩后图片是否大于maxSize,大于继续压缩，最小压缩到10
            baos.reset();//重置baos即清空baos
            bit.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;// 每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }


    private static File createTmpFile(Context context,String temp) {

        String state = Environment.getExternalStorageState();
        File tmpFile = null;
        // On mounted external storage the folder and an empty file are created up front; in the
        // app-cache branch only the folder is made, and the file appears when it is first opened
        // for writing.
        if (state.equals(Environment.MEDIA_MOUNTED)) { //已挂载
            File tmpdir = new File(Environment.getExternalStorageDirectory() + "/Fxyn");//创建文件夹
            if (!tmpdir.exists()) { //不存在就创建
                tmpdir.mkdir();
            }
            // Two calls with the same suffix in one millisecond get the same path, so the later
            // write replaces the earlier file.
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String imageFileName = "saveimage_" + timeStamp;
            String tmpfilestr = imageFileName + temp + ".jpg";
            tmpFile = new File(tmpdir, tmpfilestr); //创建文件
            if (!tmpFile.exists()) { //不存在，就创建
                try {
                    tmpFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {

            File cacheDir = new File(context.getCacheDir() + "/Fxyn");
            if (!cacheDir.exists()) { //不存在就创建
                cacheDir.mkdir();
            }
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String imageFileName = "saveimage_" + timeStamp;
            String tmpfilestr = imageFileName + temp + ".jpg";
            tmpFile = new File(cacheDir, tmpfilestr);
        }
        return tmpFile;

    }
    public static File createCacheFile(Context context,String temp) {

        String state = Environment.getExternalStorageState();
        File tmpFile = null;
        if (state.equals(Environment.MEDIA_MOUNTED)){ //已挂载
            File tmpdir = new File(Environment.getExternalStorageDirectory() + "/zcacheimage");//创建文件夹
            if (!tmpdir.exists()) { //不存在就创建
                tmpdir.mkdir();
            }
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String imageFileName = "cacheimage_"+ timeStamp;
            String tmpfilestr = imageFileName + temp + ".jpg";
            tmpFile = new File(tmpdir,tmpfilestr); //创建文件
            if (!tmpFile.exists()) { //不存在，就创建
                try {
                    tmpFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {

            File cacheDir = new File(context.getCacheDir()+"zcacheimage");
            if (!cacheDir.exists()) { //不存在就创建
                cacheDir.mkdir();
            }
            String timeStamp = String.valueOf(System.currentTimeMillis());
            String imageFileName = "cacheimage_"+ timeStamp;
            String tmpfilestr = imageFileName + temp + ".jpg";
            tmpFile = new File(cacheDir,tmpfilestr);
        }
        return tmpFile;

    }

	public static DisplayMetrics getScreenDisplayMetrics() {

		// Uses the application context, so this returns the default display's metrics, whatever
		// any activity window reports.
		WindowManager wm = (WindowManager) MyApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		Display mDisplay = wm.getDefaultDisplay();
		mDisplay.getMetrics(dm);
		return dm;
	}
}
