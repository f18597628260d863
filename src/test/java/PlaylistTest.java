/*
 * Tests the WAV player: a playlist loaded through a chooser that answers at once, play, stop,
 * pause, previous and next, the position slider and label, clipping, and errors for bad files.
 * @BeforeClass writes three 44.1 kHz stereo files and selects the WAV source; @AfterClass returns
 * to the input device for the other classes sharing the window. @After leaves the player idle: it
 * resumes a paused title, stops playback and waits on DSP1's lock.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PlaylistTest
{
	static File a;
	static File b;
	static File six;

	@BeforeClass
	public static void chooseThePlayer() throws Exception
	{
		DecoderWindow.start();
		// a and b last 2 s, and six lasts 6 s so pause and seek have room. 16384 is half scale.
		a = DecoderWindow.wav(new File(DecoderWindow.FOLDER, "a.wav"), 2, 440, 16384);
		b = DecoderWindow.wav(new File(DecoderWindow.FOLDER, "b.wav"), 2, 1000, 16384);
		six = DecoderWindow.wav(new File(DecoderWindow.FOLDER, "six.wav"), 6, 440, 16384);
		DecoderWindow.click(QuadrophonicMatrixDecoder.wavAudioRadioButton);
	}

	@AfterClass
	public static void chooseTheInputDevice() throws Exception
	{
		DecoderWindow.click(QuadrophonicMatrixDecoder.inputDeviceRadioButton);
	}

	static void load(File... files) throws Exception
	{
		// Several files are selected at once, and the playlist keeps them in this order.
		QuadrophonicMatrixDecoder.file2CHOOSER = DecoderWindow.chooser(JFileChooser.APPROVE_OPTION, files);
		DecoderWindow.click(QuadrophonicMatrixDecoder.menuItemLoadAudio);
	}

	static void waitForTitle(File title) throws InterruptedException
	{
		DecoderWindow.waitFor(() -> DecoderWindow.status().equals("Playing: " + title.getName()));
	}

	@After
	public void stop() throws Exception
	{
		if (QuadrophonicMatrixDecoder.DSP1.pause == 1)
		{
			DecoderWindow.click(QuadrophonicMatrixDecoder.pauseBUTTON);
		}
		// A button reading Stop means a title is still playing, and clicking it stops playback.
		if (QuadrophonicMatrixDecoder.playBUTTON.getText().equals("Stop"))
		{
			load(a);
			DecoderWindow.click(QuadrophonicMatrixDecoder.playBUTTON);
		}
		// run holds the decoder's lock until its lines are closed.
		synchronized (QuadrophonicMatrixDecoder.DSP1)
		{ }
	}

	@Test
	public void sourceSelectorSwapsActivateForTheTransport() throws Exception
	{
		DecoderWindow.click(QuadrophonicMatrixDecoder.inputDeviceRadioButton);
		assertTrue(QuadrophonicMatrixDecoder.activateDeactivateBUTTON.isVisible());
		assertFalse(QuadrophonicMatrixDecoder.playBUTTON.isVisible());
		assertFalse(QuadrophonicMatrixDecoder.menuItemLoadAudio.isEnabled());
		assertFalse(QuadrophonicMatrixDecoder.list.isEnabled());
		DecoderWindow.click(QuadrophonicMatrixDecoder.wavAudioRadioButton);
		assertFalse(QuadrophonicMatrixDecoder.activateDeactivateBUTTON.isVisible());
		assertTrue(QuadrophonicMatrixDecoder.playBUTTON.isVisible());
		assertTrue(QuadrophonicMatrixDecoder.playPosition.isVisible());
		assertTrue(QuadrophonicMatrixDecoder.menuItemLoadAudio.isEnabled());
		assertTrue(QuadrophonicMatrixDecoder.list.isEnabled());
	}

	@Test
	public void loadingFillsThePlaylist() throws Exception
	{
		load(a, b);
		assertEquals(2, QuadrophonicMatrixDecoder.list.getModel().getSize());
		assertEquals("b.wav", QuadrophonicMatrixDecoder.list.getModel().getElementAt(1));
		assertTrue(QuadrophonicMatrixDecoder.playBUTTON.isEnabled());
		assertTrue(QuadrophonicMatrixDecoder.nextBUTTON.isEnabled());
		assertEquals("Audio File Loaded", DecoderWindow.status());
	}

	@Test
	public void playGoesThroughThePlaylistUntilStopped() throws Exception
	{
		// The file count before the run lets the test count the lines this playback opens.
		int lines = DecoderWindow.OUT.list().length;
		load(a, b);
		DecoderWindow.click(QuadrophonicMatrixDecoder.playBUTTON);
		waitForTitle(a);
		// A second of the two gives the label and half the slider.
		DecoderWindow.waitFor(() -> QuadrophonicMatrixDecoder.playPositionLabel.getText().equals("00:01 / 00:02"));
		assertEquals(50, QuadrophonicMatrixDecoder.playPosition.getValue());
		waitForTitle(b);
		// After b the player returns to a, so playback wraps to the first title until stopped.
		waitForTitle(a);
		DecoderWindow.click(QuadrophonicMatrixDecoder.playBUTTON);
		assertEquals("Play", QuadrophonicMatrixDecoder.playBUTTON.getText());
		// Stopping returns the slider to 0 and the elapsed time to 00:00, while the title's length
		// stays shown.
		assertEquals(0, QuadrophonicMatrixDecoder.playPosition.getValue());
		assertEquals("00:00 / 00:02", QuadrophonicMatrixDecoder.playPositionLabel.getText());
		DecoderWindow.waitFor(() -> DecoderWindow.status().endsWith("Deactivated"));
		// One pair of output lines serves every title.
		assertEquals(lines + 2, DecoderWindow.OUT.list().length);
	}

	@Test
	public void pauseHoldsPlaybackAndTheTransport() throws Exception
	{
		load(six);
		DecoderWindow.click(QuadrophonicMatrixDecoder.playBUTTON);
		waitForTitle(six);
		DecoderWindow.click(QuadrophonicMatrixDecoder.pauseBUTTON);
		assertFalse(QuadrophonicMatrixDecoder.playBUTTON.isEnabled());
		assertFalse(QuadrophonicMatrixDecoder.nextBUTTON.isEnabled());
		assertFalse(QuadrophonicMatrixDecoder.playPosition.isEnabled());
		assertFalse(QuadrophonicMatrixDecoder.list.isEnabled());
		// The first 300 ms let the pause take hold. Over the next 600 ms audioPosition must not
		// move, and after resuming it must pass the held value.
		Thread.sleep(300);
		int held = QuadrophonicMatrixDecoder.DSP1.audioPosition;
		Thread.sleep(600);
		assertEquals(held, QuadrophonicMatrixDecoder.DSP1.audioPosition);
		DecoderWindow.click(QuadrophonicMatrixDecoder.pauseBUTTON);
		assertTrue(QuadrophonicMatrixDecoder.playBUTTON.isEnabled());
		assertTrue(QuadrophonicMatrixDecoder.list.isEnabled());
		DecoderWindow.waitFor(() -> QuadrophonicMatrixDecoder.DSP1.audioPosition > held);
	}

	@Test
	public void previousAndNextWrapAroundThePlaylist() throws Exception
	{
		load(a, b);
		DecoderWindow.click(QuadrophonicMatrixDecoder.playBUTTON);
		waitForTitle(a);
		// Previous from title 0 wraps to the last index, 1, and next from 1 wraps to 0. title is
		// read right after each click.
		DecoderWindow.click(QuadrophonicMatrixDecoder.previousBUTTON);
		assertEquals(1, QuadrophonicMatrixDecoder.title);
		waitForTitle(b);
		DecoderWindow.click(QuadrophonicMatrixDecoder.nextBUTTON);
		assertEquals(0, QuadrophonicMatrixDecoder.title);
		waitForTitle(a);
	}

	@Test
	public void pickingATitlePlaysIt() throws Exception
	{
		load(a, b);
		// Selecting a list entry starts that title without pressing Play.
		DecoderWindow.onEventThread(() -> QuadrophonicMatrixDecoder.list.setSelectedIndex(1));
		waitForTitle(b);
		assertEquals("Stop", QuadrophonicMatrixDecoder.playBUTTON.getText());
	}

	@Test
	public void movingThePositionSliderSeeksToItsPercentage() throws Exception
	{
		load(six);
		DecoderWindow.click(QuadrophonicMatrixDecoder.playBUTTON);
		waitForTitle(six);
		// audioLength is in bytes: 6 × 176400 = 1058400, so half is 529200, three seconds in.
		int half = QuadrophonicMatrixDecoder.DSP1.audioLength / 2;
		// While the slider is dragged the title plays on; letting it go seeks.
		DecoderWindow.onEventThread(() ->
		{
			QuadrophonicMatrixDecoder.playPosition.setValueIsAdjusting(true);
			QuadrophonicMatrixDecoder.playPosition.setValue(50);
			// While the value is adjusting no seek happens, so playback is still before the
			// middle.
			assertTrue(QuadrophonicMatrixDecoder.DSP1.audioPosition < half);
			QuadrophonicMatrixDecoder.playPosition.setValueIsAdjusting(false);
		});
		assertEquals(6 * 176400, QuadrophonicMatrixDecoder.DSP1.audioLength);
		// Releasing the slider seeks to 50%. The position must land within one second of data past
		// 529200.
		assertTrue(QuadrophonicMatrixDecoder.DSP1.audioPosition >= half);
		assertTrue(QuadrophonicMatrixDecoder.DSP1.audioPosition < half + 176400);
		DecoderWindow.waitFor(() -> QuadrophonicMatrixDecoder.playPosition.getValue() > 50);
		assertEquals("Playing: six.wav", DecoderWindow.status());
	}

	@Test
	public void loudInputPastFullScaleIsClippedNotWrapped() throws Exception
	{
		load(DecoderWindow.wav(new File(DecoderWindow.FOLDER, "loud.wav"), 6, 440, 31000));
		// QS gives LF 0.92 L + 0.38 R: 1.23 of full scale here.
		DecoderWindow.click(QuadrophonicMatrixDecoder.matrixQSBasic);
		short[][] lines = DecoderWindow.decode(QuadrophonicMatrixDecoder.playBUTTON, () -> null);
		DecoderWindow.click(QuadrophonicMatrixDecoder.matrixStereo);
		// 31000 is about 0.946 of full scale, and 0.92 + 0.38 of it is about 1.23, so the
		// unclipped mix would pass full scale. The peak must sit at 1 within 0.001.
		assertEquals(1, DecoderWindow.peak(lines[0], 0), 0.001);
		for (int i = 8822; i < lines[0].length; i++)
		{
			// Samples i and i-2 are one channel one frame apart. At 440 Hz and 1.23 of full scale
			// a frame moves at most about 2500, so a step of 8192 could only come from a wrapped
			// sample.
			assertTrue(Math.abs(lines[0][i] - lines[0][i - 2]) < 8192);
		}
	}

	@Test
	public void aFileThatIsNoWavOrIsGoneShowsItsMessage() throws Exception
	{
		File bad = new File(DecoderWindow.FOLDER, "bad.wav");
		Files.write(bad.toPath(), "no sound".getBytes());
		load(bad, new File(DecoderWindow.FOLDER, "gone.wav"));
		DecoderWindow.click(QuadrophonicMatrixDecoder.playBUTTON);
		// "no sound" is not a WAV, so the first title fails the format check. Play is then
		// disabled while Load Audio stays enabled.
		DecoderWindow.waitFor(() -> DecoderWindow.status().equals("Wrong Audio Format! - Must be 44.1kHz/16Bit PCM"));
		DecoderWindow.waitFor(() -> !QuadrophonicMatrixDecoder.playBUTTON.isEnabled());
		assertTrue(QuadrophonicMatrixDecoder.menuItemLoadAudio.isEnabled());
		// Next moves to gone.wav, which was never written, and that brings the I/O failure
		// message.
		DecoderWindow.click(QuadrophonicMatrixDecoder.nextBUTTON);
		DecoderWindow.waitFor(() -> DecoderWindow.status().equals("I/O Failure!"));
	}
}
