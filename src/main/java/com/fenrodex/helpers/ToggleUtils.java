package com.fenrodex.helpers;

import java.io.Serializable;

import android.content.Context;

/**
 * State and action of a toggle: the settings a toggle carries, its live state read from the
 * system (getState) and its action (toggleState). Toggle adds the look.
 */
@SuppressWarnings("serial")
public class ToggleUtils implements Serializable {

	int id;
	int icon;
	String stext = "";
	String infos1 = "";
	String infos2 = null;
	int contact_mode = 0;
	Long contact_id = Long.valueOf(0);
	int level1, level2, level3, nblevel;
	int rebootmode, screenmode, soundmode, brightmode, data_mode;
	boolean luminosite = false, popuplum = false, showAp = false, showSignal = false;
	boolean showlabel = false, openactivity = false, is_celcius = true;

	public ToggleUtils() {
	}

	/**
	 * The live state of the toggle's subject: 1 on, 0 off, 2 to 5 intermediate levels, -1 when
	 * the toggle has no on/off state. Sets icon, and stext for the value toggles.
	 */
	public int getState(Context context) {
		return -1;
	}

	public int getState(Context context, boolean mixed) {
		return getState(context);
	}

	/**
	 * Performs the toggle's action.
	 */
	public void toggleState(Context context) {
	}

	/**
	 * Refreshes the value shown (weather after its city changed).
	 */
	public String getValue(Context context) {
		return stext;
	}

	public int getContact_mode() {
		return contact_mode;
	}

	public void setContact_mode(int contact_mode) {
		this.contact_mode = contact_mode;
	}

	public int getLevel1() {
		return level1;
	}

	public void setLevel1(int level1) {
		this.level1 = level1;
	}

	public int getLevel2() {
		return level2;
	}

	public void setLevel2(int level2) {
		this.level2 = level2;
	}

	public int getLevel3() {
		return level3;
	}

	public void setLevel3(int level3) {
		this.level3 = level3;
	}

	public int getNblevel() {
		return nblevel;
	}

	public void setNblevel(int nblevel) {
		this.nblevel = nblevel;
	}

	public int getRebootmode() {
		return rebootmode;
	}

	public void setRebootmode(int rebootmode) {
		this.rebootmode = rebootmode;
	}

	public int getScreenmode() {
		return screenmode;
	}

	public void setScreenmode(int screenmode) {
		this.screenmode = screenmode;
	}

	public int getSoundmode() {
		return soundmode;
	}

	public void setSoundmode(int soundmode) {
		this.soundmode = soundmode;
	}

	public int getBrightmode() {
		return brightmode;
	}

	public void setBrightmode(int brightmode) {
		this.brightmode = brightmode;
	}

	public int getData_mode() {
		return data_mode;
	}

	public void setData_mode(int data_mode) {
		this.data_mode = data_mode;
	}

	public boolean isLuminosite() {
		return luminosite;
	}

	public void setLuminosite(boolean luminosite) {
		this.luminosite = luminosite;
	}

	public boolean isPopuplum() {
		return popuplum;
	}

	public void setPopuplum(boolean popuplum) {
		this.popuplum = popuplum;
	}

	public boolean isShowAp() {
		return showAp;
	}

	public void setShowAp(boolean showAp) {
		this.showAp = showAp;
	}

	public boolean isShowSignal() {
		return showSignal;
	}

	public void setShowSignal(boolean showSignal) {
		this.showSignal = showSignal;
	}

	public boolean isShowlabel() {
		return showlabel;
	}

	public void setShowlabel(boolean showlabel) {
		this.showlabel = showlabel;
	}

	public boolean isOpenactivity() {
		return openactivity;
	}

	public void setOpenactivity(boolean openactivity) {
		this.openactivity = openactivity;
	}

	public boolean isIs_celcius() {
		return is_celcius;
	}

	public void setIs_celcius(boolean is_celcius) {
		this.is_celcius = is_celcius;
	}
}
