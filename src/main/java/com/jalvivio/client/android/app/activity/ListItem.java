/*
 * Holds one list row's data: a title, an icon resource id and a counter. The counter defaults to
 * hidden with the text "0", and the four-argument constructor sets every field at once.
 */
package com.jalvivio.client.android.app.activity;

public class ListItem {
	
	private boolean counterVisible = false;
	/**
	 * Kept as a String; setCount stores it without checks.
	 */
	private String count = "0";
	private String title;
	private int icon;
	
	public ListItem(){
		super();
	}
	public ListItem(String title){
		super();
		this.title = title;
	}
	public ListItem(String title,int icon,boolean counterVisible,String count){
		super();
		this.title		= title;
		this.icon			= icon;
		this.counterVisible = counterVisible;
		this.count			= count;
	}
	
	public String getCount(){
		return count;
	}
	public boolean getCounterVisibility(){
		return counterVisible;
	}	
	public String getTitle(){
		return title;
	}
	public void setCount(String count){
		this.count = count;
	}
	public void setCounterVisibility(boolean counterVisible){
		this.counterVisible = counterVisible;
	}
	public void setIcon(int icon){
		this.icon = icon;
	}
	public void setTitle(String title){
		this.title = title;
	}			

}
