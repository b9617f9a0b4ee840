package org.renvaren.app.android.common;

import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.support.v7.a.a;
import android.support.v7.a.g;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The Class DelegatingPreferenceActivity.
 */
public abstract class DelegatingPreferenceActivity extends PreferenceActivity
{
	/** The delegate. */
	private g delegate;
	
	/**
	 * Gets the delegate.
	 *
	 * @return the delegate
	 */
	private g getDelegate() 
	{
		if (delegate == null) 
		{
			delegate = g.a(this, null);
		}
		return delegate;
	}
	
	/**
	 * Gets the support action bar.
	 *
	 * @return the support action bar
	 */
	public a getSupportActionBar() 
	{
		return getDelegate().a();
	}
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#addContentView(android.view.View, android.view.ViewGroup.LayoutParams)
	 */
	@Override
	public void addContentView(View view, ViewGroup.LayoutParams params) 
	{
		getDelegate().b(view, params);
	}
	
	/* (non-Javadoc)
	 * @see android.preference.PreferenceActivity#getMenuInflater()
	 */
	@Override
	public MenuInflater getMenuInflater() 
	{
		return getDelegate().b();
	}

    /* (non-Javadoc)
     * @see android.preference.PreferenceActivity#invalidateOptionsMenu()
     */
     @Override
     public void invalidateOptionsMenu() 
     {
         getDelegate().e();
     }
     
 	/* (non-Javadoc)
 	 * @see android.preference.PreferenceActivity#onConfigurationChanged(android.content.res.Configuration)
 	 */
 	@Override
     public void onConfigurationChanged(Configuration newConfig) {
         super.onConfigurationChanged(newConfig);
         getDelegate().a(newConfig);
     }	
     
 	/* (non-Javadoc)
 	 * @see android.app.Activity#onCreate(android.os.Bundle)
 	 */
 	@Override
     protected void onCreate(Bundle savedInstanceState) 
 	{
         getDelegate().g();
         getDelegate().a(savedInstanceState);
         super.onCreate(savedInstanceState);
     }
     
  	/* (non-Javadoc)
  	 * @see android.preference.PreferenceActivity#onDestroy()
  	 */
  	@Override
    protected void onDestroy() {
        super.onDestroy();
        getDelegate().f();
    }	
    
  	/* (non-Javadoc)
  	 * @see android.preference.PreferenceActivity#onPostCreate(android.os.Bundle)
  	 */
  	@Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getDelegate().b(savedInstanceState);
    }
    
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#onPostResume()
   	 */
   	@Override
    protected void onPostResume() {
        super.onPostResume();
        getDelegate().d();
    }
    
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#onStop()
   	 */
   	@Override
    protected void onStop() {
        super.onStop();
        getDelegate().c();
    }    
    
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#onTitleChanged(java.lang.CharSequence, int)
   	 */
   	@Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        getDelegate().a(title);
    }
    
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#setContentView(int)
   	 */
   	@Override
    public void setContentView(int layoutResId) 
   	{
        getDelegate().a(layoutResId);
    }
   	
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#setContentView(android.view.View)
   	 */
   	@Override
    public void setContentView(View view) {
        getDelegate().a(view);
    }
    
   	/* (non-Javadoc)
   	 * @see android.preference.PreferenceActivity#setContentView(android.view.View, android.view.ViewGroup.LayoutParams)
   	 */
   	@Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        getDelegate().a(view, params);
    }
}
