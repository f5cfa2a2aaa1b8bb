/*
 * Shows one row per texture pack dictionary with its title and a buy button. The button's state
 * depends on whether the pack's identifier occurs in the "installedPacks" string stored in the
 * "BBCAddonPacks" preferences. A buy click passes the row position to the BuyButtonClickListener
 * and switches the button to an installing state.
 */
package com.dordaren.picstitch.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.dordaren.picstitch.R;

import java.util.List;

public class PromoPackAdapter extends ArrayAdapter<PackPromoActivity.TexturePackDictionary> {

	private Activity _activity;
	private SharedPreferences prefs;
	private PackPromoActivity.BuyButtonClickListener mClickListener = null;

	/**
	 * Sets neither prefs nor the click listener, so getView, which reads prefs, needs the other
	 * constructor.
	 */
	public PromoPackAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		_activity = (Activity)context;
	}

	public PromoPackAdapter(Context context, int resource, List<PackPromoActivity.TexturePackDictionary> objects, PackPromoActivity.BuyButtonClickListener clickListener) {
		super(context, resource, objects);
		_activity = (Activity)context;
		mClickListener = clickListener;

		prefs = _activity.getSharedPreferences("BBCAddonPacks",
				Context.MODE_PRIVATE);
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        PackPromoActivity.TexturePackDictionary item = getItem(position);

        if (v == null) {
            LayoutInflater vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.promopack_item, null);
        }

        if (item != null) {
            TextView packTitle = (TextView) v.findViewById(R.id.packitem_title);
            final Button buyButton = (Button) v.findViewById(R.id.packitem_buy);

            String title = (String)item.get("Title");
            
            // The literal string "null" counts as no title, and the text is cleared.
            if (title != null && !title.isEmpty() && !title.equalsIgnoreCase("null")) {
            	packTitle.setText(title);
            } else {
            	packTitle.setText("");
            }
            
           String installedPackIDs = prefs.getString("installedPacks", "");
            String packID = (String)item.get("PackIdentifier");
            // A substring test on the stored string, so the stored value only has to contain each
            // installed identifier somewhere.
            if (installedPackIDs.contains(packID)) { // Pack is already installed
            	buyButton.setText(R.string.installed);
            	buyButton.setTextColor(_activity.getResources().getColor(R.color.gray));
            	buyButton.setEnabled(false);
            } else {
            	String price =(String) item.get("Price");

            	// Only a real price enables buying; as with the title, the literal "null" counts
            	// as missing.
            	if (price != null && !price.isEmpty() && !price.equalsIgnoreCase("null")) {
        	    	buyButton.setEnabled(true);
        	    	buyButton.setText(price);
        		    // onClick reads the row position back from this tag instead of taking it from
        		    // the enclosing method.
        		    buyButton.setTag(Integer.valueOf(position));
        		    buyButton.setTextColor(_activity.getResources().getColor(R.color.blue));
        		    buyButton.setOnClickListener(new View.OnClickListener() {
        				
        				@Override
        				public void onClick(View v) {
        					Integer position = (Integer)v.getTag();
        					if (mClickListener != null) {
        						mClickListener.onBuyClick(position);
        						// The button is disabled and shown as installing only when a
        						// listener received the click; without one the tap changes
        						// nothing.
        						buyButton.setText(R.string.installing);
        		            	buyButton.setTextColor(_activity.getResources().getColor(R.color.gray));
        		            	buyButton.setEnabled(false);
        					}
        				}
        			});
            	}
            }

        }

        return v;
    }
}
