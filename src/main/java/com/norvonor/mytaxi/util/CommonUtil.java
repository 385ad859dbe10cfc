/*
 * Static helpers: dpToPx converts a dp count to whole pixels for the given density, and isNull is
 * true for a null or empty string.
 */
package com.norvonor.mytaxi.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class CommonUtil {

	public static int dpToPx(Resources res,int data){
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, data, res.getDisplayMetrics());
	}
	
	public static boolean isNull(String params){
		boolean b=false;
		if (null==params || 0==params.length()) {
			b=true;
		}
		return b;
	}
}
