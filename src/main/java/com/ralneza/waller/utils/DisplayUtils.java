/*
 * Static helpers for three jobs: copying, clearing and deleting files and directories; staging
 * bundled assets into app storage; and querying the display, navigation bar and installed
 * activities. The wallpaper install methods build a per-name folder under the app files directory,
 * empty its parent with clearDirectory, then fill it through copyDirectory, which recurses and
 * calls copyFile for each file. Asset helpers read through the AssetManager and write with plain
 * file streams, and unzipWholeSource chains copyAssetToFile with a zip extraction. The only shared
 * state is displaySize, which getScreenSize grows and returns to every caller. Most methods print
 * exceptions and return false, an empty string or nothing instead of throwing.
 */
package com.ralneza.waller.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipException;

/**
 * Stateless apart from displaySize; every member is static.
 */
public class DisplayUtils {
    
    /**
     * Cache of the largest screen size seen so far, starting at (0,0). getScreenSize returns this
     * same Point object, so a caller that changes it changes what later callers receive.
     */
    static final Point displaySize = new Point();
    
    public static boolean isExternalStorageMounted() {
        String extStoreState = Environment.getExternalStorageState();
        // Compares the state with the literal "mounted", the value of Environment.MEDIA_MOUNTED,
        // so any other state, including read-only, gives false.
        return extStoreState.equals("mounted");
    }
    
    /**
     * 得到ExternalStorage的剩余空间
     */
    public static long getAvailableExternalStorageSize() {
        File sd = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(sd.getPath());
        long blockSize = stat.getBlockSize(); // 文件系统中每一个区块的大小
        long availableBlocks = stat.getAvailableBlocks();
        // Free bytes are available blocks times block size, both already widened to long so the
        // product does not overflow int; e.g. 1,000,000 blocks of 4096 bytes gives 4,096,000,000.
        return (availableBlocks * blockSize); // 可获得容量
    }

    public static void setFullPermission(String path) {
        try {
            // Runtime.exec(String) splits the command on whitespace, so the path must contain no
            // spaces to stay one argument.
            String command = "chmod 777 " + path;
            Runtime runtime = Runtime.getRuntime();
            // The process is started but not waited on and its exit code is not read; only a
            // failure to start it is caught.
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Creates dir and any missing parents; the mkdirs result is ignored, and a path that already
     * exists as a file is left as it is.
     */
    public static void ensureDirectory(String dir) {
        File dd = new File(dir);
        if (!dd.exists()){
            dd.mkdirs();
        }
    }
    
    /**
     * A missing source is a silent no-op rather than an exception. The buffer is sized by
     * available(), which for a FileInputStream is the bytes left in the file, and each read writes
     * the whole buffer.
     */
    public static void copyFile(String from, String to) throws IOException{
        File file = new File(from);
        if (file.exists()) {
            InputStream fosfrom = new FileInputStream(file);
            // The destination is opened, and truncated, before the size check, so an empty source
            // still produces an empty destination file.
            OutputStream fosto = new FileOutputStream(to);
            if (fosfrom.available() > 0) {
                byte[] bt = new byte[fosfrom.available()];
                while( (fosfrom.read(bt)) != -1){
                    fosto.write(bt);
                }
            }
            fosto.close();
            fosfrom.close();
        }
    }
    
    /**
     * Mirrors srcPath into destPath, rebuilding child paths as parent string plus separator plus
     * entry name. Returns true once the top-level loop ends, even if a nested copyDirectory
     * returned false; false only when srcPath is missing or an exception reaches the catch, such
     * as an IOException from copyFile.
     */
    public static boolean copyDirectory(String srcPath, String destPath) {
        boolean finish = false;
        try {
            File path = new File(srcPath);
            if (path.exists()) {
                ensureDirectory(destPath);
                // listFiles returns null when srcPath is a file or unreadable; the resulting
                // NullPointerException is caught below and the method returns false.
                File[] file = path.listFiles();
                for(int i=0; i<file.length; i++) {
                    if (file[i].isFile()) {
                        copyFile(srcPath + File.separator + file[i].getName(), destPath + File.separator + file[i].getName());
                    }
                    if (file[i].isDirectory()) {
                        copyDirectory(srcPath + File.separator + file[i].getName(), destPath + File.separator + file[i].getName());
                    }
                }
                finish = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finish;
    }
    
    /**
     * Deletes a file outright, but deletes a directory only if it is already empty; otherwise it
     * recurses into the children and leaves the directory itself. Only files and already-empty
     * directories disappear, so a folder that had content survives as an empty shell.
     * deleteFileTree removes the directory after its children instead.
     */
    public static void deleteRecursively(File f) {
        if (f.exists()) {
            if (f.isFile()) {
                f.delete();
            } else if (f.isDirectory()) {
                File flist[] = f.listFiles();
                if (flist == null || flist.length == 0) {
                    f.delete();
                } else {
                    for (int i = 0; i < flist.length; i++) {
                        deleteRecursively(flist[i]);
                    }
                }
            }
        }
    }
    
    public static void deletePath(String path) {
        // Null or empty paths are ignored; the rest inherit deleteRecursively's rule that a
        // non-empty directory is emptied but kept.
        if (! TextUtils.isEmpty(path)) {
            File destFile = new File(path);
            if (destFile.exists()) {
                deleteRecursively(destFile);
            }
        }
    }
    
    //移动资源文件
    public static boolean installWallpaper(Context context, String from) {
        // Copies the directory from into <filesDir>/wallper/<last name of from>, keeping only that
        // one package because the whole wallper folder is cleared first. Returns false when from
        // is not an existing directory, and true without copying when the target already exists as
        // a plain file.
        boolean moveOk = false;
        File file = new File(from);
        if (file.exists() && file.isDirectory()) {
        	String name = file.getName();
        	File wallpaperPath = new File(context.getFilesDir().getAbsolutePath() + "/wallper/" + name);
        	DebugLog.logDebug("  setwallpaper setwallpaper save path---------->" + wallpaperPath.getAbsolutePath());
            if ((wallpaperPath.exists()) && (wallpaperPath.isFile())){
                moveOk = true;
            }else{
                if(!wallpaperPath.exists()){
                	wallpaperPath.mkdirs();
                }
                // Clears everything under wallper, including the folder just created, because
                // clearDirectory deletes subdirectories left empty; the next steps recreate it
                // before the copy.
                clearDirectory(context.getFilesDir().getAbsolutePath() + "/wallper");
                File temWallpaperPath = new File(context.getFilesDir().getAbsolutePath() + "/wallper/" +name );
                if(!temWallpaperPath.exists()){
                	temWallpaperPath.mkdirs();
                }
                DebugLog.logDebug("----wallpaperpath:" + context.getFilesDir().getAbsolutePath() + "/wallper/" +name);
                // The result is copyDirectory's: true once the source listing has been walked.
                moveOk = copyDirectory(from, context.getFilesDir().getAbsolutePath() + "/wallper/" +name);
            }
        }

        return moveOk;
    }
    
  //移动锁屏壁纸文件
    public static boolean installLockWallpaper(Context context, String from) {
        // Same flow as installWallpaper but under <filesDir>/lock, so clearing this folder leaves
        // the home wallpaper folder untouched and the reverse.
        boolean moveOk = false;
        File file = new File(from);
        if (file.exists() && file.isDirectory()) {
        	String name = file.getName();
        	File wallpaperPath = new File(context.getFilesDir().getAbsolutePath() + "/lock/" + name);
        	DebugLog.logDebug("  setwallpaper setwallpaper save path---------->" + wallpaperPath.getAbsolutePath());
            if ((wallpaperPath.exists()) && (wallpaperPath.isFile())){
                moveOk = true;
            }else{
                if(!wallpaperPath.exists()){
                	wallpaperPath.mkdirs();
                }
                clearDirectory(context.getFilesDir().getAbsolutePath() + "/lock");
                File temWallpaperPath = new File(context.getFilesDir().getAbsolutePath() + "/lock/" +name );
                if(!temWallpaperPath.exists()){
                	temWallpaperPath.mkdirs();
                }
                DebugLog.logDebug("----wallpaperpath:" + context.getFilesDir().getAbsolutePath() + "/lock/" +name);
                moveOk = copyDirectory(from, context.getFilesDir().getAbsolutePath() + "/lock/" +name);
            }
        }

        return moveOk;
    }
    
    /**
     * Removes the contents of path but not path itself: files are deleted, subdirectories are
     * cleared recursively and deleted once empty. Returns true when at least one subdirectory was
     * met at this level, not whether deletes succeeded; a missing path or a plain file returns
     * false.
     */
    public static boolean clearDirectory(String path){
        boolean flag = false;
        File file = new File(path);
        if ((file.exists()) && (file.isDirectory())) {
            String[] filelist = file.list();
            for (int i = 0; i < filelist.length; i++) {
                File temp = null;
                // Avoids a doubled separator, e.g. path "/a/" with entry "b" gives "/a/b"; the
                // recursive call below always joins with "/".
                if (path.endsWith(File.separator)) {
                    temp = new File(path + filelist[i]);
                } else {
                    temp = new File(path + File.separator + filelist[i]);
                }
                if (temp.isFile()) {
                    temp.delete();
                }
                if (temp.isDirectory()) {
                    clearDirectory(path + "/" + filelist[i]);
                    flag = true;
                }
                // Checked after the recursive clear, so a subdirectory left empty is deleted while
                // one still holding undeletable entries stays.
                if ((temp.isDirectory()) && (temp.listFiles().length <= 0)) {
                    temp.delete();
                }
            }
        }
        
        return flag;
    }
    
    /**
     * Copies src over dst with one FileChannel.transferTo of the whole source size. deleteOk
     * carries the result: true on success, false when opening or transferring throws an
     * IOException; errors while closing are only printed.
     */
    @SuppressWarnings("resource")
	public static boolean copyFileChannel(File src, File dst)
    {
        FileInputStream fis  = null;
        FileOutputStream fos = null;
        FileChannel chi = null;
        FileChannel cho = null;
        boolean deleteOk = true;
         
        try
        {
            deleteOk = true;
            fis = new FileInputStream(src);
            fos = new FileOutputStream(dst);

            chi = fis.getChannel();
            cho = fos.getChannel();

            chi.transferTo(0, chi.size(), cho);
        }
        catch (IOException e)
        {
            deleteOk = false;
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (fis != null)
                    fis.close();

                if (chi != null)
                    chi.close();

                if (fos != null)
                    fos.close();

                if (cho != null)
                    cho.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
         
        return deleteOk;
    }
    
    /**
     * Writes b to path only when the parent directory already exists; nothing is created, and a
     * missing parent makes the call a silent no-op.
     */
    public static void writeBytesToPath(byte[] b,String path){
        // The parent is cut at the last "/", e.g. "/data/x/a.bin" checks "/data/x"; a path without
        // "/" makes substring throw StringIndexOutOfBoundsException.
        String filepath = path.substring(0,path.lastIndexOf("/"));
        File file = new File(filepath);
        if(file.exists()){
            File f = new File(path);
            if(!f.exists()){
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            writeBytes(b,f);
        }
    }
    
    /**
     * Replaces the file's contents, since the stream truncates on open; any failure, including a
     * null array, is printed and swallowed.
     */
    public static void writeBytes(byte[] b,File file){
        try {
            OutputStream fos = new FileOutputStream(file);
            fos.write(b);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Copies the bundled asset img/wholesource.zip into MagicFingerResources.MAGIC_FINGER_DIR and
     * extracts it there; zip and I/O errors are printed, not rethrown.
     */
    public static void unzipWholeSource(Context context){
        File file = new File(MagicFingerResources.MAGIC_FINGER_DIR);
        if(!file.exists()){
            file.mkdirs();
        }
        // Plain concatenation, so MAGIC_FINGER_DIR must end with a separator for the zip to land
        // inside the directory.
        String wholesourcePkgPath = MagicFingerResources.MAGIC_FINGER_DIR + "wholesource.zip";
        boolean success = copyAssetToFile(context, "img/"+"wholesource.zip", wholesourcePkgPath);
        // The copy is tried once more when the first attempt reports failure; extraction runs only
        // after a copy whose written size matched.
        if(!success){
            success = copyAssetToFile(context, "img/"+"wholesource.zip", wholesourcePkgPath);
        }
        if(success){
            File wholesourcePkgFile = new File(wholesourcePkgPath);
            if(wholesourcePkgFile.exists()){
                try {
                    FileHelper.extractZip(wholesourcePkgFile, MagicFingerResources.MAGIC_FINGER_DIR);
                } catch (ZipException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Replaces filePath with the asset's bytes, creating parent directories as needed. Any
     * exception yields false, and both streams are closed in finally after the result has been
     * computed.
     */
    public static boolean copyAssetToFile(Context context, String assetName, String filePath){
        InputStream input = null;
        FileOutputStream output = null;
        boolean result = false;
        try{
            input = context.getAssets().open(assetName);
            File file = new File(filePath);
            if (file.exists())
                file.delete();
            if (file.getParentFile() != null)
                file.getParentFile().mkdirs();
            output = new FileOutputStream(file);
            // The buffer is sized by the asset stream's available() and the same number is the
            // expected size; e.g. an asset reporting 2048 bytes succeeds only if the written file
            // measures 2048 bytes.
            int availableSize = input.available();
            byte[] buffer = new byte[availableSize];
            int readSize;
            while ((readSize = input.read(buffer)) != -1)
                output.write(buffer, 0, readSize);
            
            output.flush();
            long fileSize = FileHelper.getFileSize(file);
            if (fileSize == availableSize)
                result = true;
            
            return result;
        }catch (Exception e){
            e.printStackTrace();
            return result;
        }finally{
            try{
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            }catch (IOException e){
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Depth-first delete: children first, then the directory itself, so the whole tree including
     * rootDir goes when every delete succeeds. A path that does not exist is neither file nor
     * directory and is left alone; delete results are not checked.
     */
    public static void deleteFileTree(File rootDir)
    {
        if (rootDir.isFile())
        {
            rootDir.delete();
            return;
        }
        
        if (rootDir.isDirectory())
        {
            File[] list = rootDir.listFiles();
            if (list == null || list.length == 0)
            {
                rootDir.delete();
                return;
            }
            
            for (File f : list)
            {
                deleteFileTree(f);
            }
            
            rootDir.delete();
            return;
        }
    }
    
    /**
     * 获取屏幕尺寸
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    public static Point getScreenSize(Context context)
    {
        // A null context returns the cache untouched, which is (0,0) before any successful call.
        if (context == null)
            return displaySize;
        
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        if (wm != null)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            Display display = wm.getDefaultDisplay();
            if (display != null)
            {
                // API 17 and above use getRealMetrics, which counts the system bar areas; older
                // versions fall back to getMetrics.
                if (Build.VERSION.SDK_INT > 16)
                    display.getRealMetrics(metrics); // 获取屏幕实际大小（包括状态栏、导航栏撑开的高度）。available size 如实际大小不一，修正为最大值
                else
                    display.getMetrics(metrics);
                
                int widthPixels = metrics.widthPixels;
                int heightPixels = metrics.heightPixels;
                // Rejects a zero dimension; e.g. width 0 gives product 0 and the cache is not
                // touched.
                if (widthPixels * heightPixels > 0) // 判空及判错
                {
                    // The cache only grows on either axis: cached 1080x1920 stays when 720x1280 is
                    // reported, but a rotated 1920x1080 replaces it because the width grew.
                    if (widthPixels > displaySize.x || heightPixels > displaySize.y)
                    {
                        displaySize.set(widthPixels, heightPixels);
                    }
                }
            }
        }
        
        return displaySize;
    }
    
    public static int dpToPx(Resources res, int dp)
    {
        // Scales by the resources' density and truncates toward zero; e.g. at density 1.5, 10dp
        // gives 15 and 3dp gives 4.5, cast to 4.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, res.getDisplayMetrics());
    }
    
    /**
     * 查找关联Intent对应的Activity是否存在
     * @param context
     * @param intent
     * @return
     */
    public static boolean isIntentResolvable(Context context, Intent intent)
    {
        // True when at least one activity matches under MATCH_DEFAULT_ONLY, which keeps only
        // activities that accept CATEGORY_DEFAULT. ImageUtils checks this before each
        // startActivityForResult so a missing handler does not raise ActivityNotFoundException. A
        // null context or intent gives false.
        if (context != null && intent != null)
        {
            PackageManager packageManager = context.getPackageManager();
            @SuppressWarnings("deprecation")
            List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (list != null && list.size() > 0)
            {
                return true;
            }
        }
        
        return false;
    }  
    /**
	 * 解码得到指定采样率的Bitmap
	 * @param filePath
	 * @param sampleSize 采样率，如为2，则读出原图长宽的1/2
	 * @return
	 */
	public static Bitmap decodeSampledBitmap(String filePath,int sampleSize) {
		// inJustDecodeBounds is set and cleared before any decode, so one full decode runs and no
		// bounds are measured. The decoder rounds inSampleSize down to a power of two, e.g. 3 acts
		// as 2, and values of 1 or less give full size. decodeFile returns null when the file
		// cannot be decoded.
		BitmapFactory.Options options = new BitmapFactory.Options();
		// 仅解码范围与类型
		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inPurgeable = true;
        options.inInputShareable = true;
		
		// 设置采样率，保持主要特征
		options.inSampleSize = sampleSize;
		
		// 取实际数据
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(filePath, options);
	}

	public static InputStream toInputStream(byte[] data) {
		// Reads from the array itself; a null array fails with NullPointerException.
		return new ByteArrayInputStream(data);
	}

	/**
	 * 读取输入流到byte[]
	 * 
	 * @param inputStream
	 * @return
	 * @throws IOException
	 */
	public static byte[] readAllBytes(InputStream inputStream)
			throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int len = 0;
		byte[] data = new byte[100];
		// The loop ends on the first read returning 0 or -1; e.g. a 250-byte stream is read as
		// 100, 100 and 50 bytes. The stream is left open for the caller.
		while ((len = inputStream.read(data, 0, 100)) > 0) {
			baos.write(data, 0, len);
		}

		return baos.toByteArray();
	}

	// 递归遍历assets全部文件
	public static void copyAssetsDir(Context context, String fromDir,
			String toDir) {
		// AssetManager.list returns no entries for a file or a missing path, so that case copies a
		// single asset and returns. Otherwise toDir is created and each child is copied
		// recursively with "/"-joined paths. Any exception, such as opening a missing asset, is
		// printed and ends that branch; files already copied stay.
		try {
			String[] fileList = context.getAssets().list(fromDir);
			InputStream inputStream = null;
			FileOutputStream fileOutputStream = null;

			if (fileList.length <= 0) {
				inputStream = context.getAssets().open(fromDir);
				// For a top-level call on a single file, the parent of toDir must already exist;
				// recursive calls create it through the mkdirs below.
				fileOutputStream = new FileOutputStream(new File(toDir));
				byte[] buffer = new byte[1024];
				int len = 0;
				while ((len = inputStream.read(buffer)) != -1) {
					fileOutputStream.write(buffer, 0, len);
				}
				fileOutputStream.flush();
				inputStream.close();
				fileOutputStream.close();
				return;
			}

			File dirFile = new File(toDir);
			dirFile.mkdirs();
			for (String fileName : fileList) {
				copyAssetsDir(context, fromDir + "/" + fileName, toDir
						+ "/" + fileName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the asset's text with line breaks removed, because readLine strips terminators and
	 * lines are appended directly; e.g. "a\nb" becomes "ab". A missing asset yields "", and a read
	 * error yields the text read so far.
	 */
	public static String readAssetText(Context context, String filePath) {
		String data = "";

		try {
			InputStream inputStream = context.getAssets().open(filePath);
			BufferedReader bufferedReader = null;
			StringBuilder stringBuilder = new StringBuilder();
			try {
				bufferedReader = new BufferedReader(new InputStreamReader(
						inputStream));
				String line = "";

				while ((line = bufferedReader.readLine()) != null) {
					stringBuilder.append(line);
				}
				inputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

			data = stringBuilder.toString();
		} catch (Exception ex) {

		}

		return data;
	}
    
	/**
	 * Looks up the framework boolean config_showNavigationBar by name; an id of 0 means the
	 * resource is absent and is treated as no bar.
	 */
	private static boolean hasNavigationBar(Context context) {
		Resources rs = context.getResources();
		int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
		if (id > 0) {
			return rs.getBoolean(id);
		} else {
			return false;
		}
	}
	
	public static int getNavigationBarHeight(Context context) {
		Resources rs = context.getResources();
		int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
		// Short-circuit order means hasNavigationBar runs only once the navigation_bar_height
		// dimen is found; either check failing gives 0 pixels.
		if (id > 0 && hasNavigationBar(context)) {
			return rs.getDimensionPixelSize(id);
		} else {
			return 0;
		}
	}
    
    /**
     * Two passes over packageDir's entries: the first reads package_name and group_name from
     * package.xml via WallpaperActions.parsePackageInfo, the second hands every other entry to
     * MagicFingerResources.importPackageEffectsFromDir with those names. The names must be known
     * before any import, hence the separate passes.
     */
    public static void processPackageFiles(Context context, File packageDir){
        if (packageDir.exists()){
            File[] files = packageDir.listFiles();
            if (files != null && files.length > 0){
                String packageName = "";
                String groupName = "";
                for (File f: files){
                    if (f.getName().equals("package.xml")){
                        String xmlPath = f.getAbsolutePath();
                        File xmlFile = new File(xmlPath);
                        if (xmlFile.exists()){
                            FileInputStream xmlStream;
                            try{
                                xmlStream = new FileInputStream(xmlPath);
                                try {
                                    HashMap<String, String> result = WallpaperActions.parsePackageInfo(xmlStream);
                                    packageName = result.get("package_name");
                                    // If package.xml is absent or parsing throws, imports still
                                    // run with "" names; a key missing from the map gives null
                                    // instead.
                                    groupName = result.get("group_name");
                                } finally {
                                    xmlStream.close();
                                }
                            } catch (FileNotFoundException e){
                                e.printStackTrace();
                            } catch (IOException e){
                                e.printStackTrace();
                            } catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                    }
                }
                
                for (File f: files){
                    if (f.getName().equals("package.xml")){
                        continue;
                    }
                    MagicFingerResources.importPackageEffectsFromDir(context, f, packageName, groupName);
                }
            }
        }
    }
    
    /**
     * 通知系统多媒体数据库扫描指定文件信息
     * @param context
     */
    public static void scanMediaFile(Context context, String filePath){
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        context.sendBroadcast(scanIntent);
    }
    
}
