/*
 * Gathers endpoint addresses, a local storage folder, and another app's package and activity names
 * as static constants for the rest of the app. Every value is fixed when the class is first
 * loaded. Only getESD and getDir depend on the device, through its external storage directory.
 */
package com.garvavia.any.phone.config;

import android.os.Environment;

import java.io.File;

public class Urls {
	public final static String CITYBUS = "http://m.citysite.example/Cbus.shtml";
	public final static String LONGBUS="http://m.citysite.example/Pbus.shtml";
	public final static String FLIGHT="http://m.citysite.example/flight.shtml";
	public final static String TRAINSHTML="http://m.citysite.example/train.shtml";
	public final static String TRAIN = "http://ask.citysite.example/";
	public final static String FORUM = "http://board.citysite.example";
	public final static String BASIC_URL = "http://m.citysite.example/nodeXml/2.xml";
	public final static String BROADCAST = "http://m.citysite.example/manualXml/liveChannel/livefm.xml";
	public final static String ABOUTOUR = "http://m.citysite.example/manualXml/aboutUs/aboutUs_android@2015x.png";
	public final static String LIVE = "http://m.citysite.example/manualXml/liveChannel/live.xml";
	public static final String OPINION = "http://m.citysite.example/soms4/web/PHPUserinfo/feedback_interface.jsp";
	public final static String ASSEMBLED = "http://m.citysite.example";

	/**
	 * Read once during class initialization, so a storage change after the class loads is not
	 * reflected here.
	 */
	public final static File getESD = Environment.getExternalStorageDirectory();
	/**
	 * Concatenating a File uses its path string, so this is the storage root followed by
	 * /Anyang/XML1/. The trailing slash lets callers append a file name directly.
	 */
	public final static String getDir = getESD + "/Anyang/XML1/";

	/**
	 * Ends with a question mark so callers can append query parameters straight after it.
	 */
	public static final String urltoget = "http://m.citysite.example:8282/searcher/search?";
	public static final String getYaoKan ="http://m.citysite.example:8282/soms4/servlet/YaokanServlet?function=getInfo";
	public static final String commitYaoKan ="http://m.citysite.example:8282/soms4/servlet/YaokanServlet?function=addInfo";
	
	
	public static final String BROKE = "m.citysite.example:8282";
	/**
	 * Built from BROKE at class load, so changing the host in BROKE changes this URL as well.
	 */
	public static final String SEARCH = "http://" + BROKE + "/searcher/search";
	public static final String CFLAG ="YOUR_CFLAG";
	
	public static final String baseUrl = "http://yao.cutv.com/plugin.php";
	public static final String regUrl = "http://yao.cutv.com/plugin.php?id=cutv_shake:api_get_verify_register";
	public static final String codeUrl = "http://yao.cutv.com/plugin.php?id=cutv_shake:api_get_verify_sms";
	
	
	public static final String SHAKE_DOWNLOAD_URL = "http://www.citysite.example/download/ShakeWatch2.0.apk";
	
	
	public static final String SHARE_PACKAGR = "com.cutv.shakewatch";
	public static final String SHARE_CLASS = "com.cutv.shakeshake.MainActivity";
	
	
}
