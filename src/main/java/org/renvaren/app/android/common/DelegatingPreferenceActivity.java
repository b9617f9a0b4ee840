/*
 * Routes a PreferenceActivity's content views, menu inflater, options menu, title and lifecycle
 * events through an AppCompatDelegate so the settings screen can use the support action bar. One
 * delegate is made lazily and kept for the activity's life. Content views, the menu inflater and
 * menu invalidation go only to the delegate. Configuration changes, post-create, post-resume,
 * stop, destroy and title changes go to the superclass first and then to the delegate. onCreate is
 * the one step where the delegate runs before the superclass.
 */
package org.renvaren.app.android.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatDelegate;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Class DelegatingPreferenceActivity.
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity
{
	/** The delegate. */
	private AppCompatDelegate delegate;
	
	/**
	 * Gets the delegate.
	 *
	 * @return the delegate
	 */
	private AppCompatDelegate getDelegate() 
	{
		// Whichever call comes first builds the delegate, and every later call reuses that same
		// instance, so all forwarded events reach one delegate.
		if (delegate == null) 
		{
			// No AppCompatCallback is passed, so the delegate has nothing to report action mode
			// events to.
			delegate = AppCompatDelegate.create(this, null);
		}
		return delegate;
	}
	
	/**
	 * Gets the support action bar.
	 *
	 * @return the support action bar
	 */
	public ActionBar getSupportActionBar() 
	{
		// The action bar comes from the delegate, not from the platform activity, so it is the
		// support version.
		return getDelegate().getSupportActionBar();
	}
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#addContentView(android.view.View, android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) 
	{
		// Added views go into the delegate's own content area rather than the platform window,
		// keeping them beneath the support action bar.
		getDelegate().addContentView(view, params);
	}
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#getMenuInflater()
	 */
	@Override
	public MenuInflater getMenuInflater() 
	{
		return getDelegate().getMenuInflater();
	}

    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#invalidateOptionsMenu()
     */
     @Override
     public void invalidateOptionsMenu() 
     {
         getDelegate().invalidateOptionsMenu();
     }
     
 	/* (non-Javadoc)
 	 * @see android.preference.PreferenceActivity#onConfigurationChanged(android.content.res.Configuration)
 	 */
 	@Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         getDelegate().onConfigurationChanged(newConfig);
     }	
     
 	/* (non-Javadoc)
 	 * @see android.app.Activity#onCreate(android.os.Bundle)
 	 */
 	@Override
     protected void onCreate(Bundle savedInstanceState) 
 	{
         // The view factory must be installed before super.onCreate inflates any views, or
         // AppCompat widget substitution is skipped for them.
         getDelegate().installViewFactory();
         getDelegate().onCreate(savedInstanceState);
         super.onCreate(savedInstanceState);
     }
     
  	/* (non-Javadoc)
  	 * @see android.preference.PreferenceActivity#onDestroy()
  	 */
  	@Override
    protected void onDestroy() {
        super.onDestroy();
        // The delegate is torn down only after the platform destroy has finished.
        getDelegate().onDestroy();
    }	
    
  	/* (non-Javadoc)
  	 * @see android.preference.PreferenceActivity#onPostCreate(android.os.Bundle)
  	 */
  	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().onPostCreate(savedInstanceState);
    }
    
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#onPostResume()
   	 */
   	@Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().onPostResume();
    }
    
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#onStop()
   	 */
   	@Override
    protected void onStop() {
        super.onStop();
        getDelegate().onStop();
    }    
    
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#onTitleChanged(java.lang.CharSequence, int)
   	 */
   	@Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // This keeps the delegate's title in step with the activity's title.
        getDelegate().setTitle(title);
    }
    
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#setContentView(int)
   	 */
   	@Override
    public void setContentView(int layoutResId) 
   	{
        // All three setContentView overloads bypass the superclass, so the layout is placed by the
        // delegate.
        getDelegate().setContentView(layoutResId);
    }
   	
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#setContentView(android.view.View)
   	 */
   	@Override
    public void setContentView(View view) {
        getDelegate().setContentView(view);
    }
    
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
   	 */
   	@Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().setContentView(view, params);
    }
}
