/*
 * A started, unbindable service that refreshes the cached main XML on a background thread each
 * time it receives a start command. The refresh happens only if a cached copy already exists at a
 * path named after the URL's hashCode. In that case the XML is downloaded again through
 * DownloadXmlTOLocal, and a result of 1 triggers a broadcast. A missing cache file means nothing
 * is downloaded or sent.
 */
package com.garvavia.any.phone.data.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.garvavia.any.phone.data.util.DownloadXmlTOLocal;

import java.io.File;

public class LoadMainService extends Service {
         
	      private String url="http://m.citysite.example/nodeXml/2.xml";
	      private File mainFile;
	      private String path=Environment.getExternalStorageDirectory()+"/Anyang/XML1/"+String.valueOf(url.hashCode())+".xml";
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
   @Override
public int onStartCommand(Intent intent, int flags, int startId) {
	   new Thread(new Thread(){
		public void run() {
			
			  mainFile=new File(path);
		      if(mainFile.exists())
		      {
		    	  
		    	  int result= DownloadXmlTOLocal.downloadXml(url);
		    	  if(result==1)
		    	  {           	
		    		 Intent intent=new Intent(); 				
			    	 intent.setAction("cn.jwzt.load_over");
			    	 // The broadcast is sticky, so a receiver registered after the download
			    	 // finishes still gets it.
			    	 LoadMainService.this.sendStickyBroadcast(intent);
		    	  }
		      }
			super.run();
		}
			   
			   
		   }).start();
	
	   
	return super.onStartCommand(intent, flags, startId);
}
}
