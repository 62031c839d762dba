/*
 * Downloads one URL into a local file on a background thread and reports percentage progress and a
 * final success flag to a listener. doInBackground opens the connection, checks for response code
 * 200 and reads the announced length. It then streams the body into mToFile in 8 KiB chunks,
 * publishing progress after each chunk. Success is decided by comparing the bytes received with
 * that length, and a short file is deleted.
 */
package com.solralix.gd.http.task;

import android.util.Log;

import com.solralix.gd.http.AsyncTask;
import com.solralix.gd.http.HttpClients;
import com.solralix.gd.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class DownloadFileTask extends AsyncTask<String, Integer, Boolean>{
	private DownloadProgressListener mDownloadProgressListener;
	private String mUrl;// 请求地址
	private String mToFile;// 存放地址

	public DownloadFileTask(String url, String toFile, DownloadProgressListener downloadProgressListener) {
		mDownloadProgressListener = downloadProgressListener;
		mUrl = url;
		mToFile = toFile;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mDownloadProgressListener != null) {
			mDownloadProgressListener.onProgressUpdate(values[0]);
		}
	}

	@Override
	protected void onPostExecute(Boolean aBoolean) {
		super.onPostExecute(aBoolean);
		if (mDownloadProgressListener != null) {
			mDownloadProgressListener.onFinish(aBoolean);
		}
	}

	@Override
	protected Boolean doInBackground(String... params) {

		HttpClients mHc = new HttpClients(mUrl, null);
		mHc.openConnection();
		mHc.postRequest(null);
		int responseCode = mHc.getResponseCode();
		// 响应码不是200则失败
		if (responseCode!=200) {
			System.out.println("thumb responseCode :" + responseCode);
			return false;
		}
		// 内容大小
		int total = mHc.getDownloadLength();
		int got = 0;
		InputStream input = null;
		File file = null;
		try {
			input = mHc.getInputStream();
			if (input != null) {
				// 存入本地文件
				/** 首先创建把图片放到哪里 */
				File mydir = new File(Utils.getPictempPath());
				if (!mydir.exists())
					mydir.mkdir();
				file = new File(mToFile);
				if (!file.exists())
					file.createNewFile();
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[8 * 1024];
				int len = 0;
				while ((len = input.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					got += len;
					if (total != 0) {
						// got * 100L forces long arithmetic so large files cannot overflow int;
						// for example got 5,000 of total 20,000 gives 25.
						int progress = (int) (got * 100L / total);
						Log.d("download", progress+"");
						publishProgress(progress);
					} else {
						/** 大小未知时进度为0 */
						publishProgress(0);
					}
				}

				fos.close();
				mHc.closeInputStream(input);
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
		boolean success = true;
		// With total 0 (unknown size) this check never fails, so any body, even an empty one,
		// counts as success.
		if (got < total) {
			success = false;
			if (file != null) {
				file.delete();
			}
		}
		return success;
	}


	public interface DownloadProgressListener {
		void onProgressUpdate(int progress);
		void onFinish(boolean isSuccess);
	}
}
