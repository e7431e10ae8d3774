/*
 * Reads a local XML file of programs with a pull parser into ContentBeans that carry text fields,
 * an image list from pic_url and a picture list from piclist_url. A bean and its two lists are
 * created at each program start tag, filled by the child tags that follow, and added to the result
 * at the program end tag. Parsing state sits in the fields, so one instance parses one file at a
 * time.
 */
package com.garvavia.any.phone.data.util;

import com.garvavia.any.phone.data.bean.ContentBean;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/*
 * 每个节目解析时带有图片列表。
 */
public class ContentParser {
	/**
	 * Starts empty so a file with no programs element yields an empty list; because it is an
	 * instance field, a second call on such a file appends to the first call's list.
	 */
	private  List<ContentBean> list=new ArrayList<ContentBean>();
	private ContentBean contentBean;
	private  ArrayList<String> pic_url;
	private  ArrayList<String> piclist;
	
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
  		    		 // Fresh lists per program keep each bean's image and picture lists separate.
  		    		 piclist=new ArrayList<String>();
  		    	 }else
  		    	 if("id".equals(parser.getName())){
  		    		// nextText leaves the parser on the element's end tag, which the next() at the
  		    		// loop bottom steps past.
  		    		String id=parser.nextText();
  		    		 contentBean.setId(id);
  		    		
  		    	}else if("name".equals(parser.getName())){
  		    		String name=parser.nextText();
  		    		contentBean.setName(name);
  		    		
  		    	}else if("preTitle".equals(parser.getName())){
  		    		String preTitle=parser.nextText();
  		    		contentBean.setPreTitle(preTitle);
  		    	}
  		    	else if("pic_url".equals(parser.getName())){
  		    		String imageurl=parser.nextText();
  		    		pic_url.add(imageurl);
  		    		
  		    	}else if("play_url".equals(parser.getName())){
  		    		String playurls=parser.nextText();
  		    		contentBean.setPlayurls(playurls);
  		    		
  		    	}else if ("pubtime".equals(parser.getName())){
  		    		String pubtime=parser.nextText();
  		    		contentBean.setPubtime(pubtime);
  		    		
  		    	}else if("comment_url".equals(parser.getName())){
  		    		String commemt_url=parser.nextText();
  		    		contentBean.setComment_url(commemt_url);
  		    		
  		    	}else if("content".equals(parser.getName())){
  		    		String content=parser.nextText();
  		    		contentBean.setContent(content);
  		    	}else if("director".equals(parser.getName())){
  		    		String director=parser.nextText();
  		    		contentBean.setDirector(director);
  		    	}else if("description".equals(parser.getName())){
  		    		String description=parser.nextText();
  		    		contentBean.setDescription(description);
  		    	}else if("click_url".equals(parser.getName())){
  		    		String click_url=parser.nextText();
  		    		contentBean.setClick_url(click_url);
  		    	}else if("piclist_url".equals(parser.getName())){
  		    		String piclist_ss=parser.nextText();
  		    		// Empty piclist_url entries are dropped, while empty pic_url entries are kept.
  		    		if(piclist_ss!=null&&!piclist_ss.equals("")){
  		    			piclist.add(piclist_ss);
  		    		}
  		    	}else if("news_arg5".equals(parser.getName())){
  		    		// Only news_arg5 and editor are trimmed; the other fields keep surrounding
  		    		// whitespace.
  		    		String new_arg5=parser.nextText().trim();
  		    		contentBean.setNews_arg5(new_arg5);
  		    	}else if("editor".equals(parser.getName())){
  		    		String editor=parser.nextText().trim();
  		    		contentBean.setEditor(editor);
  		    	}
  		    	
  		    	 break;
  		     case XmlPullParser.END_TAG:
  		    	 if("program".equals(parser.getName())){
  		    		// Attaches the lists collected since the program start tag, then clears
  		    		// contentBean before the next program begins.
  		    		contentBean.setImageurl(pic_url);
  		    		contentBean.setPiclist(piclist);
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
}
