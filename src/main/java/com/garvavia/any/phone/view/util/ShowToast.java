/*
 * Shows the given text as a short-duration toast.
 */
package com.garvavia.any.phone.view.util;

import android.content.Context;
import android.widget.Toast;

public class ShowToast {
	public static void Showtoasts(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
