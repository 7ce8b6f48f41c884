/*
 * Static helpers for saving bitmaps to external storage, reading images back, making temporary
 * image files, Base64-encoding files and deleting or sizing them. The three saveBitmap overloads
 * all lead into the six-argument version, which checks the bitmap and the storage permission,
 * writes a JPEG under the storage root and can register it with MediaStore. createTmpFile chooses
 * a DCIM folder or falls back to getCacheDirectory, which in turn uses getExternalCacheDir and
 * hasExternalStoragePermission; getPath writes a bitmap into such a file. The class keeps no state
 * between calls.
 */
package com.garvelor.renww.util;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Base64;

import com.garvelor.renww.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;
import java.util.Locale;

public class FileUtils {
	/**
	 * Shared by the API 23+ runtime check in saveBitmap and by hasExternalStoragePermission, so
	 * both test the same permission.
	 */
	private static final String EXTERNAL_STORAGE_PERMISSION =
			"android.permission.WRITE_EXTERNAL_STORAGE";
	private static final String JPEG_FILE_PREFIX = "IMG_";
	private static final String JPEG_FILE_SUFFIX = ".jpg";


	/**
	 * Gives the external storage root only while the state is MEDIA_MOUNTED, otherwise null;
	 * saveBitmap appends the folder name to this string directly.
	 */
	public static String getSDCardPath(){
		boolean exist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (exist){
			return Environment.getExternalStorageDirectory().getPath();
		}
		return null;
	}

	/**
	 * Default overload: inserts into MediaStore, returns only the file name, and generates a
	 * timestamped name.
	 */
	public static String saveBitmap(Context context, Bitmap bitmap, String folderName){
		return saveBitmap(context, true, false, bitmap, folderName, null);
	}

	/**
	 * Same as the full version but with no file name, so a timestamped .jpg name is always
	 * generated.
	 */
	public static String saveBitmap(Context context, boolean isInsert, boolean isPath, Bitmap bitmap, String folderName){
		return saveBitmap(context, isInsert, isPath, bitmap, folderName, null);
	}

	/**
	 * Returns null for a null context or bitmap, a name that escapes the folder, or any caught
	 * exception; returns resource text instead of a path when the bitmap is recycled or API 23+
	 * lacks the permission. On success it returns the absolute path if isPath is set, else just
	 * the file name. folderName is concatenated to the storage root, so it needs a leading
	 * separator, e.g. "/pics".
	 */
	public static String saveBitmap(Context context, boolean isInsert, boolean isPath,
								  Bitmap bitmap, String folderName, String fileName) {
		if (context == null || bitmap == null) {
			return null;
		}

		String path = null;

		if (bitmap.isRecycled()) {
			return context.getResources().getString(R.string.reset_save_tips);
		}

		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
				if (ContextCompat.checkSelfPermission(context, EXTERNAL_STORAGE_PERMISSION) !=
						PackageManager.PERMISSION_GRANTED) {
					return context.getResources().getString(R.string.no_open_limits_tips);
				}
			}

			File galleryDir = new File(getSDCardPath() + folderName);
			if (!galleryDir.exists()) {
				galleryDir.mkdir();
			}
			else {
				galleryDir.delete();
				galleryDir.mkdir();
			}

			// Name rule: empty gives yyyyMMddHHmmss plus ".jpg"; "photo" becomes "photo.jpg";
			// "a.png" and "a.jpg" stay as given.
			if(StringUtils.isEmpty(fileName)){
				SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
				fileName = timeStampFormat.format(new GregorianCalendar().getTime()) + JPEG_FILE_SUFFIX;
			}else {
				if(!fileName.endsWith(".png") && !fileName.endsWith(".jpg")){
					fileName = fileName + JPEG_FILE_SUFFIX;
				}
			}

			File file = new File(galleryDir, fileName);
			// Resolves the target and rejects it unless it lies inside galleryDir, e.g. a fileName
			// of "../x.jpg" canonicalizes outside and returns null.
			if (!file.getCanonicalPath().startsWith(galleryDir.getCanonicalPath() + File.separator)) {
				return null;
			}
			FileOutputStream out = new FileOutputStream(file);
			// Encodes as JPEG at quality 100 whatever extension the name carries.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);

			out.flush();
			out.close();

			// Adds a MediaStore row holding the file path and JPEG MIME type, then broadcasts a
			// media scan for the content URI the insert returned.
			if(isInsert){
				Uri uri = Uri.fromFile(file);
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.ImageColumns.DATA, uri.getPath());
				values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
				uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

				Intent it = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				context.sendBroadcast(it);
			}

			// A result is produced only if the file exists after writing; otherwise path stays
			// null.
			if(file.exists()){
				if(isPath){
					path = file.getAbsolutePath();
				} else {
					path = fileName;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return path;
	}

	public static Bitmap getBitmap(Context context, Uri uri) {
		Bitmap bitmap = null;
		try {
			InputStream inputStream = context.getContentResolver().openInputStream(uri);
			bitmap = BitmapFactory.decodeStream(inputStream);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Writes the bitmap as PNG (the quality argument doesn't affect PNG) into a file from
	 * createTmpFile and returns its canonical path, or null on a file error.
	 */
	public static String getPath(Context context, Bitmap bitmap, String subDir) {
		String path = null;
		File mPictureFile = null;
		FileOutputStream fos;
		try {
			mPictureFile = createTmpFile(context, subDir);
			fos = new FileOutputStream(mPictureFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 85, fos);
			fos.flush();
			fos.close();
			if (mPictureFile != null) {
				path = mPictureFile.getCanonicalPath();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return path;
	}

	/**
	 * Tries DCIM+subDir, then DCIM itself, then the app cache directory; subDir is joined to
	 * "DCIM" by plain concatenation, so "/shots" means DCIM/shots. An unmounted card goes straight
	 * to the cache directory.
	 */
	public static File createTmpFile(Context context, String subDir) throws IOException {
		File directory;

		String sdCardState = Environment.getExternalStorageState();
		if (TextUtils.equals(sdCardState, Environment.MEDIA_MOUNTED)) {
			directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM + subDir);
			if (!directory.exists()) {
				directory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
				if(!directory.exists()){
					directory = getCacheDirectory(context, true);
				}
			}
		} else {
			directory = getCacheDirectory(context, true);
		}

		// createTempFile adds a unique middle part, giving names like IMG_<random>.jpg in the
		// chosen directory.
		return File.createTempFile(JPEG_FILE_PREFIX, JPEG_FILE_SUFFIX, directory);
	}

	/**
	 * Fallback chain: external app cache only if preferred, mounted and permitted; then
	 * Context.getCacheDir; finally a path built from the package name.
	 */
	private static File getCacheDirectory(Context context, boolean preferExternal) {
		File appCacheDir = null;
		String externalStorageState;
		try {
			externalStorageState = Environment.getExternalStorageState();
		} catch (NullPointerException | IncompatibleClassChangeError e) {
			externalStorageState = "";
		}
		if (preferExternal && Environment.MEDIA_MOUNTED.equals(externalStorageState) && hasExternalStoragePermission(context)) {
			appCacheDir = getExternalCacheDir(context);
		}
		if (appCacheDir == null) {
			appCacheDir = context.getCacheDir();
		}
		if (appCacheDir == null) {
			String cacheDirPath = "/data/data/" + context.getPackageName() + "/cache/";
			appCacheDir = new File(cacheDirPath);
		}
		return appCacheDir;
	}

	/**
	 * Builds <storage root>/Android/data/<package>/cache and creates it if missing; null only when
	 * mkdirs fails.
	 */
	private static File getExternalCacheDir(Context context) {
		File dataDir = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");
		File externalCacheDir = new File(new File(dataDir, context.getPackageName()), "cache");
		if(!externalCacheDir.exists()){
			if(!externalCacheDir.mkdirs()){
				return null;
			}
			try{
				// The .nomedia marker tells media scanners to skip the folder; a failure to create
				// it is ignored and the directory is still returned.
				new File(externalCacheDir, ".nomedia").createNewFile();
			}catch(IOException ioe){
			}
		}
		return externalCacheDir;
	}

	private static boolean hasExternalStoragePermission(Context context) {
		int perm = context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION);
		return perm == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Reads the file into a buffer sized by available() and encodes it with NO_WRAP, giving a
	 * single line; null for an empty path or on any exception.
	 */
	public static String fileToBase64(String filePathStr){
		if(StringUtils.isEmpty(filePathStr)){
			return null;
		}

		InputStream inputStream = null;
		byte[] data;
		String result = null;
		try{
			inputStream = new FileInputStream(filePathStr);

			data = new byte[inputStream.available()];
			inputStream.read(data);
			result = Base64.encodeToString(data, Base64.NO_WRAP);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(inputStream != null){
				try{
					inputStream.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		}
		return result;
	}

	/**
	 * Builds a data URI from the name's second dot-part, e.g. ".../pic.jpg" gives
	 * "data:image/jpg;base64,..."; "a.b.png" gives "image/b". Null when reading fails or the name
	 * has no dot.
	 */
	public static String fileToBase_64(String filePathStr){
		InputStream inputStream = null;
		byte[] data = null;
		try{
			inputStream = new FileInputStream(filePathStr);

			data = new byte[inputStream.available()];
			inputStream.read(data);
		}catch(Exception ex){
			ex.printStackTrace();
		}finally{
			if(inputStream != null){
				try{
					inputStream.close();
				}catch(IOException ioe){
					ioe.printStackTrace();
				}
			}
		}

		String[] pathParts = filePathStr.split("/");
		String[] nameParts = pathParts[pathParts.length - 1].split("\\.");
		if(data == null || nameParts.length < 2){
			return null;
		}

		return "data:image/" + nameParts[1] + ";base64," + Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * Reports the byte count from FileInputStream.available(); 0 for a missing file or on an I/O
	 * error.
	 */
	public static long getFileSize(File file) {
		if (file.exists()) {
			try (FileInputStream fis = new FileInputStream(file)) {
				return fis.available();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * Skips null and already-recycled bitmaps, so it may be called twice on the same one.
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Logs only when File.delete reports success; failure is silent.
	 */
	public static void delete(String path) {
		File file = new File(path);
		if(file.delete()){
			LogUtils.e("_____________删除成功");
		}
	}

	/**
	 * Deletes only the directory's direct children; File.delete leaves a non-empty subdirectory in
	 * place.
	 */
	public static void cleanCacheData(File directory){
		if (directory !=null && directory.exists() && directory.isDirectory() &&
				directory.listFiles() != null && directory.listFiles().length > 0){
			for (File f : directory.listFiles()){
				f.delete();
			}
		}
	}
}
