/*
 * Declares a single method through which implementers hand out an android Handler.
 */
package com.priralia.speedtest;

import android.os.Handler;

public interface WrapperKlasseActivity {
	public Handler getMainHandler();

}
