/*
 * Records a video clip from the camera and hands its path back to the editing screen. When the
 * SurfaceView appears, a surface callback opens the camera for preview and picks the recording
 * size and bit rate from saved settings. The first tap on the start button releases that camera
 * and lets a MediaRecorder record. The second tap stops recording, adds the file path to the
 * RSSBean received in the intent, and starts EditorBrokeActivity with it. A Handler task counts
 * elapsed seconds while timerRunning is true, and onPause frees the recorder and then the camera.
 */
package com.garvavia.any.phone.view.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.garvavia.any.phone.R;
import com.garvavia.any.phone.data.bean.RSSBean;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class CameraTranscribeTest extends Activity implements
	View.OnClickListener {
	private SurfaceView mSurfaceview;
	private SurfaceHolder surfaceHolder;
	/**
	 * Elapsed recording time, cleared at each start and advanced once a second by task.
	 */
	private int hour = 0;
	private int minute = 0;
	private int second = 0;
	private ImageButton startBut; // 录制结束按钮
	private boolean readyToRecord = true; // true时开始录制, false时结束录制
	private boolean timerRunning;
	/**
	 * Output folder JWZT/Video under external storage, created in init; each recording gets a new
	 * file here.
	 */
	private File dir;
	private File mRecVideoFile;
	private MediaRecorder mediaRecorder;
	private int sdkVersion;
	private Camera camera;
	/**
	 * True while the camera preview runs, so the preview is stopped before the camera is released.
	 */
	private boolean isPreview;
	/** 视频分辨率 */
	private int videoHeight ;
	private int videoWidth ;
	/**
	 * Video bit rate in kilobits per second, read from the videoCode setting, or 1000 when that
	 * setting is empty.
	 */
	private int videocode;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);// 屏幕长亮
		
		
		getWindow().setFormat(PixelFormat.TRANSLUCENT); // 让窗口背景透明
		setContentView(R.layout.trans);
		
		sdkVersion = Integer.parseInt(Build.VERSION.SDK);
		Intent intent = getIntent();
		
		// bean stays null when the intent carries no extras.
		Bundle bundle = intent.getExtras();
		if(bundle !=null){
			 bean =(RSSBean)bundle.get("bean");
		}
	
		init();
	}

	
	/**
	 *  初始化控件
	 */
	public void init() {
		
		startBut = (ImageButton) findViewById(R.id.start);
		startBut.setOnClickListener(this);
		
		mSurfaceview = (SurfaceView) findViewById(R.id.surface);
		// newFilePath has already created JWZT and its parents with mkdirs, so a single mkdir is
		// enough for the Video subfolder.
		String path = newFilePath() + "/Video/";
		dir = new File(path);
		if(!dir.exists()){
			dir.mkdir();
		}
		surfaceHolder = mSurfaceview.getHolder();
		surfaceHolder.addCallback(new Callback() {

			// The camera is bound to this surface, so it is stopped and released here; the nulled
			// fields tell later code that no surface exists.
			public void surfaceDestroyed(SurfaceHolder holder) {
				if(camera!=null){
					if(isPreview){
						camera.stopPreview();
						isPreview=false;
					}
					camera.release();
					camera=null;
				}
				mSurfaceview = null;
				surfaceHolder = null;
				mediaRecorder = null;
			}

			public void surfaceCreated(SurfaceHolder holder) {
				try {
					// Any exception in this block, including a camera already in use, ends in the
					// catch below, which returns to the editor screen.
					camera=Camera.open();
					Camera.Parameters mParameters = camera.getParameters();  
					mParameters.setPreviewFrameRate(15);//设置预览帧率  
					mParameters.setPictureFormat(PixelFormat.JPEG);//设置照片的输出格式  
					mParameters.set("jpeg-quality", 100);//设置照片质量  
					
					camera.setParameters(mParameters);//应用参数 
					camera.setPreviewDisplay(holder);
					camera.startPreview();
					isPreview=true;

					Camera.Parameters parametes = camera.getParameters();
					 
					 // The recording size is picked from the camera's supported preview sizes.
					 // Each matching width overwrites the previous one, so the last match in list
					 // order wins: with 720x480 listed before 640x480 and the 高清 setting, 640x480
					 // is kept. An empty setting uses the same 640/720 rule, and any other stored
					 // value leaves the size unchanged.
					 List<Camera.Size> sizes = parametes.getSupportedPreviewSizes();
					 SharedPreferences mySharedPreferences = getSharedPreferences("JWZT_SetUpConfiguration",
							 Activity.MODE_PRIVATE); 
					 String voidSize = mySharedPreferences.getString("videoSize","");
					 System.out.println(voidSize);
					 if(voidSize!=null&&!"".equals(voidSize)){
						 if("标清".equals(voidSize)){
							 for (Size size : sizes) {
								if(size.width ==320){
									 videoWidth = size.width;
									 videoHeight = size.height;
								 }else if(size.width ==352){
									 videoWidth = size.width;
									 videoHeight = size.height; 
								 }
								 else if(size.width ==640){
									 videoWidth = size.width;
									 videoHeight = size.height;
								 }
							}
						 }else if("高清".equals(voidSize)){
							 System.out.println("ceshi dsfa");
							 for (Size size : sizes) {
								if(size.width ==640){
									 System.out.println("ceshi dsfa");
									 System.out.println(size.width);
									 videoWidth = size.width;
									 videoHeight = size.height;
								 }else if(size.width ==720){
									 videoWidth = size.width;
									 videoHeight = size.height;
								 }
							}
						 }
					 }else {
						 for (Size size : sizes) {
								if(size.width ==640){
									 System.out.println("ceshi dsfa");
									 System.out.println(size.width);
									 videoWidth = size.width;
									 videoHeight = size.height;
								 }else if(size.width ==720){
									 videoWidth = size.width;
									 videoHeight = size.height;
								 }
							}
					}
					
					
					 String VoidCode = mySharedPreferences.getString("videoCode","");
					 if(!"".equals(VoidCode)&&VoidCode!=null){
						 // A saved value such as "1500K" becomes 1500 once the K and the spaces
						 // are removed; a value that is not a number throws NumberFormatException
						 // into the catch below.
						 videocode = Integer.parseInt(VoidCode.trim().replace("K", "").trim());
					 }else{
						 videocode = 1000;
					 }
					
				} catch (Exception e) {
					e.printStackTrace();
					
					Toast.makeText(CameraTranscribeTest.this, "相机被占用,打开相机失败", Toast.LENGTH_LONG).show();
					Bundle mbundle  = new Bundle();
					Intent intent = new Intent(getApplicationContext(),
							EditorBrokeActivity.class);
					mbundle.putSerializable("bean", bean);
					intent.putExtras(mbundle);
					startActivity(intent);
					finish();
				}
				// Runs after both success and failure, so the holder is kept even when the camera
				// could not open.
				surfaceHolder = holder;
			}

			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				surfaceHolder = holder;
				
			}
		});
		// Surface type that older platform versions need for a camera preview; newer versions
		// ignore it.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		
	
	}
	
	/**为每个生成的文件命名*/
	public static String getUUID() {
		// Keeps the five hex groups and drops the four hyphens between them, which gives 32 hex
		// digits.
		String uuid = UUID.randomUUID() + "";
		// uuid 实际长度36
		return (uuid.substring(0, 8) + uuid.substring(9, 13)
				+ uuid.substring(14, 18) + uuid.substring(19, 23) + uuid
				.substring(24));
	}

	/**
	 * The first tap starts recording and the second stops it; readyToRecord is flipped at the end
	 * of either branch whether or not the calls succeeded, so the next tap always takes the other
	 * branch.
	 */
	@SuppressLint("NewApi") 
	public void onClick(View v) {
		if (readyToRecord) {
			startBut.setBackgroundDrawable(null);
			startBut.setBackgroundResource(R.drawable.recorder_button_stop);	
			// With VideoSource.CAMERA and no camera handed over, MediaRecorder opens the camera
			// itself, so the preview camera must be released first.
			if(isPreview){
				camera.stopPreview();
				camera.release();
				camera=null;
			}		
			second = 0;
			minute=0;
			hour = 0;
			timerRunning = true;
			mediaRecorder = new MediaRecorder();
			mediaRecorder.reset();
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			// MediaRecorder needs this order: sources, then output format, then encoders and video
			// size; calls made out of order throw IllegalStateException.
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mediaRecorder.setVideoSize(videoWidth,videoHeight);	
            // videocode is the rate set in BrokeSetupActivity, in K (1000) bits per second.
            mediaRecorder.setVideoEncodingBitRate(videocode * 1000);
			try {	
				// createTempFile puts its own random digits between the UUID prefix and the .mp4
				// suffix, inside dir.
				mRecVideoFile = File.createTempFile( getUUID(), ".mp4", dir );

			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				// Without a file (createTempFile failed) this throws into the failure dialog below.
				mediaRecorder.setOutputFile(mRecVideoFile.getAbsolutePath());
				mediaRecorder.prepare();
				// The timer is posted before start(). timerRunning is already true, so the task
				// keeps rescheduling itself.
				handler.postDelayed(task, 1000);
				mediaRecorder.start();
				Toast.makeText(this, "开始录制", Toast.LENGTH_SHORT).show();
				
			} catch (final Exception e1) {
				// Every prepare/start failure, and a missing output file, is reported as an
				// unsupported resolution. OK closes the screen; Cancel stays on it.
				new AlertDialog.Builder(CameraTranscribeTest.this).setTitle("提示信息")
				.setMessage("录制失败，不支持该分辨率，请在爆料设置中设置或者使用系统拍摄！")
				.setPositiveButton("确定",
						new android.content.DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {
								
								CameraTranscribeTest.this.finish();
							}
						})
				.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							
							public void onClick(DialogInterface dialog, int which) {

							}
						}).show();
				
			}
			readyToRecord = !readyToRecord;
		} else {
			try {
				

				// The timer stops first, so task does not reschedule itself on its next run.
				timerRunning = false;//定时器结束
				mediaRecorder.stop();
				mediaRecorder.release();
				mediaRecorder = null;
				Toast.makeText(getApplicationContext(), "录制结束", Toast.LENGTH_SHORT).show();
				// finish() only marks the activity to close, so the steps below still run.
				finish();

				bean.getList().add(mRecVideoFile.getAbsolutePath());
				Uri uri = Uri.fromFile(mRecVideoFile);
				
				Intent scanIntent = new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
				// Asks the media scanner to index the new file, so it appears in gallery apps.
				sendBroadcast(scanIntent);
				
				 Bundle bundle  = new Bundle();
				 Intent intent = new Intent(getApplicationContext(),
							EditorBrokeActivity.class);
				 bundle.putSerializable("bean", bean);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				
			} catch (Exception e1) {
				e1.printStackTrace();
				Toast.makeText(this, "出错啦", Toast.LENGTH_LONG).show();
			}
			readyToRecord = !readyToRecord;
			// The preview is reopened at 5 fps with JPEG quality 85; when the surface is gone or
			// the camera cannot open, the exception is only logged.
			try{
				camera=Camera.open();
				Camera.Parameters mParameters = camera.getParameters();  
				mParameters.setPreviewFrameRate(5);//设置预览帧率  
				mParameters.setPictureFormat(PixelFormat.JPEG);//设置照片的输出格式  
				mParameters.set("jpeg-quality", 85);//设置照片质量  
				
				camera.setParameters(mParameters);//应用参数 
				
				camera.setPreviewDisplay(surfaceHolder);
				camera.startPreview();
				isPreview=true;
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	} 
	
	
	
	/**
	 * The item being edited. It arrives in the intent and is passed to EditorBrokeActivity on
	 * every exit, and the stop branch adds the recording's path to its list.
	 */
	private RSSBean bean;
	/**
	 * Never calls super: it stops the recorder if one exists and then returns to
	 * EditorBrokeActivity with the bean.
	 */
	@Override
	public void onBackPressed() {
	
		 if(mediaRecorder != null){
			 try {
				 // stop() throws when the recorder never started (a failed prepare, or back
				 // right after the start tap); the recorder is released all the same.
				 mediaRecorder.stop();
			 } catch (RuntimeException e) {
				 e.printStackTrace();
			 }
			 mediaRecorder.release();
			 mediaRecorder = null;
		 }
		Bundle bund = new Bundle();
		Intent intent = new Intent(getApplicationContext(), EditorBrokeActivity.class);
		bund.putSerializable("bean", bean);
		intent.putExtras(bund);
		startActivity(intent);
		finish();
		
	}
	@Override
    protected void onPause() {  
        super.onPause(); 
        // The recorder goes first, because releaseMediaRecorder relocks the camera, which
        // releaseCamera then frees.
        releaseMediaRecorder();
        releaseCamera();
        MobclickAgent.onPause(this);
    } 

   


  @Override  
  public void onResume() {  
      super.onResume();
      
	  MobclickAgent.onResume(this);
  }  
	private void releaseMediaRecorder(){
	    if (mediaRecorder != null) {
	        mediaRecorder.reset();    
	        mediaRecorder.release();   
	        mediaRecorder = null;
	        if (camera != null){
	            // lock() takes the camera back from the media framework after recording.
	            camera.lock();        
	        }
	    }
	}
	
	
	//释放相机资源
	private void releaseCamera() {
       if (camera != null){
	    	camera.release();
	    	camera = null;
	    }
	}
		
	/**
	 * 声明handler
	 */
	private Handler handler = new Handler();
	/**
	 * Runs on the main thread. It reschedules itself only while timerRunning is true and carries
	 * seconds into minutes and minutes into hours, so 0:59:59 plus one tick gives 1:00:00.
	 */
	private Runnable task = new Runnable() {
		public void run() {
			if (timerRunning) {
				// 1000表示多少毫秒后执行，这里的runnable是要执行的内容
				handler.postDelayed(this, 1000);
				second++;
				if (second >= 60) {
					minute++;
					second = second % 60;
				}
				if (minute >= 60) {
					hour++;
					minute = minute % 60;
				}
			}

		}
	};
	/**
	 * Creates JWZT and any missing parent folders under external storage and returns the path
	 * without a trailing slash, so callers append "/" themselves.
	 */
	public String newFilePath() {
		String path = Environment.getExternalStorageDirectory() + "/JWZT/";
		File filePath = new File(path);
		if (!filePath.exists()) {
			filePath.mkdirs();
		}
		return filePath.getPath();
	}
	// 补齐两位数字
	public String format(int inter) {
		// Only one-digit values are padded: 5 gives "05", 12 gives "12", and -5 stays "-5" because
		// its text has two characters.
		String time = null;
		String str = String.valueOf(inter);
		if (str.length() == 1)
			time = "0" + str;
		else {
			time = str;
		}
		return time;
	}

	
}
