package effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.activity.EpsActivity;
import com.tordavan.activity.MainActivity;
import com.tordavan.download.DownloadTaskManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import hk.com.edigest.Device;
import hk.com.edigest.Shelf;

/**
 * Sound and video on page 3 of the vertical sample book. The phone's media player is Robolectric's
 * shadow: it plays nothing but keeps the player's state and position as time passes; these tests
 * give it the clips' length and picture size as a decoder would. A TextureView gets no surface
 * here (no GPU): the tests hand it one as the phone's compositor does once the view is drawn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaEffectsTest {

	private static final int CLIP = Device.MEDIA_MILLIS;
	private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
	private MainActivity shelf;
	private String book;
	private ActivityController<EpsActivity> controller;
	private EpsActivity reader;

	@Before
	public void showThePage() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			ReflectionHelpers.setField(shadow, "videoWidth", 320);
			ReflectionHelpers.setField(shadow, "videoHeight", 180);
			synchronized (players) {
				players.add(shadow);
			}
		});
		shelf = Shelf.start();
		Shelf.download(shelf, "T100", "T100-1");
		book = DownloadTaskManager.getInstance(shelf).getRecord("T100-1").optString("filepath");
		controller = Reader.show(shelf, "T100-1", "v003");
		reader = controller.get();
	}

	@After
	public void close() {
		Reader.close(controller);
	}

	/** The newest player of a clip of the page (media/<clip> in the page's folder). */
	private ShadowMediaPlayer player(String clip) {
		DataSource source = DataSource.toDataSource(book + "/003/media/" + clip);
		synchronized (players) {
			for (int i = players.size() - 1; i >= 0; i--)
				if (source.equals(players.get(i).getDataSource()))
					return players.get(i);
		}
		return null;
	}

	private boolean playing(String clip) {
		return player(clip) != null && player(clip).getState() == ShadowMediaPlayer.State.STARTED;
	}

	/** The phone draws a new TextureView and hands it its surface. */
	private TextureView surface(View root) {
		TextureView video = Reader.await(reader, TextureView.class, v -> v.getSurfaceTexture() == null);
		SurfaceTexture texture = new SurfaceTexture(0);
		ReflectionHelpers.setField(video, "mSurface", texture);
		video.getSurfaceTextureListener().onSurfaceTextureAvailable(texture, video.getWidth(), video.getHeight());
		return video;
	}

	@Test
	public void theSoundPlaysByItselfAndATapPausesAndPlaysIt() {
		assertTrue(Device.idleUntil(3000, () -> playing("sound.wav")));
		assertTrue(Reader.shows(reader, 30, 30, "003/res/audio_pause.png", 0.05f, 0.05f));
		Reader.tapPage(reader, 56, 56);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player("sound.wav").getState());
		assertTrue(Reader.shows(reader, 30, 30, "003/res/audio_play.png", 0.05f, 0.05f));
		Reader.tapPage(reader, 56, 56);
		assertTrue(playing("sound.wav"));
	}

	@Test
	public void theVideoPlaysOnATapShowsItsControlsAndGoesFullScreenUntilBack() {
		Reader.tapPage(reader, 192, 205);
		surface(reader.getWindow().getDecorView());
		assertTrue(Device.idleUntil(3000, () -> playing("clip.mp4")));
		// a tap shows the controls
		Device.idle(500);
		Reader.tapPage(reader, 192, 180);
		SeekBar seek = Reader.await(reader, SeekBar.class, v -> true);
		View toolbar = (View) seek.getParent();
		// the pause button
		Reader.tap(reader, ((android.view.ViewGroup) toolbar).getChildAt(0));
		assertEquals(ShadowMediaPlayer.State.PAUSED, player("clip.mp4").getState());
		Reader.tap(reader, ((android.view.ViewGroup) toolbar).getChildAt(0));
		assertTrue(playing("clip.mp4"));
		Device.idle(1000);
		// the full-screen button
		Reader.tap(reader, ((android.view.ViewGroup) toolbar).getChildAt(4));
		surface(reader.getWindow().getDecorView());
		assertTrue(Device.idleUntil(3000, () -> playing("clip.mp4")));
		// (sooner than the clip could play a second by itself)
		assertTrue(Device.idleUntil(600, () -> player("clip.mp4").getCurrentPositionRaw() >= 1000));
		// full screen is as wide as the screen, wide enough for the times beside the seek bar
		Reader.tap(reader, Reader.await(reader, TextureView.class, v -> v.getWidth() == reader.getWindow().getDecorView().getWidth()));
		SeekBar fullSeek = Reader.await(reader, SeekBar.class, v -> v != seek);
		TextView total = (TextView) ((android.view.ViewGroup) fullSeek.getParent()).getChildAt(3);
		assertTrue(total.isShown());
		assertEquals("00:05", total.getText().toString());
		// Back closes full screen and the video goes on in its frame
		reader.onBackPressed();
		assertFalse(reader.isFinishing());
		assertFalse(fullSeek.isShown());
		surface(reader.getWindow().getDecorView());
		assertTrue(Device.idleUntil(3000, () -> playing("clip.mp4")));
	}

	/** A clip the player can't open leaves its frame without a player or controls. */
	@Test
	public void anUnreadableVideoShowsNoControls() {
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
		});
		ShadowMediaPlayer.addException(DataSource.toDataSource(book + "/003/media/clip.mp4"), new IOException("unreadable"));
		Reader.tapPage(reader, 192, 205);
		surface(reader.getWindow().getDecorView());
		Device.idle(1000);
		assertTrue(Reader.all(reader.getWindow().getDecorView(), SeekBar.class, v -> true).isEmpty());
		assertFalse(reader.isFinishing());
	}

	@Test
	public void buttonsPlayPauseResumeStopAndSeekTheirMedia() {
		assertTrue(Device.idleUntil(3000, () -> playing("sound.wav")));
		Reader.tapPage(reader, 190, 340);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player("sound.wav").getState());
		Reader.tapPage(reader, 74, 400);
		assertTrue(playing("sound.wav"));
		Device.idle(600);
		Reader.tapPage(reader, 306, 340);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player("sound.wav").getState());
		assertEquals(0, player("sound.wav").getCurrentPositionRaw());
		Reader.tapPage(reader, 74, 340);
		assertTrue(playing("sound.wav"));
		// the seek button plays the video from its second 1
		Reader.tapPage(reader, 190, 400);
		surface(reader.getWindow().getDecorView());
		assertTrue(Device.idleUntil(3000, () -> playing("clip.mp4")));
		// (sooner than the clip could play a second by itself)
		assertTrue(Device.idleUntil(600, () -> player("clip.mp4").getCurrentPositionRaw() >= 1000));
	}

	@Test
	public void theReaderPausesItsSoundWhenPausedAndPlaysItAgainWhenResumed() {
		assertTrue(Device.idleUntil(3000, () -> playing("sound.wav")));
		controller.pause();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player("sound.wav").getState());
		controller.resume();
		assertTrue(playing("sound.wav"));
		// paused by the user, it stays paused
		Reader.tapPage(reader, 56, 56);
		controller.pause();
		controller.resume();
		Device.idle(500);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player("sound.wav").getState());
	}
}
