package com.galmedex.mkl.tingshu.util;

import android.content.Context;

public class DipPixUtil {
	// dp to pixels at the screen's density, rounded.
	public static int dip2px(Context context, int dp) {
		// Adding 0.5 rounds: 3 dp at density 1.5 is 4.5, plus 0.5 casts to 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
