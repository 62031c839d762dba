package com.solralix.gd.utils;

import android.content.ContentResolver;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.UploadInfo;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Resumable upload: PREPAREUPLOAD names the upload server and an upload id for the file's md5,
 * CONTINUEUPLOAD on that server gives the bytes it already has, and the bytes go over a socket
 * after the line "upid offset length\n"; the server answers with JSON holding attachment.mid.
 */
public class UploadUtils {

	/** Opens the file for reading and sets its size and suffix. */
	public static RandomAccessFile openFile(XFile file, ContentResolver resolver) {
		try {
			RandomAccessFile raf = new RandomAccessFile(file.getFullPath(), "r");
			file.setSize(raf.length());
			String name = new File(file.getFullPath()).getName();
			// The suffix is only filled when empty: "a.b.jpg" gives "jpg", and "a." gives an empty
			// suffix.
			if (file.getSuffix().length() == 0 && name.lastIndexOf('.') >= 0)
				file.setSuffix(name.substring(name.lastIndexOf('.') + 1));
			return raf;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Status 1 or 2: the server has the file already and sends its mid; 5: no space; -3: error;
	 * otherwise ip, port and upid name where to send it. Null when there is no reply.
	 */
	public static UploadInfo prepareForUpload(XFile file) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("uid", SolraLixDragonApp.myuserid);
		paras.put("token", SolraLixDragonApp.token);
		// An unreadable file gives an empty md5.
		paras.put("md5", md5(file.getFullPath()));
		paras.put("size", String.valueOf(file.getSize()));
		paras.put("suffix", file.getSuffix());
		paras.put("type", String.valueOf(file.getType()));
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras, Constants.PREPAREUPLOAD), false);
		if (json == null)
			return null;
		JSONObject att = json.optJSONObject("attachment");
		// A missing attachment is read as empty, so the fields below take their defaults.
		if (att == null)
			att = new JSONObject();
		UploadInfo info = new UploadInfo();
		// A reply without status counts as -3, an error.
		info.setStatus(json.optInt("status", -3));
		// ip is null, not empty, when absent.
		info.setServerIP(att.optString("ip", null));
		info.setPort(att.optString("port"));
		info.setUpID(att.optString("upid"));
		String mid = att.optString("mid");
		// mid is set only when the server sent one, that is, when it already has the file.
		if (mid.length() > 0) {
			info.setNetFID(mid);
			file.setMid(mid);
		}
		return info;
	}

	/** The number of bytes the upload server already holds for this upload, or -1. */
	public static long getContinueOffset(UploadInfo info, String suffix) {
		HashMap<String, String> paras = new HashMap<String, String>();
		paras.put("upid", info.getUpID());
		paras.put("suffix", suffix);
		JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras,
				"http://" + info.getServerIP() + ":" + info.getPort() + Constants.CONTINUEUPLOAD), false);
		if (json == null || json.optInt("status") != Constants.REQUESTOK || json.optJSONObject("attachment") == null)
			return -1;
		return json.optJSONObject("attachment").optLong("offset", -1);
	}

	public static Socket createSocket(XFile file, UploadInfo info) {
		try {
			Socket s = new Socket();
			// Waits 15 s to connect and 30 s per read. A port that is not a number is caught as
			// well, and null is returned.
			s.connect(new InetSocketAddress(info.getServerIP(), Integer.parseInt(info.getPort())), 15000);
			s.setSoTimeout(30000);
			return s;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Sends the header line; the caller then writes the file from offset to its end. */
	public static OutputStream initOutputStream(Socket s, XFile file, UploadInfo info, long offset) {
		try {
			OutputStream out = s.getOutputStream();
			// The third field is the remaining length. Upid "u1", offset 1000 and size 5000 give
			// "u1 1000 4000\n".
			out.write((info.getUpID() + " " + offset + " " + (file.getSize() - offset) + "\n").getBytes("UTF-8"));
			out.flush();
			return out;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String md5(String path) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1)
				md.update(buf, 0, n);
			in.close();
			// The %032x format keeps leading zeros, so the result always has 32 hex digits.
			return String.format("%032x", new BigInteger(1, md.digest()));
		} catch (Exception e) {
			// Any error gives an empty string.
			return "";
		}
	}
}
