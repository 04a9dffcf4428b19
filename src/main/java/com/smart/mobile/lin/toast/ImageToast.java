package com.smart.mobile.lin.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A short toast showing a text followed by an image, e.g. "You select" and the chosen shape.
 */
public final class ImageToast
{
	/**
	 * imageRes must be a drawable resource; the text is shown as given.
	 */
	public static void show(Context context, int imageRes, String text)
	{
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		TextView textView = new TextView(context);
		textView.setText(text);
		layout.addView(textView);
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(imageRes);
		layout.addView(imageView);
		// A toast with its own view. The text is child 0 and the image child 1, the order the pin
		// shape test reads back.
		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
