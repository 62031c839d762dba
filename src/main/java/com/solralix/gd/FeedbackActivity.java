/*
 * Collects a feedback message, an optional contact email, an optional picture and an optional
 * audio recording, and posts them to a feedback endpoint. Text-only feedback goes straight to
 * AddFeedbackTask. When files are attached, feedbackListener hands them to FileUploadService, and
 * uploadReceiver waits for the upload-finished broadcast before sending the feedback with the
 * returned mids. The static waiting dialog is shared by the activity, both receivers and the task,
 * so onCreate must build it before any task runs. On success the task clears the text through
 * FeedbackOver and finishes the activity once the user confirms the dialog.
 */
package com.solralix.gd;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solralix.gd.emoji.InputViewUtil;
import com.solralix.gd.entity.XFile;
import com.solralix.gd.http.Constants;
import com.solralix.gd.http.ServerStub;
import com.solralix.gd.utils.CameraUtil;
import com.solralix.gd.utils.DialogMag;
import com.solralix.gd.utils.Utils;
import com.solralix.service.FileUploadService;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class FeedbackActivity extends BaseCommentActivity {
	/**
	 * Static so the static AddFeedbackTask can show and dismiss it; onCreate and feedbackListener
	 * replace it with a new dialog each time.
	 */
	static Dialog waiting;
	public static final String FEEDBACK = "feedback";
	EditText editFeedback;
	EditText editEmail;
	ImageView btnOK;
	public static int from = -1;
	/**
	 * Both flags are set only by feedbackListener, just before the upload starts, and
	 * uploadReceiver reads them to tell which mid belongs to which file.
	 */
	boolean created = true; 
	public static CameraUtil cameraUtil;
	int type = XFile.FILETYPE_IMAGE;
	ImageView mShootView;
	int mShootViewCount;
	boolean hasPic;
	protected XFile xFile;
	boolean hasAudio;
	/**
	 * Only shows the shared waiting dialog when a FEEDBACK action broadcast arrives; it never
	 * dismisses it.
	 */
	BroadcastReceiver feedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			waiting.show();

		}
	};
	// Sends the feedback once the attached files are uploaded and have mids
	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing or empty list sends nothing, so the waiting dialog stays up.
			ArrayList<XFile> fs = (ArrayList<XFile>) intent
					.getSerializableExtra("files");
			if (fs == null || fs.size() <= 0)
				return;

			// The list keeps the order feedbackListener built it in, picture first and audio
			// second. With both attached, index 0 is the picture mid and index 1 is the audio mid.
			String mids = fs.get(0).getMid();
			String mymids = "";
			if (fs.size() > 1) {
				mymids = fs.get(1).getMid();
			}

			if (hasAudio && hasPic) {
				new AddFeedbackTask(FeedbackActivity.this, feedbackOver)
						.execute(
								editFeedback.getText().toString().trim(),
								editEmail.getText().toString().trim().length() == 0 ? ""
										: editEmail.getText().toString().trim(),
								mids, mymids);
			} else if (hasAudio && !hasPic) {
				// Audio only: the single entry at index 0 is the audio, so its mid goes into the
				// mymids slot and "0" fills mids.
				new AddFeedbackTask(FeedbackActivity.this, feedbackOver)
						.execute(
								editFeedback.getText().toString().trim(),
								editEmail.getText().toString().trim().length() == 0 ? ""
										: editEmail.getText().toString().trim(),
								"0", mids);
			} else if (hasPic && !hasAudio) {
				// Picture only: its mid goes into mids and "0" fills mymids. If neither flag is
				// set, no feedback is sent.
				new AddFeedbackTask(FeedbackActivity.this, feedbackOver)
						.execute(editFeedback.getText().toString().trim(),
								editEmail.getText().toString().trim().length() == 0 ? ""
										: editEmail.getText().toString().trim(),
								mids, "0");
			}
		}
	};

	View.OnClickListener feedbackListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Nothing typed and neither a recording (filename) nor a picture (xFile) attached: the
			// user is prompted and no request is made.
			if (editFeedback.getText().toString().trim().length() == 0
					&& filename == null && xFile == null) {
				DialogMag.buildOKButtonDialog(FeedbackActivity.this,
						getString(R.string.prompt),
						getString(R.string.null_feedback));
				return;
			}
			// Text without attachments skips the upload and sends "0" for both mid slots. An empty
			// email field becomes "".
			if (editFeedback.getText().toString().trim().length() != 0
					&& filename == null && xFile == null) {

				new AddFeedbackTask(FeedbackActivity.this, feedbackOver)
						.execute(editFeedback.getText().toString().trim(),
								editEmail.getText().toString().trim().length() == 0 ? ""
										: editEmail.getText().toString().trim(),
								"0", "0");
				return;
			}
			// Picture before audio; uploadReceiver relies on this order when it reads indices 0
			// and 1.
			ArrayList<XFile> fs = new ArrayList<XFile>();
			if (xFile != null) {
				fs.add(xFile);
				hasPic = true;
			}
			if (filename != null) {
				XFile audio = new XFile();
				// The recording is stored under Utils.getBaseFilePath(), so only its file name is
				// kept in filename.
				audio.setFullPath(Utils.getBaseFilePath() + "/" + filename);
				fs.add(audio);
				hasAudio = true;
			}
			Intent it = new Intent(FeedbackActivity.this,
					FileUploadService.class);
			it.putExtra("files", fs);
			startService(it);
			waiting = DialogMag.buildDialog2(FeedbackActivity.this,
					getString(R.string.prompt), getString(R.string.waiting));
			waiting.show();
		} 
	};

	/**
	 * Runs addFeedback off the UI thread and reports on the UI thread. It expects exactly four
	 * params: feedback text, email, mids and mymids.
	 */
	public static class AddFeedbackTask extends AsyncTask<String, String, Integer> {
		private Context context;
		/**
		 * Stays "" unless the three-argument constructor is used, and is always sent as the tags
		 * parameter.
		 */
		private String tags = "";

		public AddFeedbackTask(Context context, FeedbackOver l) {
			super();
			this.context = context;
			this.l = l;
		}

		public AddFeedbackTask(Context context, FeedbackOver l, String tags) {
			this.context = context;
			this.l = l;
			this.tags = tags;
		}

		FeedbackOver l;

		@Override
		protected Integer doInBackground(String... params) {
			return addFeedback(context, params[0], params[1],
					params[2], params[3]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// Uses the static dialog, so the activity's onCreate must already have run.
			waiting.dismiss();
			if (result == Constants.REQUESTOK) {
				l.onfeedback();

				// Success clears the text through the callback. The OK button then casts context
				// to Activity and finishes it, so context must be an Activity.
				DialogMag.buildOKButtonDialog(context,
						context.getString(R.string.prompt),
						context.getString(R.string.success_feedback),
						new Dialog.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								((Activity) context).finish();

							}
						});

			} else {
				Toast.makeText(context,
						context.getString(R.string.error_feedback),
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Avoids a second show() when feedbackListener or feedReceiver has already shown it.
			if (!waiting.isShowing()) {
				waiting.show();
			}

		}

		/**
		 * Builds the request parameters, sends them through ServerStub and returns the server's
		 * "status". If the JSON is null it returns Constants.NETWORKERROR, and a missing status
		 * key reads as 0.
		 */
		public int addFeedback(Context context, String feedback, String email,
				String mid, String mymid) {
			HashMap<String, String> paras = new HashMap<String, String>();
			String url = "http://api.example/app/feedbacksp.json";
			paras.put("uid", SolraLixDragonApp.myuserid);
			paras.put("token", SolraLixDragonApp.token);
			paras.put("sid", "1");
			try {
				// The title combines device model, SDK level, app name and installed version name.
				// If the package lookup fails, the title is omitted and the rest is still sent.
				paras.put(
						"title",
						"[ M:" + Build.MODEL + " V:" + Build.VERSION.SDK_INT
								+ "]["
								+ context.getString(R.string.app_name)
								+ " "
								+ context.getPackageManager().getPackageInfo(
										context.getPackageName(), 0).versionName
								+ "]");
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Feedback and email are merged into one story field with fixed labels.
			paras.put("story", "反馈内容:" + feedback + " 联系方式:" + email);
			paras.put("mids", mid);
			paras.put("mymids", mymid);
			paras.put("tags", tags);
			JSONObject json = ServerStub.JSONRequest(ServerStub.buildURL(paras,
					url));
			if (json != null) {
				return json.optInt("status");
			}
			return Constants.NETWORKERROR;
		}
	}

	/**
	 * Run by AddFeedbackTask on success; it only clears the message box, and the email field keeps
	 * its text.
	 */
	FeedbackOver feedbackOver = new FeedbackOver() {

		@Override
		public void onfeedback() {
			editFeedback.setText("");

		}
	};

	public static interface FeedbackOver {
		public void onfeedback();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or the window throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.feedback);
		cameraUtil = new CameraUtil();
		isShowNew = false;
		editFeedback = (EditText) findViewById(R.id.edit_feedback);
		editEmail = (EditText) findViewById(R.id.comment_text);
		btnOK = (ImageView) findViewById(R.id.ok);
		// sendButton, micStatus, timeLeft, vu and comment are fields of BaseCommentActivity,
		// filled here before initCommentButton uses them.
		sendButton = (TextView) findViewById(R.id.send);
		micStatus = findViewById(R.id.mic_status);
		timeLeft = (TextView) findViewById(R.id.time_left);
		mShootView = (ImageView) findViewById(R.id.feed_image);
		vu = (ImageView) findViewById(R.id.vu);
		comment = (ImageButton) findViewById(R.id.comment);
		btnOK.setOnClickListener(feedbackListener);
		// Both the OK image and the send text run the same submit logic.
		sendButton.setOnClickListener(feedbackListener);
		findViewById(R.id.add_feed_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						new ChoosMenuPopup(FeedbackActivity.this, true).show();
					}
				});
		waiting = DialogMag.buildDialog2(this, getString(R.string.prompt),
				getString(R.string.waiting));
		initCommentButton(TYPE_FEEDBACK);
		InputViewUtil.initInputView(this, findViewById(R.id.comment_layout),
				getSupportFragmentManager());
		// From Android 13 (TIRAMISU) a runtime receiver must declare whether it is exported. The
		// upload receiver is kept private to the app.
		registerReceiver(feedReceiver, new IntentFilter(FEEDBACK));
		IntentFilter uploadFilter = new IntentFilter("com.solralix.xingji.alluploaded");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(uploadReceiver, uploadFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(uploadReceiver, uploadFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered in onCreate, so both are unregistered here.
		unregisterReceiver(feedReceiver);
		unregisterReceiver(uploadReceiver);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 100 builds a new picture XFile from the latest camera file; request 200 builds
		// it from the album Uri.
		if (requestCode == 100) {
			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				cameraUtil.takePhotoOK(this);
				cameraUtil.getLatestFile(this, xFile);
				fitShootView();
				Log.d("capture", "mShootView one");
			} else if (resultCode == RESULT_CANCELED) {
				// The cancel toast appears only while mShootViewCount is 0. Only the request-300
				// branch raises that count.
				if (mShootViewCount == 0)
					Toast.makeText(this,
							getString(R.string.photo_cancel),
							Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(this,
						getString(R.string.photo_error),
						Toast.LENGTH_LONG).show();
			}
		} else if (requestCode == 200) {
			if (resultCode == RESULT_OK) {
				xFile = new XFile();
				xFile.setType(type);
				cameraUtil.getAlbumFile(this, data.getData(), xFile);
				fitShootView();
			} else if (resultCode == RESULT_CANCELED) {
				if (mShootViewCount == 0)
					Toast.makeText(this,
							getString(R.string.album_cancel),
							Toast.LENGTH_LONG).show();

			} else {
				Toast.makeText(this,
						getString(R.string.album_error),
						Toast.LENGTH_LONG).show();
			}
		}

		// Reuses the existing xFile and only changes its type, so an earlier picture result must
		// have created xFile. The type defaults to XFile.FILETYPE_VIDEO when the extra is missing.
		if (requestCode == 300) {
			if (resultCode == RESULT_OK) {
				int videotype = data.getIntExtra("type", XFile.FILETYPE_VIDEO);
				xFile.setType(videotype);
				cameraUtil.getLatestFile(this, xFile);
				mShootViewCount++;
			} else if (resultCode == RESULT_CANCELED) {
				if (mShootViewCount == 0)
					Toast.makeText(this,
							getString(R.string.video_cancel),
							Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(this,
						getString(R.string.photo_error),
						Toast.LENGTH_LONG).show();
			}
		}
	}

	// Shows the picked image, rotating landscape images to portrait
	public boolean fitShootView() {
		// Decodes against the screen size and rotates landscape bitmaps 90 degrees. For example,
		// 1920x1080 becomes 1080x1920. It returns true only when rotated; a null bitmap clears the
		// view and returns false.
		Bitmap bitmap = cameraUtil.getBitmapFromFile(xFile,
				SolraLixDragonApp.screenwidth, SolraLixDragonApp.screenheight);
		boolean rotated = true;
		if (bitmap != null && bitmap.getWidth() > bitmap.getHeight()) {
			Matrix matrix = new Matrix();
			matrix.postRotate(90);
			if (bitmap != null) {
				Bitmap b = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				// The source bitmap is recycled once the rotated copy exists, so only the copy is
				// shown.
				bitmap.recycle();
				bitmap = b;
			}
		} else {
			rotated = false;
		}
		mShootView.setImageBitmap(bitmap);
		return rotated;
	}

	@Override
	public void initClean() {

	}

	@Override
	public StringBuffer getSelectedIds() {
		return null;
	}

	@Override
	public void onReceiveSendCast(Intent intent) {
		// A missing state extra reads as -3, the same as an explicit -3, so both dismiss the
		// waiting dialog and report no network.
		int state = intent.getIntExtra("state", -3);
		if (state == -3) {
			if (waiting != null && waiting.isShowing())
				waiting.dismiss();
			Toast.makeText(this, getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void genNewChat() {

	}

	@Override
	public void genNewComment(boolean showNew) {

	}

	@Override
	public void onReceiveStateCast(Intent intent) {
	}

}
