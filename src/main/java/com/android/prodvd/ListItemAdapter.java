/*
 * Fills list rows from an array of names, giving each row a label and an icon for a folder or a
 * file. The two static listeners shared by all instances decide whether an item is a folder and,
 * in subtitle mode (isSrt), whether a file gets the alternative icon. One row, chosen through
 * setPosition, is drawn gray.
 */
package com.android.prodvd;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ListItemAdapter extends  ArrayAdapter<String>{

	private Activity context;
	private String[]items;
	private boolean isSrt = false;
	private int pos;
	/**
	 * Static, so one listener serves every adapter. While a listener is null, every item in that
	 * mode gets the folder icon.
	 */
	public static CompareFormatsListener m_media=null;
	public static CompareFormatsListener m_srt=null;
	
	public  ListItemAdapter(Activity _context,String[]items,boolean isSrt){
		super( _context,res.GetLayoutId(_context,"prodvd_row") ,items);
		this.context=_context;
		this.items=items;
		this.isSrt = isSrt;
		// A value of -1 highlights no row.
		pos = -1;
	}
		
	
	@Override
	protected void finalize() throws Throwable {
	     items=null;
	     context=null;
	     super.finalize();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 
		 View row=convertView; 
		try{
			 
			    // A recycled convertView is reused, and the row is inflated only when there is
			    // none.
			    if(row==null){
			    LayoutInflater inflater=context.getLayoutInflater();
			     row=inflater.inflate(res.GetLayoutId(context,"prodvd_row"), null);
			    }
			    TextView label=(TextView)row.findViewById(res.GetId(context,"ProDVD_treeitem_text"));
			    // The label's tag carries the row index for whoever reads the view.
			    label.setTag(position);
			    label.setText(items[position]);
			    label.invalidate();
			    if( ThumbnailAdapter.Helvetica!=null) label.setTypeface( ThumbnailAdapter.Helvetica);
			    
			    // The else branch is needed because a recycled row keeps its previous gray
			    // background otherwise.
			    if(pos == position){
			    	row.setBackgroundColor(Color.GRAY);
			    }else{
			    	row.setBackgroundColor(Color.TRANSPARENT);
			    }
			    
			    ImageView img=(ImageView)row.findViewById(res.GetId(context,"ProDVD_id_Image"));
			    // Folder is the default when no listener answers.
			    boolean bIsFolder = true;
			    if(isSrt){
			    	if(m_srt!=null){
			    		bIsFolder  =  m_srt.getCompareIsFolder( position,items[position]);
			    	}
			    	if(!bIsFolder){
			    		// In subtitle mode, a non-folder that m_srt's getCompareFormats accepts
			    		// gets video_non_video_img; any other non-folder gets prodvd_file.
			    		if(   m_srt!=null && m_srt.getCompareFormats(items[position]))  img.setImageDrawable(context.getResources().getDrawable( res.GetDrawable(context,"video_non_video_img")));
			    			else  img.setImageDrawable(context.getResources().getDrawable( res.GetDrawable(context,"prodvd_file")));
			    	}
			    	else img.setImageDrawable(context.getResources().getDrawable( res.GetDrawable(context,"fileicon_folder")));
			    	}else{
			    		if(m_media!=null){
			    			bIsFolder  =  m_media.getCompareIsFolder( position,items[position]);
			    		}
			    	    if(!bIsFolder) img.setImageDrawable(context.getResources().getDrawable( res.GetDrawable(context,"prodvd_file")));
			    	    else img.setImageDrawable(context.getResources().getDrawable( res.GetDrawable(context,"fileicon_folder")));
			    	}
		  }catch(Exception ex){
			  // On any failure the row is returned as bound so far, or null if inflation itself
			  // threw.
			  LogManager.WriteText("ListItemAdapter Item  View :"+ex.toString());
		  }
		  return row;
	}
	
	/**
	 * For example, setPosition(3) turns row 3 gray and setPosition(-1) clears the highlight. The
	 * notify call redraws the visible rows.
	 */
	public void setPosition(int pos) {
		this.pos = pos;
		this.notifyDataSetChanged();
	}

}
