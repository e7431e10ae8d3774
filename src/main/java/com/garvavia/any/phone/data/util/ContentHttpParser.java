/*
 * Reads a local XML file with a pull parser and turns each program element into a ContentBean
 * whose image list comes from its pic_url children. A bean is created at a program start tag,
 * filled by the child tags that follow, and added to the result at the program end tag, with that
 * state held in the fields. The static helpers copy a stream into a byte array and wrap a string
 * as a stream.
 */
package com.garvavia.any.phone.data.util;

import com.garvavia.any.phone.data.bean.ContentBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * 每个节目解析时带有图片列表。
 */
public class ContentHttpParser {
	/**
	 * Created only at a programs start tag, so a file without one makes parserXml return null.
	 */
	private  List<ContentBean> list;
	private ContentBean contentBean;
	private  ArrayList<String> pic_url;
	
   public List<ContentBean> parserXml(String path) throws Exception  {
	   InputStream is =new FileInputStream(path);
	   XmlPullParserFactory factory=XmlPullParserFactory.newInstance();
       XmlPullParser parser=factory.newPullParser();
       parser.setInput(is, "UTF-8");
       int type=parser.getEventType();
    
      
  	   while(type!=XmlPullParser.END_DOCUMENT){
  		   switch(type){
  		     case XmlPullParser.START_TAG:
  		    	 if("programs".equals(parser.getName())){
  		    		 list=new ArrayList<ContentBean>();
  		    	 }else
  		    	 if("program".equals(parser.getName())){
  		    		 contentBean =new ContentBean();
  		    		 pic_url=new ArrayList<String>();
  		    	 }else
  		    	 if("id".equals(parser.getName())){
  		    		// Child tags must sit inside a program element, since contentBean is null
  		    		// outside one; nextText leaves the parser on the child's end tag, which the
  		    		// next() at the loop bottom steps past.
  		    		String id=parser.nextText();
  		    		 contentBean.setId(id);
  		    		
  		    	}else if("name".equals(parser.getName())){
  		    		String name=parser.nextText();
  		    		contentBean.setName(name);
  		    		
  		    	}else if("pic_url".equals(parser.getName())){
  		    		String imageurl=parser.nextText();
  		    		pic_url.add(imageurl);
  		    		
  		    	}else if("play_url".equals(parser.getName())){
  		    		String playurls=parser.nextText();
  		    		contentBean.setPlayurls(playurls);
  		    		
  		    	}else if ("pubtime".equals(parser.getName())){
  		    		String pubtime=parser.nextText();
  		    		contentBean.setPubtime(pubtime);
  		    		
  		    	}
  		    	
  		    	 break;
  		     case XmlPullParser.END_TAG:
  		    	 if("program".equals(parser.getName())){
  		    		contentBean.setImageurl(pic_url);
  		    		 list.add(contentBean);
  		    		contentBean=null;
  		    		
  		    	}
  		    	
  		    	 break;
  		    }
  		   type=parser.next();
        }
	   is.close();
	   return list;
   }
   
   /**
    * Copies in 1 KB chunks until read stops returning data, then closes both streams, including
    * the caller's input stream.
    */
   public static byte[] readInput(InputStream in) throws IOException {
	   ByteArrayOutputStream out = new ByteArrayOutputStream( );
	   byte[ ] buffer =new byte[1024];
	    int  len= 0;
	   while ((len=in.read(buffer)) > 0) {
	    out.write(buffer, 0,len);
	    }
	    out.close( );
	    in.close( );
	   return out.toByteArray( );
	   }
   /**
    * Returns null for null or blank input; the bytes use the platform default charset.
    */
   public static InputStream getStringStream(String sInputString){
		ByteArrayInputStream tInputStringStream = null;
		if (sInputString != null && !sInputString.trim().equals("")) {			
		tInputStringStream = new ByteArrayInputStream(sInputString.getBytes());			
		}		
		return tInputStringStream;
		}	   
   
}
