/*
 * Shows a GIF file by decoding frames on a worker and handing each new frame to the UI thread.
 * setGifFile picks the worker: a self-looping LFDrawThread, or, when a GifViewThreads group is
 * set, an InGroupThread whose run() performs one decode step each time the group calls it. The
 * worker owns the frames, the current frame and the ZoomState that gives onDraw its rectangles.
 * LFDrawThread reads another frame only after onDraw sets needDecode again, so decoding keeps pace
 * with drawing. Detaching the view stops the worker.
 */
package com.solralix.gifview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.solralix.gd.utils.Utils;
import com.solralix.widget.ZoomState;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

public class GifView extends ImageView implements Observer {


	private GifViewThreads group;
	public GifViewThreads getGroup() {
		return group;
	}

	public void setGroup(GifViewThreads group) {
		this.group = group;
	}






	private final Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);// 用来绘制后的Bitmap

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public GifView(Context context) {
		super(context);
		setScaleType(ScaleType.FIT_XY);

	}

	public GifView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public GifView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ScaleType.FIT_XY);

	}

	/**
	 * 事件处理对象
	 */
	private Handler redrawHandler = new Handler() {
		// Messages come from the decoder side. Posting runs drawImage on the view's UI queue, and
		// the catch keeps a draw exception from escaping there.
		public void handleMessage(Message msg) {
			post(new Runnable() {
				@Override
				public void run() {
					try{
						drawImage();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}
	};

	public void startDecodeAndShow(){
	}

	public void setGifFile(String filePath){
		if (group!=null) {
			// The grouped worker is only registered, not started; the group calls its run() on its
			// own schedule.
			thread = new InGroupThread();
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.gifPath = filePath;
			group.addThread(thread);
		}else {
			thread = new LFDrawThread();
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.gifPath = filePath;
			thread.start();
		}
	}

	InGroupThread thread = null;
	
	// 清扫环境
	public synchronized void destroy() {
		if (thread!=null) {
			// Stopping is cooperative. LFDrawThread leaves its loop, and a grouped worker frees
			// itself and leaves the group on its next run() call.
			thread.isRun = false;
		}
		thread = null;
		
	}

	// 暂停动画
	public synchronized void pauseAnimation() {
		if (thread != null) {
			thread.pause = true;
		}
	}

	// 继续动画
	public synchronized void resumeAnimation() {
		if (thread != null) {
			thread.pause = false;
		}
		if (thread != null) {
			thread.interrupt();
		}
	}

	// 重绘
	private void reDraw() {
		// 重绘
		if (redrawHandler != null) {
			// Called from the worker. The message is handled on the thread that created the view,
			// because the handler was built with that thread's looper.
			redrawHandler.sendMessage(redrawHandler.obtainMessage());
		}
	}

	// 绘制函数
	@Override
	protected void onDraw(Canvas canvas) {
		if (thread==null) {
			return;
		}
		GifFrame currentFrame = thread.currentFrame;
		if(currentFrame != null && currentFrame.getImage()!=null){
			// Locking the decoder thread keeps the bitmap from being recycled by free() while
			// it is drawn; free() may have cleared or recycled it before the lock was taken.
			synchronized (thread) {
				if (currentFrame.getImage() != null && !currentFrame.getImage().isRecycled()) {
					thread.mState.calculateAspectQuotient(this, currentFrame.getImage());
					thread.mState.calculateDrawRect(this, currentFrame.getImage());
					canvas.drawBitmap(currentFrame.getImage(), thread.mState.getSrcRect(), thread.mState.getDstRect(), mPaint);
				}
			}
		}
		// Set after every onDraw, even when nothing was drawn, so the worker may read the next
		// frame.
		thread.needDecode = true;
		Log.d("gifview", "onDraw "+thread.gifPath);
	}

	private void drawImage() {
		if (thread==null) {
			return;
		}
		GifFrame currentFrame = thread.currentFrame;
		if(currentFrame == null ){
			return;
		}
		synchronized (currentFrame) {
			// setImageBitmap gives the frame to ImageView, and invalidate schedules onDraw, which
			// draws it through the zoom rectangles.
			setImageBitmap(currentFrame.getImage());
			
		}
		Log.d("gifview", "drawImage "+thread.gifPath);
		invalidate();
		
	}



	public void setZoomState(ZoomState state) {
		if(thread==null){
			return;
		}
		if (thread.mState != null) {
			// Detaches this view from the old state's observers so changes there no longer
			// invalidate it.
			thread.mState.deleteObserver(this);
		}
		thread.mState = state;
		invalidate();
	}

	@Override
	public void update(Observable observable, Object data) {
		invalidate();
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		destroy();
	}
	


	private class LFDrawThread extends InGroupThread{
		
		public void run() {
			if (!inited) {
				openFile();
				needDecode = true;
			}
			if (gifDecoder == null) {
				return;
			}
			
			while (isRun) {
				if(pause){
					Utils.RealSleep(1000);
				}else {
					// Until onDraw sets needDecode, the loop repeats immediately without sleeping.
					if (!needDecode) {
						continue;
					}
					
					try {
						
						int read = gifDecoder.readFrame();
						if (frames.size()<=0) {
							Utils.RealSleep(100);
							continue;
						}
						if (frames.size()>1) {
							mState.disableZoom();
						}

						// On 0 the newest frame in the list becomes current and a redraw is
						// requested. On -1 the stream is restarted or paused. Any other value
						// frees everything and ends the worker.
						if (read==0) {
							needDecode = false;
							long elapsed = System.currentTimeMillis();
							currentFrame = frames.get(frames.size()-1);
							elapsed = System.currentTimeMillis()-elapsed;
							// 重绘
							reDraw();
							// 休眠
							if(currentFrame.delay-elapsed>5){
								// Sleeps the frame delay minus the time spent picking the frame,
								// skipped when 5 or less remains. For example, delay 100 and
								// elapsed 2 sleeps 98.
								Utils.RealSleep(currentFrame.delay-elapsed);
							}
						}else if (read==-1) {
							// With a single frame the image is still, so the worker pauses and
							// lets ZoomState changes drive redraws through update(). With more
							// frames, openFile starts decoding again from the file's beginning.
							if (frames.size()==1) {
								if (mState!=null) {
									mState.addObserver(GifView.this);
								}
								pause = true;
							}else {
								openFile();
								
							}
						}else {
							free();
							return;
						}
						
					} catch (OutOfMemoryError e) {
						// Running out of memory while decoding frees all frames and ends the
						// worker instead of propagating the error.
						free();
						return;
					}
				}
				
			}
			free();

		}
		
		
	}
	
	
	/**
	 * Holds all per-file decoding state and does one decode step per run() call; in the grouped
	 * case GifViewThreads calls run() repeatedly.
	 */
	private class InGroupThread extends Thread {
		protected FramesHandler frames;
		private long elapsed = 0;
		private int read = -1;
		protected GifDecoder gifDecoder = null;
		protected GifFrame currentFrame = null;
		protected boolean isRun = true;
		protected boolean pause = false;
		protected ZoomState mState = new ZoomState();

		InputStream is = null;
		protected boolean inited = false;
		boolean needDecode = true;
		protected String gifPath;
		
		
		public void run() {
			if (!inited) {
				openFile();
				needDecode = true;
			}
			if (gifDecoder == null) {
				return;
			}
			
			if (needDecode) {
				try {
					
					read = gifDecoder.readFrame();
					if (frames.size()>0) {
						if (frames.size()>1) {
							mState.disableZoom();
						}
						if (read==0) {
							
							elapsed = System.currentTimeMillis();
							currentFrame = frames.get(frames.size()-1);
							elapsed = System.currentTimeMillis()-elapsed;
							// 重绘
							reDraw();
						}else {
							if (read!=-1) {
								return;
							}
							if (frames.size()==1) {
								if (mState!=null) {
									mState.addObserver(GifView.this);
								}
								pause = true;
							}else {
								openFile();
								
							}
						}
					}
					
				} catch (OutOfMemoryError e) {
					free();
					return;
				}
			}
			if (!isRun) {
				// Releases the decoder and frames, then unregisters from the group.
				free();
				destroy();
			}
			
		}
		protected void openFile() {
			// Calling free first drops the previous decoder and frames, so decoding restarts with
			// an empty frame list.
			free();
			InputStream is = null;
			try {
				is = new FileInputStream(gifPath);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			
			if (is != null) {
				if (frames==null) {
					frames = new FramesHandler();
				}
				if (gifDecoder==null) {
					gifDecoder = new GifDecoder(frames);
				}
				gifDecoder.setGifImage(is);
				gifDecoder.init();
				gifDecoder.readHeader();
			}
			// inited becomes true even when the file fails to open; gifDecoder then stays null and
			// run() returns early.
			inited = true;
		}
		public void destroy() {
			isRun = false;
			if (group!=null) {
				// This clears the enclosing view's group field, so a later setGifFile on the view
				// starts an LFDrawThread.
				group.removeThread(this);
				group = null;
			}
			inited = false;
		}
		

		
		/**
		 * Recycles every frame bitmap through FramesHandler.clear and resets inited, so a later
		 * run() call reopens the file.
		 */
		protected synchronized void free() {
			if (gifDecoder != null) {
				gifDecoder.free();
			}
			gifDecoder = null;
			inited = false;
			if (frames != null) {
				frames.clear();
			}
			frames = null;
			
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		private InGroupThread() {
			super();
			
		}
		private InGroupThread(ThreadGroup group,Runnable runnable) {
			super(group, runnable);
		}
		
	}
}
