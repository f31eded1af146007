/*
 * Shows album items as rows with an icon and a name, and highlights one selected row in gray.
 * getView reuses or inflates a row, paints its background, and sets its image and text from the
 * AlbumItem at that position. An item without a bitmap shows a shared placeholder, which is
 * decoded once and kept in a static field of ThumbnailAdapter. setPosition stores the selected
 * index and redraws the list.
 */
package com.android.prodvd;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class AlbumsAdapter extends ArrayAdapter<Object>
{
	private List<AlbumItem>items;
	private Activity context;
	/**
	 * -1 matches no position because positions start at 0, so no row is gray until setPosition is
	 * called.
	 */
	private int pos=-1;
	public AlbumsAdapter(Activity _context,List<AlbumItem> objects)
	{
		// The base class counts rows from the array made of objects, while getView reads each
		// row's data from the items list.
		super(_context,res.GetLayoutId(_context, "album_image") ,objects.toArray());
		items=objects;
		context=_context;
	}
	
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View v = convertView;
        if (v == null) 
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(res.GetLayoutId(context, "album_image"), parent, false);
        }
        // Both branches set a color because a recycled view may still be gray from the row it
        // showed before.
        if (position == pos)
       	 v.setBackgroundColor(Color.GRAY);
        else
       	 v.setBackgroundColor(Color.TRANSPARENT);
        ImageView img=(ImageView)v.findViewById(res.GetId(context, "ProDVD_album_icon"));
        TextView displayName=(TextView)v.findViewById(res.GetId(context, "ProDVD_albumName"));
        if(ThumbnailAdapter.Helvetica!=null)
      	 displayName.setTypeface(ThumbnailAdapter.Helvetica);
        AlbumItem m_o=items.get(position);
        
        img.setVisibility(View.VISIBLE);
        if(m_o.getBitmap()!=null)
     	   img.setImageBitmap(m_o.getBitmap());
        else
        {
     	   // The first row without a bitmap decodes the placeholder, and later rows and adapters
     	   // reuse it.
     	   if(ThumbnailAdapter.m_ImageBMP==null)         		 
     		   ThumbnailAdapter.m_ImageBMP=BitmapFactory.decodeResource(context.getResources(),res.GetDrawable(context, "prodvd_music_custom_image"));         		 
     	   img.setImageBitmap(ThumbnailAdapter.m_ImageBMP);
        }
        img.setVisibility(View.VISIBLE);
        displayName.setText(m_o.getAlbumName());                       	
        return v;
	}
	/**
	 * For example, setPosition(2) grays row 2 on the redraw, and every other visible row turns
	 * transparent.
	 */
	public void setPosition(int pos)
	{
		this.pos=pos;
		update();
	}
	public void update()
	{
		notifyDataSetChanged();
	}
	protected void finalize() throws Throwable 
    {
		context=null;
    	items=null;
		super.finalize();
    }
	
}
