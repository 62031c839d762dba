/*
 * Process-wide queue of DownloadItem objects that runs DownloadThread instances and reports
 * through the Handler from the first getInstance call. addItem persists an item to download_res,
 * appends it to the list and starts it when no thread is running. removeItem deletes an item from
 * both stores, then starts the list's first remaining item.
 */
package com.solralix.gd.download;

import android.os.Handler;

import com.solralix.gd.db.DbOperator;
import com.solralix.gd.entity.ArrayList;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.dLog;

import java.util.Iterator;
import java.util.List;

public class DownloadManager {

	public static final String DOWNLOAD_ACTION = "com.solralix.gd.downloadaction";

	public static final String TAG = "DownloadManager";

	private List<DownloadItem> downloadItems = new ArrayList<DownloadItem>();
	private static DownloadManager instance;
	private DownloadThread downloadThread;
	private Handler mHandler;

	private DownloadManager(Handler mHandler) {
		this.mHandler = mHandler;
	}

	public List<DownloadItem> getDownloadItems() {
		return downloadItems;
	}

	/**
	 * The handler is kept from the first call only; handlers passed later are ignored.
	 */
	public static synchronized DownloadManager getInstance(Handler mHandler) {
		if (null == instance) {
			instance = new DownloadManager(mHandler);
		}
		return instance;
	}

	/**
	 * 开始下载
	 */
	public void startDownload(DownloadItem downloadItem) {
        dLog.d(TAG, "start download queue!");
        // The thread receives the item's mid as its file name, so the file is saved under mid plus
        // suffix rather than the title. downloadThread is replaced on each call, so stopDownload
        // and isDownloading see only the latest thread.
        downloadThread = new DownloadThread(downloadItem.getUrl(),downloadItem.getMid(),downloadItem.getPath(),this.mHandler);
		new Thread(downloadThread).start();
	}

	/**
	 * 继续下载
	 */
	public void restart() {
		dLog.d(TAG, "restart download!");
		// Restarts the head of the list; DownloadThread resumes from whatever length is already on
		// disk.
		if (this.downloadItems != null && this.downloadItems.size() > 0) {
			startDownload(this.downloadItems.get(0));
		}
	}

	/**
	 * 停止下载
	 */
	public void stopDownload() {
		if (downloadThread != null) {
			dLog.d(TAG, "stop download!");
			downloadThread.setStop(true);
		}
	}

	/**
	 * 是否正在下载
	 * 
	 * @return
	 */
	public boolean isDownloading() {
		return downloadThread != null ? downloadThread.isRunning() : false;
	}

	public void addItem(DownloadItem item) {
		DbOperator.getDBOInstance().insertDownloadItem(item);
		dLog.d(TAG, "add item to download queue!");
		downloadItems.add(item);
		if (downloadThread == null || !downloadThread.isRunning()) {
			startDownload(item);
		}
	}

	public void removeItem(String url) {
		dLog.d(TAG, "remover item!");
		Iterator<DownloadItem> iter = this.downloadItems.iterator();

		DownloadItem downloadModel;
		while (iter.hasNext()) {
			downloadModel = iter.next();
			// Only the first item with this URL is removed before the loop breaks.
			if (downloadModel.getUrl().equals(url)) {
				DbOperator.getDBOInstance().deleteDownloadItemByUrl(url);
				iter.remove();
				dLog.d(TAG, "remover item success!");
				next();
				break;
			}
		}
	}

	private void next() {
		if (downloadItems.size() > 0) {
			startDownload(downloadItems.get(0));
			dLog.d(TAG, "download next file!");
		} else {
			dLog.d(TAG,
					"download quequ is null or all of the file has download over!");
		}
	}
	
	/**
	 * 检测是否应该下载
	 * @param name
	 * @param type
	 * @param price
	 * @param url
	 * @param length
	 * @param thumbs
	 * @param mid
	 * @return
	 */
	public int downloadCheck(String name , int type , int price ,String url, long length , String thumbs, String mid){
        dLog.d(TAG, "download check");
        // Passes mid as the file name, the same name DownloadThread saves under, so a file of the
        // expected length already on disk yields CODE_EXIST.
        return DownloadUtil.check(url, Utils.getDownloadMediaPath(), name, length,mid);
	}
	
}
