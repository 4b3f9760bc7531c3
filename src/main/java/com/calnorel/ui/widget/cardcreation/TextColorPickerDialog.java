/*
 * Shows six color buttons and reports the chosen color. onCreate inflates the layout and makes the
 * dialog the click listener of every button. A click turns the pressed button into a color value
 * from resources, passes it to the listener given at construction if there is one, and then closes
 * the dialog.
 */
package com.calnorel.ui.widget.cardcreation;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calnorel.R;

public class TextColorPickerDialog extends Dialog implements View.OnClickListener
{
	/**
	 * Receives an actual color int resolved from resources, not a resource id.
	 */
	public static interface OnColorSelectedListener
	{
		public void colorSelected(int textColor);
	}
			
	/**
	 * May be null; a click then only dismisses the dialog.
	 */
	private OnColorSelectedListener colorSelectedListener = null;
	
	private	Button blackButton;
	private	Button redButton;
	private	Button orangeButton;
	private	Button greenButton;
	private	Button blueButton;
	private	Button purpleButton;	
	    
	public TextColorPickerDialog(Context context, OnColorSelectedListener colorSelectedListener) 
	{
		super(context);
		this.colorSelectedListener = colorSelectedListener;
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        this.setTitle("Color:");
        // The layout must be set before findViewById below, or the lookups find nothing to return.
        setContentView(R.layout.dialog_text_color_picker);
        
        blackButton = (Button) findViewById(R.id.text_color_black);
        blackButton.setOnClickListener(this);
        redButton = (Button) findViewById(R.id.text_color_red);
        redButton.setOnClickListener(this);
        orangeButton = (Button)findViewById(R.id.text_color_orange);
        orangeButton.setOnClickListener(this);
        greenButton = (Button)findViewById(R.id.text_color_green);
        greenButton.setOnClickListener(this);
        blueButton = (Button)findViewById(R.id.text_color_blue);
        blueButton.setOnClickListener(this);
        purpleButton = (Button)findViewById(R.id.text_color_purple);
        purpleButton.setOnClickListener(this);        
    }

	@Override
	public void onClick(View view)
	{		
		// Starts as black, so a click from any view other than the six buttons still reports a
		// color.
		int textColor = view.getResources().getColor(R.color.rich_text_edit_text_black);
		// Separate ifs work like else-if here because a view can equal at most one of the six
		// buttons.
		if (view == blackButton)
		{
			textColor = view.getResources().getColor(R.color.rich_text_edit_text_black);
		}
		
		if (view == redButton)
		{
			textColor = view.getResources().getColor(R.color.rich_text_edit_text_red);
		} 
		
		if (view == orangeButton)
		{
			textColor = view.getResources().getColor(R.color.rich_text_edit_text_orange);
		} 
		
		if (view == greenButton)
		{
			textColor = view.getResources().getColor(R.color.rich_text_edit_text_green);			
		} 
		
		if (view == blueButton)
		{
			textColor = view.getResources().getColor(R.color.rich_text_edit_text_blue);
		} 
		if (view == purpleButton)
		{
			textColor = view.getResources().getColor(R.color.rich_text_edit_text_purple);
		} 
		
		// The listener is told about the color before the dialog is dismissed.
		if (colorSelectedListener != null)
		{
			colorSelectedListener.colorSelected(textColor);
		}
		dismiss();
	}
	
}
