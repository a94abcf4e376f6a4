/*
 * File helpers for the two on-disk folders named in Globe: the cache folder, reached through
 * SdCard, and the resource folder. Both are on external storage when it is mounted, otherwise
 * under the app's data directory. Folder paths end with a separator, so file names can be appended
 * directly.
 */
package syvomex.shangdao.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import syvomex.shangdao.R;

/**
 * 缓存文件读写
 */
public class FileUtil {

	/**
	 * SD 卡挂载时在其上，否则在 /data/data/包名/ 下
	 */
	@SuppressLint("SdCardPath")
	private static String root(Context context, String folder) {
		// This is checked on each call, so mounting or removing a card while the app runs changes
		// where later files go.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return Environment.getExternalStorageDirectory().getPath() + File.separator + folder + File.separator;
		}
		return "/data/data/" + context.getPackageName() + File.separator + folder + File.separator;
	}

	/** 缓存目录下 JSON 文件的路径 */
	public static String SdCard(Context context, String name) {
		// With an empty name this is the cache folder itself, which is how
		// WindowsManager.deleteRestoreFile removes the whole cache.
		return root(context, Globe.fileChildPath) + name;
	}

	/** 写入缓存目录 */
	public static void CreatColumJsonFile(Context context, String name, String text) {
		write(SdCard(context, name), text);
	}

	/** 写入资源目录 */
	public static void CreatAboutHtmlFile(Context context, String name, String text) {
		write(root(context, Globe.fileCachePath) + name, text);
	}

	private static void write(String path, String text) {
		try {
			File file = new File(path);
			// Missing folders are created first. Any write error is only printed, so callers get
			// no sign of failure.
			file.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(file);
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean fileIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Reads the whole file as UTF-8. Unlike write, errors such as a missing file are thrown to the
	 * caller.
	 */
	public static String ReadFile(String path) throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(path), "UTF-8");
		StringBuilder sb = new StringBuilder();
		char[] buf = new char[4096];
		int len;
		while ((len = in.read(buf)) != -1) {
			sb.append(buf, 0, len);
		}
		in.close();
		return sb.toString();
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** 删除文件夹及其中全部内容 */
	public static void delete(String path) {
		File file = new File(path);
		// listFiles returns null for a plain file or a missing path, so the recursion stops there.
		// Children are deleted first because a directory must be empty before it can be deleted.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f.getPath());
			}
		}
		file.delete();
	}

	/** WebView 要加载的地址：带协议的原样返回，相对路径接在服务器地址后 */
	public static String charge(Context context, String url) {
		if (url == null || url.contains("://")) {
			return url;
		}
		return InterfaceAddress.HOST + (url.startsWith("/") ? url.substring(1) : url);
	}

	/** 应用图标（BitmapDrawable） */
	public static Drawable getDrawable(Context context) {
		return context.getResources().getDrawable(R.drawable.ic_launcher);
	}

	/** 通知栏图标 */
	public static int getNotiResourseId(Context context) {
		// Returns the icon declared for the application, which may differ from the drawable
		// returned by getDrawable.
		return context.getApplicationInfo().icon;
	}
}
