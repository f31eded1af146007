/*
 * Looks up Android resource identifiers by name for a package whose name is cached from the first
 * Context passed in. Ids for anim, id, drawable and layout come from Resources.getIdentifier,
 * which yields 0 for an unknown name. Styleables are read by reflection from the nested styleable
 * class of the package's generated R class. unbindDrawables walks a view tree, detaching drawables
 * and removing children.
 */
package com.android.prodvd;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

@SuppressWarnings({ "unchecked", "rawtypes" })
class res
{
	 // Set once by cachePackageName; a later Context from another package does not change it, and
	 // every lookup except GetAnimId uses it.
	 private static String m_ResourcesPackageName = null;
	 private static void cachePackageName (Context con)
	 {
		 if(m_ResourcesPackageName == null)
		 {
			 m_ResourcesPackageName = con.getPackageName();
		 }
	 }
	 
	public static int GetAnimId(Context con,String Name)
	{
		cachePackageName(con);
		// Asks the passed Context for its package name on each call instead of using the cached
		// one.
		return con.getResources().getIdentifier(Name, "anim", con.getPackageName());
	}
	
	public static int GetId(Context con,String Name)
	{
		cachePackageName(con);
		return con.getResources().getIdentifier(Name, "id", m_ResourcesPackageName);
	}
	
	public static int GetDrawable(Context con,String Name)
	{
		cachePackageName(con);
		return con.getResources().getIdentifier(Name, "drawable", m_ResourcesPackageName);
	}
	
	public static int GetLayoutId(Context con,String Name)
	{
		cachePackageName(con);
		return con.getResources().getIdentifier(Name, "layout", m_ResourcesPackageName);
	}
	
	// Reads a static int field of R.styleable, the index of one attribute within its styleable
	// array; the object passed to getInt is ignored for a static field. Returns -1 only when R has
	// no styleable class, and a missing field throws RuntimeException.
	public static int GetStyleable(Context con,String Name)
	{
		cachePackageName(con);
		int i = -1;
		try 
		{
			Class clazz = getResourceClass("styleable");
			if (clazz != null) 
			{
				Field fld = clazz.getDeclaredField(Name);
				if (fld != null) 
				{
					i = fld.getInt(clazz);
				}
			}
		} 
		catch (Throwable t) 
		{
			throw new RuntimeException("Exception finding resource identifier", t);
		}
		
		return i;
	}
	
	public static int[] GetStyleableArr(Context con,String Name)
	{
		cachePackageName(con);
		// Stays null when R has no styleable class, whereas getStyleableArray returns an empty
		// array in the same case.
		int[] styleable = null;
		// A styleable is no entry of the resource table, only an int[] field of the R class that
		// aapt generates, so it is read from there; a missing field throws, as in GetStyleable.
		if(getResourceClass("styleable") != null)
		{
			styleable = getStyleableArray(Name);
		}
		
		return styleable;
	}

	// Depends on cachePackageName() having set the package name; if R cannot be loaded, that
	// failure is thrown.
	private static Class getResourceClass(String defType) 
	{
		Class classObj = null;
		try 
		{
			classObj = Class.forName(m_ResourcesPackageName + ".R");
		}
		catch (Exception e) { throw new RuntimeException(e); }
		
		Class[] classes = classObj.getClasses();
		
		
		// Matches the nested class by simple name, so "styleable" finds R.styleable; null when
		// none matches.
		for (Class nestedClazz : classes) 
		{
			
			if (defType.equals(nestedClazz.getSimpleName())) {
				return nestedClazz;
			}
		}
		return null;
	}

	
	public static int[] getStyleableArray(String name) 
	{
		try 
		{
			Class clazz = getResourceClass("styleable");
			if (clazz != null) 
			{
				Field fld = clazz.getDeclaredField(name);
				if (fld != null) 
				{
					Object val = fld.get(clazz);
					if (val instanceof int[]) 
					{
						// Copies element by element into a new array, so the caller gets its own
						// copy and cannot change the field; a field of another type yields an
						// empty array.
						int[] styleable = new int[Array.getLength(val)];
						for (int i = 0; i < Array.getLength(val); i++) 
						{
							styleable[i] = Array.getInt(val, i);
						}
						return styleable;
					}
				}
			}
			return new int[0];
		}
		catch (Throwable t) 
		{
			throw new RuntimeException("Exception finding styleable", t);
		}
	}
	
	static void unbindDrawables(View view) 
	{
		// Recurses depth-first, so children are unbound before this view's drawing cache is
		// destroyed.
		if (view != null) {
			if (view instanceof ImageView) 
			{
				ImageView img = ((ImageView) view);
				// The bitmap may be shared (the resources' cache, an adapter's placeholder, a list's
				// thumbnail), so the view only lets go of it; its owner recycles it.
				if(img.getDrawable() instanceof BitmapDrawable)
				{
						((BitmapDrawable) img.getDrawable()).setCallback(null);
				}
				img.setImageBitmap(null);
				img.getDrawable().setCallback(null);
				img.setImageDrawable(null);
				img.getResources().flushLayoutCache();
				((ImageView) view).destroyDrawingCache();
				LogManager.WriteText("ImageView ---------  Delete Cache ");
			}
			if (view.getBackground() != null) 
			{
				LogManager.WriteText("getBackground ---------  Delete Cache ");
				// setCallback(null) unlinks the drawable from the view it would otherwise
				// invalidate.
				view.getBackground().setCallback(null);
				view.getResources().flushLayoutCache();
			}
			if (view instanceof ViewGroup) 
			{
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) 
				{
					unbindDrawables(((ViewGroup) view).getChildAt(i));
					if (((ViewGroup) view) instanceof AdapterView<?>) 
					{
					}
					else
					{
						LogManager.WriteText("remove ------");
						((ViewGroup) view).removeViewAt(i);
						// After removeViewAt(i) the next child shifts down to i, so i-- makes the
						// loop visit it: with children A and B, A is unbound and removed at 0,
						// then B at 0. Children of an AdapterView are only unbound, since
						// AdapterView's removeViewAt throws UnsupportedOperationException.
						i--;
					}
				}
			}
			view.destroyDrawingCache();
		}
	}

	
}
