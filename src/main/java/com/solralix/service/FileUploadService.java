/*
 * Uploads a queue of XFile entries to a server from a background thread, one file at a time over a
 * socket, and reports progress and state through broadcasts limited to this package.
 * onStartCommand fills the files list and starts a thread that checks the network settings and
 * then runs uploadLoop2, which calls uploadOne for each file. uploadOne walks the file's upload
 * state through preparation, an optional resume offset, connectServer and uploadFile. The index
 * upIndex, the static fileInStream, the socket and uploadStream are shared between these steps, so
 * openFile must run before connectServer, and connectServer before uploadFile. The pause, stop and
 * delete flags are polled between steps and between blocks, and the static upState and instance
 * expose the service-wide state, which setUpState also broadcasts.
 */
package com.solralix.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.solralix.gd.entity.UploadInfo;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.utils.NetUtil;
import com.solralix.gd.utils.UploadUtils;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.dLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.net.Socket;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadService extends Service {
	public ArrayList<XFile> files;
	public static String LOGTAG = "upser";
	public boolean bRunning = false;
	public static String action = "com.solralix.xingji.update";
	public static String uploadedAction = "com.solralix.uploaded";
	/**
	 * Opened for each file by uploadOne, moved to the resume offset, read block by block in
	 * uploadFile and closed after the server reply.
	 */
	static RandomAccessFile fileInStream;
	public static final String ALLCOMPLETE_ACTION="com.solralix.xingji.alluploaded";
	private static FileUploadService instance;

	private boolean pauseFlag = false;
	private boolean stopFlag = false;
	private boolean delflag = false;
	/**
	 * Service-wide state code, changed only through setUpState so each change is also broadcast;
	 * it is -1 until the first change.
	 */
	private static int upState = -1;
	
	public static final int UPDATE_TYPE_FILESTATE = 0;
	public static final int UPDATE_TYPE_UPSTATE = 1;
	public static final int UPDATE_TYPE_PROGRESS = 2;
	
	/**
	 * uploadLoop2 only tests for UPLOAD_ONE_SUCC, so each of the other three results counts as a
	 * failed attempt.
	 */
	private final int UPLOAD_ONE_SUCC	=	1;
	private final int UPLOAD_ONE_ERR	=	-1;
	private final int UPLOAD_ONE_INTERRUPT	=	-2;
	private final int UPLOAD_ONE_SPACEFULL	=	-3;

	public static void addFile2Queue(XFile f) {
	}

	/**
	 * Only sets a flag; the upload thread sees it at its next interruptFlags or haltRequested
	 * check, including between blocks in uploadFile.
	 */
	public void stopUpload() {
		if (bRunning) {
			dLog.d(LOGTAG, "stop");
			stopFlag = true;
		}
	}

	private void fileCanceled(int idx) {
	}

	private boolean interruptFlags() {
		if (pauseFlag || delflag || stopFlag){
			System.out.println("pauseFlag:"+pauseFlag);
			System.out.println("delflag:"+delflag);
			System.out.println("stopFlag:"+stopFlag);
		}
		return pauseFlag || delflag || stopFlag || Thread.currentThread().isInterrupted();
	}

	/**
	 * Unlike interruptFlags this ignores delflag, so a delete request ends work on the current
	 * file without stopping the loop over the remaining files.
	 */
	private boolean haltRequested() {
		return pauseFlag || stopFlag || Thread.currentThread().isInterrupted();
	}

	private void sendStateBroadcast(int index,int state){
		sendUpdateBroadcast(0, index, state, 0, 0);
	}

	/**
	 * Does nothing when the list is empty or index is past its end, so the index-0 upState
	 * broadcasts from setUpState go out only while a file is queued.
	 */
	private void sendUpdateBroadcast(int progress, int index, int state,
			int eventType, int size) {
		if(files==null||files.size()==0){
			return;
		}
		if(index<files.size()){
			Intent i = new Intent();
			i.putExtra("progress", progress);
			i.putExtra("index", index);
			i.putExtra("state", state);
			i.putExtra("type", eventType);
			i.putExtra("file", files.get(index));
			i.setAction(FileUploadService.action);
			i.setPackage(getPackageName());
			sendBroadcast(i);
		}
		
	}

	private void changeFileUpstate(XFile dm, int state) {
		dm.setUploadState(state);
	}

	/**
	 * Drives one file through numbered states: 0 prepares, 4 resumes from a server offset and
	 * falls into 3, 3 connects and sends, 5 finishes, and 30 handles an interrupt seen at any
	 * checkpoint. A failure calls uploadFailed, which leaves the state at -3, so the next attempt
	 * from uploadLoop2 restarts at preparation. An interrupt still returns UPLOAD_ONE_SUCC, and
	 * the caller's haltRequested check then stops the loop.
	 */
	private int uploadOne(XFile f, UploadInfo uinfo) {

		dLog.d(LOGTAG, "index:" + upIndex);

		int st = f.getUploadState();
		/**
		 * 这里判断文件的状态 如果为0就选 是否是准备状态 启动传输失败 传输失败 否则为文件的传输状态 要不要重新打开文件流
		 */
		dLog.d(LOGTAG, "state " + st);
		// 10 is the state uploadComplete sets, so a finished file is skipped on a retry or a later
		// run.
		if (st == -2 || st == -1 || st == 10) {
			return UPLOAD_ONE_SUCC;
		}
		// -3 is the state uploadFailed sets; it and -4 are reset to 0 so the file is prepared from
		// scratch.
		if (st == -3 || st == -4) {
			dLog.d(LOGTAG, "dbstate " + st);
			st = 0;
			f.setUploadState(st);
		}

		// Opened on every path because both the resume seek and uploadFile read from this stream.
		fileInStream = UploadUtils.openFile(f, instance.getContentResolver());
		if (interruptFlags()) {
			st = 30;
		}

		UploadInfo one = null;
		if (st == 0) {
			one = UploadUtils.prepareForUpload(f);
			if (one == null) {
				uploadFailed();
				return UPLOAD_ONE_ERR;
			}
			// Status 1 or 2 means the file needs no transfer, so it is marked complete at once; 5
			// stops the whole run with upState 23, and -3 fails this file.
			dLog.d(LOGTAG, "prepare ret:" + one.getStatus());

			// 文件已经传输成功
			if (one.getStatus() == 1 || one.getStatus() == 2) {
				uploadComplete();
				return UPLOAD_ONE_SUCC;
			} else if (one.getStatus() == 5) {
				stopUpload();
				setUpState(23);
				return UPLOAD_ONE_SPACEFULL;
			} else if (one.getStatus() == -3) {
				uploadFailed();
				return UPLOAD_ONE_ERR;
			}
			if (one.getServerIP() == null) {
				uploadFailed();
				return UPLOAD_ONE_ERR;
			}
			// 可以准备开始
			st = 3;
		} else {
			// A file in any other state, such as 4 after an interrupted attempt, still needs the
			// prepared info for the resume offset and the connection.
			one = UploadUtils.prepareForUpload(f);
		}

		if (interruptFlags()) {
			st = 30;
		}

		long size = 0;
		// 续传：查询偏移量并跳转文件流
		if (st == 4) {

			// With a size of 20000 and an offset of 5000, the stream seeks to byte 5000 and
			// progress is reported as 5000*100/20000 = 25; an offset of -1 fails the attempt.
			size = UploadUtils.getContinueOffset(one,f.getSuffix());
			dLog.d(LOGTAG, "STATE_TO_CONTINUE " + size);
			if (size == -1) {
				uploadFailed();
				return UPLOAD_ONE_ERR;
			}
			try {
				fileInStream.seek(size);
			} catch (IOException e) {
				e.printStackTrace();
				uploadFailed();
				return UPLOAD_ONE_ERR;
			}
			sendStateBroadcast(upIndex, 3);
			sendUpdateBroadcast((int) ((size * 100) / f.getSize()), upIndex,
					4, UPDATE_TYPE_PROGRESS, 0);
			// Returning to state 3 lets the connect-and-send step below run with size as its
			// starting offset.
			st = 3;
			changeFileUpstate(f, st);
			if (interruptFlags()) {
				st = 30;
			}
		}

		if (st == 3) {
			// 连接服务器
			boolean connect = connectServer(f, one, size);
			if (!connect) {
				dLog.d(LOGTAG, " connectServer fail");
				uploadFailed();
				return UPLOAD_ONE_ERR;
			}
			// State 4 is stored before sending, so a file interrupted during the transfer takes
			// the resume branch on its next run.
			st = 4;
			changeFileUpstate(f, st);
			if (interruptFlags()) {
				st = 30;
			}
			// 开始传输文件
			boolean res = uploadFile(size, f, one);
			if (res) {
				st = 5;
				changeFileUpstate(f, st);
				if (interruptFlags()) {
					st = 30;
				}
			} else {
				// A false result caused by a pause, stop or delete is not treated as a failure and
				// goes to the interrupt state instead.
				if(!interruptFlags()){
					uploadFailed();
					return UPLOAD_ONE_ERR;
				}else{
					st = 30;
				}
			}
		}

		if (st == 5) {
			dLog.d(LOGTAG, "endupload");
			// TODO 对于终止图片，服务器是否成功接收
			int endResult = 200;
			dLog.d(LOGTAG, "endupload ret:" + endResult);

			if(endResult==510||endResult==520||endResult==530){
				uploadFailed();
				dLog.d(LOGTAG, "file damaged,upload again");
				return UPLOAD_ONE_ERR;
			}
			
			if (endResult != 200) {
				// TODO 这里是否标记上传不成功
				dLog.d(LOGTAG, "endUpload false");
				uploadFailed();
				return UPLOAD_ONE_ERR;
			} else {
				uploadComplete();
				if (interruptFlags()) {
					st = 30;
				}
			}
		}

		// Clearing delflag after it is handled keeps the next file from being treated as deleted.
		if (st == 30) {
			dLog.d(LOGTAG, "STATE_HANDLE_INTERRUPT");
			if (delflag) {
				fileCanceled(upIndex);
				dLog.d(LOGTAG, "delete false");
				delflag = false;
			}
		}
		return UPLOAD_ONE_SUCC;
	}

	
	/**
	 * Gives each file from upIndex onward up to four uploadOne attempts and stops retrying early
	 * on a pause, stop or thread interrupt. A file that never succeeds ends the run. Only after
	 * every index has been passed does it check that each file got a mid from the server reply,
	 * and only then does it send the all-complete broadcast.
	 */
	private void uploadLoop2(){
		UploadInfo info = new UploadInfo();
		setUpState(3);
		// files.size() is read again on each pass, so a file appended by a later onStartCommand
		// during the run is still uploaded.
		for (; upIndex < files.size(); upIndex++) {
			dLog.d(LOGTAG, "index:" + upIndex);
			boolean succeeded = false;
			XFile f  = files.get(upIndex);
			// After a failure, retriesLeft-- > 0 is tested: the values 3, 2 and 1 allow another
			// call and 0 stops, for at most four calls.
			int retriesLeft = 3;
			// 最多尝试4次
			do {
				if (uploadOne(f, info) == UPLOAD_ONE_SUCC) {
					succeeded = true;
				}
			} while (!succeeded && retriesLeft-- > 0 && !haltRequested());
			
			if(!succeeded){
				uploadFailed();
				break;
			}
			if (haltRequested()) {
				break;
			}
		}
		
		// Stepping upIndex back to the last valid index makes uploadFailed below mark and report
		// that file instead of an index past the end.
		if(files!=null&&upIndex==files.size()){
			upIndex--;
			
			for (XFile file : files) {
				if(TextUtils.isEmpty(file.getMid())){
					uploadFailed();
					return;
				}
			}
			
			uploadAllComplete();
		}
	}
	
	
	/**
	 * Runs the same state machine inline in one pass. A failure moves on to the next file with
	 * continue instead of retrying, while a space-full status or a pause or stop in the interrupt
	 * state ends the loop.
	 */
	private void uploadLoop(){
		setUpState(3);
		for (; upIndex < files.size(); upIndex++) {
			dLog.d(LOGTAG, "index:" + upIndex);

			XFile f = files.get(upIndex);
			int st = f.getUploadState();
			/**
			 * 这里判断文件的状态 如果为0就选 是否是准备状态 启动传输失败 传输失败 否则为文件的传输状态 要不要重新打开文件流
			 */
			dLog.d(LOGTAG, "state " + st);
			if (st == -2 || st == -1 || st == 10) {
				continue;
			}
			if (st == -3 || st == -4) {
				dLog.d(LOGTAG, "dbstate " + st);
				st = 0;
				f.setUploadState(st);
			}

			fileInStream = UploadUtils.openFile(f, instance
					.getContentResolver());
			if (interruptFlags()) {
				st = 30;
			}

			UploadInfo one = null;
			if (st == 0) {
				one = UploadUtils.prepareForUpload(f);
				if (one == null) {
					uploadFailed();
					continue;
				}
				dLog.d(LOGTAG, "prepare ret:" + one.getStatus());

				// 文件已经传输成功
				if (one.getStatus() == 1 || one.getStatus() == 2) {
					uploadComplete();
					continue;
				} else if (one.getStatus() == 5) {
					stopUpload();
					setUpState(23);
					break;
				} else if (one.getStatus() == -3) {
					uploadFailed();
					continue;
				}
				if (one.getServerIP() == null) {
					uploadFailed();
					continue;
				}
				// 可以准备开始
				st = 3;
			} else {
				one = UploadUtils.prepareForUpload(f);
			}

			if (interruptFlags()) {
				st = 30;
			}

			long size = 0;
			// 续传：查询偏移量并跳转文件流
			if (st == 4) {

				size = UploadUtils.getContinueOffset(one,f.getSuffix());
				dLog.d(LOGTAG, "STATE_TO_CONTINUE " + size);
				if (size == -1) {
					uploadFailed();
					continue;
				}
				try {
					fileInStream.seek(size);
				} catch (IOException e) {
					e.printStackTrace();
					uploadFailed();
					continue;
				}
				sendStateBroadcast(upIndex, 3);
				sendUpdateBroadcast((int) ((size * 100) / f.getSize()), upIndex,
						4, UPDATE_TYPE_PROGRESS, 0);
				st = 3;
				changeFileUpstate(f, st);
				if (interruptFlags()) {
					st = 30;
				}
			}

			if (st == 3) {
				// 连接服务器
				boolean connect = connectServer(f, one, size);
				if (!connect) {
					dLog.d(LOGTAG, " connectServer fail");
					uploadFailed();
					continue;
				}
				st = 4;
				changeFileUpstate(f, st);
				if (interruptFlags()) {
					st = 30;
				}
				// 开始传输文件
				boolean res = uploadFile(size, f, one);
				if (res) {
					st = 5;
					changeFileUpstate(f, st);
					if (interruptFlags()) {
						st = 30;
					}
				} else {
					if(!interruptFlags()){
						uploadFailed();
						continue;
					}else{
						st = 30;
					}
					
				}
			}

			if (st == 5) {
				dLog.d(LOGTAG, "endupload");
				// TODO 对于终止图片，服务器是否成功接收
				int endResult = 200;
				dLog.d(LOGTAG, "endupload ret:" + endResult);

				if(endResult==510||endResult==520||endResult==530){
					uploadFailed();
					dLog.d(LOGTAG, "file damaged,upload again");
					continue;
				}
				
				if (endResult != 200) {
					// TODO 这里是否标记上传不成功
					dLog.d(LOGTAG, "endUpload false");
					uploadFailed();
					continue;
				} else {
					uploadComplete();
					if (interruptFlags()) {
						st = 30;
					}
				}
			}

			if (st == 30) {
				dLog.d(LOGTAG, "STATE_HANDLE_INTERRUPT");
				if (delflag) {
					fileCanceled(upIndex);
					dLog.d(LOGTAG, "delete false");
					delflag = false;
				}
				if (pauseFlag || stopFlag) {
					break;
				}
			}
		}
		if (upIndex + 1 == files.size()) {
			uploadAllComplete();
		}
	}

	/**
	 * Index of the file being handled; the loops, uploadOne and every broadcast and state helper
	 * act on files.get(upIndex).
	 */
	int upIndex;
	
	/**
	 * Bytes per socket write; buf is allocated once at this size and reused for every block.
	 */
	private final int BLOCK_MAX = 4096;
	OutputStream uploadStream;
	byte[] buf;
	/**
	 * Checked before each block in uploadFile; when false, the transfer loop ends with a false
	 * result.
	 */
	boolean upload = true;
	Thread uploadThread;

	int listRetryCount;
	{
		buf = new byte[BLOCK_MAX];
	}

	/**
	 * The socket work runs on a new thread. After the loop, a pause sets upState 22 and sleeps ten
	 * seconds before the service stops itself, and a refused network setting or a null list stops
	 * it at once.
	 */
	private void startUpload() {
		uploadThread = new Thread(new Runnable() {

			@Override
			public void run() {
				if (checkUploadSetting()&&files!=null) {
					dLog.d(LOGTAG, "file to up:" + files.size());
					if (files.size() == 0) {
						return;
					} else {
						upIndex = 0;
						bRunning = true;
						uploadLoop2();
						if (pauseFlag) {
							dLog.d(LOGTAG, "pause sleep");
							setUpState(22);
							
							Utils.RealSleep(10 * 1000);
						}
						stopSelf();
					}
				} else {
					System.out.println("files:"+files);
					stopSelf();
				}
			}
		});
		uploadThread.start();
	}

	/**
	 * Leaves the file at state -3, which uploadOne turns back into 0 on the next attempt.
	 */
	private void uploadFailed() {

		// 上传失败
		sendStateBroadcast(upIndex, -3);
		if (files.size() > upIndex) {
			files.get(upIndex).setUploadState(-3);
		}
	}

	/**
	 * Ordered broadcast carrying the whole list, so receivers run one after another and can read
	 * each file's mid.
	 */
	private void uploadAllComplete(){
		Intent intent = new Intent();
		intent.putExtra("files", files);
		intent.setAction(ALLCOMPLETE_ACTION);
		intent.setPackage(getPackageName());
		sendOrderedBroadcast(intent,null);
	}
	
	/**
	 * State 10 makes uploadOne skip this file on any later attempt, and the progress value of 100
	 * reports it as finished.
	 */
	private void uploadComplete() {
		changeFileUpstate(files.get(upIndex), 10);
		files.get(upIndex).setUploadState(10);
		sendUpdateBroadcast(100, upIndex, 10, UPDATE_TYPE_FILESTATE, 0);
		checkThread();
	}

	void checkThread() {
	}

	/**
	 * Sends the file from offset size in blocks of up to 4096 bytes; a 10000-byte file sent from 0
	 * goes out as 4096, 4096 and 1808 bytes, after which left is 0 and the body is done. Progress
	 * is broadcast at most once every 2 seconds, with step holding the bytes sent since the last
	 * report. An interrupt between blocks returns false at once, and true needs the full body plus
	 * a read reply and closed streams.
	 */
	public boolean uploadFile(long size, XFile f, UploadInfo uinfo) {

		long step = 0;
		long curT = System.currentTimeMillis();

		boolean res = false;

		long len = System.currentTimeMillis();
		sendStateBroadcast(upIndex, 3);
		while (true) {
			if (upload) {
				long left = f.getSize() - size;
				int len2 = BLOCK_MAX;
				if (left > BLOCK_MAX) {
					len2 = BLOCK_MAX;
				} else {
					len2 = (int) left;
				}
				if (len2 > 0) {
					try {
						fileInStream.read(buf, 0, len2);
						uploadStream.write(buf, 0, len2);
						uploadStream.flush();
						size += len2;
						step += len2;

						if (interruptFlags()) {
							return false;
						}
						long eT = System.currentTimeMillis();
						if (eT - curT > (2000)) {
							dLog.d("upprogress", "uped:" + size);
							sendUpdateBroadcast((int) ((size * 100) / f.getSize()), upIndex, 4, UPDATE_TYPE_PROGRESS, (int) step);
							curT = eT;
							step = 0;
						}
					} catch (IOException e) {
						e.printStackTrace();
						dLog.d(LOGTAG, "up io exception");
						break;
					}
				} else {
					res = true;
					break;
				}
			} else {
				break;
			}
		}

		if (res) {
			dLog.d(LOGTAG, "upload file over:" + size);
			
			try {
				long readStart=System.currentTimeMillis();
				// After the body is sent, the server reply is read, up to 2048 bytes, until it holds a whole JSON object. The
				// JSON starts at the first brace, and attachment.mid becomes the file's mid, which
				// uploadLoop2 requires before reporting all complete.
				InputStream is = socket.getInputStream();
				
				byte[] b = new byte[2048];
				int total = 0;
				int n;
				// Reading stops when 2048 bytes are filled, the server ends the stream, or the
				// text so far parses as a JSON object; whatever has arrived is then parsed as it
				// is.
				while (total < b.length && (n = is.read(b, total, b.length - total)) != -1) {
					total += n;
					if (isCompleteReply(new String(b, 0, total))) {
						break;
					}
				}
				// res stays true even when no JSON object or attachment comes back, and
				// uploadLoop2 later catches the missing mid.
				res = true;
				String rsp=new String(b, 0, total);
				try {
					int i=rsp.indexOf("{");
					if(i!=-1){
						rsp=rsp.substring(i);
						JSONObject rspJ = new JSONObject(rsp);
						JSONObject att = rspJ.optJSONObject("attachment");
						if(att!=null){
							uinfo.setNetFID(att.optString("mid"));
							f.setMid(att.optString("mid"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dLog.d(LOGTAG, "socket resp2:" + rsp);
				
				uploadStream.close();
				fileInStream.close();

				socket.close();
				long readMillis = System.currentTimeMillis()-readStart;
				dLog.d(LOGTAG, "socketclose:"+readMillis+"ms");
			} catch (Exception e) {
				res = false;
				dLog.d(LOGTAG, "socket read exception");
				e.printStackTrace();
			}
		}
		return res;
	}

	/**
	 * A partial reply such as a lone opening brace fails to parse and returns false, so reading
	 * goes on; text with no brace also returns false.
	 */
	static boolean isCompleteReply(String rsp) {
		int i = rsp.indexOf("{");
		if (i == -1) {
			return false;
		}
		try {
			new JSONObject(rsp.substring(i));
			return true;
		} catch (JSONException e) {
			return false;
		}
	}

	Socket socket;

	/**
	 * Opens the socket and the upload stream for a transfer starting at byte offset size, storing
	 * both in fields that uploadFile then uses. A null socket also calls onConnectErr, while a
	 * null stream just returns false.
	 */
	private boolean connectServer(XFile f, UploadInfo uinfo, long size) {
		boolean res = false;

		dLog.d(LOGTAG, "connectServer: " + uinfo.getServerIP()
				+ ":" + uinfo.getPort());
		long ct = System.currentTimeMillis();
		// 建立socket连接
		socket = UploadUtils.createSocket(f, uinfo);
		dLog.d(LOGTAG, "connect return");
		if (socket != null) {
			uploadStream = UploadUtils.initOutputStream(socket,f, uinfo, size);
			dLog.d(LOGTAG, "uploadStream return");
			if (uploadStream != null) {
				res = true;
			} else {
				res = false;
			}
		} else {
			onConnectErr(f);
			res = false;
		}
		return res;
	}

	private void onConnectErr(XFile f) {
	}

	/**
	 * Message 3 restarts the upload thread; the handler is bound to the looper of the thread that
	 * creates the service.
	 */
	private final Handler msgHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				dLog.d(LOGTAG, "retry");
				startUpload();
				break;
			default:
				break;
			}
		}
	};

	public boolean isRunning() {
		return bRunning;
	}

	@Override
	public void onRebind(Intent intent) {

	}

	@Override
	public boolean onUnbind(Intent intent) {
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class LocalBinder extends Binder {

		public FileUploadService getService() {

			return FileUploadService.this;
		}

	}

	/**
	 * Interrupts the upload thread, which interruptFlags and haltRequested then detect, and clears
	 * the queue only after a stop. It broadcasts upState 25 while the list still exists, then
	 * resets every flag so the next start has no pending pause, stop or delete.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(uploadThread!=null){
			uploadThread.interrupt();
		}
		if (files!=null&&stopFlag){
			files.clear();
		}
		setUpState(25);
		files = null;
		stopFlag = false;
		pauseFlag = false;
		delflag = false;
		bRunning = false;
		dLog.d(LOGTAG, "upload release");
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	/**
	 * A files extra replaces the whole queue; otherwise the single file extra is appended. A
	 * thread is started only when none is alive, so a start during a run just changes the list the
	 * running loop reads. instance is set here, and setUpState needs it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		dLog.d(LOGTAG, "start upload service " + bRunning);
		super.onStartCommand(intent, flags, startId);
		instance=this;
		Serializable dFile = intent.getSerializableExtra("files");
		if (dFile != null) {
			files = (ArrayList<XFile>) dFile;
		} else {
			XFile f = (XFile) intent.getSerializableExtra("file");
			if (files == null) {
				files = new ArrayList<XFile>();
			}
			files.add(f);
		}
		listRetryCount = 0;
		if (uploadThread == null || !uploadThread.isAlive()) {
			startUpload();
		}
		return START_NOT_STICKY;
	}

	/**
	 * A none network state refuses with upState 20 before the preference is read. Otherwise updown
	 * 2 allows 3G or Wi-Fi, 1 allows only Wi-Fi and sets upState 21 when absent, and any other
	 * value allows any connection.
	 */
	public boolean checkUploadSetting() {
		int upstate = getSharedPreferences(Constants.getSettingSPName(), MODE_PRIVATE)
				.getInt("updown", 0);
		dLog.d(LOGTAG, "uploadSetting" + upstate);
		String state = NetUtil.getInstance(this).getNetState();
		boolean allowed = false;
		if (state.equalsIgnoreCase("none")) {
			allowed = false;
			setUpState(20);
		} else {
			if (upstate == 2) {
				if (NetUtil.is3G(this) || NetUtil.isWifi(this)) {
					allowed = true;
				} else {
					allowed = false;
				}
			} else if (upstate == 1) {
				if (NetUtil.isWifi(this)) {
					allowed = true;
				} else {
					allowed = false;
					setUpState(21);
				}
			} else {
				allowed = true;
			}
		}
		return allowed;
	}

	public static int getUpState() {
		return upState;
	}

	/**
	 * Though static, this broadcasts through instance, so it can only be called after
	 * onStartCommand has set instance.
	 */
	public static void setUpState(int upState) {
		FileUploadService.upState = upState;
		dLog.d(LOGTAG, "upState:" + upState);
		instance.sendUpdateBroadcast(0, 0, upState, UPDATE_TYPE_UPSTATE, 0);
	}
	
	public static FileUploadService getInstance(){
		return instance;
	}

}
