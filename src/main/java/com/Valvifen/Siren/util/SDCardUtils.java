package com.Valvifen.Siren.util;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class SDCardUtils {

	/** The app's folder on the SD card; callers append a file name to it. */
	public static final String HOME_FOLDER = Environment.getExternalStorageDirectory().getPath()
			+ "/Siren/";

	/** Name of the note file in HOME_FOLDER that yanling shows. */
	private static final String YANLING_FILE = "yanling.txt";

	/**
	 * True when external storage is mounted writable and HOME_FOLDER exists on it (it is created
	 * here when missing), so a caller can write HOME_FOLDER + name straight away.
	 */
	public static boolean hasSdCard() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return false;
		}
		File folder = new File(HOME_FOLDER);
		return folder.isDirectory() || folder.mkdirs();
	}

	/**
	 * The hidden note line (the "MeAndLoveGirl" view) of the mine, cart and fitting-room
	 * screens. It shows the text of HOME_FOLDER/yanling.txt when that file is on the SD card and
	 * stays hidden otherwise, so nothing appears unless the note has been put there.
	 */
	public static void yanling(Context context, View view) {
		if (view == null) {
			return;
		}
		String note = null;
		if (hasSdCard()) {
			File file = new File(HOME_FOLDER, YANLING_FILE);
			if (file.isFile()) {
				note = readText(file);
			}
		}
		if (StringUtil.isNotBlank(note)) {
			if (view instanceof TextView) {
				((TextView) view).setText(note.trim());
			}
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}

	private static String readText(File file) {
		StringBuilder sb = new StringBuilder();
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (sb.length() > 0) {
					sb.append('\n');
				}
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}
}
