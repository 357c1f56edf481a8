package com.Valvifen.Siren.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class StorageUtil {

	/** Folder on the SD card for images saved to be shared; callers append a file name. */
	public static final String IMAGE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/Siren/image/";

	/**
	 * Writes the bitmap to dir/fileName, creating dir when missing and replacing an existing
	 * file. A name ending in ".png" is written as PNG, anything else as JPEG at quality 100.
	 * Returns false when the file could not be written.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String dir, String fileName) {
		if (bitmap == null || dir == null || fileName == null) {
			return false;
		}
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			return false;
		}
		Bitmap.CompressFormat format = fileName.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(folder, fileName));
			boolean written = bitmap.compress(format, 100, out);
			out.flush();
			return written;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
