/*
 * Shows a group's tags as a vertical stack of bordered text rows built from intent extras. The
 * group name becomes the screen's subtitle. For each tag, a row with its name is followed by a row
 * with its value and units. The three lists are parallel and are read by the same index.
 */
package com.renradex;

import android.app.Activity;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class HmiView extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hmi);
        
        String groupName = null;
        ArrayList<String> tagNames = null;
        ArrayList<String> tagValues = null;
        ArrayList<String> tagUnits = null;
        
        // Get the data passed in on the intent
        groupName = (String)getIntent().getSerializableExtra("com.renradex.hmiview.groupname");
        // Index i of tagNames, tagValues and tagUnits describes the same tag. The loop runs over
        // tagNames.size(), so the other two lists need at least as many entries.
        tagNames = (ArrayList<String>)getIntent().getSerializableExtra("com.renradex.hmiview.tagnames");
        tagValues = (ArrayList<String>)getIntent().getSerializableExtra("com.renradex.hmiview.tagvalues");
        tagUnits = (ArrayList<String>)getIntent().getSerializableExtra("com.renradex.hmiview.tagunits");
        
        // Area that holds the tag name and value rows
        LinearLayout linearTagArea = (LinearLayout)findViewById(R.id.hmi_vertical_linear_layout_tags);
        

        for (int i = 0; i < tagNames.size(); i++)
        {
            final TextView tagName = new TextView(this);
	    	tagName.setText(tagNames.get(i));
	    	tagName.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_white_border));
	    	tagName.setTextAppearance(this, android.R.style.TextAppearance_Small);
	    	LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	llp.setMargins(0, 0, 0, 0); // llp.setMargins(left, top, right, bottom);
	    	tagName.setLayoutParams(llp);
	    	linearTagArea.addView(tagName);

	    	final TextView tagValue = new TextView(this);
	    	// Value and units are joined with a space, e.g. "12" and "psi" give "12 psi".
	    	tagValue.setText(tagValues.get(i) + " " + tagUnits.get(i));
	    	tagValue.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_white_border));
	    	tagValue.setTextAppearance(this, android.R.style.TextAppearance_Small);
	    	// This call must come after setTextAppearance, which sets its own text size; this call
	    	// then overrides that size with 12 dip.
	    	tagValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
	    	LinearLayout.LayoutParams llp2 = new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	    	// The top margin of -1 pixel pulls the value row up against its name row. The 16 pixel
	    	// bottom margin separates one tag's pair of rows from the next.
	    	llp2.setMargins(0, -1, 0, 16); //llp.setMargins(left, top, right, bottom);
	    	tagValue.setLayoutParams(llp2);
	    	linearTagArea.addView(tagValue);
        	
        }
        
        // Set the HMI subtitle
        TextView subtitle = (TextView)findViewById(R.id.hmi_title);
        subtitle.setText(groupName);
        
        return;
        
    }
	
}
