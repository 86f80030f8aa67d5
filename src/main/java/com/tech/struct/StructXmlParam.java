/*
 * Holds the settings of one configurable row as a mutable bean. A TYPE_ code picks the kind of
 * row, displayType picks a one- or two-row layout, and the other fields carry the text, selector,
 * switch, scale and XML values that kind needs. Nothing links or checks the fields. Callers fill
 * in the fields their type uses with setters and read them back with the matching getters, some of
 * which are named differently from their fields.
 */
package com.tech.struct;

import java.util.HashMap;

public class StructXmlParam
{
	public static final int TYPE_TEXT = 1;// display title and content
	public static final int TYPE_SLIP_BUTTON = 2;//Slip button
	public static final int TYPE_SELECTOR = 3;//Selector
	public static final int TYPE_EMPTY = 4;//like empty row
	public static final int TYPE_MULTI_CHOICE = 5;//multi-choice
	public static final int TYPE_WHEEL_TIME = 6;//time wheel
	public static final int TYPE_TEXT_RO = 7;//read-only text
	public static final int TYPE_SELECTOR_ITEM = 8;//selector item
	public static final int TYPE_LIST = 9;//list
	public static final int TYPE_WIRELESS = 10;// wireless information
	public static final int TYPE_NUMBER = 11;//number
	public static final int TYPE_SWITCH = 12;//switch
	public static final int TYPE_TEXT_ONLY = 13;// only display title
	public static final int TYPE_SMART_SWITCH = 14;// smart switch
	public static final int TYPE_DATE = 15;
	public static final int TYPE_LAYOUT_BUTTON = 16;//layout button , tips
	public static final int TYPE_HEAD_TIPS = 17; // head tips
	public static final int TYPE_HOUR_MINITURE = 18; 
	public static final int TYPE_LOGS = 19; 
	public static final int TYPE_PAIR_TEXT = 20; 
	public static final int TYPE_BIT_SETTING = 21; 
	public static final int TYPE_VIDEO_CH = 22; 
	public static final int TYPE_STR_WITH_ADD = 23; 
	/** three icons column */
	public static final int TYPE_THREE_COLUMN = 24; 
	/** display one text */
	public static final int TYPE_ONE_CONTENT = 25; 
	public static final int TYPE_SEARCH_IPC = 26; 
	public static final int TYPE_EMPTY_WITH_PARA = 27; 
	/** user account **/
	public static final int TYPE_USER_ACCOUNT = 28;
	/** Wireless Zone device **/
	public static final int TYPE_WL_DEV = 29; 
	public static final int TYPE_ENUM = 30;
	public static final int TYPE_EDIT_AND_SELECTOR = 31;
	public static final int TYPE_WIFI_SSID = 32;
	
	//device class
	public static final int DEV_ZONE = 1;//wireless zone
	public static final int DEV_REMOTE = 2;//wireless remote
	public static final int DEV_SWITCH = 3;//wireless Switch

	/**
	 * Naming TYPE_DISPLAY_ONE_ROW before its declaration compiles because it is a static
	 * compile-time constant; a row uses the one-row layout (100) until setDisplayType is called.
	 */
	private int displayType = StructXmlParam.TYPE_DISPLAY_ONE_ROW; // default
	/**
	 * -1 matches none of the TYPE_ values, which run from 1 to 32, so a row whose setType was
	 * never called can be told apart from every real type.
	 */
	private int type = -1; //default
	private String title; 
	private String content; 
	private String title2; 
	private String content2;
	private String label;
	private String optionName;
	private String week;
	/**
	 * The getter and setter pass this map reference through without copying, so changes made by
	 * any holder of the map show up here too.
	 */
	private HashMap<String,String> mapLabel;
	private boolean slipButtonEnable;
	/**
	 * The getter and setter keep and return the same array reference; selPosition is not checked
	 * against its length, so an index outside the array is kept as given.
	 */
	private String[] selectorName;
	private int selPosition;
	private String xmlVal;
	private String switchStatusXml;
	private String devArea;
	
	//For dev Remote
	private String switchName;
	private String switchID;
	
	//For integer setting
	private boolean isWithScale;
	private int numScale;
	private String strUnit; 
	
	public String getDevArea() {
		return devArea;
	}
	public void setDevArea(String devArea) {
		this.devArea = devArea;
	}

	public boolean isNumScale() {
		return isWithScale;
	}
	public void setIsNumScale(boolean isNumScale) {
		this.isWithScale = isNumScale;
	}
	public int getNumScale() {
		return numScale;
	}
	/**
	 * The parameter is named maxScale but is stored unchanged as numScale, with no range check.
	 */
	public void setNumScale(int maxScale) {
		this.numScale = maxScale;
	}
	public String getNumberUnit() {
		return strUnit;
	}
	public void setNumberUnit(String unit) {
		this.strUnit = unit;
	}
	public String getSwitchName() {
		return switchName;
	}
	public void setSwitchName(String switchName) {
		this.switchName = switchName;
	}
	public String getSwitchID() {
		return switchID;
	}
	public void setSwitchID(String switchID) {
		this.switchID = switchID;
	}
	/** display type  */	
	public static final int TYPE_DISPLAY_ONE_ROW = 100;
	public static final int TYPE_DISPLAY_TWO_ROW = 101;
	
	
	public int getDisplayType()
	{
		return displayType;
	}
	public void setDisplayType(int displayType)
	{
		this.displayType = displayType;
	}
	public String getTitle()
	{
		return title;
	}
	public void setTitle(String title)
	{
		this.title = title;
	}
	public String getContent()
	{
		return content;
	}
	public void setContent(String content)
	{
		this.content = content;
	}
	
	public String getTitle2() {
		return title2;
	}
	public void setTitle2(String title2) {
		this.title2 = title2;
	}
	public String getContent2() {
		return content2;
	}
	public void setContent2(String content2) {
		this.content2 = content2;
	}
	public HashMap<String,String> getMapLabel() {
		return mapLabel;
	}
	public void setMapLabel(HashMap<String,String> mapLabel) {
		this.mapLabel = mapLabel;
	}
	/**
	 * Reads slipButtonEnable, which starts false, so the value stays off until setBtnEnable(true)
	 * is called.
	 */
	public boolean getBtnEnable()
	{
		return slipButtonEnable;
	}
	public void setBtnEnable(boolean value)
	{
		this.slipButtonEnable = value;
	}
	public String[] getSelectorNames() {
		return selectorName;
	}
	public void setSelectorNames(String[] selectorName) {
		this.selectorName = selectorName;
	}
	public int getSelPosition() {
		return selPosition;
	}
	public void setSelPosition(int selPosition) {
		this.selPosition = selPosition;
	}
	public String getXmlVal()
	{
		return xmlVal;
	}
	public void setXmlVal(String xmlVal)
	{
		this.xmlVal = xmlVal;
	}
	/**
	 * Reads switchStatusXml, a field separate from xmlVal, so setting one never changes the other.
	 */
	public String getSwitchStatusXmlVal()
	{
		return switchStatusXml;
	}
	public void setSwitchStatusXmlVal(String xmlVal)
	{
		this.switchStatusXml = xmlVal;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getOptionName() {
		return optionName;
	}
	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
}
