/*
 * Sums file sizes recursively. For a plain file, or a path that listFiles cannot list, it returns
 * that path's own length.
 */
package syvomex.shangdao.utils;

import java.io.File;

public class GetFileSize {

	/**
	 * 文件或文件夹（含子目录）的总字节数
	 */
	public long getFileSize(File f) throws Exception {
		long size = 0;
		File[] files = f.listFiles();
		if (files == null) {
			return f.length();
		}
		for (File file : files) {
			size += file.isDirectory() ? getFileSize(file) : file.length();
		}
		return size;
	}
}
