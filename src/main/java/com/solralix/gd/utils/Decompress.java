/*
 * Extracts a zip archive into a target directory. The constructor stores both paths and creates
 * the target directory at once. unzip then reads entries in order: directory entries become
 * folders, and file entries are copied out in 2048-byte chunks. Each entry's path is first
 * resolved against the canonical target, and entries that would land outside it are logged and
 * skipped. Any exception ends the loop and is only logged, so unzip returns normally either way.
 */
package com.solralix.gd.utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
	private String _zipFile;
	private String _location;

	public Decompress(String zipFile, String location) {
		_zipFile = zipFile;
		_location = location;

		_dirChecker("");
	}

	public void unzip() {
		FileInputStream fin = null;
		ZipInputStream	zin = null;
		try {
			fin = new FileInputStream(_zipFile);
			zin= new ZipInputStream(fin);
			ZipEntry ze = null;
			while ((ze = zin.getNextEntry()) != null) {
				Log.v("Decompress", "Unzipping " + ze.getName());

				if(ze.isDirectory()) {
					if(!_isInsideLocation(new File(_location + ze.getName()))) {
						Log.w("Decompress", "Skipping entry outside target " + ze.getName());
						continue;
					}
					_dirChecker(ze.getName());
				} else {
					// A file entry's parent folder must already exist, either as the target itself
					// or from an earlier directory entry; otherwise FileOutputStream throws and
					// extraction stops.
					File outFile = new File(_location + "/" + ze.getName());
					if(!_isInsideLocation(outFile)) {
						Log.w("Decompress", "Skipping entry outside target " + ze.getName());
						continue;
					}
					FileOutputStream fout = new FileOutputStream(outFile);
					byte[]bytes = new byte[2048];
					int len = -1;
					while((len = zin.read(bytes)) != -1){
						fout.write(bytes, 0, len);
					}

					// The output stream is closed only after the loop reaches -1, which marks the
					// end of this entry's data.
					zin.closeEntry();
					fout.close();
				}

			}
			
		} catch(Exception e) {
			Log.e("Decompress", "unzip", e);
		}finally{
			if(fin!=null){
				try {
					fin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(zin!=null){
				try {
					zin.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Canonical paths resolve ".." and symlinks before comparing. The separator-terminated prefix
	 * stops a sibling such as "/out2" from passing as inside base "/out".
	 */
	private boolean _isInsideLocation(File f) throws IOException {
		String base = new File(_location).getCanonicalPath();
		String target = f.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.equals(base) || target.startsWith(prefix);
	}

	private void _dirChecker(String dir) {
		File f = new File(_location + dir);

		if(!f.isDirectory()) {
			f.mkdirs();
		}
	}
}
