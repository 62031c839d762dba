/*
 * Holds decoded GIF frames with a read cursor that starts at -1. When next() passes the last
 * frame, status 0 makes it return null and status -1 wraps it to the first frame. clear() recycles
 * each frame's bitmap before emptying the list.
 */
package com.solralix.gifview;

import java.util.ArrayList;

public class FramesHandler extends ArrayList<GifFrame> {
	private static final long serialVersionUID = -4671584490921130046L;
	int current=-1,status;
	int saved=0;
	public GifFrame first() {
		return get(0);
	}
	public void setStatus(int s) {
		status = s;
	}
	public int getStatus() {
		return status;
	}
	public void setSaveIndex(int i){
		saved = i;
	}
	public boolean isMemeryTooLarge(){
		// True once more than 10 frames lie past the saved index; for example, 15 frames with
		// saved 3 gives 12.
		return this.size()-saved>10;
	}
	
	public GifFrame next() {
		int next = current+1;
		if (next>size()-1) {
			if (status==0) {
				return null;
			}
			if (status==-1) {
				current=-1;
			}
		}
		return get(++current);
	}
	
	@Override
	public void clear() {
		for (GifFrame fg : this) {
			if(fg.getImage()!=null&&!fg.getImage().isRecycled()){
				fg.getImage().recycle();
			}
			fg.setImage(null);
		}
		this.removeAll(this);
	}
}
