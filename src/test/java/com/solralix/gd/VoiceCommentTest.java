/*
 * Two media tests. In the first, holding the comment button records and a short hold is rejected
 * with a toast. For a long hold, the test writes a made-up recording to the file name the activity
 * chose. The upload is then checked byte for byte on the server, the voice row is played, and
 * after the post is reopened the row shows the recording's length. In the second, the post's video
 * opens in PlayerActivity, whose clock stops on pause and goes on after play; ShadowMediaPlayer's
 * info provider sets the media length each test sees.
 */
package com.solralix.gd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.solralix.gd.utils.Utils;
import com.solralix.media.PlayerActivity;
import com.solralix.gd.utils.media.StreamingMediaPlayer;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/** A voice comment is recorded by press and hold, uploaded, stored with its media and played back; a post's video plays in the player. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceCommentTest {
	@BeforeClass
	public static void server() throws Exception {
		AppDriver.server();
	}

	/**
	 * Sends one touch event at (10, 10) with the current time as both down time and event time. A
	 * hold is therefore a DOWN call, a wait, then an UP call.
	 */
	static void touch(View v, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 10, 10, 0));
	}

	@Test
	public void aHeldPressRecordsUploadsAndPlaysAVoiceComment() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		AppDriver app = new AppDriver();
		PostDetailTest.board(app, "2", "tok-fan");
		ContentActivity c = PostDetailTest.open(app, "巡演第二站");
		View mic = c.findViewById(R.id.comment);
		touch(mic, MotionEvent.ACTION_DOWN);
		assertTrue(StreamingMediaPlayer.getInstance().isRecording());
		touch(mic, MotionEvent.ACTION_UP);
		assertEquals("a short press is too short a recording", "录音时间太短了", ShadowToast.getTextOfLatestToast());
		assertNull("a short press is dropped", c.filename);
		// After this press filename holds the recording's file name, which the test writes to
		// below.
		touch(mic, MotionEvent.ACTION_DOWN);
		// the recorder's file: a 3GP box, then 110 AMR-NB frames of 12.2 kbit/s (a header byte and 31 bytes, 20 ms each)
		ByteBuffer rec = ByteBuffer.allocate(32 + 110 * 32).putInt(24).put("ftyp3gp4".getBytes()).putInt(0).put("isom3gp4".getBytes())
				.putInt(8 + 110 * 32).put("mdat".getBytes());
		// The 24-byte ftyp box and the 8-byte mdat header make a 32-byte head, and 110 frames of
		// 32 bytes add 3520, for 3552 bytes in all. 110 frames of 20 ms are 2200 ms of sound.
		for (int i = 0; i < 110; i++)
			rec.put((byte) 0x3c).put(new byte[31]);
		// Written to the path the activity uses for the recording, so the upload can be compared
		// with known bytes.
		try (FileOutputStream out = new FileOutputStream(new File(Utils.getBaseFilePath(), c.filename))) {
			out.write(rec.array());
		}
		// A 2200 ms hold, matching the 110 frames, so this press is not the short kind rejected
		// above.
		app.waitFor(() -> false, 2200);
		touch(mic, MotionEvent.ACTION_UP);
		app.waitFor(() -> AppDriver.server.comments.containsKey("104") && AppDriver.server.comments.get("104").get(0).has("aContent"), 8000);
		JSONObject voice = AppDriver.server.comments.get("104").get(0);
		assertEquals(400, voice.getInt("ctype"));
		String url = voice.getJSONObject("aContent").getJSONObject("mediaDetail").getJSONObject("mtypeFormat").getJSONObject("400-300").getString("url");
		// The file the server holds, keyed by the URL from /up/ on, must equal the written bytes
		// exactly.
		assertArrayEquals(rec.array(), AppDriver.server.files.get(url.substring(url.indexOf("/up/"))));
		app.waitFor(() -> FanHallTest.view(c.getWindow().getDecorView(), v -> v.getId() == R.id.content_voice && v.isShown()) != null, 3000);
		FanHallTest.view(c.getWindow().getDecorView(), v -> v.getId() == R.id.content_voice && v.isShown()).performClick();
		app.waitFor(() -> StreamingMediaPlayer.getInstance().isPlaying(), 3000);
		assertTrue(StreamingMediaPlayer.getInstance().isPlaying());
		// the post opened again: the voice row reads the recording's length from the server
		app.back();
		PostDetailTest.row(AppDriver.find(app.screens, BoardActivity.class).getWindow().getDecorView(), "巡演第二站").performClick();
		app.waitFor(() -> app.top() != c && FanHallTest.view(app.top().getWindow().getDecorView(), v -> v.getId() == R.id.content_voice && v.isShown()) != null, 8000);
		assertEquals("2 \"", ((TextView) FanHallTest.view(app.top().getWindow().getDecorView(), v -> v.getId() == R.id.content_voice && v.isShown())).getText().toString());
		AppDriver.png(app.top(), new File("target/screens/media-voice.png"));
	}

	@Test
	public void aPostsVideoPlaysInThePlayerPausesAndGoesOn() throws Exception {
		// 90000 ms is 90 s, shown as 1:30 below.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(90000, 0));
		AppDriver app = new AppDriver();
		PostDetailTest.board(app, "2", "tok-fan");
		ContentActivity c = PostDetailTest.open(app, "巡演第二站");
		FanHallTest.view(c.getWindow().getDecorView(), v -> v.getId() == R.id.ctrl && v.isShown()).performClick();
		app.waitFor(() -> app.top() instanceof PlayerActivity, 3000);
		final PlayerActivity p = (PlayerActivity) app.top();
		SurfaceView surface = p.findViewById(R.id.playvideo);
		// Robolectric's fake holder only stores callbacks, so each one is called by hand for code
		// waiting on surfaceCreated to run.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(surface.getHolder());
		final MediaPlayer player = ReflectionHelpers.getField(p, "player");
		assertEquals(DataSource.toDataSource("http://media.cdn.example/media/7001.mp4"), shadowOf(player).getDataSource());
		// The multiplication comes before the division, so precision is kept: a screen width of
		// 1080 gives 1080 × 640 / 360 = 1920.
		assertEquals(SolraLixDragonApp.screenwidth * 640 / 360, surface.getLayoutParams().width);
		final TextView time = p.findViewById(R.id.c_time);
		app.waitFor(() -> time.getText().toString().equals("00:02"), 5000);
		assertTrue(AppDriver.texts(p).containsAll(Arrays.asList("巡演花絮", "1:30", "00:02")));
		p.findViewById(R.id.pause).performClick();
		// A fixed 1.5 s pause, since the condition never holds; the clock must still read 00:02
		// afterwards.
		app.waitFor(() -> false, 1500);
		assertEquals("00:02", time.getText().toString());
		assertTrue(p.findViewById(R.id.play).isShown());
		p.findViewById(R.id.play).performClick();
		app.waitFor(() -> time.getText().toString().equals("00:04"), 5000);
		assertEquals(4, ((SeekBar) p.findViewById(R.id.player_seekbar)).getProgress());
		AppDriver.png(p, new File("target/screens/media-video.png"));
		p.findViewById(R.id.play_back).performClick();
		assertTrue(p.isFinishing());
	}
}
