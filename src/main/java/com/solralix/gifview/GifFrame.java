/*
 * Holds one GIF frame: its bitmap, delay and index, plus source and destination rectangles that
 * setImage resets to the bitmap's full size. drawImage draws onto a canvas and shrinks the
 * destination to fit when the bitmap is larger than the canvas in either dimension.
 */
package com.solralix.gifview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

public class GifFrame {
	
	public String imageFullPath = null;
	
	private Bitmap image;
	private boolean cached = false;

	Rect rectSrc;
	Rect rectDst;
	public int delay;
	private int index;
	public GifFrame(Bitmap im,int del,int index){
		setImage(im);
		delay=del;
		this.index=index;
	}
	public void drawImage(Canvas canvas){
		if((image!=null)&&!image.isRecycled()){
			if((image.getWidth()>canvas.getWidth())||(image.getHeight()>canvas.getHeight())){
				int w,h;
				// Aspect ratios are stored as integers scaled by 1000. A 400x200 image on a
				// 300x300 canvas gives 2000 against 1000, so the width fills at 300 and the height
				// becomes 1000*300/2000 = 150.
				int divImage=1000*image.getWidth()/image.getHeight();
				int divCanvas=1000*canvas.getWidth()/canvas.getHeight();
				if(divImage>divCanvas){
					w=canvas.getWidth();
					h=1000*w/divImage;
					rectDst.left=0;
					rectDst.top=0;
				}else{
					h=canvas.getHeight();
					w=h*divImage/1000;
					rectDst.top=0;
					rectDst.left=0;
				}
				rectDst.right=rectDst.left+w;
				rectDst.bottom=rectDst.top+h;
			}
			canvas.drawBitmap(image, rectSrc, rectDst, null);
		}
	}
	public Bitmap getImage() {
		return image;
	}

	public void setImage(Bitmap image) {
		this.image = image;
		if(image!=null){
			// Only a non-null bitmap resets the rectangles; a null keeps the previous ones.
			rectSrc=new Rect(0, 0, image.getWidth(), image.getHeight());
			rectDst=new Rect(rectSrc);
		}
	}
	
	public void releaseImage(){
		// The reference is cleared only when a live bitmap was recycled here.
		if(image!=null&&!image.isRecycled()){
			image.recycle();
			image=null;
		}
	}
	public boolean isCached() {
		return cached;
	}
	public int getIndex() {
		return index;
	}
	
}
