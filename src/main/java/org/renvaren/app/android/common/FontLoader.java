package org.renvaren.app.android.common;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.lib.common.Project;
import org.renvaren.app.lib.common.model.style.Style;
import org.renvaren.app.lib.common.util.StringUtils;

/**
 * Finds the typefaces that the project's styles name in their font-family. A family "system" (or
 * none) means the default typeface; another family is a font file under assets/fonts/ (".ttf" is
 * added to a name without an extension), or else a font of the platform with that name.
 */
public enum FontLoader
{
	/**
	 * A single instance, so the loaded font files are shared by the whole app.
	 */
	INSTANCE;

	/** The font files loaded so far, by family (null for a family without a file). */
	private Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

	/**
	 * Gets the typeface of the font family of a style.
	 *
	 * @param context the context
	 * @param project the project
	 * @param styleName the name of the style, e.g. "body" or "ui.message-box"
	 * @return the typeface
	 */
	public Typeface getTypeface(Context context, Project project, String styleName)
	{
		return loadTypeface(context, project.getConfig().getStyleProperty(styleName, "font-family"));
	}

	/**
	 * Gets the typeface of the font family of a style.
	 *
	 * @param context the context
	 * @param project the project
	 * @param style the style
	 * @return the typeface
	 */
	public Typeface getTypeface(Context context, Project project, Style style)
	{
		return loadTypeface(context, style.getString("font-family"));
	}

	/**
	 * Gets the typeface style (Typeface.BOLD, ITALIC ...) of a style, from its font-weight and
	 * font-style.
	 *
	 * @param project the project
	 * @param style the style
	 * @return the typeface style
	 */
	public int getTypefaceStyle(Project project, Style style)
	{
		return toTypefaceStyle(style.getString("font-weight"), style.getString("font-style"));
	}

	/**
	 * Shows the text of a view in a typeface, with the bold and italic of the style.
	 *
	 * @param project the project
	 * @param view the view
	 * @param styleName the name of the style
	 * @param typeface the typeface (null leaves the view's typeface as it is)
	 */
	public void applyFont(Project project, TextView view, String styleName, Typeface typeface)
	{
		// A null typeface keeps the view's own typeface, and the style's weight and font-style are
		// not applied either.
		if (typeface != null)
		{
			int style = toTypefaceStyle(project.getConfig().getStyleProperty(styleName, "font-weight"),
					project.getConfig().getStyleProperty(styleName, "font-style"));
			view.setTypeface(typeface, style);
		}
	}

	/**
	 * Shows the text of a view in the typeface of a style.
	 *
	 * @param project the project
	 * @param view the view
	 * @param styleName the name of the style
	 * @param context the context
	 */
	public void setFont(Project project, TextView view, String styleName, Context context)
	{
		applyFont(project, view, styleName, getTypeface(context, project, styleName));
	}

	/**
	 * Loads the font of the text (style "body") ahead of use.
	 *
	 * @param activity the activity
	 * @param project the project
	 * @return true, if the font could be loaded
	 */
	public boolean loadFonts(LicensedActivity activity, Project project)
	{
		String family = project.getConfig().getStyleProperty("body", "font-family");
		// The default typeface needs no loading, so a system family always counts as loaded.
		return isSystemFamily(family) || loadFontFile(activity, family) != null;
	}

	private boolean isSystemFamily(String family)
	{
		// Null and empty count as "system"; the comparison is case-sensitive, so "System" is
		// looked for as a file.
		return StringUtils.isEmpty(family) || family.equals("system");
	}

	private Typeface loadTypeface(Context context, String family)
	{
		if (isSystemFamily(family))
			return Typeface.DEFAULT;
		Typeface typeface = loadFontFile(context, family);
		// Without a font file: a font of the platform, or else the default typeface
		return typeface != null ? typeface : Typeface.create(family, Typeface.NORMAL);
	}

	/**
	 * Loads the font file of a family (once).
	 *
	 * @return the typeface, or null if there is no such file
	 */
	private Typeface loadFontFile(Context context, String family)
	{
		if (!typefaces.containsKey(family))
		{
			// A name with a dot is kept as given: "myfont" looks for fonts/myfont.ttf,
			// "myfont.otf" for fonts/myfont.otf.
			String file = "fonts/" + (family.contains(".") ? family : family + ".ttf");
			Typeface typeface = null;
			try
			{
				// createFromAsset throws when the file is missing or unreadable; that is taken as
				// no file.
				typeface = Typeface.createFromAsset(context.getAssets(), file);
			}
			catch (RuntimeException e)
			{
			}
			// A null is stored too, so a family without a file is looked for only once.
			typefaces.put(family, typeface);
		}
		return typefaces.get(family);
	}

	private int toTypefaceStyle(String weight, String fontStyle)
	{
		boolean bold = "bold".equals(weight);
		boolean italic = "italic".equals(fontStyle);
		// Only the exact values "bold" and "italic" count; e.g. a weight of "700" is not bold.
		return bold ? (italic ? Typeface.BOLD_ITALIC : Typeface.BOLD) : (italic ? Typeface.ITALIC : Typeface.NORMAL);
	}
}
