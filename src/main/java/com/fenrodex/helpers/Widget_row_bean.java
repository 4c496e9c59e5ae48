/*
 * Holds one widget entry: a numeric id, a class name, a display name, a notification flag and an
 * active flag. The three-argument constructor leaves notif false, and both constructors leave
 * actif true. The name has no setter, so it is fixed once the object is built.
 */
package com.fenrodex.helpers;

public class Widget_row_bean {

	private int id = 0;
    private boolean notif = false;
    private boolean actif = true;
    private String className = "";
    private String widgetName = "";
    
    public Widget_row_bean(int code, String className, String name) {
    	this.id=code;
        this.widgetName = name;
        this.className = className;
    }

    public Widget_row_bean(int id, String className, String name, boolean b) {
        this.id=id;
        this.notif = b;
        this.widgetName = name;
        this.className = className;
    }

    public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}

	public boolean isActif() {
		return actif;
	}
	public void setActif(boolean actif) {
		this.actif = actif;
	}
    
    
	public boolean getNotif() {
		return this.notif;
	}
	public void setNotif(boolean b) {
		this.notif=b;
	}
   	public String getClassName() {
		return this.className;
	}
	
	public String getWidgetName() {
		return this.widgetName;
	}
	public void setClassName(String className) {
		this.className = className;
	}

}
