/*
 * Turns mobile data on or off, and reports whether it is connected, by calling hidden platform
 * methods through reflection. switchState(Context, boolean) calls ConnectivityManager's
 * setMobileDataEnabled. switchState(boolean) goes through the internal telephony object held by
 * TelephonyManager. isEnabled reads the mobile network state from the ConnectivityManager kept by
 * the constructor. Each method catches its own exceptions and reports failure as false.
 */
package com.fenrodex.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.fenrodex.R;

import java.lang.reflect.Method;

public final class DataConManager {
    private TelephonyManager m_telManager = null;
    private ConnectivityManager m_conManager = null;

    /**
     * If this fails, both managers stay null, and switchState(boolean) and isEnabled then return
     * false without trying.
     */
    public DataConManager(Context con) {
        try {
            m_telManager = (TelephonyManager) con.getSystemService(Context.TELEPHONY_SERVICE);
            m_conManager = (ConnectivityManager) con.getSystemService(Context.CONNECTIVITY_SERVICE);
        } catch (Exception e) {
            m_telManager = null;
            m_conManager = null;
        }
    }

    /**
     * Gets a fresh ConnectivityManager from the given context rather than m_conManager; if the
     * method is missing or the call is rejected, it shows the need_system_app toast and returns
     * false.
     */
    public boolean switchState(Context context, boolean desiredState) {
        boolean result = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Class cmClass = cm.getClass();
            Class[] argClasses = new Class[1];
            // getDeclaredMethod matches parameter types exactly, so the primitive boolean class is
            // needed; Boolean.class would not find setMobileDataEnabled(boolean).
            argClasses[0] = Boolean.TYPE;

            Method method = cmClass.getDeclaredMethod("setMobileDataEnabled", argClasses);

            method.setAccessible(true); // Make the method callable

            Object[] args = new Object[1];
            args[0] = desiredState;
            method.invoke(cm, args);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, context.getString(R.string.need_system_app), Toast.LENGTH_LONG).show();
            result = false;
        }
        return result;


    }

    public boolean switchState(boolean state) {


        boolean bRes = false;

        try {
            if (m_telManager != null) {
                Object oTelephony;
                Class cTelephony;
                Method action;
                Class cTelMan = this.m_telManager.getClass();
                // getITelephony is not public, so it is found with getDeclaredMethod and made
                // accessible; the enable and disable methods are looked up with getMethod on the
                // object's own class.
                Method getITelephony = cTelMan.getDeclaredMethod("getITelephony");
                getITelephony.setAccessible(true);
                oTelephony = getITelephony.invoke(this.m_telManager);
                cTelephony = oTelephony.getClass();
                if (state) {
                    action = cTelephony.getMethod("enableDataConnectivity");
                } else {
                    action = cTelephony.getMethod("disableDataConnectivity");
                }
                action.setAccessible(true);
                // If the call returns null or a non-Boolean, the cast or unboxing throws, and the
                // catch leaves the result false.
                bRes = (Boolean) action.invoke(oTelephony);
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
        return bRes;
    }

    public boolean isEnabled() {
        boolean bRes = false;
        if (m_conManager != null) {
            try {
                // Only CONNECTED counts, so CONNECTING gives false; a null NetworkInfo throws
                // inside the try and also gives false.
                NetworkInfo netInfo = m_conManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (netInfo.getState() == NetworkInfo.State.CONNECTED)
                    bRes = true;
                else
                    bRes = false;

            } catch (Exception error) {
            }
        }
        return bRes;
    }
}
