package org.renvaren.app.android.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads what the screens display from the app's assets.
 */
public class DisplayState
{
	/** The context. */
	private Context context;

	public DisplayState(Context context)
	{
		this.context = context;
	}

	/**
	 * Loads a picture from the assets. Its size is the size of the picture in pixels.
	 *
	 * @param path the path in the assets, e.g. "images/page1.png"
	 * @return the drawable (null if the file is not a picture)
	 * @throws IOException if there is no such file
	 */
	public Drawable loadDrawable(String path) throws IOException
	{
		InputStream is = context.getAssets().open(path);
		try
		{
			// The path is passed as the source name; createFromStream returns null when the data
			// is not a picture.
			return Drawable.createFromStream(is, path);
		}
		finally
		{
			// Closed even when decoding throws.
			is.close();
		}
	}
}
