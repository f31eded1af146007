/*
 * Binds a list of MediaItemsOptions to rows showing an image, name, duration and an artist/album
 * line, with an optional checkbox for picking items. Much of the behavior is driven by static
 * state shared with other code: the check mode and checked count, the add-to-playlist button they
 * enable, the media type that picks the placeholder image, album mode, the shared typeface and a
 * registry of row holders. getView builds a ThumbnailHeaderView holder for each new row through
 * getAllInfo, then fills it from the item at that position. Building a new adapter tears down
 * every registered holder first.
 */
package com.android.prodvd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailAdapter extends ArrayAdapter {
    /**
     * The live item list; getView checks positions against its current size, while the base class
     * got an array copied at construction.
     */
    private List<MediaItemsOptions> m_items;
    private Activity m_context;
    
    public static Button  mAddToPlaylistButton ;
    private static boolean g_isCheck = true;
    /**
     * Items checked through the row checkboxes; the button is enabled when this rises to 1 and
     * disabled when it falls to 0.
     */
    public static int nCount = 0;
    /**
     * When true, position 0 is drawn as an add entry with a plus icon instead of its item.
     */
    public static boolean b_AddFiles = false;
    /**
     * Selects the placeholder image: getView turns 1 into 2 after loading the video placeholder
     * and 0 into 3 after loading the music one, so each is decoded once per switch; 0 and 3 also
     * show the artist / album line.
     */
    public static int 	m_MediaType = 0;
    /**
     * Album mode hides the image, shows the artist alone and sets a 10 pixel left margin on the
     * texts of new rows; the constructor turns it off.
     */
    public static boolean m_isAlbum = false;

    /**
     * Turning check mode on also resets the count and disables the add-to-playlist button, so the
     * button must already be set; turning it off leaves both as they are.
     */
    public static void SetCheckTools(boolean b){
    	g_isCheck=b;
    	if (g_isCheck)
    	{
    		nCount = 0;
        	mAddToPlaylistButton.setEnabled(false);
        	mAddToPlaylistButton.setTag("0");
    	}
    }

    public static boolean IsChecked(){
    	return g_isCheck;
    }
    
    public static int IsSelectedItemCount(){
    	return nCount;
    }
   
    /**
     * Shared fallback image for items with neither a bitmap nor an image path; set to the
     * placeholder chosen by m_MediaType.
     */
    public static Bitmap m_ImageBMP = null;
    public static Typeface Helvetica = null;
	
	public static List<ThumbnailHeaderView>m_HeaderItems = new ArrayList<ThumbnailHeaderView>();
    
	public ThumbnailAdapter(Activity context, List<MediaItemsOptions> objects) {
        super(context, res.GetLayoutId(context, "image_item"), objects.toArray());
        m_items = objects;
        m_context = context;
        clearHeaderItems();
        m_isAlbum = false;
    }	
	
	/**
	 * Calls each holder's finalize directly to blank its views and detach it from its row, then
	 * empties the registry; a failure on one holder is printed and the rest still run.
	 */
	public static void clearHeaderItems() {
		for (int k = 0;k<m_HeaderItems.size();k++) {
			try {
				m_HeaderItems.get(k).finalize();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		m_HeaderItems.clear();
	}
	
	@Override
	protected void finalize() throws Throwable {
		m_items = null;
		m_context = null;	
		super.finalize();
	}

	ThumbnailHeaderView itemControll;
	/**
	 * Return true if header contain check
	 */
	private boolean getAllInfo(View v) {
		itemControll = new ThumbnailHeaderView();		
		itemControll.img = (ImageView) v.findViewById(res.GetId(m_context, "ProDVD_soundImage"));

		itemControll.pr = (ProgressBar) v.findViewById(res.GetId(m_context,"progress_bar"));
		itemControll.duration = (TextView) v.findViewById(res.GetId(m_context,"ProDVD_fileDuration"));
		itemControll.displayName = (TextView) v.findViewById(res.GetId(m_context,"ProDVD_fileName"));
		itemControll.text = (TextView) v.findViewById(res.GetId(m_context,"ProDVD_FileTagInfo"));
		itemControll.check = (CheckBox) v.findViewById(res.GetId(m_context,"ProDVD_IsChecked"));

		// Without a checkbox the holder is neither registered nor tagged, so the row is returned
		// without content.
		if (itemControll.check == null) {		
			return false;
		}
		itemControll.check.setVisibility(View.GONE);
		itemControll.row = v;
		m_HeaderItems.add(itemControll);

		// Toggles the item stored in the checkbox tag and keeps nCount in step; the button changes
		// only on the 0 to 1 and 1 to 0 steps, so checking a second item leaves it enabled. Clicks
		// do nothing while check mode is off.
		itemControll.check.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				if (g_isCheck){
					MediaItemsOptions item = (MediaItemsOptions)v.getTag();
					item.isChecked = !item.isChecked;
					((CheckBox)v).setChecked(item.isChecked);
					if (item.isChecked){
						nCount++;
						if (nCount == 1 && mAddToPlaylistButton != null){
							mAddToPlaylistButton.setEnabled(true);
							mAddToPlaylistButton.setTag("1");
						}
					}
					else{
						nCount--;
						if (nCount == 0 && mAddToPlaylistButton != null){
							mAddToPlaylistButton.setEnabled(false);
							mAddToPlaylistButton.setTag("0");
						}
					}
					LogManager.WriteText("!!!!!!!!!!!!!!!!che Text Name " + item.displayName);
				}
			}
		});

		if (m_isAlbum) {
			((RelativeLayout.LayoutParams)itemControll.displayName.getLayoutParams()).leftMargin = 10;
			((RelativeLayout.LayoutParams)itemControll.duration.getLayoutParams()).leftMargin = 10;
			((RelativeLayout.LayoutParams)itemControll.text.getLayoutParams()).leftMargin = 10;
	
		}
		v.setTag(itemControll);
		return true;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(res.GetLayoutId(m_context, "image_item"), parent, false);
            if (!getAllInfo(v)) {
            	return v;
            }
        }     
        else {        	
        	itemControll = (ThumbnailHeaderView)v.getTag();
        }        
        // A recycled row with no holder, such as one whose layout lacked a checkbox, gets another
        // attempt while its position is still in the list.
        if (itemControll == null) {        	
           	if (m_items.size() <= position) {
           		return v;
           	}           	
           	if (!getAllInfo(v)) {
           		return v;
           	}           	
        }      
        
        if (itemControll.pr.getVisibility()==View.VISIBLE)
        	itemControll.pr.setVisibility(View.GONE);
        
        // Only the info text is compared, so the typeface is set on all three texts once per row.
        if ((Helvetica!=null) && (itemControll.text.getTypeface()!=Helvetica)) {
        	itemControll.text.setTypeface(Helvetica);
        	itemControll.displayName.setTypeface(Helvetica);
			      itemControll.duration.setTypeface(Helvetica);
        }
        
        // Positions past the current list size, possible when the list shrinks after construction,
        // get a blank row.
        if (position >= m_items.size()) {        	
        	itemControll.text.setText(null);
        	itemControll.displayName.setText(null);
        	itemControll.duration.setText(null);
        	itemControll.img.setImageBitmap(null);			    		
        }
        else {
        	 MediaItemsOptions m_o = m_items.get(position);
        	 itemControll.m_takeobj = m_o;
             if (b_AddFiles && position == 0){            	 	       	
            	 itemControll.displayName.setText(m_o.displayName);
    			       itemControll.duration.setText(null);
    				     itemControll.text.setText(null);
    				     itemControll.check.setVisibility(View.GONE);
    				     itemControll.img.setImageResource(res.GetDrawable(m_context,"btn_plus"));    				 
             } 
             else {            	            	 	
            	 		// Duration text appears only for created items whose duration is not -10;
            	 		// that value also turns the name red further down.
            	 		if (m_o.isCreated) {
            	 			if (m_o.duration == -10) {
            				      itemControll.duration.setText(null);
            			     	}
            	 			else {
            	 				itemControll.duration.setText(""+LogManager.TimeString((int)m_items.get(position).getDuration()));
            	 			} 
  					     } else {
					           	itemControll.duration.setText(null);
					         }             	 
                      // Types other than 0 and 3 blank the info line; 1 first swaps in the video
                      // placeholder.
                      if (m_MediaType!=0 && m_MediaType!=3) {                      	
                      	if (m_MediaType==1) {
                      		m_ImageBMP = BitmapFactory.decodeResource(m_context.getResources(), res.GetDrawable(m_context, "video_non_video_img"));
                      		m_MediaType=2;
                      		
                      	}             						      					
                      	itemControll.text.setText("");                      	
                      }
                      else {
                      	String txt = ""+m_o.artist+" / "+ m_o.albumName;      	
                      	// Empty artist and album give " / ", which trims to "/" and clears the
                      	// line instead of showing a bare slash.
                      	if (txt.trim().equals("/")) txt=null;        						      
                      	itemControll.text.setText(txt);
                      }
                          
                      // Outside album mode the image is chosen in order: the item's bitmap, its
                      // image path as a URI, then the shared fallback, decoded from the custom
                      // image resource if none is loaded.
                      if (!m_isAlbum) {
                      	// Type 0 loads the music placeholder as the fallback and moves to 3 so
                      	// later rows reuse it.
                      	if (m_MediaType==0) {

                      		m_ImageBMP = BitmapFactory.decodeResource(m_context.getResources(), res.GetDrawable(m_context, "music_non_music_img"));
                      		itemControll.img.setImageBitmap(m_ImageBMP);
                      		m_MediaType=3;
                      		
                      	}
                      	itemControll.pr.setVisibility(View.INVISIBLE);   
                      	itemControll.img.setVisibility(View.VISIBLE);               	
						
                      	try {                  				
                      		if (m_o.bmp!=null) {
                      			itemControll.img.setImageBitmap(m_o.bmp);
                      		} 
                      		else  if (m_o.imagePath!=null && m_o.imagePath.length()>0) {                      			
                      			itemControll.img.setImageURI(Uri.parse(m_o.imagePath));                      		                      		
                      		} 
                      		else {
                      			if (m_ImageBMP==null) {
                      				m_ImageBMP = BitmapFactory.decodeResource(m_context.getResources(), res.GetDrawable(m_context, "prodvd_music_custom_image"));	
                      			}                      			
                           		itemControll.img.setImageBitmap(m_ImageBMP);
                         		
                      		}                        
				     	} catch (OutOfMemoryError e)  {
				     		// Running out of memory while setting the image requests a garbage
				     		// collection and the row is still returned; other exceptions are
				     		// ignored.
				     		System.gc();    											     		
			    	 } catch (Exception e)  {  				     		
				     }
                    }
                    else {
                    	itemControll.pr.setVisibility(View.GONE);                    	
                    	itemControll.img.setVisibility(View.GONE);
                    	itemControll.text.setText(m_o.artist);            	
                    }                             	 	              

		              if (m_o.duration == -10) itemControll.displayName.setText(Html.fromHtml("<font color=red>"+m_o.displayName+"</font>"));
		              else itemControll.displayName.setText(m_o.displayName);
		              // An item not yet created and marked as looping shows the progress bar in
		              // place of the image.
		              if (!m_o.isCreated && m_o.isLooping) {
		            	  itemControll.img.setVisibility(View.GONE);
		            	  itemControll.pr.setVisibility(View.VISIBLE);         	  
					           }
		              if (g_isCheck){           	  
		            	   if (itemControll.check.getVisibility() == View.GONE){
		            		   itemControll.check.setVisibility(View.VISIBLE);
		            	   }
	           			   itemControll.check.setChecked(m_o.isChecked);
	           			   // The tag carries the item so the click listener toggles that item's
	           			   // isChecked.
	           			   itemControll.check.setTag(m_o);
	               }
	               else {
	            	   if (itemControll.check.getVisibility() == View.VISIBLE){
	            		   itemControll.check.setVisibility(View.GONE);
	            	   }
                }
		          }       
        }   
        return v;
    }
    
    /**
     * Per-row view holder; clearHeaderItems calls its finalize directly, which clears the texts,
     * the image and the row's tag before removing the row's child views.
     */
    static class ThumbnailHeaderView {
    	MediaItemsOptions m_takeobj;
        ImageView img;
        TextView text;
        TextView duration;
        TextView displayName;
        CheckBox check;
        ProgressBar pr;    
        View row;
        
		@Override
		protected void finalize() throws Throwable {
			if (row != null) {
				row.setTag(null);
			}
			check = null;
			
			if (displayName != null) {
				displayName.setText(null);			
				displayName = null;			
			}
			
			if (duration != null) {
				duration.setText(null);			
				duration = null;			
			}			
						
			if (img != null) {
				img.setImageBitmap(null);
				img = null;
			}
			
			if (text != null) {
				text.setText(null);
				text = null;
			}			
						
			m_takeobj = null;
			pr = null;
		    try {
		    	if (row instanceof ViewGroup){
		    		((ViewGroup)row).removeAllViews();
		    		((ViewGroup)row).removeAllViewsInLayout();
			    } 
			    row.destroyDrawingCache();
        	} catch (Exception e) {
    			
    		}
			row = null;			
		    super.finalize();
		}		
    }
}
