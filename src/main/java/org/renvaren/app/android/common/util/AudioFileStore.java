package org.renvaren.app.android.common.util;

import java.io.File;

/**
 * The audio files kept on the device: their paths, whether they are there, their sizes.
 */
public class AudioFileStore
{
	/**
	 * Gets the path of a file in a folder.
	 *
	 * @param folder the folder
	 * @param name the file name
	 * @return the path
	 */
	public static String getPath(String folder, String name)
	{
		// A null folder gives just the name.
		return new File(folder, name).getPath();
	}

	public static boolean exists(String path)
	{
		return new File(path).exists();
	}

	/**
	 * Gets the size of a file.
	 *
	 * @param path the path
	 * @return the size in bytes (0 if there is no file)
	 */
	public static long getSize(String path)
	{
		return new File(path).length();
	}

	public static boolean delete(String path)
	{
		// This returns false when the file couldn't be deleted, including when there is no file.
		return new File(path).delete();
	}
}
