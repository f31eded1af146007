/*
 * List adapter that shows an array of strings as rows with a selection marker. Callers mark rows
 * by position: setUpdateFonts centers two rows and colors them yellow, setDisablePosition greys
 * every row except two, setSelectedChanged moves the marker, and setLowResPos switches all rows to
 * a bold 16 px font. Each setter triggers a redraw through notifyDataSetChanged, and getView
 * applies all the marks to the row being bound.
 */
package com.android.prodvd;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class TextAdapter extends ArrayAdapter<Object> {
    private Activity context;
    /**
     * When set, each array must hold at least two positions; only indices 0 and 1 are read.
     */
    private int[] mediaBolds, disablePos;
    public String[] items;
    private int isLowRes = -1;
    private int selectedPosition = 0;
    public String[] uuid;
    
    public TextAdapter(Activity _context, String[] _items, String[] uuid) {
        super(_context, res.GetLayoutId(_context, "prodvd_listview_item"), _items);
        this.context = _context;
        this.items = _items;
        this.uuid = uuid;
        // No position is -1, so at first no row shows the marker.
        selectedPosition = -1;
        this.mediaBolds = this.disablePos = null;
        isLowRes = -1;
    }
    
    protected void finalize() throws Throwable {
    	context = null;
    	items = null;
    	uuid = null;
    	disablePos = mediaBolds = null;
    	super.finalize();
    }
     
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	// A recycled row is reused; gravity, color and marker are set again on each call, so a
    	// reused row does not keep another position's look.
    	View row = convertView;
    	try {
    	  if(row == null) {
            LayoutInflater inflater = this.context.getLayoutInflater();
            row = inflater.inflate(res.GetLayoutId(context, "prodvd_listview_item"), null); 
    	  }
          ImageView m_selectedImage  = (ImageView)row.findViewById(res.GetId(context, "ProDVD_selectedImage"));
          TextView label = (TextView)row.findViewById(res.GetId(context, "ProDVD_view_item"));
          label.setTag(position);
          label.setText(items[position]);
          label.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
          label.setTextColor(Color.WHITE);
          if(ThumbnailAdapter.Helvetica != null) {
            if(label.getTypeface() != ThumbnailAdapter.Helvetica)
        	  label.setTypeface(ThumbnailAdapter.Helvetica);
          }
          if(mediaBolds != null) {
        	// Example: with mediaBolds {2, 5}, rows 2 and 5 are centered and yellow.
        	if(mediaBolds[0] == position || mediaBolds[1] == position) {
               label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
               label.setTextColor(Color.YELLOW);
               LogManager.WriteText("of View Items Position =" + position + "Count mass=" + mediaBolds.length);
        	}
          }
          if(disablePos != null) {
            // Applied after the highlight, so a highlighted row outside disablePos turns dark grey
            // instead of yellow.
            if(disablePos[0] != position  && disablePos[1] != position){
              label.setTextColor(Color.DKGRAY);
            }
          }
          if(selectedPosition == position) {
    	    m_selectedImage.setImageResource(res.GetDrawable(context, "prodvd_selected_png"));
          } else {
        	m_selectedImage.setImageBitmap(null); 
          }
          // Once setLowResPos has run, every row gets a bold typeface and a 16-pixel text size.
          if(isLowRes == 1) {
    	     label.setTypeface(ThumbnailAdapter.Helvetica, Typeface.BOLD);
    	     label.setTextSize(TypedValue.COMPLEX_UNIT_PX, 16);
    	  }   
    	} catch(Exception ex) {
    		LogManager.WriteText("TextAdapter Item View Exception: " + ex.toString());
    	}
        return row;
    }
    
    public void setDisablePosition(int[] poss) {
       this.disablePos = poss;
       notifyDataSetChanged();
    }
    
    public void setUpdateFonts(int[] positions) {
       mediaBolds = positions;
       notifyDataSetChanged();
    }
    
    public void setSelectedChanged(int pos) {
       selectedPosition = pos;
       notifyDataSetChanged();
    }
    
    public void SetAlpha(int Alpha) {
       notifyDataSetChanged();
    }
    
    /**
     * isLowRes never goes back to -1, so the low-resolution look stays for the adapter's lifetime.
     */
    public void setLowResPos(int pos) {
       isLowRes = 1;
       setSelectedChanged(pos);
    }
}
