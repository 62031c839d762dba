/*
 * Manages downloadable image resources kept as files in the resource directory, each named by
 * resource name and app id, with an _old sibling as a backup. checkResVersion compares a
 * resource's version with the one in the database and queues a download when the new one is
 * higher. copyCache2Res later copies the downloaded cache file into place, rotates the previous
 * file and records the new version. getDrawableByName and getDrawablesByName read these files back
 * as drawables, first copying a bundled asset when no file exists yet.
 */
package com.solralix.gd.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.solralix.gd.SolraLixDragonApp;
import com.solralix.gd.entity.AsyncRes;
import com.solralix.gd.http.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResHandler {
    /**
     * An 8 KiB buffer shared by every copy loop in this class.
     */
    static final int BLOCK_SIZE = 1024 * 8;

    public final static String LOGTAG = "resh";
    public final static String RGROUP = "rg";
    public final static String RNAME = "rn";
    public final static String RURL = "ru";
    public final static String RVERSION = "rv";
    public final static String RNAME_SPLASH = "10";

    public final static String RNAME_SPLASH_HORIZONTAL = "11";
    public final static String PUTIAN_SPLASH = "32";

    public final static int DEFAULT_VER = -1;
    public final static String POSTFIX = ".ish";
    
    public static void checkResVersion(AsyncRes icon){
    	String name = icon.getImageId();
    	dLog.d(LOGTAG, "resname:"+name);
    	// Resources without an image id are ignored.
    	if(name != null){
    		int oldver = SolraLixDragonApp.getDbOperator().getResVersion(name);
    		dLog.d(LOGTAG, "check "+name+" oldver:"+oldver+" now:"+icon.getVersion());

    		// Only a strictly newer version is queued; equal or older versions are left alone.
    		if(oldver < icon.getVersion()){
    			//download and update version
    			SolraLixDragonApp.getDbOperator().addDownload(name, icon);
    		}
    	}
    }

    public static Drawable[] getDrawablesByName(String rname){
        // Paths follow name_PID and name_PID_old, so each app id keeps its own copy of a resource.
        String fullpath = Utils.getResPath() + File.separator + rname + "_" + Constants.PID;
        String fullpath_old = Utils.getResPath() + File.separator + rname + "_" + Constants.PID + "_old";
        File[] file = new File[]{new File(fullpath), new File(fullpath_old)};
        // Only the current file is seeded from assets; the old copy exists only after a download
        // has replaced a file.
        if(!file[0].exists()){
            //fall back to the bundled asset
            copyAsset2Storage(file[0], rname);
        }

        Drawable[] patchy = new Drawable[2];
        Bitmap[] bitmap = new Bitmap[2];
        // Running out of memory while decoding leaves that slot null instead of crashing.
        try{
            bitmap[0] = BitmapFactory.decodeFile(fullpath);
            if(file[1].exists()){
                bitmap[1] = BitmapFactory.decodeFile(fullpath_old);
            }
        }catch(OutOfMemoryError e){	
        }
        if(bitmap[0] != null){
            byte[] chunk = bitmap[0].getNinePatchChunk();
            if(chunk != null){
                // Bitmaps carrying a nine-patch chunk become stretchable drawables with empty
                // padding; others are decoded again from the path as plain drawables.
                patchy[0] = new NinePatchDrawable(bitmap[0], chunk, new Rect(), null);
            }else{
                patchy[0] = Drawable.createFromPath(fullpath);
            }
        }
        if(bitmap[1] != null){
            byte[] chunk = bitmap[1].getNinePatchChunk();
            if(chunk != null){
                patchy[1] = new NinePatchDrawable(bitmap[1], chunk, new Rect(), null);
            }else{
                patchy[1] = Drawable.createFromPath(fullpath_old);
            }
        }

        // Either slot may be null when its file is missing or could not be decoded.
        return patchy;
    }

    public static Drawable getDrawableByName(String rname){
        String fullpath = Utils.getResPath() + File.separator + rname + "_" + Constants.PID;

        File file = new File(fullpath);
        if(!file.exists()){
            //fall back to the bundled asset
        	if(Constants.PID.equalsIgnoreCase(PUTIAN_SPLASH)){
				copyAsset2Storage(file, PUTIAN_SPLASH);
        	}else
        		copyAsset2Storage(file, rname);
        }

        Drawable patchy = null;
        Bitmap bitmap = null;
        try{
            // Decoded through MediaUtils against the screen width and height rather than at full
            // size.
            bitmap = MediaUtils.generateLocalImgThumbnail(fullpath, SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenheight);
        }catch(OutOfMemoryError e){
        }
        if(bitmap != null){
        	// Any failure while building the drawable leaves the result null.
        	try{
        		byte[] chunk = bitmap.getNinePatchChunk();
        		if(chunk != null){
        			patchy = new NinePatchDrawable(bitmap, chunk, new Rect(), null);
        		}else{
        			patchy = Drawable.createFromPath(fullpath);
        		}
			} catch (Throwable e) {
			}
        }

        return patchy;
    }

    public static void copyCache2Res(AsyncRes icon){
        dLog.d(LOGTAG, "copyCache2Res");
        File cachefile = new File(Utils.getCachePath()+File.separator+icon.getCacheFilename());
        if(cachefile.exists()){
            File resfile = new File(Utils.getResPath()+File.separator+icon.getImageId()+"_" + Constants.PID);
            File resfile_old = new File(Utils.getResPath()+File.separator+icon.getImageId()+"_" + Constants.PID+"_old");
            // If only the current file exists it becomes the backup; if both exist, the current
            // one is deleted and the older backup is kept.
            if(resfile.exists()&&!resfile_old.exists()){
                resfile.renameTo(resfile_old);
            }else if(resfile.exists()&&resfile_old.exists()){
                resfile.delete();
                //an old copy is already kept, so the current one is simply replaced
            }
            try {
                resfile.createNewFile();

                FileInputStream fis = new FileInputStream(cachefile);
                FileOutputStream fos = new FileOutputStream(resfile);
                byte[] data = new byte[BLOCK_SIZE];
                int read = 0;
                while((read = fis.read(data, 0, BLOCK_SIZE))!=-1){
                    fos.write(data, 0, read);
                }
                // The new version is recorded only after the whole copy succeeds; an IOException
                // leaves the stored version unchanged, so checkResVersion will queue the resource
                // again.
                SolraLixDragonApp.getDbOperator().updateResVersion(icon.getImageId(), icon.getVersion());		
                fis.close();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static String readAssetString(String name){
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            InputStream is = SolraLixDragonApp.app.getAssets().open(name);
            byte[] data = new byte[BLOCK_SIZE];
            int read = 0;
            while((read = is.read(data , 0 , BLOCK_SIZE)) != -1 )
            {
                baos.write(data, 0, read);
            }

            byte[] readed = baos.toByteArray();

            // Bytes are decoded with the platform default charset.
            return new String(readed);
        } catch (IOException e) {
            e.printStackTrace();

        }
        // Returned when the asset cannot be opened or read.
        return "";
    }

    static File copyAsset2Storage(File file, String name){
        try {


            File mydir = new File(Utils.getResPath());
            if(!mydir.exists()){
                // mkdir creates only the last directory level, so its parent must already exist.
                mydir.mkdir();
            }
            file.createNewFile();

            FileOutputStream fos = new FileOutputStream(file);

            InputStream is = SolraLixDragonApp.app.getAssets().open(name);
            byte[] data = new byte[BLOCK_SIZE];
            int read = 0;
            while((read = is.read(data, 0, BLOCK_SIZE))!=-1){
                fos.write(data, 0, read);
            }
            fos.close();
            return file;
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file is returned even when copying failed, so callers get a missing or partial file,
        // which decodes to null.
        return file;				
    }
}
