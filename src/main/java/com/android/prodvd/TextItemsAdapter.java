/*
 * Shows an array of objects as a list of single-line text rows, using each object's toString. Rows
 * are recycled, with each row's TextView kept in its tag. A position passed to setSelectedChanged
 * is drawn with a gray background once the list redraws, and the typeface held in
 * ThumbnailAdapter.Helvetica is applied whenever it is set.
 */
package com.android.prodvd;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

public class TextItemsAdapter extends ArrayAdapter<Object> {
	private Activity context;
	private Object[] items;
	private int selectedPosition = 0;
	private int fontSize = 0;
	public static boolean isChecked = false;
    public TextItemsAdapter(Activity _context, Object[] Items) {
        super(_context, res.GetLayoutId(_context, "listview_item_1"), Items);
        this.items = Items;
        this.context = _context;
        // -1 means no row is highlighted and, for fontSize, that the layout's own text size is
        // kept.
        selectedPosition = -1;
        fontSize = -1;
    }
    
    /**
     * Holds the TextView of the row most recently bound by getView.
     */
    private TextView text;
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
    	if (row == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(res.GetLayoutId(context, "listview_item_1"), parent, false);
            
            text = (TextView) row.findViewById(res.GetId(context, "ProDVD_ItemForText"));
            row.setTag(text);
        }
    	else {
    		text = (TextView)row.getTag();
    	}
        text.setText(items[position].toString());
        
        // Reset first because a recycled row may still carry the gray of an earlier selection.
        row.setBackgroundColor(Color.TRANSPARENT);
        
        if ((items.length == 1) && (items[position] == "empty")) {
        	text.setTextColor(Color.GRAY);
        }

        // Comparing typefaces first avoids setting the same one again on every bind.
        if ((ThumbnailAdapter.Helvetica != null) && (text.getTypeface()!= ThumbnailAdapter.Helvetica)) {
        	text.setTypeface(ThumbnailAdapter.Helvetica);
        }
        if (fontSize != -1) {
        	text.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        if (selectedPosition == position) {
        	row.setBackgroundColor(Color.GRAY);
        }
        return row;
    }
    
    /**
     * Marks the item at the given position as selected and highlights its row.
     * @param pos position of the selected item
     */
    public void setSelectedChanged(int pos) {
    	selectedPosition = pos;
    	// Redraws the visible rows so the old highlight goes and the new one appears.
    	notifyDataSetChanged();
    }
    
    public void setSelectedChanged(int pos, int FontSize) {
    	setSelectedChanged(pos);
    }
    
    @Override
    protected void finalize() throws Throwable {
    	context = null;
    	items = null;
    	text = null;
    	super.finalize();
    }
}
