package org.renvaren.app.android.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.renvaren.app.android.common.components.DialogCallback;
import org.renvaren.app.android.common.components.TypefaceSpan;
import org.renvaren.app.android.common.dialog.AccessCodeDialog;
import org.renvaren.app.android.common.dialog.DeviceIdDialog;
import org.renvaren.app.android.common.util.CodeCipher;
import org.renvaren.app.android.common.util.ColorParser;
import org.renvaren.app.lib.scripture.config.ReaderConfig;
import org.renvaren.app.lib.common.Project;
import org.renvaren.app.lib.common.model.AppSettings;
import org.renvaren.app.lib.common.model.DeviceMode;
import org.renvaren.app.lib.common.model.Expiration;
import org.renvaren.app.lib.common.util.ResourceStrings;
import org.renvaren.app.lib.common.util.StringUtils;

/**
 * The Class LicensedActivity.
 */
public abstract class LicensedActivity extends android.support.v7.app.AppCompatActivity
{
	/** The project. */
	private Project project = null;

	/** The license checked. */
	private boolean licenseChecked = false;

	/** The dialog. */
	private AlertDialog dialog = null;

	/** The default typeface. */
	private Typeface messageTypeface = null;

	/** The rotation enabled flag. */
	private boolean rotationEnabled = true;

	/**
	 * Gets the configuration of the current project.
	 *
	 * @return the configuration (or null if there is no project)
	 */
	private ReaderConfig getConfig()
	{
		// Methods that dereference getConfig() require a project to be set first.
		return project != null ? project.getConfig() : null;
	}

	/**
	 * show message about load failure (if applicable)
	 */
	@SuppressLint("NewApi")
	private void showLoadFailure()
	{
		// On Lollipop and later, the first supported ABI is the preferred one. A message is shown
		// only on Android 4.2 and 4.3; on other versions this does nothing.
		String cpu = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP ?
				android.os.Build.SUPPORTED_ABIS[0] : android.os.Build.CPU_ABI;
		if (android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ||
				android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			if (cpu.contains("x86"))
				showTitledMessage("", getLocalizedString("Grandroid_Load_Fail_42_43_Intel"));
			else
				showTitledMessage("", getLocalizedString("Grandroid_Load_Fail_42_43_Other"));
		}
	}

	/**
	 * Checks whether the font restrictions apply to the current device.
	 *
	 * @return true, if device is restricted
	 */
	private boolean isRestrictedDevice()
	{
		boolean result;
		// The SDK list in the config marks a device as restricted. The two checks below can then
		// clear that flag.
		result = getConfig().getDeviceRestrictions().getSdkVersions().contains(android.os.Build.VERSION.SDK_INT);
		// Never restricted on Lollipop and above.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
			result = false;

		// Never restricted on chromium devices.
		String brand = StringUtils.isNotEmpty(Build.BRAND) ? Build.BRAND : "";
		String manufacturer = StringUtils.isNotEmpty(Build.MANUFACTURER) ? Build.MANUFACTURER : "";
		// The device counts as chromium only when both the brand and the manufacturer equal
		// "chromium".
		if (brand.equals("chromium") && manufacturer.equals("chromium"))
			result = false;

		return result;
	}

	/**
	 * Show access code dialog window.
	 */
	private void showAccessCodeDialog()
	{
		// Any earlier "code" dialog is removed, so only one is ever shown.
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		Fragment prev = getSupportFragmentManager().findFragmentByTag("code");
		if (prev != null)
			transaction.remove(prev);

		AccessCodeDialog dlg = AccessCodeDialog.newInstance(getStatusBarHeight());
		dlg.setCallbacks(new AccessCodeDialog.AccessCodeCallbacks()
		{
			@Override
			public String getDeviceId()
			{
				return LicensedActivity.this.getDeviceKey();
			}
			@Override
			public boolean isValidCode(String value)
			{
				return LicensedActivity.this.isAccessCodeMatch(value);
			}
			@Override
			public void onCancelled()
			{
				// Cancelling the dialog ends the activity.
				LicensedActivity.this.finish();
			}
			@Override
			public void onCodeEntered(String value)
			{
				// The code is saved before onAccessGranted runs, so later startups match it in
				// checkAccessRestrictions without asking again.
				LicensedActivity.this.saveAccessCode(value);
				LicensedActivity.this.onAccessGranted();
			}
		});
		dlg.show(transaction, "code");
	}

	/**
	 * Gets the expected access code for this device.
	 *
	 * @return the expected access code
	 */
	private String getExpectedAccessCode()
	{
		return computeAccessCode(getDeviceKey());
	}

	/**
	 * Gets the saved code.
	 *
	 * @return the saved code
	 */
	private String getSavedCode()
	{
		return getPreferences().getString("access-code", "");
	}

	/**
	 * Returns the device key, based on the device id or, failing that, the serial number.
	 *
	 * @return the device key
	 */
	private String getDeviceKey()
	{
		String value;
		value = getTelephonyDeviceId();
		if (StringUtils.isNotEmpty(value))
			return value;
		// Tried only when the telephony id is empty.
		value = Build.SERIAL;
		if (StringUtils.isNotEmpty(value))
			return value;
		// Neither the device id nor the serial number is available.
		return "None";
	}

	/**
	 * Base method for computing an access code based on algorithum "A"  The parameter is the key that is unique to the phone/pad/etc.
	 *
	 * @param key the key
	 * @param settings the settings
	 * @return the string
	 */
	private String computeRawCode(String key, AppSettings settings)
	{
		String encoded = new CodeCipher(settings.getAccessCode()).encode(key);
		StringBuilder summary = new StringBuilder();
		// Because the loop runs downward, this ends as the code point at index 0.
		int aaccess = 0;
		// The summary is the encoded string reversed, one digit per character. For example, "AB"
		// (65, 66) gives summary "65" and aaccess 65.
		for (int e = encoded.length() - 1; e >= 0; e--)
		{
			summary.append(Integer.toString(encoded.codePointAt(e) % 10));
			aaccess = encoded.codePointAt(e);
		}
		// Fit the summary to the access code length.
		String code = StringUtils.adjustLength(summary.toString(), settings.getAccessCodeLength())
				.substring(0, settings.getAccessCodeLength());
		// Each digit is shifted by aaccess mod 10. Continuing the example with length 2: "65"
		// becomes "10".
		StringBuilder finalCode = new StringBuilder();
		for (int x = 0; x < code.length(); x++)
			finalCode.append(Integer.toString((Integer.parseInt(code.substring(x, x + 1)) + aaccess) % 10));

		return finalCode.toString();
	}

	/**
	 * Override the style for a message in a dialog box.
	 *
	 * @param dialog the dialog
	 * @param typeface the model-specified typeface
	 */
	private void applyMessageStyle(AlertDialog dialog, Typeface typeface)
	{
		TextView tv = (TextView)dialog.findViewById(android.R.id.message);
		if (tv != null)
		{
			FontLoader.INSTANCE.applyFont(getProject(), tv, "ui.message-box", typeface);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

	/**
	 * Check whether the device matches an id in the list of allowed devices.
	 *
	 * @param settings the settings
	 * @return true, if successful
	 */
	private boolean checkDevice(AppSettings settings)
	{
		// Serial templates are checked only when the telephony id is empty. A device that has an
		// id never falls back to its serial.
		String deviceId = getTelephonyDeviceId();
		if (StringUtils.isNotEmpty(deviceId))
		{
            if (settings.getTemplates().matchesDeviceId(deviceId))
                return true;
		}
        else
        {
            deviceId = Build.SERIAL;
            if (StringUtils.isNotEmpty(deviceId))
            {
                if (settings.getTemplates().matchesSerial(deviceId))
                    return true;
            }
        }
		return false;
	}

	/**
	 * Extra version of access code computation
	 *
	 * @param key the key
	 * @param settings the settings
	 */
	private String computeFinalCode(String key, AppSettings settings)
	{
		String code1 = computeRawCode(key, settings);
		StringBuilder sb = new StringBuilder();
		// Lengths of 4 or less return the raw code unchanged. Longer codes are reordered, keeping
		// the same length: "012345" becomes "532140".
		if (settings.getAccessCodeLength() > 4)
		{
			sb.append(code1.charAt(code1.length() - 1)).append(code1.charAt(code1.length() - 3)).append(
					code1.substring(2, code1.length() - 3)).append(code1.charAt(1)).append(
							code1.charAt(code1.length() - 2)).append(code1.charAt(0));
			String codetemp = sb.toString();
			// xor is the product of the first two reordered digits, for example 5 * 3 = 15.
			int xor = Integer.parseInt(codetemp.substring(0, 1)) * Integer.parseInt(codetemp.substring(1, 2));
			sb.setLength(0);
			// Each digit gets xor plus its index added, mod 10. So "532140" with xor 15 becomes
			// "099930".
			for (int x = 0; x < codetemp.length(); x++)
				sb.append(Integer.toString((Integer.parseInt(codetemp.substring(x, x + 1)) + xor + x) % 10));
		}
		else
			sb.append(code1);
		return sb.toString();
	}

	/**
	 * Find activity class.
	 *
	 * @param keyword the keyword
	 * @return the class<?>
	 */
	private Class<?> findActivityClass(String keyword)
	{
		try
		{
			// Returns the first activity, in manifest order, whose name contains the keyword.
			// Returns null if the package or class cannot be found.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = packageInfo.activities;
			for (ActivityInfo activity : activities)
			{
				String name = activity.name;
				if (name.contains(keyword))
					return Class.forName(name);
			}
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		catch (ClassNotFoundException e)
		{
		}
		return null;
	}

	/**
	 * Compute the access code for this device.
	 *
	 * @param key the key
	 * @return the string
	 */
	private String computeAccessCode(String key)
	{
		// Leading and trailing spaces in the key never change the code.
		key = key.trim();
		AppSettings settings = getConfig().getAppSettings();
		if (!settings.hasAccessCode())
			settings.setAccessCode("A2Cx4FG6");
		String txt = settings.getSettings().getValue("access-code-algorithm");
		// Only "A" selects the raw code. Every other value, including "B", uses computeFinalCode.
		return txt.equals("A") ? computeRawCode(key, settings) :
			(txt.equals("B") ? computeFinalCode(key, settings) : computeFinalCode(key, settings));
	}

	/**
	 * Style a dialog box button.
	 *
	 * @param buttonId the button id
	 */
	private void styleButton(int buttonId)
	{
		Button button = dialog.getButton(buttonId);
		if (button != null)
		{
			FontLoader.INSTANCE.applyFont(getProject(), button, "ui.message-box", messageTypeface);
		}
	}

	/**
	 * Save access code in shared preferences.
	 *
	 * @param accessCode the access code
	 */
	private void saveAccessCode(String accessCode)
	{
		SharedPreferences.Editor edit = getPreferences().edit();
		edit.putString("access-code", accessCode);
		// commit writes synchronously, so the code is stored before onAccessGranted runs.
		edit.commit();
	}

	/**
	 * Enable Android 4.0 style of low profile mode.
	 */
	@SuppressLint("NewApi")
	public void enableLowProfile()
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
		{
			View decor = getWindow().getDecorView();
			// The OR keeps whatever other visibility flags are already set.
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Disable Android 4.0 style of low profile mode.
	 */
	@SuppressLint("NewApi")
	public void disableLowProfile()
	{
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH )
		{
			View decor = getWindow().getDecorView();
			decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LOW_PROFILE);
		}
	}

	/**
	 * Attempts to search through all the activities defined in the project looking for an activity with the Intro
	 * in it.
	 * Note that the search is done based on simple text matching of the class name
	 *
	 * @return the identified intro class (or null)
	 */
	protected Class<?> getIntroClass()
	{
		return findActivityClass("Intro");
	}

	/**
	 * Attempts to search through all the activities defined in the project looking for an activity with the
	 * Settings name in it.
	 * Note that the search is done based on simple text matching of the class name
	 *
	 * @return the settings class (or null)
	 */
	protected Class<?> getSettingsClass()
	{
		return findActivityClass("Settings");
	}

	/**
	 * Gets the shared preferences.
	 *
	 * @return the preferences
	 */
	protected abstract SharedPreferences getPreferences();

	/**
	 * Gets the activity delegate.
	 *
	 * @return the delegate
	 */
	protected abstract ActivityDelegate getAppDelegate();

	/**
	 * Gets the base application.
	 *
	 * @return the base application
	 */
	protected BaseApplication getBaseApplication()
	{
		// The manifest's application class must extend BaseApplication, or this cast throws.
		return (BaseApplication)getApplicationContext();
	}

	/**
	 * Gets the project.
	 *
	 * @return the project
	 */
	protected Project getProject()
	{
		return this.project;
	}

	/**
	 * Verify license by checking for device restrictions on font usage.
	 *
	 * @return true, if license is okay
	 */
	protected boolean verifyLicense()
	{
		// Returns true when there is no project, when the app is licensed, or when the device is
		// not restricted. Only on a restricted, unlicensed device does loading the fonts decide
		// the result.
		boolean result = true;
		if (project != null)
		{
			licenseChecked = getConfig().isLicensed();
			if (!licenseChecked && isRestrictedDevice())
			{
				licenseChecked = FontLoader.INSTANCE.loadFonts(this, project);
				result = licenseChecked;
				if (!result)
					showLoadFailure();
			}
		}
		return result;
	}

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreateView(android.view.View, java.lang.String, android.content.Context, android.util.AttributeSet)
     */
    @Override
	@SuppressLint("NewApi")
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
    {
        // Below Honeycomb this returns null, so the inflater creates the view itself.
        return (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) ?
        		super.onCreateView(parent, name, context, attrs) : null;
    }

    /**
     * Checks if the license is checked
     *
     * @return true, if is license checked
     */
    protected boolean isLicenseChecked()
    {
    	return this.licenseChecked;
    }

	/**
	 * Gets the screen width.
	 *
	 * @return the screen width
	 */
	@SuppressLint("NewApi")
	public int getScreenWidth()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}

	/**
	 * Gets the display width.  On Android 4.2 and higher, this is the real width of the display;
	 * otherwise it is the same as getScreenWidth.
	 *
	 * @return the display width
	 */
	@SuppressLint("NewApi")
	public int getDisplayWidth()
	{
		int result;
		Display display = getWindowManager().getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			Point size = new Point();
			// The real size includes areas taken by system decorations.
			display.getRealSize(size);
			result = size.x;
		}
		else
		{
			result = getScreenWidth();
		}
		return result;
	}

	/**
	 * Gets the screen height.
	 *
	 * @return the screen height
	 */
	@SuppressLint("NewApi")
	public int getScreenHeight()
	{
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.heightPixels;
	}

	/**
	 * Checks if device is in portrait mode based on orientation.
	 *
	 * @return true, if is portrait mode
	 */
	public boolean isPortrait()
	{
		// A square screen counts as portrait, so isPortrait and isLandscape are never both true.
		return getScreenHeight() >= getScreenWidth();
	}

	/**
	 * Checks if device is in landscape mode based on orientation.
	 *
	 * @return true, if is landscape mode
	 */
	public boolean isLandscape()
	{
		return getScreenHeight() < getScreenWidth();
	}

	/**
	 * Enter full screen mode
	 */
	@SuppressLint("NewApi")
	public void enterFullscreen()
	{
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}

	/**
	 * Exit full screen mode
	 */
	@SuppressLint("NewApi")
	public void exitFullscreen()
	{
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Checks if the status bar is visible.
	 *
	 * @return true, if status bar is visible
	 */
	@SuppressLint("NewApi")
	public boolean isStatusBarVisible()
	{
		// Below Jelly Bean the bar is always reported visible, because enterFullscreen changes
		// nothing there.
		return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ||
				(getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
	}

	/**
	 * Enter immersive mode.
	 */
	@SuppressLint("NewApi")
	public void enterImmersiveMode()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
    	    // This code is for KitKat and above
            View decorView = getWindow().getDecorView();
            // The flags are ORed onto the current ones, so low-profile and other bits stay set.
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() |
            		View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
    	        // This code is for Ice Cream Sandwich and above
				enableLowProfile();
			}
		}
	}

	/**
	 * Exit immersive mode.
	 */
	@SuppressLint("NewApi")
	public void exitImmersiveMode()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
    	    // This code is for KitKat and above
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() &
            		(~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION & ~View.SYSTEM_UI_FLAG_IMMERSIVE));
		}
		else
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			{
    	        // This code is for Ice Cream Sandwich and above
				disableLowProfile();
			}
		}
	}

	/**
	 * Sets the project.
	 *
	 * @param value the new project
	 */
	protected void setProject(Project value)
	{
		this.project = value;
	}

	/**
	 * Set the status bar color for Lollipop or above.
	 *
	 * @param colorId the color
	 */
	@SuppressLint("NewApi")
	protected void setStatusBarColor(int colorId)
	{
		ColorParser.setStatusBarColor(getWindow(), colorId);
	}

	/**
	 * Gets the action bar height.
	 *
	 * @return the action bar height
	 */
	public int getActionBarHeight()
	{
		// The height is 0 before the action bar is laid out. In that case the theme's
		// actionBarSize is used instead.
		int result = getSupportActionBar().getHeight();
		if (result == 0)
		{
			TypedValue tv = new TypedValue();
			if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
			{
				result = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
			}
		}
		return result;
	}

	/**
	 * Checks if is rotation enabled.
	 *
	 * @return true, if is rotation enabled
	 */
	public boolean isRotationEnabled()
	{
		return this.rotationEnabled;
	}

	/**
	 * Gets the status bar height, from the visible display frame or else from the system dimension.
	 *
	 * @return the status bar height
	 */
	public int getStatusBarHeight()
	{
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// rect.top can be 0 before layout or in fullscreen. The system dimension is used instead,
		// and the result is 0 if neither is available.
		int result = Math.max(rect.top, 0);
		if (result == 0)
		{
			int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
			if (resourceId > 0)
				result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	public void showMessage(String message)
	{
		showDialog("", message, null, false);
	}

	/**
	 * Show alert.
	 *
	 * @param title the title
	 * @param message the message
	 */
	public void showAlert(String title, String message)
	{
		showDialog(title, message, null, true);
	}

	/**
	 * Show a titled message with an OK button.
	 *
	 * @param title the title
	 * @param message the message
	 */
	public void showTitledMessage(String title, String message)
	{
		showDialog(title, message, null, false);
	}

	/**
	 * Show a titled message with an OK button.
	 *
	 * @param title the title
	 * @param message the message
	 * @param callback the completion callback
	 * @param alert true to show the alert icon
	 */
	public void showDialog(String title, String message, final DialogCallback callback, boolean alert)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Kept in a field so styleButton, run from the show listener, applies the same typeface.
		messageTypeface = FontLoader.INSTANCE.getTypeface(this, getProject(), "ui.message-box");
		createTitleView(builder, title);
		// The message is parsed as HTML. Links in it become clickable through applyMessageStyle.
		if (StringUtils.isNotEmpty(message))
			builder.setMessage(Html.fromHtml(message));
		else
			builder.setMessage("");
		if (alert)
			builder.setIcon(android.R.drawable.ic_dialog_alert);
		// The dialog cannot be cancelled, so it closes only through OK, and that is the only path
		// that runs the callback.
		builder.setCancelable(false);
		builder.setPositiveButton(getLocalizedString("Button_OK"),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int id)
				{
					dialog.cancel();
					if (callback != null)
						callback.onComplete();
				}
			});

		if (message != null)
			Log.i(title, message);
		AlertDialog alertDialog = builder.create();
		// setDialog must run before show so the button styling listener is attached in time. The
		// message view is styled after show because it only exists once the dialog is shown.
		setDialog(alertDialog);
		alertDialog.show();
		applyMessageStyle(alertDialog, messageTypeface);
	}

	/**
	 * Creates the title view.
	 *
	 * @param builder the builder
	 * @param title the title
	 * @return the text view
	 */
	@SuppressLint("NewApi")
	public TextView createTitleView(AlertDialog.Builder builder, String title)
	{
		TextView tv = null;
		if (StringUtils.isNotEmpty(title))
		{
			// This requires a project. The method returns null when the title is empty or the
			// "system" font is used.
			String name = getProject().getConfig().getStyleProperty("ui.message-box", "font-family");
			if (StringUtils.isEmpty(name))
				name = "system";
			boolean useSystem = name.equals("system");
			if (useSystem)
				builder.setTitle(title);
			else
			{
				tv = new TextView(this);
				// The padding values are raw pixels, not dp.
				tv.setPadding(20, 16, 10, 16);
				Typeface typeface = FontLoader.INSTANCE.getTypeface(this, getProject(), "ui.message-box");
				if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
				{
					tv.setTextColor(getResources().getColor(android.R.color.black));
					tv.setTypeface(typeface, Typeface.BOLD);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
				}
				else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					tv.setTextColor(getResources().getColor(android.R.color.holo_blue_light));
					tv.setTypeface(typeface, Typeface.NORMAL);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
				}
				else
				{
					tv.setTextColor(getResources().getColor(android.R.color.white));
					tv.setTypeface(typeface, Typeface.NORMAL);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
				}
				tv.setText(title);
				builder.setCustomTitle(tv);
			}
		}
		else
			builder.setTitle(null);

		return tv;
	}

	/**
	 * Gets the localized string.
	 *
	 * @param key the key
	 * @return the localized string
	 */
	protected String getLocalizedString(String key)
	{
		return ResourceStrings.INSTANCE.getString(key);
	}

	/**
	 * Sets the dialog.
	 *
	 * @param value the new dialog
	 */
	public void setDialog(AlertDialog value)
	{
		dialog = value;
		// Replaces any earlier show listener. styleButton reads the dialog field, so it styles the
		// latest dialog.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				styleButton(DialogInterface.BUTTON_POSITIVE);
				styleButton(DialogInterface.BUTTON_NEGATIVE);
				styleButton(DialogInterface.BUTTON_NEUTRAL);
			}
		});
	}

	/**
	 * Enable or disable rotation.
	 *
	 * @param value true to enable rotation
	 */
	public void setRotationEnabled(boolean value)
	{
		this.rotationEnabled = value;
	}

	/**
	 * Sets the menu item title from a localized string.
	 *
	 * @param item the menu item
	 * @param id the key of the localized title
	 * @param typeface the typeface
	 */
	protected void setMenuTitle(MenuItem item, String id, Typeface typeface)
	{
		if (item != null)
		{
			final String title = getLocalizedString(id);
			if (typeface != null)
			{
				if (title != null)
				{
					final SpannableString s = new SpannableString(title);
					s.setSpan(new TypefaceSpan(typeface), 0, s.length(), 0);
					item.setTitle(s);
					// The condensed title keeps the plain text without the span.
					item.setTitleCondensed(title);
				}
				else
					item.setTitle("");
			}
			else
				item.setTitle(title);
		}
	}

	/**
	 * Checks whether the given code (ignoring spaces) matches the expected access code for this device.
	 *
	 * @param code the code
	 * @return true, if the code matches
	 */
	protected boolean isAccessCodeMatch(String code)
	{
		String aaccess = getExpectedAccessCode();
		// Only spaces are stripped from the entered code. The comparison is otherwise exact and
		// case-sensitive.
		return (code.replace(" ", "").equals(aaccess));
	}

	/**
	 * Check for an access code to be entered.
	 * The return value is false if the app should exit because no code was available at startup time.
	 * However, in this case the exit has not occurred yet, and the activity needs to call
	 * onAccessGranted()
	 * after the user grants access.
	 *
	 * @return the flag that indicates the status (true = no code is required, app can start normally)
	 */
	protected boolean checkAccessRestrictions()
	{
		final AppSettings settings = getConfig().getAppSettings();
		// In CODE_REQUIRED mode, a listed device passes without a code, and a matching saved code
		// also passes. Otherwise the dialog is shown and false is returned, and the caller must
		// wait for onAccessGranted.
		switch (settings.getDeviceMode())
		{
			case ANY_DEVICE:
				return true;

			case RESTRICTED_DEVICES:
				{
					boolean valid = checkDevice(settings);
					if (!valid)
					{
						// The activity is finished only after the user presses OK.
						showDialog("", "Permission denied", new DialogCallback()
						{
							@Override
							public void onComplete()
							{
								finish();
							}
						}, true);
					}
					return valid;
				}

			case CODE_REQUIRED:
				{
					boolean valid = checkAccessCode();
					if (!valid)
					{
						String savedCode = getSavedCode();
						if (!isAccessCodeMatch(savedCode))
							showAccessCodeDialog();
						else
							return true;
					}
					return valid;
				}

			default:
				// Any unhandled mode denies access.
				return false;
		}
	}

	/**
	 * Check whether an access code is required and the device is in the list of allowed devices.
	 *
	 * @return true, if an access code is required and the device is allowed
	 */
	protected boolean checkAccessCode()
	{
		AppSettings settings = getConfig().getAppSettings();
		// Returns false for every mode other than CODE_REQUIRED.
		return (settings.getDeviceMode() == DeviceMode.CODE_REQUIRED) ? checkDevice(settings) : false;
	}

	/**
	 * Called after the user has entered a valid access code.
	 */
	protected void onAccessGranted()
	{
	}

	/**
	 * Show generate code dialog.
	 */
	protected void showGenerateCodeDialog()
	{
		// Available only on a listed device in CODE_REQUIRED mode.
		if (checkAccessCode())
		{
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			Fragment prev = getSupportFragmentManager().findFragmentByTag("generate");
			if (prev != null)
				transaction.remove(prev);
			transaction.addToBackStack((String) null);
			DeviceIdDialog dlg = DeviceIdDialog.newInstance(getActionBarHeight() + getStatusBarHeight());
			dlg.setIdLookup(new DeviceIdDialog.IdLookup()
			{
				@Override
				public String resolveDeviceId(String id)
				{
					// The code is computed for the id typed into the dialog, not for this device.
					return computeAccessCode(id);
				}
			});
			dlg.show(transaction, "generate");
		}
	}

	/**
	 * Check the current expiration test, and inform the user that the check has failed.
	 */
	@SuppressLint("SimpleDateFormat")
	protected void checkExpiration()
	{
		// The first run stores today as "start-date" in yyyy-MM-dd form, and later runs measure
		// from that stored date. An unparsable stored date leaves the start as today.
		Expiration exp = getConfig().getExpiration();
		if (exp.isEnabled())
		{
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR, 0);
			SharedPreferences pref = getPreferences();
			String start = pref.getString("start-date", "");
			SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
			if (StringUtils.isNotEmpty(start))
			{
				try
				{
					cal.setTime(fmt.parse(start));
				}
				catch (ParseException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				SharedPreferences.Editor edit = pref.edit();
				edit.putString("start-date", fmt.format(cal.getTime()));
				edit.commit();
			}
			Calendar now = Calendar.getInstance();
			now.set(Calendar.HOUR, 0);
			if (exp.isExpired(cal, now))
			{
				// The delegate is stopped before any message is shown.
				getAppDelegate().stop();
				DialogCallback callback = new DialogCallback()
				{
					@Override
					public void onComplete()
					{
						if (getConfig().getExpiration().isExitRequired())
							finish();
					}
				};
				// The message is shown only once per config. After that, an expired app just
				// finishes if an exit is required.
				if (!getConfig().isExpiryMessageShown())
				{
					getConfig().setExpiryMessageShown(true);
					showDialog("", exp.getMessage(), callback, false);
				}
				else if (getConfig().getExpiration().isExitRequired())
					finish();
			}
		}
	}

	/**
	 * Gets the device id.
	 *
	 * @return the device id
	 */
	protected String getTelephonyDeviceId()
	{
		String result = "";
		// Returns "" when there is no telephony service or no id. Otherwise the id is returned
		// trimmed.
		TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
		if (tm != null)
		{
			result = tm.getDeviceId();
			if (result != null)
				result = result.trim();
			else
				result = "";
		}

		return result;
	}
}
