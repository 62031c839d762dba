/*
 * Runs a screen that publishes a post made of text, a channel, one or more pictures and an
 * optional voice clip. Pictures are added from the picker result and from an upload broadcast.
 * They are kept in the pictures list, which the horizontal strip adapter also reads. Pressing OK
 * checks the channel, text and pictures, sets publishing and starts a background thread. That
 * thread uploads each picture through the app executor, then the recorded clip if its file still
 * exists. Progress, errors and the final publish go through mHandler on the main thread, and the
 * publishing flag lets the back-key dialog stop the thread between steps.
 */
package com.solralix.gd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.Analytics.AnalyticBaseActivity;
import com.solralix.gd.adapter.HListFileAdapter;
import com.solralix.gd.entity.FtangTagItem;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.task.PublishFtangTask;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.Utils;
import com.solralix.gd.utils.media.StreamingMediaPlayer;
import com.solralix.local.PublishSp;
import com.solralix.pictureselect.ImageBrowseFragment;
import com.solralix.pictureselect.PictureDetail;
import com.solralix.pictureselect.PictureDir;
import com.solralix.pictureselect.PictureSelectActivity;
import com.solralix.service.UploadFileThread;
import com.solralix.widget.HorizontalListView;
import com.solralix.widget.ResizeRelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Future;

/**
 * Fields are mostly touched on the UI thread, but publishing, files, mids and mymid are also read
 * or written by the thread started in uploadFiles.
 */
public class PublishFtangActivity extends AnalyticBaseActivity {

	private ResizeRelativeLayout rootLayout;

	/**
	 * Message codes handled by mHandler; the public ones are visible outside this class, and
	 * HListFileAdapter is built with mHandler.
	 */
	public static final int UPLOAD_PIC_ERROR = 13;
	private static final int UPLOAD_AUDIO_ERROR = 14;

	private EditText contentInputView;

	private TextView labelView;
	private View labelLayout;
	private ListView labelListView;

	private View picturesLayout;
	private View voiceLayout;
	private View voiceBtn;
	private ImageView playBtn;
	private View reBtn;
	private TextView audioTime;

	private View progressView;
	private TextView progressText;
	private List<FtangTagItem> channels = new ArrayList<FtangTagItem>();
	private ArrayList<PictureDetail> pictures = new ArrayList<PictureDetail>();

	HListFileAdapter adapter;

	HorizontalListView hlistview;

	private TextView selectPicCount;

	/**
	 * what values posted by the root layout resize listener; LARGE is ignored and SMALL hides the
	 * pictures panel.
	 */
	private static final int SMALL = 0;
	private static final int LARGE = 1;

	public static final int ALBUMS_REQUESTCODE = 123;
	public static final int TAKE_PHOTO_REQUESTCODE = 124;

	/**
	 * mids holds the comma-joined picture mids and mymid the clip's mid, both set on the upload
	 * thread and passed to PublishFtangTask. An ftagId of -1 makes the OK check refuse to publish.
	 */
	private String mids = "";
	private String mymid = "";
	private int ftagId = -1;

	/**
	 * True from a passing OK check until the publish callback or the back-key confirm; the upload
	 * thread checks it after each wait to decide whether to go on.
	 */
	public boolean publishing = false;

	public static final int UPLOAD_PIC_MSG = 10;
	private static final int UPLOAD_AUDIO_MSG = 11;
	public static final int PUBLISH_MSG = 12;
	public static final int ADD_PIC_MSG = 8;
	public static final int DELETE_PIC_MSG = 9;

	public StreamingMediaPlayer smp = StreamingMediaPlayer.getInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.publish_ftang);
		// initViews has to run before filterChannels, which writes to labelView and reads
		// labelListView's adapter.
		initViews();
		filterChannels();
		// From API 33 a runtime receiver must declare whether it is exported; this one only takes
		// the upload broadcast from inside the app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(uploadReceiver, new IntentFilter("com.solralix.chat.image.send"), Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, new IntentFilter("com.solralix.chat.image.send"));
		}
		registerReceiver(playStatusReceiver, new IntentFilter("playstate"));
	}

	/**
	 * Copies the app-level tags into channels and drops ids 8803, 8802 and 0. The label shows the
	 * item whose id matches the saved channel, otherwise the first remaining item. With nothing
	 * left, ftagId becomes 0 and the label stops taking clicks, so OK is no longer blocked by the
	 * -1 check.
	 */
	private void filterChannels() {
		int channleId = PublishSp.getChannel();
		boolean setCid = false;
		channels.addAll(SolraLixDragonApp.ftangTags);
		Iterator<FtangTagItem> iters = channels.iterator();
		while (iters.hasNext()) {
			FtangTagItem item = iters.next();
			if (item.getId() == 8803 || item.getId() == 8802
					|| item.getId() == 0) {
				iters.remove();
			}
			// A saved value of -1 is never matched, so the first-item fallback below applies.
			if(item.getId() == channleId && channleId != -1){
				labelView.setText(item.getName());
				ftagId = item.getId();
				setCid = true;
			}
		}
		if(channels.size() == 0){
			labelView.setClickable(false);
			labelView.setText(R.string.not_second_ftang_model_tip);
			ftagId = 0;
		}
		if(!setCid && channels.size() > 0){
			labelView.setText(channels.get(0).getName());
			ftagId = channels.get(0).getId();
		}
		// The adapter was attached in initLabelLayout while channels was still empty, so it is
		// told to redraw now.
		if (labelListView.getAdapter() != null) {
			((TagAdapter) labelListView.getAdapter()).notifyDataSetChanged();
		}
	}

	/**
	 * Turns the XFile from the broadcast into a PictureDetail with its path and size, then appends
	 * it to the shared pictures list. abortBroadcast keeps an ordered delivery from going further.
	 */
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			XFile file = (XFile) intent.getSerializableExtra("file");
			if (file != null) {
				PictureDetail pd = new PictureDetail();
				pd.setPath(file.getFullPath());
				pd.setWidth(file.getWidth());
				pd.setHeight(file.getHeight());
				pictures.add(pd);
				updateSelectPictuerAdapter();
			}
			abortBroadcast();
		}
	};

	/**
	 * Only state 2 is acted on, and only when the view id is this screen's play button or is
	 * missing, in which case the icon goes back to play.
	 */
	private BroadcastReceiver playStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			int state = intent.getIntExtra("state", 0);
			if (state == 2) {
				if (R.id.play_btn == intent.getIntExtra("viewid", R.id.play_btn)) {
					playBtn.setImageResource(R.drawable.play_record);
				}
			}
		}
	};

	private void initViews() {
		rootLayout = (ResizeRelativeLayout) findViewById(R.id.root_layout);
		// A taller layout is read as the keyboard closing and a shorter one as it opening; each
		// posts LARGE or SMALL to mHandler.
		rootLayout.setOnSizeChangeListener(new ResizeRelativeLayout.OnResizeListener() {

			@Override
			public void onSizeChanged(int w, int h, int oldw, int oldh) {
				if (h > oldh) {
					// 表示软键盘消失
					mHandler.sendEmptyMessage(LARGE);
				}
				if (h < oldh) {
					// 表示 软键盘弹出
					mHandler.sendEmptyMessage(SMALL);
				}
			}
		});

		labelView = (TextView) findViewById(R.id.ftang_label);
		labelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				labelLayout.setVisibility(View.VISIBLE);
			}
		});

		contentInputView = (EditText) findViewById(R.id.ftang_content);

		selectPicCount = (TextView) findViewById(R.id.selected_count);
		audioTime = (TextView) findViewById(R.id.voice_time);

		findViewById(R.id.album_select).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideSoftInputKeyBoard();
						showPicturesLayout();
					}
				});

		// startActivity returns no result here; pictures reach this screen only through
		// onActivityResult from the picker or through uploadReceiver.
		findViewById(R.id.take_photo_select).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						hideSoftInputKeyBoard();
						showPicturesLayout();
						Intent intent = new Intent(PublishFtangActivity.this,
								UploadImageActivity.class);
						intent.putExtra("from", UploadImageActivity.TAKE_PIC);
						startActivity(intent);
					}
				});

		findViewById(R.id.audio_select).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						hideSoftInputKeyBoard();
						voiceLayout.setVisibility(View.VISIBLE);
					}
				});

		// Checks run in the order channel, text, pictures, and the first failure shows its toast;
		// only when all pass does publishing start.
		findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ftagId == -1) {
					Toast.makeText(SolraLixDragonApp.app,
							R.string.no_select_publish_channel,
							Toast.LENGTH_SHORT).show();
				} else if (TextUtils.isEmpty(contentInputView.getText()
						.toString())) {
					Toast.makeText(SolraLixDragonApp.app,
							R.string.no_input_publish_content,
							Toast.LENGTH_SHORT).show();
				}
				else if (pictures.size() == 0) {
					Toast.makeText(SolraLixDragonApp.app,
							R.string.no_select_publish_pic, Toast.LENGTH_SHORT)
							.show();
				}
				else {
					publishing = true;
					uploadFiles();
				}
			}
		});
		initLabelLayout();
		initPictureSelectLayout();
		initAudioLayout();
		initProgressView();
	}

	/**
	 * Tapping the label layout itself hides it. A row tap reads channels at the same position
	 * TagAdapter drew and sets both ftagId and the label.
	 */
	private void initLabelLayout() {
		labelLayout = findViewById(R.id.label_layout);
		labelLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				labelLayout.setVisibility(View.GONE);
			}
		});
		labelListView = (ListView) findViewById(R.id.ftang_label_list);
		labelListView.setAdapter(new TagAdapter());
		labelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ftagId = channels.get(position).getId();
				labelView.setText(channels.get(position).getName());
				labelLayout.setVisibility(View.GONE);
			}
		});
	}

	private void initPictureSelectLayout() {
		picturesLayout = findViewById(R.id.pictures_layout);
		hlistview = (HorizontalListView) findViewById(R.id.hlistview);
		// The strip height is a fixed share of the screen, e.g. a 1900 px screen gives 1900 / 3.8
		// = 500 px.
		hlistview.getLayoutParams().height = (int) (SolraLixDragonApp.screenheight / 3.8);
		// The adapter and this activity share the same pictures list, so any change here only
		// needs notifyDataSetChanged.
		adapter = new HListFileAdapter(pictures, 5.2f, mHandler);
		hlistview.setAdapter(adapter);
		hlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(PublishFtangActivity.this,
						StubActivity.class);
				// Opens ImageBrowseFragment inside StubActivity at the tapped index, with the
				// whole list wrapped in a PictureDir.
				Bundle bundle = new Bundle();
				bundle.putInt("index", position);
				PictureDir dir = new PictureDir();
				dir.setPictures(pictures);
				bundle.putSerializable("p_dir", dir);
				intent.putExtra("bundle", bundle);
				intent.putExtra("fragmentclass", ImageBrowseFragment.class);
				startActivity(intent);
			}
		});
		findViewById(R.id.add_pic).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						startPictrueActivity();
					}
				});
	}

	private void initAudioLayout() {
		voiceLayout = findViewById(R.id.voice_layout);
		// A 1400 px screen gives 1400 / 2.8 = 500 px for the voice panel.
		findViewById(R.id.voice_show_layout).getLayoutParams().height = (int) (SolraLixDragonApp.screenheight / 2.8);
		voiceBtn = findViewById(R.id.voice_btn);
		playBtn = (ImageView) findViewById(R.id.play_btn);
		reBtn = findViewById(R.id.re_record);
		voiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				voiceLayout.setVisibility(View.GONE);
			}
		});
		// A press records to the base folder under the press time in milliseconds plus .3ga. A
		// release stops it and keeps the clip only if it lasted over 1000 ms. For example, 800 ms
		// shows the too-short toast and rerecord deletes the file, while 2500 ms shows play,
		// re-record and a time of 2. Returning false leaves the event to the view's own handling.
		voiceBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					commentTime = System.currentTimeMillis();
					filename = String.valueOf(commentTime) + ".3ga";
					smp.startRecording(Utils.getBaseFilePath() + "/"
							+ filename);
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (smp.isRecording()) {
						smp.stopRecording();
						voiceDuring = System.currentTimeMillis() - commentTime;
						if (voiceDuring <= 1000) {
							Toast.makeText(SolraLixDragonApp.app,
									R.string.comment_long, Toast.LENGTH_SHORT)
									.show();
							voiceBtn.setVisibility(View.VISIBLE);
							rerecord();
						} else {
							recordOver();
						}
					} else {
						recordOver();
					}
				}
				return false;
			}
		});
		playBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (filename == null || filename.equals("")) {
					Toast.makeText(SolraLixDragonApp.app,
							R.string.no_any_voice_file, Toast.LENGTH_SHORT)
							.show();
				}
				// The play button id is passed along so playStatusReceiver can tell which view to
				// reset.
				StreamingMediaPlayer.getInstance().startPlaying(
						Utils.getBaseFilePath() + "/" + filename, false,
						R.id.play_btn);
				playBtn.setImageResource(R.drawable.rerecord_focus);
			}
		});

		reBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rerecord();
			}
		});
	}

	/**
	 * The overlay starts hidden and is shown by the first picture progress message.
	 */
	private void initProgressView() {
		progressView = findViewById(R.id.progress_parent_layout);
		progressView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// swallows clicks so the views underneath stay inactive
			}
		});
		progressView.setVisibility(View.GONE);
		progressText = (TextView) findViewById(R.id.progress_text);
	}

	private void recordOver() {
		playBtn.setVisibility(View.VISIBLE);
		reBtn.setVisibility(View.VISIBLE);
		updateAudioVoiceTime();
	}

	/**
	 * Resets the duration and controls and deletes the current clip file. filename keeps its
	 * value, so uploadFiles later finds no file and skips audio. onDestroy also calls this, so a
	 * clip left on screen is removed.
	 */
	private void rerecord() {
		voiceDuring = 0;
		audioTime.setVisibility(View.GONE);
		voiceBtn.setVisibility(View.VISIBLE);
		reBtn.setVisibility(View.GONE);
		playBtn.setVisibility(View.GONE);
		playBtn.setImageResource(R.drawable.play_record);
		if (filename != null) {
			File file = new File(Utils.getBaseFilePath() + "/" + filename);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	private void hideSoftInputKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(contentInputView.getWindowToken(), 0);
	}

	private void showPicturesLayout() {
		picturesLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Called when the keyboard opens; it only hides the pictures panel.
	 */
	private void showSoftInputKeyBoard() {
		picturesLayout.setVisibility(View.GONE);
	}

	/**
	 * Built with no looper argument during field setup on the main thread, so messages from the
	 * upload thread are handled there and can touch views.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case LARGE:
				break;
			case SMALL:
				showSoftInputKeyBoard();
				break;
			case UPLOAD_PIC_MSG:
				// arg1 0 marks the first picture, so the overlay is shown once and later messages
				// only change the text. The $var in the string becomes arg1 + 1, e.g. arg1 2 reads
				// 3.
				if(msg.arg1 == 0){
					progressView.setVisibility(View.VISIBLE);
				}
				progressText.setText(getString(R.string.uploading_pic).replace("$var", ""+(msg.arg1 + 1)));
				break;
			case UPLOAD_AUDIO_ERROR:
				progressView.setVisibility(View.GONE);
				Toast.makeText(SolraLixDragonApp.app, R.string.upload_audio_error, Toast.LENGTH_SHORT).show();
				break;
			case UPLOAD_AUDIO_MSG:
				progressText.setText(R.string.uploading_audio);
				break;
			case UPLOAD_PIC_ERROR:
				progressView.setVisibility(View.GONE);
				Toast.makeText(SolraLixDragonApp.app, R.string.upload_pic_error, Toast.LENGTH_SHORT).show();
				break;
			case PUBLISH_MSG:
				progressText.setText(R.string.publishing);
				// Sends the text, picture mids, clip mid and channel. Success saves the channel
				// for next time and closes the screen; failure only hides the overlay, so OK can
				// be pressed again.
				new PublishFtangTask(Constants.SID, contentInputView.getText().toString(), mids, mymid, ftagId, new PublishFtangTask.PublishCallback() {
					
					@Override
					public void onPostPublish(boolean success) {
						progressText.setVisibility(View.GONE);
						progressView.setVisibility(View.GONE);
						publishing = false;
						if(success){
							hideSoftInputKeyBoard();
							PublishSp.setChannel(ftagId);
							finish();
						}
					}
				}).executeA(null, null);
				break;
			case ADD_PIC_MSG:
				startPictrueActivity();
				break;
			case DELETE_PIC_MSG:
				updateSelectPictuerAdapter();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		rerecord();
		unregisterReceiver(uploadReceiver);
		unregisterReceiver(playStatusReceiver);
	}

	/**
	 * Any RESULT_OK result is read as a picture_list from the picker and appended; the adapter
	 * shares the list, so a redraw shows the new items.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:
			ArrayList<PictureDetail> pics = (ArrayList<PictureDetail>) data
					.getSerializableExtra("picture_list");
			pictures.addAll(pics);
			updateSelectPictuerAdapter();
			break;

		default:
			break;
		}
	}

	/**
	 * Keeps the count badge in step with the shared list and hides it when the list is empty.
	 */
	private void updateSelectPictuerAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		if (pictures.size() == 0) {
			selectPicCount.setVisibility(View.GONE);
		} else {
			selectPicCount.setVisibility(View.VISIBLE);
			selectPicCount.setText(String.valueOf(pictures.size()));
		}
	}

	/**
	 * commentTime is the press time, voiceDuring the hold length in milliseconds, and filename the
	 * name of the latest clip.
	 */
	long commentTime;
	long voiceDuring;
	protected String filename;

	/**
	 * Shows whole seconds, e.g. 2500 ms shows 2. With no filename or zero duration the label is
	 * left as it is; a missing file hides it.
	 */
	private void updateAudioVoiceTime() {
		if (filename != null && voiceDuring != 0) {
			File file = new File(Utils.getBaseFilePath() + "/" + filename);
			if (file.exists()) {
				long second = voiceDuring / 1000;
				audioTime.setText(String.valueOf(second));
				audioTime.setVisibility(View.VISIBLE);
			} else {
				audioTime.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Paths are copied here on the main thread before the upload thread reads them; the back-key
	 * confirm clears the list.
	 */
	List<XFile> files = new ArrayList<XFile>();

	private void uploadFiles() {
		files.clear();
		for (PictureDetail pic : pictures) {
			XFile file = new XFile();
			file.setFullPath(pic.getPath());
			files.add(file);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// All picture uploads are submitted at once, so they may run side by side while
				// the loop below waits for each in turn.
				List<Future<XFile>> futures = new ArrayList<Future<XFile>>();
				List<XFile> temps = new ArrayList<XFile>();
				for (XFile file : files) {
					Future<XFile> future = SolraLixDragonApp.app.executorService
							.submit(new UploadFileThread(file, null));
					futures.add(future);
				}
				int count = 0;
				// Waits on the uploads in submission order, so the progress count shown is the
				// index of the picture being waited on plus one. With three pictures the text
				// reads 1, 2, 3. A failed get stops the publish.
				for (Future<XFile> future : futures) {
					try {
						Message msg = new Message();
						msg.what = UPLOAD_PIC_MSG;
						msg.arg1 = count;
						mHandler.sendMessage(msg);
						XFile file = future.get();
						temps.add(file);
						count++;
					} catch (Exception e) {
						e.printStackTrace();
						publishing = false;
						mHandler.sendEmptyMessage(UPLOAD_PIC_ERROR);
					}
					// publishing turns false on a failed get or the back-key confirm; queued
					// progress messages are removed so an arg1 0 message cannot show the overlay
					// again.
					if(!publishing){
						mHandler.removeMessages(UPLOAD_PIC_MSG);
						break;
					}
				}
				if(!publishing){
					mHandler.removeMessages(UPLOAD_PIC_MSG);
					return;
				}
				// Joins the non-empty mids with commas and trims the last one, e.g. mids a, empty
				// and b give a,b.
				StringBuffer sb = new StringBuffer();
				for (XFile file : temps) {
					if (!TextUtils.isEmpty(file.getMid())) {
						sb.append(file.getMid()).append(",");
					}
				}
				if (sb.length() > 0)
					sb.deleteCharAt(sb.length() - 1);
				mids = sb.toString();
				File audioFile = new File(Utils.getBaseFilePath() + "/"
						+ filename);
				// The clip is uploaded only if its file still exists, so a clip deleted by
				// rerecord is skipped.
				if (audioFile.exists()) {
					futures = new ArrayList<Future<XFile>>();
					XFile aduioXFile = new XFile();
					aduioXFile.setFullPath(audioFile.getPath());
					Future<XFile> future = SolraLixDragonApp.app.executorService
							.submit(new UploadFileThread(aduioXFile, null));
					futures.add(future);
					for (Future<XFile> future2 : futures) {
						// The cancel check comes before the wait, so a back-key confirm returns
						// here and PUBLISH_MSG is never sent.
						if(!publishing){
							return;
						}
						try {
							mHandler.sendEmptyMessage(UPLOAD_AUDIO_MSG);
							XFile file = future2.get();
							mymid = file.getMid();
						} catch (Exception e) {
							e.printStackTrace();
							mHandler.sendEmptyMessage(UPLOAD_AUDIO_ERROR);
						}
					}
				}
				// The publish task starts on the main thread; if it is still queued, the back-key
				// confirm removes it.
				mHandler.sendEmptyMessage(PUBLISH_MSG);
			}
		}).start();
	}

	/**
	 * Picked pictures come back through onActivityResult and are appended.
	 */
	private void startPictrueActivity() {
		Intent intent = new Intent(this, PictureSelectActivity.class);
		intent.putExtra("select_mode", PictureSelectActivity.MULTI_PIC_MODE);
		startActivityForResult(intent, ALBUMS_REQUESTCODE);
	}

	/**
	 * Lists channels by name and stores each row's TextView as its tag for reuse. getItem returns
	 * the position, and the click listener reads channels directly.
	 */
	class TagAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView tagName = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(SolraLixDragonApp.app)
						.inflate(R.layout.ftang_publish_tagselect_item, null);
				tagName = (TextView) convertView.findViewById(R.id.tag_name);
				convertView.setTag(tagName);
			} else {
				tagName = (TextView) convertView.getTag();
			}
			tagName.setText(channels.get(position).getName());
			return convertView;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// r starts true so a back press that only closes a panel is consumed.
		boolean r = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// While publishing, back shows a confirm dialog. Confirming cancels the upload thread
			// via the flag, clears collected ids and queued progress, and closes the screen. The
			// key is consumed here, so the screen stays open until the user confirms.
			if(publishing){
				Resources res = SolraLixDragonApp.app.getResources();
				DialogMag.buildOKButtonDialog(this, res.getString(R.string.prompt), res.getString(R.string.quit_interrupt_hint), new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(progressView != null){
							progressView.setVisibility(View.GONE);
						}
						publishing = false;
						mids = "";
						mymid = "";
						files.clear();
						mHandler.removeMessages(PUBLISH_MSG);
						mHandler.removeMessages(UPLOAD_PIC_MSG);
						mHandler.removeMessages(UPLOAD_AUDIO_MSG);
						finish();
					}
				});
				return true;
			}
			// When not publishing, back first closes an open label list, then an open voice panel,
			// and only then falls through to the default action.
			if(labelLayout != null && labelLayout.getVisibility() == View.VISIBLE){
				labelLayout.setVisibility(ViewGroup.GONE);
			}
			else if(voiceLayout != null && voiceLayout.getVisibility() == View.VISIBLE){
				voiceLayout.setVisibility(ViewGroup.GONE);
			}
			else{
				r = super.onKeyDown(keyCode, event);
			}
		}
		else{
			r = super.onKeyDown(keyCode, event);
		}
		return r;
	}
}
