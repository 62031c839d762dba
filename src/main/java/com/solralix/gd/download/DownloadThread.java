/*
 * Runnable that downloads one URL into filePath/name over Apache HttpClient, resuming from the
 * bytes already in the file. run picks the start offset. doDownloadTheFile probes the full length
 * with one request, then fetches the rest with a Range request, writing at that offset and posting
 * DOWNLOAD_PROGRESS messages. run finally posts the returned status with the url, and the stop
 * flag ends the copy loop after the current read.
 */
package com.solralix.gd.download;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.solralix.gd.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;

public class DownloadThread implements Runnable {

	/**
	 * Status codes delivered as Message.what; DOWNLOAD_INIT is also the status new DownloadItems
	 * start with.
	 */
	public static final int DOWNLOAD_STOP = 1;
	public static final int DOWNLOAD_COMPLETE = 2;
	public static final int DOWNLOAD_HASEXIST = 3;
	public static final int DOWNLOAD_ERROR = 4;
	public static final int DOWNLOAD_PROGRESS = 5;
	public static final int DOWNLOAD_INIT = 0;

	private String url;
	private String name;
	private String filePath;
	private Handler mHandler;
	private boolean stop;
	private boolean running = false;

   public DownloadThread(String url,String name, String filePath, Handler mHandler) {
		super();
		this.url = url;
		this.name = name;
		this.filePath = filePath;
		this.mHandler = mHandler;
	}
	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isStop() {
		return stop;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	@Override
	public void run() {
		// running stays true until the final message is sent; DownloadManager reads it to decide
		// whether to start another item.
		running = true;
		File path = new File(filePath);
		int downloadStauts;
		// mkdir creates only the last directory level.
		if (!path.exists()) {
			path.mkdir();
		}
		String file_name = path.getPath()+File.separator+name;
		File file = new File(file_name);
		// resume from the length already on disk
		if (file.exists()) {
			// An existing file sets the resume point to its length: 4000 bytes on disk resumes at
			// byte 4000.
			downloadStauts = doDownloadTheFile(url, filePath, name, 0,file.length(), this.mHandler);
		} else {
			downloadStauts = doDownloadTheFile(url, filePath, name, 0, 0, this.mHandler);
		}
		Message msg = new Message();
		msg.what = downloadStauts;
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		msg.setData(bundle);
		mHandler.sendMessage(msg);
		running = false;
	}

	/**
	 * 下载文件
	 * 
	 * @param strPath
	 * @param filePath
	 * @param filename
	 * @param mode
	 * @param size
	 * @param handler
	 * @return
	 */
	public int doDownloadTheFile(String strPath, String filePath,
			String filename, int mode, long size, Handler handler) {
		try {
			HttpClient client = new DefaultHttpClient();

			// The second client issues a plain GET only to read the entity's content length.
			HttpClient client_test = new DefaultHttpClient();
			if (com.solralix.gd.http.Constants.mHasProxy)
				for (HttpClient c : new HttpClient[] { client, client_test })
					c.getParams().setParameter(org.apache.http.conn.params.ConnRoutePNames.DEFAULT_PROXY, new org.apache.http.HttpHost(com.solralix.gd.http.Constants.mProxyHost, com.solralix.gd.http.Constants.mProxyPort, "http"));
			HttpGet request = new HttpGet(strPath);
			HttpGet request_test = new HttpGet(strPath);
			HttpResponse response_test = client_test.execute(request_test);
			long fileSize = 0;// 获得文件大小
			fileSize = response_test.getEntity().getContentLength();
			// A full-length file on disk ends here with DOWNLOAD_HASEXIST, e.g. 10000 bytes
			// reported and 10000 on disk. A reported length of 0 never counts as complete.
			if (fileSize != 0 && fileSize == size) {
				return DOWNLOAD_HASEXIST; // 文件已存在
			}

			long startPosition = size;
			// Requests from startPosition to fileSize, e.g. bytes=4000-10000 for a 10000-byte file
			// with 4000 bytes already on disk.
			Header header_size = new BasicHeader("Range", "bytes="
					+ startPosition + "-" + fileSize);
			request.addHeader(header_size);
			HttpResponse response = client.execute(request);
			int statusCode = response.getStatusLine().getStatusCode();
			// Statuses of 300 and above end the attempt before the file is opened, leaving
			// existing bytes untouched.
			if (statusCode >= 300) {
				return DOWNLOAD_ERROR;
			}
			// Without a partial-content answer the body is the whole file, so it is written from
			// the start.
			if (statusCode != 206) {
				startPosition = 0;
			}
			HttpEntity ht = response.getEntity();
			InputStream is = ht.getContent();
			if (is != null) {
				File myTempFile = new File(filePath + "/" + filename);
				RandomAccessFile fos = new RandomAccessFile(myTempFile, "rw");
				// Truncates to startPosition so data past it from an earlier attempt is cut off
				// before new bytes are written; at 0 the whole file is rewritten.
				fos.setLength(startPosition);
				fos.seek(startPosition);
				byte[] buf = new byte[1024];
				int numread = 0;
				long downloadfilesize = 0;
				String downLoadSize, currentSize;
				int update = 0;
				double percent;
				Message msg;
				Bundle bundle;
				currentSize = Utils.getFileFormatSize(fileSize);
				do {
					update++;
					numread = is.read(buf);
					if (numread > 0) {
						fos.write(buf, 0, numread);

						downloadfilesize += numread;
						if (handler != null) {
							// Reports on every third read of up to 1024 bytes. percent includes
							// resumed bytes: 3072 new plus 4000 resumed over 10000 gives 0.7072.
							if (update == 3) {// 每三次更新一次
								update = 0;
								msg = new Message();
								percent = (double) (downloadfilesize + startPosition)
										/ (double) (fileSize);
								downLoadSize = Utils
										.getFileFormatSize(downloadfilesize
												+ startPosition);
								bundle = new Bundle();
								bundle.putString("url", this.url);
								// Receivers must read this value under the key spelled precent.
								bundle.putDouble("precent", percent);
								bundle.putString("download_size", downLoadSize
										+ "/" + currentSize);
								bundle.putString("name", this.name);
								msg.setData(bundle);
								msg.what = DOWNLOAD_PROGRESS;
								handler.sendMessage(msg);
							}
						}
					}

					// Checked after every read, so a stop request ends the copy within one buffer;
					// bytes written so far stay in the file for a later resume.
					if (stop) {
						return DOWNLOAD_STOP;
					}

				} while (numread > 0);
				fos.close();
				is.close();
				return DOWNLOAD_COMPLETE;
			} else {
				return DOWNLOAD_ERROR;
			}

		} catch (Exception ex) {
			// Network and file errors, including those from the probe request, all map to
			// DOWNLOAD_ERROR.
			ex.printStackTrace();
			return DOWNLOAD_ERROR;
		}
	}

}
