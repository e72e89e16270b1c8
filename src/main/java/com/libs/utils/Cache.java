package com.libs.utils;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;
import java.io.StreamCorruptedException;

public class Cache {

	private static String temp_data = "";
	private File wallpaperDirectory;
	private String path = Environment.getExternalStorageDirectory().toString();
	private String CacheFileName = "temp.txt";
	private String Directory = "/";
	private static String TAG = "CREATE_FOLDER";
	private FileOutputStream fos;

	public Cache() {
		temp_data = "";
	}

	private boolean checkFsWritable(String Directory) {
		String folderPath = Environment.getExternalStorageDirectory()
				.toString() + Directory;

		File directory = new File(folderPath);

		if (!directory.isDirectory()) {
			if (!directory.mkdirs())
				return false;
		}

		File f = new File(folderPath, ".probe");
		try {
			if (f.createNewFile()) {
				f.delete();
				return true;
			}
		} catch (IOException ie) {
			return false;
		}
		return false;
	}

	private void createFolder(String Directory) {
		if (!hasStorage(true)) {
			return;
		}
		;
		checkFsWritable(Directory);
	}

	private boolean hasStorage(boolean requireWriteAccess) {

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state))
			return true;
		else if (!requireWriteAccess
				&& Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
			return true;
		return false;
	}

	public void AddCache(String strTemp) {

		temp_data = temp_data + strTemp + "\r\n";
	}

	public boolean ClearCache() {
		File obj = new File(path + Directory + CacheFileName);
		return obj.delete();
	}

	public String ResdFromCache() {

		String TempData = "";

		try {
			BufferedReader buffreader = new BufferedReader(new FileReader(path
					+ Directory + CacheFileName));

			String line = "";

			try {
				while (true) {
					if ((line = buffreader.readLine()) == null)
						break;
					TempData += line;
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					buffreader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return TempData;
	}

	public Object ResdObjectFromCache() {
		try {

			FileInputStream fi = new FileInputStream(path + Directory
					+ CacheFileName);
			try {
				ObjectInputStream ois = new ObjectInputStream(fi);
				try {
					return ois.readObject();
				} catch (ClassNotFoundException e) {

					e.printStackTrace();
				}
			} finally {
				fi.close();
			}
		} catch (StreamCorruptedException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return null;

	}

	public String WriteToCache() {
		String result = "";
		try {
			wallpaperDirectory = new File(Directory);
			if (!wallpaperDirectory.exists()) {
				createFolder(Directory);
			}
			fos = new FileOutputStream(path + Directory + CacheFileName, true);
			BufferedWriter output = new BufferedWriter(new OutputStreamWriter(
					fos));
			output.write(temp_data, 0, temp_data.length());
			temp_data = "";
			output.close();
		} catch (IOException e) {
			StringBuilder sb = new StringBuilder("");
			sb.append(e.getMessage());
			result = sb.toString();
		}
		return result;
	}

	public String WriteToCache(Object o) {
		String result = "";
		try {
			wallpaperDirectory = new File(Directory);
			if (!wallpaperDirectory.exists()) {
				createFolder(Directory);
			}
			fos = new FileOutputStream(path + Directory + CacheFileName, false);
			try {
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				oos.writeObject(o);
				oos.close();
			} finally {
				fos.close();
			}
		} catch (IOException e) {
			StringBuilder sb = new StringBuilder("");
			sb.append(e.getMessage());
			result = sb.toString();
		}
		return result;
	}

	public void setCacheFile(String cacheFile) {
		CacheFileName = cacheFile;
	}

	public void setDirectory(String dir) {
		Directory = dir;
	}

}
