/*
 * Parses a local XML file into DirectoryPlayBeans, one per program element, each holding a name,
 * an image URL and separate play URLs for 3G and Wi-Fi. A bean is created at a program start tag,
 * filled by its child tags and added at the program end tag. The result list exists only once a
 * programs start tag has been seen.
 */
package com.garvavia.any.phone.data.util;

import android.util.Xml;

import com.garvavia.any.phone.data.bean.DirectoryPlayBean;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class DirectoryParser {
	 /**
	  * Null until a programs start tag appears, so a file without one returns null.
	  */
	 private  List<DirectoryPlayBean> mPlayBeans;
	 private DirectoryPlayBean mPlayBean;
	 
	
	   public List<DirectoryPlayBean> parserXml(String path) throws Exception  {
		   InputStream is =new FileInputStream(path);
		   XmlPullParser parser= Xml.newPullParser();
	       parser.setInput(is, "UTF-8");
	       int type=parser.getEventType();
	    
	      
	  	   while(type!=XmlPullParser.END_DOCUMENT){
	  		   switch(type){
	  		     case XmlPullParser.START_TAG:
	  		    	 if("programs".equals(parser.getName())){
	  		    		 mPlayBeans=new ArrayList<DirectoryPlayBean>();
	  		    	 }else
	  		    	 if("program".equals(parser.getName())){
	  		    		mPlayBean =new DirectoryPlayBean();
	  		    	 }else
	  		    	if("name".equals(parser.getName())){
	  		    		String name=parser.nextText();
	  		    		mPlayBean.setName(name);
	  		    		
	  		    	}
	  		    	else if("imageurl".equals(parser.getName())){
	  		    		String imageurl=parser.nextText();
	  		    		mPlayBean.setImageurl(imageurl);
	  		    		
	  		    	}else if("android_play_3g".equals(parser.getName())){
	  		    		String playurl=parser.nextText();
	  		    		mPlayBean.setAndroid_play_3g(playurl);
	  		    		
	  		    	}
	  		    	else if("android_play_wifi".equals(parser.getName())){
	  		    		String playurlwifi=parser.nextText();
	  		    		mPlayBean.setAndroid_play_wifi(playurlwifi);
	  		    		
	  		    	}
	  		    	 
	  		    	
	  		    	 break;
	  		     case XmlPullParser.END_TAG:
	  		    	 // The program end tag is the only end tag acted on; the children's end tags
	  		    	 // are consumed by nextText.
	  		    	 if("program".equals(parser.getName())){
	  		    		 mPlayBeans.add(mPlayBean);
	  		    		mPlayBean=null;
	  		    		
	  		    	}
	  		    	
	  		    	 break;
	  		    }
	  		   type=parser.next();
	        }
		   is.close();
		   return mPlayBeans;
	   }

}
