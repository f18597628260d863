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

	@BeforeClass
	public static void chooseThePlayer() throws Exception
	{
		DecoderWindow.start();
		a = DecoderWindow.wav(new File(DecoderWindow.FOLDER, "a.wav"), 2, 440);
		DecoderWindow.click(QuadrophonicMatrixDecoder.wavAudioRadioButton);
	}

	@AfterClass
	public static void chooseTheInputDevice() throws Exception
	{
		DecoderWindow.click(QuadrophonicMatrixDecoder.inputDeviceRadioButton);
	}

	static void load(File... files) throws Exception
	{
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
	public void aFileThatIsNoWavOrIsGoneShowsItsMessage() throws Exception
	{
		File bad = new File(DecoderWindow.FOLDER, "bad.wav");
		Files.write(bad.toPath(), "no sound".getBytes());
		load(bad, new File(DecoderWindow.FOLDER, "gone.wav"));
		DecoderWindow.click(QuadrophonicMatrixDecoder.playBUTTON);
		DecoderWindow.waitFor(() -> DecoderWindow.status().equals("Wrong Audio Format! - Must be 44.1kHz/16Bit PCM"));
		DecoderWindow.waitFor(() -> !QuadrophonicMatrixDecoder.playBUTTON.isEnabled());
		assertTrue(QuadrophonicMatrixDecoder.menuItemLoadAudio.isEnabled());
		DecoderWindow.click(QuadrophonicMatrixDecoder.nextBUTTON);
		DecoderWindow.waitFor(() -> DecoderWindow.status().equals("I/O Failure!"));
	}
}
