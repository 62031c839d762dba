/*
 * Static helpers for queuing downloads. check decides from disk and the download_res table whether
 * a file is already downloaded, already queued or new. isValidate tests that a MediaEntity carries
 * a usable picture in the requested format. Both getDownloadItem overloads build a DOWNLOAD_INIT
 * item from that picture's URL and size.
 */
package com.solralix.gd.download;

import com.solralix.gd.db.DbOperator;
import com.solralix.gd.entity.MediaEntity;
import com.solralix.gd.entity.RPicture;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.utils.Utils;

import java.io.File;
import java.util.HashMap;

public class DownloadUtil {

	/**
	 * Result codes for download checks; the code here produces only CODE_SUCCESS, CODE_EXIST and
	 * CODE_EXIST_QUEUE.
	 */
	public final static int CODE_SUCCESS = 4;
	public final static int CODE_EXIST = 1;
	public static final int CODE_ERROR = 3;
	public static final int CODE_EXIST_QUEUE = 2;
	public static final int CODE_MONEY_NOTENOUGH = 5;
	public static final int CODE_NETWORK_ERROR = 6;

	/**
	 * 校验下载队列状态，是否存在，合法等
	 * @param url
	 * @param filePath
	 * @param name
	 * @param length
	 * @param fileName
	 * @return
	 */
	public static int check(String url, String filePath, String name,
			long length, String fileName) {
		int result = CODE_SUCCESS;
		// A finished file on disk takes precedence; only when none exists is download_res counted
		// by URL, and any count above zero means CODE_EXIST_QUEUE.
		if (hasExist(filePath, length, fileName)) {
			result = CODE_EXIST;
		} else {
			int count = DbOperator.getDBOInstance().selectCountDownloadItemByUrl(url);
			if (count > 0) {
				result = CODE_EXIST_QUEUE;
			}
		}
		return result;
	}

	/**
	 * 判断是否已经下载了
	 * 
	 * @param saveDirPath
	 * @param fileSize
	 * @param name
	 * @return
	 */
	private static boolean hasExist(String saveDirPath, long fileSize, String name) {
		File path = new File(saveDirPath);
		// Creates the download directory as a side effect of the check.
		if (!path.exists()) {
			path.mkdir();
		}
		File saveFile = new File(path.getPath()+File.separator+name);
		if (saveFile.exists()) {
			// A file whose length differs from fileSize, such as a partial one, is treated as not
			// downloaded.
			if (saveFile.length() == fileSize) {
				return true;
			}
		}
		return false;
	}


	/**
	 * 获取文件后缀名
	 * 
	 * @param url
	 * @return
	 */
	public static String getSuffix(String url) {
		if (url == null) {
			return "";
		}
		// Returns the text from the last dot onward, dot included, e.g. ".../a/photo.jpg" gives
		// ".jpg"; null or a string without a dot gives an empty string.
		int dots = url.lastIndexOf(".");
		if (dots < 0) {
			return "";
		}
		return url.substring(dots);
	}

	public static boolean isValidate(MediaEntity mediaEntity, String format) {
		if (mediaEntity == null) {
			return false;
		}
		
		// Checks run in order and stop at the first missing piece; only the first XFile is
		// examined, and the picture needs a non-blank URL and a nonzero size.
		if(mediaEntity.getMediaDetails().size() == 0){
			return false;
		}
		
		XFile xF = mediaEntity.getMediaDetails().get(0);
		HashMap<String, RPicture> pictures = xF.getMediaInfoHashMap();
		if (pictures == null) {
			return false;
		}

		RPicture rPicture = pictures.get(format);
		if (rPicture == null) {
			return false;
		}
		if (rPicture.getUrl() == null || rPicture.getUrl().trim().equals("")) {
			return false;
		}
		if (rPicture.getSize() == 0) {
			return false;
		}
		return true;
	}
	
	/**
	 * 获取下载对象
	 * 
	 * @param mediaEntity
	 * @param type
	 *            媒体类型
	 * @param price
	 *            费用
	 * @param format
	 *            格式
	 * @param thumbsUrl
	 *            缩略图地址
	 * @param title
	 *            标题
	 * @return 下载文件
	 */
	public static DownloadItem getDownloadItem(MediaEntity mediaEntity,
			int type, int price, String format, String thumbsUrl , String title) {
		// Precondition: isValidate(mediaEntity, format) holds, since nothing here checks for null
		// or an empty detail list.
		DownloadItem downloadItem = null;
		HashMap<String, RPicture> hashMap = mediaEntity.getMediaDetails()
				.get(0).getMediaInfoHashMap();
		RPicture rPicture = hashMap.get(format);
		// mid receives the on-disk file name and name the title, each with the URL suffix: mid
		// "m1", title "Sun" and a URL ending ".png" give "m1.png" and "Sun.png".
		String filename = mediaEntity.getMediaDetails().get(0).getMid()
				+ getSuffix(rPicture.getUrl());
		String name = title + getSuffix(rPicture.getUrl());
		downloadItem = new DownloadItem();
		downloadItem.setDownloadStatus(DownloadThread.DOWNLOAD_INIT);
		downloadItem.setLength(rPicture.getSize());
		downloadItem.setName(name);
		downloadItem.setMid(filename);
		downloadItem.setPath(Utils.getDownloadMediaPath());
		downloadItem.setPrice(price);
		downloadItem.setSuffix("");
		downloadItem.setTime(System.currentTimeMillis());
		downloadItem.setType(type);
		downloadItem.setUrl(rPicture.getUrl());// 设置url
		downloadItem.setThumbs(thumbsUrl);
		return downloadItem;
	}
	
	/**
	 * 
	 * @param mediaInfos
	 * @param type
	 * @param mid
	 * @param format
	 * @param thumbsUrl
	 * @param title
	 * @return
	 */
	public static DownloadItem getDownloadItem(HashMap<String, RPicture> mediaInfos,
			int type, String mid, String format, String thumbsUrl , String title) {
		// Works like the overload above but takes the format map and mid directly, and does not
		// set price.
		DownloadItem downloadItem = null;
		RPicture rPicture = mediaInfos.get(format);
		String filename = mid
				+ getSuffix(rPicture.getUrl());
		String name = title + getSuffix(rPicture.getUrl());
		downloadItem = new DownloadItem();
		downloadItem.setDownloadStatus(DownloadThread.DOWNLOAD_INIT);
		downloadItem.setLength(rPicture.getSize());
		downloadItem.setName(name);
		downloadItem.setMid(filename);
		downloadItem.setPath(Utils.getDownloadMediaPath());
		downloadItem.setSuffix("");
		downloadItem.setTime(System.currentTimeMillis());
		downloadItem.setType(type);
		downloadItem.setUrl(rPicture.getUrl());// 设置url
		downloadItem.setThumbs(thumbsUrl);
		return downloadItem;
	}
}
