/*
 * Uploads queued TaskInfo entries one at a time and reports each stage through sticky broadcasts.
 * Every start runs a MyThread, which takes the head of the static allTask list and packs the
 * draft's files into a zip, or reuses one already there. It then asks SendRequestManager for the
 * server's breakpoint and streams the zip by POST from that offset. While bytes go out, a shared
 * static Timer posts progress every second, and the handler turns codes 0 to 4 and 6 into
 * broadcasts. Callers set serverAddress and add tasks to allTask first; every path out of an
 * attempt removes the task from the list.
 */
package com.garvavia.any.phone.data.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.garvavia.any.phone.data.bean.TaskInfo;
import com.garvavia.any.phone.data.util.FileUtil;
import com.garvavia.any.phone.data.util.SendRequestManager;
import com.garvavia.any.phone.data.util.ServerMsgInfo;
import com.garvavia.any.phone.data.util.UploadHandler;
import com.garvavia.any.phone.view.ui.CommonActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

public class MainService extends Service {

	/**
	 * Shared upload queue. The upload loop checks membership before each read, so removing the
	 * task from this list stops its transfer.
	 */
	public static List<TaskInfo> allTask = new ArrayList<TaskInfo>();
	public static String serverAddress;
	public static boolean isrun = true;
	/**
	 * The Timer and its TimerTask are static, shared by all threads and created lazily by the
	 * upload loop. stopTimer sets both back to null.
	 */
	private static Timer timer = null;
	private static TimerTask timerTask = null;
	/**
	 * The loop schedules only while this is 2 and then sets it to 3, so the timer task is
	 * scheduled once per Timer.
	 */
	private static int timerState = 2; // 2:取消后;3:执行中

	/**
	 * A Handler built without a Looper binds to the thread constructing the service. It turns each
	 * code into a sticky broadcast with the TaskInfo under "info" and the code under "what"; code
	 * 5 and unknown codes are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:// 上传文件封装完成
				Intent intent = new Intent();
				intent.setAction("com.garvavia.cn.main.UploadManagerReceiver");

				Bundle bundle = new Bundle();
				bundle.putSerializable("info", (TaskInfo) msg.obj);
				intent.putExtras(bundle);
				intent.putExtra("what", 0);
				MainService.this.sendStickyBroadcast(intent);
				break;
			case 1:// 上传中
				Intent intentone = new Intent();
				intentone.setAction("com.garvavia.cn.main.UploadManagerReceiver");

				Bundle bundleone = new Bundle();
				bundleone.putSerializable("info", (TaskInfo) msg.obj);
				intentone.putExtras(bundleone);
				intentone.putExtra("what", 1);
				MainService.this.sendStickyBroadcast(intentone);
				break;
			case 2:// 上传中断
				Intent intenttwo = new Intent();
				intenttwo.setAction("com.garvavia.cn.main.UploadManagerReceiver");

				Bundle bundletwo = new Bundle();
				bundletwo.putSerializable("info", (TaskInfo) msg.obj);
				intenttwo.putExtras(bundletwo);
				intenttwo.putExtra("what", 2);
				MainService.this.sendStickyBroadcast(intenttwo);
				break;
			case 3:// 打包文件不存在
				Intent intentthree = new Intent();
				intentthree.setAction("com.garvavia.cn.main.UploadManagerReceiver");

				Bundle bundlethree = new Bundle();
				bundlethree.putSerializable("info", (TaskInfo) msg.obj);
				intentthree.putExtras(bundlethree);
				intentthree.putExtra("what", 3);
				MainService.this.sendStickyBroadcast(intentthree);
				break;
			case 4:// 上传完成
				Intent intentfour = new Intent();
				intentfour.setAction("com.garvavia.cn.main.UploadManagerReceiver");

				Bundle bundlefour = new Bundle();
				bundlefour.putSerializable("info", (TaskInfo) msg.obj);
				intentfour.putExtras(bundlefour);
				intentfour.putExtra("what", 4);
				MainService.this.sendStickyBroadcast(intentfour);
				break;
			case 6:// 上传文件失败
				Intent intentsix = new Intent();
				intentsix.setAction("com.garvavia.cn.main.UploadManagerReceiver");

				Bundle bundlesix = new Bundle();
				bundlesix.putSerializable("info", (TaskInfo) msg.obj);
				intentsix.putExtras(bundlesix);
				intentsix.putExtra("what", 6);
				MainService.this.sendStickyBroadcast(intentsix);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Binding is not supported; the service only works through start requests.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		
		super.onCreate();
	}

	/**
	 * Each start launches one MyThread, which handles at most the single task at the head of
	 * allTask, so one start is needed per queued task.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		
		super.onStart(intent, startId);

		addTask();
	}

	private void addTask() {

		new MyThread().start();

	}

	/**
	 * A cancelled Timer or TimerTask cannot be scheduled again, so both are discarded and the next
	 * upload creates fresh ones. Resetting timerState to 2 lets that upload schedule again.
	 */
	public static void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		timerState = 2;
	}

	/**
	 * Holds the allTask lock for the whole attempt, so a second MyThread waits and then handles
	 * whatever has become the head of the list.
	 */
	public class MyThread extends Thread {

		@Override
		public void run() {
			synchronized (allTask) {
				if (allTask.size() > 0) {
					TaskInfo task = allTask.get(0);
					try {
						doTask(task);
					} catch (Exception e1) {
						e1.printStackTrace();
						// 打包或读草稿出错: 和打包文件不存在一样报告, 并移出队列
						Message msgs = handler.obtainMessage();
						msgs.what = 3;
						msgs.obj = task;
						handler.sendMessage(msgs);
						allTask.remove(task);
					}
				}
			}
			super.run();
		}

		/**
		 * Builds or reuses the zip, records its size and path in the task, uploads from the
		 * server's breakpoint, and reports the outcome through handler codes.
		 */
		public void doTask(final TaskInfo task) throws Exception {
			File zipFile = null;
			File res = null;
			if (task != null) {
				File xmlfile = new File(task.getDataXmlPath());
				// Directory of the draft XML, taken as the path before its last slash; for
				// example, /sdcard/a/b.xml gives /sdcard/a. A path with no slash throws here, and
				// MyThread reports that as code 3.
				String path = xmlfile.getPath().substring(0,
						xmlfile.getPath().lastIndexOf("/"));
				File existingZip = new File(path + "/" + task.getTask_name()
						+ ".zip");
				// Reusing a zip from an earlier attempt keeps the bytes identical, so skipping to
				// the server's breakpoint lines up with what the server already holds.
				if (existingZip.exists()) {
					zipFile = existingZip;
				} else {
					ArrayList<String> listitem = CommonActivity
							.getCaoGaoMsg(xmlfile).getList();
					// String.replace changes every ".xml" in the path, not only the extension. The
					// resulting -copy.xml sibling is added to the draft's listed files before
					// packing.
					File copyXML = new File(xmlfile.getPath().replace(".xml",
							"-copy.xml"));
					listitem.add(copyXML.getPath());
					zipFile = FileUtil
							.packageFile(task.getTask_name(), path, listitem);
				}

			} else {
				// A null task can only come from a null entry at the head of the list, and
				// remove(null) takes that entry out.
				Message msgs = handler.obtainMessage();
				msgs.what = 3;
				msgs.obj = task;
				if (handler != null)
					handler.sendMessage(msgs);
				stopTimer();
				allTask.remove(task);
				return;
			}
			if (zipFile.exists()) {
				res = zipFile;
			} else {
				Message msgs = handler.obtainMessage();
				msgs.what = 3;
				msgs.obj = task;
				if (handler != null)
					handler.sendMessage(msgs);
				stopTimer();
				allTask.remove(task);
				return;
			}
			if (res.exists()) {

				// The whole zip size in bytes is recorded here, and later compared with the bytes
				// sent.
				task.setTask_length(String.valueOf(res.length()));
				task.setTask_path(res.getPath());

				Message fileOver = handler.obtainMessage();
				fileOver.what = 0;
				fileOver.obj = task;
				if (handler != null)
					handler.sendMessage(fileOver);
			} else {

				Message msgs = handler.obtainMessage();
				msgs.what = 3;
				msgs.obj = task;
				if (handler != null)
					handler.sendMessage(msgs);
				stopTimer();
				allTask.remove(task);
				return;
			}

			// A null reply abandons the task with no broadcast at all.
			ServerMsgInfo smInfo = SendRequestManager.sendUpRequest(
					serverAddress, res.getName());
			if (smInfo == null) {
				allTask.remove(task);
				return;
			}

			try {
				// The number of bytes the server already holds. A non-numeric value throws, and
				// the catch below reports it as code 2.
				int backPoints = Integer.parseInt(smInfo.getBreakpoints());
				String actionUrl = "http://"
						+ serverAddress
						+ "/mobileServer/cms/service/cms.Interface.MobileServlet?function=UpLoadFile&FileID="
						+ res.getName();
				URL url = new URL(actionUrl);
				HttpURLConnection con = (HttpURLConnection) url.openConnection();
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setUseCaches(false);

				con.setRequestMethod("POST");
				con.setInstanceFollowRedirects(true);
				// Chunked streaming sends the body in 128K pieces, without first buffering it
				// whole or knowing its length.
				con.setChunkedStreamingMode(128 * 1024); // 128K
				con.connect();

				OutputStream outstr = con.getOutputStream();
				FileInputStream fStream = new FileInputStream(res);

				// 跳过断点
				fStream.skip(backPoints);

				int len = 0;
				// Counts from the breakpoint, so it tracks the file offset reached; for example,
				// breakpoint 4096 plus one full read gives 6144.
				int size = backPoints;
				byte[] buffer = new byte[2048];
				// Stops at end of file, when the task leaves allTask, or when taskStatus is 1. The
				// status check runs after the read, so that last buffer is neither written nor
				// counted.
				while ((allTask.indexOf(task)) > -1
						&& (len = fStream.read(buffer)) != -1) {
				
					if(task.getTaskStatus()==1)
					{
						task.setTaskstop(1);
						break;
					}
					
					outstr.write(buffer, 0, len);
					outstr.flush();

					size += len;
					task.setTask_upsize(String.valueOf(size));

					// The first write creates the Timer and TimerTask, which are scheduled to send
					// code 1 after 500 ms and then every second.
					if (timer == null) {
						timer = new Timer();
					}
					if (timerTask == null) {
						timerTask = new TimerTask() {
							@Override
							public void run() {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = task;
								if (handler != null)
									handler.sendMessage(msg);
							}
						};
					}
					if (timerState == 2) {
						if (timer != null && timerTask != null) {
							timer.schedule(timerTask, 500, 1000);
						}
						timerState = 3;
					}
				}
				// A full upload: for example, a 10000-byte zip sent from breakpoint 0 ends with
				// size 10000. Reading the response completes the POST.
				if (size >= Integer.parseInt(task.getTask_length())) {
					fStream.close();
					stopTimer();
					InputStream input = con.getInputStream();

					StringBuffer buff = new StringBuffer();
					while (true) {
						int ch = input.read();
						if (ch != -1) {
							buff.append((char) ch);
						} else
							break;
					}
					outstr.close();

					// Each byte was appended as a char between 0 and 255. ISO-8859-1 turns those
					// chars back into the same bytes, which are then decoded as UTF-8.
					String XMLMessage = new String(buff.toString().getBytes(
							"iso8859-1"), "utf-8");
					System.out.println("上传后返回的  xml 信息为：");
					System.out.println(XMLMessage);
					String success = "";
					String rultmsg = "";
					try {
						SAXParserFactory factory = SAXParserFactory
								.newInstance();
						SAXParser saxParser = factory.newSAXParser();
						XMLReader xmlreader = saxParser.getXMLReader();
						UploadHandler uhandler = new UploadHandler();
						xmlreader.setContentHandler(uhandler);
						InputSource inputsource = new InputSource(
								new ByteArrayInputStream(
										XMLMessage.getBytes()));
						xmlreader.parse(inputsource);

						// The list is read as a success flag followed by result text. A single
						// entry makes get(1) throw; the catch swallows that, leaving rultmsg
						// empty, so the upload counts as failed.
						List<String> listxml = uhandler.getValue();
						if (listxml != null && listxml.size() > 0) {
							success = listxml.get(0);
							rultmsg = listxml.get(1);
						}
						System.out.println("success : " + success);
						System.out.println("rultmsg : " + rultmsg);

					} catch (Exception e) {
						e.printStackTrace();
					}
					// Success needs both "1" and "true". With taskStatus 0, the completion
					// request's reply picks code 4 or 6. Otherwise only taskstop is cleared and no
					// code is sent.
					if ("1".equals(success) && "true".equals(rultmsg)) {
						
						if(task.getTaskStatus() == 0)
						{
						String result = SendRequestManager.sendUpOverRequest(
								serverAddress, task.getTask_name() + ".zip");
						if ("1".equals(result)) {

							Message overMsg = handler.obtainMessage();
							overMsg.what = 4;
							overMsg.obj = task;
							if (handler != null)
								handler.sendMessage(overMsg);

						} else {
							stopTimer();
							Message overMsg = handler.obtainMessage();
							overMsg.what = 6;
							overMsg.obj = task;
							if (handler != null)
								handler.sendMessage(overMsg);
						}
						}else{
							task.setTaskstop(0);
						}
					} else {
						// A failed reply sends code 6 unless taskStatus is 1, so a stopped task is
						// not reported as failed.
						stopTimer();
						if(task.getTaskStatus() != 1)
						{
						Message overMsg = handler.obtainMessage();
						overMsg.what = 6;
						overMsg.obj = task;
						if (handler != null)
							handler.sendMessage(overMsg);
						}
					}
				} else {
							
							// Reached when the loop stopped before the full length, because the
							// task was removed or taskStatus was 1. The reply is still read and
							// parsed, and a confirmed reply with taskstop 1 resets it to 0; no
							// broadcast is sent.
							fStream.close();
							stopTimer();
							InputStream input = con.getInputStream();

							StringBuffer buff = new StringBuffer();
							while (true) {
								int ch = input.read();
								if (ch != -1) {
									buff.append((char) ch);
								} else
									break;
							}
							outstr.close();

							String XMLMessage = new String(buff.toString()
									.getBytes("iso8859-1"), "utf-8");
							System.out.println("上传后返回的  xml 信息为：");
							System.out.println(XMLMessage);
							String success = "";
							String rultmsg = "";
							try {
								SAXParserFactory factory = SAXParserFactory
										.newInstance();
								SAXParser saxParser = factory.newSAXParser();
								XMLReader xmlreader = saxParser.getXMLReader();
								UploadHandler uhandler = new UploadHandler();
								xmlreader.setContentHandler(uhandler);
								InputSource inputsource = new InputSource(
										new ByteArrayInputStream(
												XMLMessage.getBytes()));
								xmlreader.parse(inputsource);

								List<String> listxml = uhandler.getValue();
								if (listxml != null && listxml.size() > 0) {
									success = listxml.get(0);
									rultmsg = listxml.get(1);
								}
								System.out.println("success : " + success);
								System.out.println("rultmsg : " + rultmsg);

							} catch (Exception e) {
								e.printStackTrace();
							}
							if ("1".equals(success) && "true".equals(rultmsg)
									&& task.getTaskstop() == 1) {
								task.setTaskstop(0);
							}
				}
			} catch (Exception e) {
				// Any network, parse or I/O failure during the transfer is broadcast as code 2 and
				// stops the progress timer.
				e.printStackTrace();
				Message msgs = handler.obtainMessage();
				msgs.what = 2;
				msgs.obj = task;
				if (handler != null)
					handler.sendMessage(msgs);
				stopTimer();
			}
			// The task leaves the queue whether it finished or stopped, so a stopped task has to
			// be queued again to continue from the server's breakpoint.
			allTask.remove(task);
		}
	}
}
