/*
 * Parses a local XML file of nodes into ListTitleBeans, each with a trimmed name, attr, prop1, a
 * list of xml_url addresses and a list of node_pic image URLs. A bean and its two lists are made
 * at each node start tag and added at the node end tag. The result list exists only after a nodes
 * start tag.
 */
package com.garvavia.any.phone.data.util;

import android.util.Xml;

import com.garvavia.any.phone.data.bean.ListTitleBean;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class FirstXmlParser {
	private  List<ListTitleBean> list;
	private ListTitleBean titleBean;
	/**
	 * Replaced at every node start tag, so each bean keeps its own address and image lists.
	 */
	private  ArrayList<String> urlList;
	private  ArrayList<String> node_pic;
	
   public List<ListTitleBean> parserXml(String path) throws Exception  {
	   InputStream is =new FileInputStream(path);
	   XmlPullParser parser=Xml.newPullParser();
       parser.setInput(is, "UTF-8");
       int type=parser.getEventType();
    
      
  	   while(type!=XmlPullParser.END_DOCUMENT){
  		   switch(type){
  		     case XmlPullParser.START_TAG:
  		    	 if("nodes".equals(parser.getName())){
  		    		 list=new ArrayList<ListTitleBean>();
  		    	 }else
  		    	 if("node".equals(parser.getName())){
  		    		 titleBean =new ListTitleBean();
  		    		 urlList=new ArrayList<String>();
  		    		 node_pic=new ArrayList<String>();
  		    	 }
  		    	 else if("name".equals(parser.getName())){
  		    		String name=parser.nextText().trim();
  		    		titleBean.setName(name.trim());
  		    		
  		    	}else if("attr".equals(parser.getName())){
  		    		String attr=parser.nextText();
  		    		titleBean.setAttr(attr);
  		    		
  		    	}else if("xml_url".equals(parser.getName())){
  		    		String xml_url=parser.nextText();
  		    		urlList.add(xml_url);
  		    		
  		    	}else if("node_pic".equals(parser.getName())){
  		    		String imageurl=parser.nextText();
  		    		node_pic.add(imageurl);
  		    		
  		    	}else if("prop1".equals(parser.getName())){
  		    		String prop1=parser.nextText();
  		    		titleBean.setProp1(prop1);
  		    		
  		    	}
  		    	
  		    	 break;
  		     case XmlPullParser.END_TAG:
  		    	 if("node".equals(parser.getName())){
  		    		titleBean.setAddress(urlList);
  		    		titleBean.setImageurl(node_pic);
  		    		 list.add(titleBean);
  		    		titleBean=null;
  		    		
  		    	}
  		    	
  		    	 break;
  		    }
  		   type=parser.next();
        }
	   // Returns null when the file has no nodes element.
	   return list;
   }
}
