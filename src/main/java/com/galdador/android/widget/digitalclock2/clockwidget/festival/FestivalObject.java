/*
 * Holds a festival name with its drawable and font colour resource ids; the no-argument
 * constructor gives an empty name and ids of 0, meaning no festival and no resource.
 */
package com.galdador.android.widget.digitalclock2.clockwidget.festival;

public class FestivalObject {
	private String mFestivalName;
	private int mDrawableId;
	private int mFontColorId;
	
	
	public FestivalObject(String festivalName, int drawableId, int fontColorId) {
		this.mFestivalName = festivalName;
		this.mDrawableId = drawableId;
		this.mFontColorId = fontColorId;
	}
	
	public FestivalObject() {
		this.mFestivalName = "";
		this.mDrawableId = 0;
		this.mFontColorId = 0;
	}
	
	public String getFestivalName() {
		return mFestivalName;
	}
	
	public int getDrawableId() {
		return mDrawableId;
	}
	
	public int getFontColorId() {
		return mFontColorId;
	}
	
	public void setFestivalName(String festivalName) {
		mFestivalName = festivalName;
	}
	
	public void setDrawableId(int drawableId) {
		mDrawableId = drawableId;
	}
	
}
