/*
 * Uploads one local file to a server over a raw socket and reports the result. The constructor
 * builds an XFile from the Uploadable's path. call() or run() then drives uploadOne, which walks
 * through numbered steps (prepare, resume, transfer, end) and passes the result code to the
 * Uploadable and then, if one is set, to the UploadUI. uploadOne opens the file into a shared
 * RandomAccessFile field. connectServer fills the socket and output-stream fields, and uploadFile
 * writes the file through them in 4096-byte blocks. It broadcasts progress locally and to an
 * optional listener, then reads the server's JSON reply for the stored id.
 */
package com.solralix.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.UploadInfo;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.UploadUtils;
import com.solralix.gd.utils.dLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadFileThread implements Callable<XFile>{

	private Socket socket;
	
	private OutputStream uploadStream;
	
	private RandomAccessFile fileInStream;
	
	private XFile file;
	
	/**
	 * Loop flag for uploadFile. It starts true and nothing in this class changes it, so the loop
	 * ends only when the file is fully sent or an I/O error occurs.
	 */
	private boolean upload = true;
	
	private Uploadable uploadable;
	
	private UploadUI uploadUI;
	
	public static final String UPLOAD_PROGRESS_ACTION = "com.solralix.upload.progress";
	
	
	/**
	 * Largest number of bytes read from the file and written to the socket in one pass of
	 * uploadFile's loop.
	 */
	private final int BLOCK_MAX = 4096;
	
	/**
	 * Result codes from uploadOne, passed unchanged to both callbacks: success is 1 and every
	 * failure is negative.
	 */
	private final int UPLOAD_ONE_SUCC = 1;
	private final int UPLOAD_ONE_ERR = -1;
	private final int UPLOAD_ONE_INTERRUPT = -2;
	private final int UPLOAD_ONE_SPACEFULL = -3;
	
	/**
	 * Supplies the path to upload and receives the result code with the XFile, whose mid may have
	 * been filled from the server reply.
	 */
	public interface Uploadable {
		public String getFilePath();
		public void onUploaded(int code, XFile file);
	}
	
	/**
	 * Invoked after Uploadable.onUploaded with the same code and file, plus the Uploadable itself.
	 */
	public interface UploadUI{
		public void onUploadedUIUpdate(int code, Uploadable uploadable, XFile file);
	}
	
	/**
	 * With a null uploadable, file stays null, so call() and run() do nothing and call() returns
	 * null.
	 */
	public UploadFileThread(Uploadable uploadable, UploadUI uploadUI){
		this.uploadable = uploadable;
		this.uploadUI = uploadUI;
		if (uploadable != null) {
			file = new XFile();
			file.setFullPath(uploadable.getFilePath());
		}
	}
	
	/**
	 * Returns the same XFile whatever the outcome; the result code reaches callers only through
	 * the callbacks.
	 */
	@Override
	public XFile call() throws Exception {
		if (file != null) {
			int ret = uploadOne(file);
			if (uploadable != null) {
				uploadable.onUploaded(ret, file);
				if (uploadUI != null) {
					uploadUI.onUploadedUIUpdate(ret, uploadable, file);
				}
			}
		}
		return file;
	}

	
	/**
	 * Same sequence as call(), for callers that run the work directly rather than through a
	 * Future.
	 */
	public void run() {
		if (file != null) {
			int ret = uploadOne(file);
			if (uploadable != null) {
				uploadable.onUploaded(ret, file);
				if (uploadUI != null) {
					uploadUI.onUploadedUIUpdate(ret, uploadable, file);
				}
			}
		}
	}

	
	/**
	 * Returns UPLOAD_ONE_SUCC, UPLOAD_ONE_SPACEFULL or UPLOAD_ONE_ERR. State 0 prepares a new
	 * upload and moves to step 3; any other state re-runs prepareForUpload and is then handled by
	 * the step checks below.
	 */
	private int uploadOne(XFile file) {
		int endState=UPLOAD_ONE_ERR;
		
		// get the status of the uploading file (upload_begin, start_to_continue, handle_interrupt, trans_file, end_upload)
		int step = file.getUploadState();		
		
		// get the uploadInfo
		UploadInfo uploadInfo = null;
		// Kept in a field so uploadFile can read from it and close it after the transfer.
		fileInStream = UploadUtils.openFile(file, SolraLixDragonApp.app.getContentResolver());
		
		// 0: upload begin
		if (step == 0) {
			uploadInfo = UploadUtils.prepareForUpload(file);
			if (uploadInfo == null) {
				return endState;
			}
			dLog.d(LOGTAG, "prepare ret:" + uploadInfo.getStatus());
			// Status 1 or 2 counts as already done, so no bytes are sent; 5 means no space; -3 or
			// a missing server IP aborts. Any other status transfers from offset 0.
			if (uploadInfo.getStatus() == 1 || uploadInfo.getStatus() == 2) {
				return UPLOAD_ONE_SUCC;
			} else if (uploadInfo.getStatus() == 5) {
				return UPLOAD_ONE_SPACEFULL;
			} else if (uploadInfo.getStatus() == -3 || uploadInfo.getServerIP() == null) {
				return endState;
			} 
			// 3: transfer file
			step = 3;
		} else {
			uploadInfo = UploadUtils.prepareForUpload(file);
		}
		
		
		long offset = 0;
		// 4: continue an interrupted upload
		if (step == 4){
			// An offset of -1 from the resume lookup ends the upload as an error; otherwise the
			// file is positioned there so only the remaining bytes are sent.
			offset = UploadUtils.getContinueOffset(uploadInfo, file.getSuffix());
			dLog.d(LOGTAG, "STATE_TO_CONTINUE " + offset);
			
			if (offset == -1) {
				return endState;
			}
			
			try {
				fileInStream.seek(offset);
			} catch (IOException e) {
				e.printStackTrace();
				return endState;
			}
		}
		
		
		// connectServer must succeed first, because uploadFile writes to the uploadStream field it
		// sets.
		if (step == 3){
			if (!connectServer(file, uploadInfo, offset)) {
				dLog.d(LOGTAG, " connectServer fail");
				return endState;
			}
			if (!uploadFile(offset, file, uploadInfo)) {
				return endState;
			}
			// 5: end upload
			step = 5;
		}
		
		if (step == 5) {
			dLog.d(LOGTAG, "endupload");
			int ret = 200;
			dLog.d(LOGTAG, "endupload ret:" + ret);
			
			if (ret == 510 || ret == 520 || ret == 530) {
				dLog.d(LOGTAG, "file damaged,upload again");
				return endState;
			} else if (ret != 200) {
				dLog.d(LOGTAG, "endUpload false");
				return endState;
			}
		}
		// 30: handle interrupt
		if (step == 30) {
			dLog.d(LOGTAG, "STATE_HANDLE_INTERRUPT");
		}
		
		endState = UPLOAD_ONE_SUCC;
		return endState;
	}


	/**
	 * Returns true only when both a socket and an output stream were obtained; the offset is
	 * passed to the stream setup with the file and upload info.
	 */
	private boolean connectServer(XFile file, UploadInfo uploadInfo, long offset) {
		dLog.d(LOGTAG, "connectServer: " + uploadInfo.getServerIP() + ":" + uploadInfo.getPort());
		socket = UploadUtils.createSocket(file, uploadInfo);
		dLog.d(LOGTAG, "connect return");
		if (socket != null) {
			uploadStream = UploadUtils.initOutputStream(socket, file, uploadInfo, offset);
			dLog.d(LOGTAG, "uploadStream return");
			if (uploadStream != null) {
				return true;
			}
		}
		return false;
	}


	/**
	 * Sends bytes from offset up to file.getSize(). For example, size 10000 from offset 0 sends
	 * 4096, 4096 and 1808 bytes, broadcasting 40, 81 and 100. Returns true only when every byte is
	 * sent and the reply is read without exception. Both streams are closed before returning.
	 */
	public boolean uploadFile(long offset, XFile file, UploadInfo uploadInfo) {
		boolean finishUpload = false;
		byte[] buffer = new byte[BLOCK_MAX];
		long uploaded = offset;
		while (upload) {
			long left = file.getSize() - uploaded;
			// chunk never exceeds 4096, so the int casts below are exact; chunk reaches 0 once
			// uploaded equals the size, which is the normal exit.
			long chunk = left > BLOCK_MAX ? BLOCK_MAX : left;
			if (chunk <= 0) {
				finishUpload = true;
				break;
			}
			try {
				// The return count of read is ignored, so exactly chunk bytes are assumed to have
				// been read into the buffer.
				fileInStream.read(buffer, 0, (int) chunk);
				uploadStream.write(buffer, 0, (int) chunk);
				uploadStream.flush();
				uploaded += chunk;
				
				// Multiplying before dividing keeps integer precision. A zero-size file never
				// reaches this line, since chunk is 0 on the first pass, so there is no division
				// by zero.
				sendUpdateBroadcast((int)(uploaded * 100 / file.getSize()), file.getFullPath());
			} catch (IOException e) {
				e.printStackTrace();
				dLog.d(LOGTAG, "up io exception");
				break;
			}
		}
			if(finishUpload){
				try {
				dLog.d(LOGTAG, "upload file over:" + uploaded);
				long readStart = System.currentTimeMillis();		
				// Read socket response
				InputStream in = socket.getInputStream();
				byte[] b = new byte[2048];
				// Read, up to 2048 bytes, until the reply holds a whole JSON object; a reply longer
				// than that is cut short.
				int total = 0;
				int n;
				while (total < b.length && (n = in.read(b, total, b.length - total)) != -1) {
					total += n;
					if (FileUploadService.isCompleteReply(new String(b, 0, total))) {
						break;
					}
				}
				String resp = new String(b, 0, total);

				try{
					// Text before the first brace is dropped before parsing. attachment.mid is
					// stored in both uploadInfo and file, and a parse failure is only logged
					// without changing the result.
					int jsonStart = resp.indexOf("{");
					if (jsonStart != -1) {
						resp = resp.substring(jsonStart);
						JSONObject jsonObject = new JSONObject(resp);
						JSONObject att = jsonObject.optJSONObject("attachment");
						if (att != null) {
							uploadInfo.setNetFID(att.optString("mid"));
							file.setMid(att.optString("mid"));
						}
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
				
				dLog.d(LOGTAG, "socket resp2:" + resp);

				in.close();
				socket.close();
				
				long readMillis = System.currentTimeMillis() - readStart;
				dLog.d(LOGTAG, "socketclose:" + readMillis +"ms");
				// A final 100 is broadcast after the reply, even though the loop already reported
				// 100 for the last block.
				sendUpdateBroadcast(100, file.getFullPath());
			
			} catch (Exception e) {
				// An error while reading or closing the reply turns the upload into a failure,
				// even though every byte was sent.
				finishUpload = false;
				dLog.d(LOGTAG, "socket read exception");
				e.printStackTrace();
			}

		}
			
		try {
			uploadStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try{
			fileInStream.close();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return finishUpload;
	}

	/**
	 * Optional listener, set only by the three-argument constructor and notified on every progress
	 * broadcast.
	 */
	private UploadProgressListener progressListener;
	
	public UploadFileThread(Uploadable uploadable, UploadUI uploadUI, UploadProgressListener progressListener) {
		this(uploadable, uploadUI);
		this.progressListener = progressListener;
	}
	
	
	/**
	 * Posts an in-process broadcast with extras progress (0 to 100) and file (full path), then
	 * calls the listener if one was given.
	 */
	private void sendUpdateBroadcast(int progress,String file) {
		Intent intent = new Intent();
		intent.setAction(UPLOAD_PROGRESS_ACTION);
		intent.putExtra("progress", progress);
		intent.putExtra("file", file); 
		
		 LocalBroadcastManager.getInstance(SolraLixDragonApp.app).sendBroadcast(intent);
		if (progressListener != null) {
			progressListener.onProgress(file, progress);
		}
	}
	
	public interface UploadProgressListener{
		public void onProgress(String file, int progress);
	}
	
	/**
	 * Tag used by every dLog call in this class.
	 */
	public static String LOGTAG = "upser";
	
}
