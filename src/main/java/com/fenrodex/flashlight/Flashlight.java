/*
 * Contract for flashlight back ends. getType returns one of the TYPE_ codes 0 to 5, and
 * TYPES_NUMBER gives their count, six.
 */
package com.fenrodex.flashlight;

import android.content.Context;

public interface Flashlight {
	  
    int TYPE_DEFAULT = 0;    
    int TYPE_MOTO21 = 1;    
    int TYPE_HTC = 2;
    int TYPE_FROYO = 3;
    int TYPE_DROID2 = 4;
    int TYPE_DROID = 5;
    int TYPES_NUMBER = 6;
   	   
	public abstract boolean isOn(Context ctx);
	public abstract boolean isSupported(Context ctx);
	public abstract void setOn(boolean value, Context ctx);	
	public abstract int getType();
}
