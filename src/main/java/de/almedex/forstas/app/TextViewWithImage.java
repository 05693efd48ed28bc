/*
 * Builds a horizontal row in code, with an icon on the left and a large text on the right. Zero
 * widths with weights 1 and 3 give the image a quarter and the text three quarters of the row.
 */
package de.almedex.forstas.app;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextViewWithImage extends LinearLayout {
	
	private TextView  mText;
	private ImageView mImage;

	public TextViewWithImage(Context context) {
		super(context);
		this.setOrientation(HORIZONTAL);  // Image / Text wird angeordnet

		// Text und Icons zum LinearLayout hinzufügen
		mImage = new ImageView(context);
		mText  = new TextView(context);
		mText.setTextSize(21);

		LinearLayout.LayoutParams paramsImage = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		paramsImage.weight = 1;
		addView(mImage, paramsImage);
		LinearLayout.LayoutParams paramsText  = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 3f);
		addView(mText, paramsText);
	}

	public CharSequence getText() {
		return mText.getText();
	}
	
	public void setImageResource(int aImage) {
		// Passing -1 hides the image with GONE, which frees its share of the row so the text gets
		// the full width.
		if (aImage==-1) {
			mImage.setVisibility(View.GONE);
		} else {
			mImage.setImageResource(aImage);
		}		
	}

	public void setText(String aText) {
		mText.setText(aText);
	}	

}
