/*
 * Runs the window on the input device, whose input is the AUDIO_IN file of half-scale tones, 440
 * Hz left and 1000 Hz right, and checks the two output files each activation writes.
 * DecoderWindow.decode activates for about a second, runs a check meanwhile, deactivates and
 * returns the front (LF/RF) and rear (LB/RB) lines as interleaved samples. The window is shared
 * and this class has no @After, so each test that changes matrix, attenuation, volume or balance
 * restores it itself.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import javax.swing.JRadioButton;

import org.junit.BeforeClass;
import org.junit.Test;

public class LiveDecodingTest
{
	@BeforeClass
	public static void startWindow() throws Exception
	{
		DecoderWindow.start();
		// PlaylistTest switches the source to WAV files, so the input device is selected here.
		DecoderWindow.click(QuadrophonicMatrixDecoder.inputDeviceRadioButton);
	}

	@Test
	public void startShowsTheWindowWithTheStandInDeviceInAllThreeLists()
	{
		boolean shown = false;
		for (Frame frame : Frame.getFrames())
		{
			shown |= frame.isShowing() && frame.getTitle().startsWith("Quadrophonic Matrix Decoder");
		}
		assertTrue(shown);
		assertEquals("File", QuadrophonicMatrixDecoder.menuBar.getMenu(0).getText());
		assertEquals("Info", QuadrophonicMatrixDecoder.menuBar.getMenu(1).getText());
		assertTrue(String.valueOf(QuadrophonicMatrixDecoder.inputMixer.getSelectedItem()).contains("default"));
		assertTrue(String.valueOf(QuadrophonicMatrixDecoder.outputMixer.getSelectedItem()).contains("default"));
		assertTrue(String.valueOf(QuadrophonicMatrixDecoder.outputMixer2.getSelectedItem()).contains("default"));
	}

	@Test
	public void activateDecodesTheInputUntilDeactivated() throws Exception
	{
		short[][] lines = DecoderWindow.decode(() ->
		{
			assertEquals("Quadrophonic Matrix Decoding Activated", DecoderWindow.status());
			assertFalse(QuadrophonicMatrixDecoder.menuItemLoad.isEnabled());
			assertFalse(QuadrophonicMatrixDecoder.outputMixer.isEnabled());
			assertFalse(QuadrophonicMatrixDecoder.wavAudioRadioButton.isEnabled());
			return null;
		});
		// In Stereo the front line carries the input, so counting rising zero crossings from 0.1 s
		// on must find each tone within 5 Hz.
		assertEquals(440, DecoderWindow.frequency(lines[0], 0), 5);
		assertEquals(1000, DecoderWindow.frequency(lines[0], 1), 5);
		// Both lines belong to the same activation, so their sample counts may differ by at most
		// 2048.
		assertEquals(lines[0].length, lines[1].length, 2048);
		assertTrue(QuadrophonicMatrixDecoder.menuItemLoad.isEnabled());
		assertTrue(QuadrophonicMatrixDecoder.outputMixer.isEnabled());
		assertTrue(QuadrophonicMatrixDecoder.wavAudioRadioButton.isEnabled());
	}

	@Test
	public void eachMatrixButtonSetsItsModeAlone() throws Exception
	{
		JRadioButton[] buttons = { QuadrophonicMatrixDecoder.matrixStereo, QuadrophonicMatrixDecoder.matrixSQBasic,
				QuadrophonicMatrixDecoder.matrixSQModified, QuadrophonicMatrixDecoder.matrixSQCBS,
				QuadrophonicMatrixDecoder.matrixQSBasic, QuadrophonicMatrixDecoder.matrixQS2,
				QuadrophonicMatrixDecoder.matrixDYNAQUAD, QuadrophonicMatrixDecoder.matrixCOMPATIQUAD,
				QuadrophonicMatrixDecoder.matrixELECTROVOICE };
		String[] names = { "Stereo", "SQ", "SQ-Mod", "SQ-CBS", "QS", "QS-2", "DYNAQUAD", "COMPATIQUAD",
				"ELECTRO-VOICE STEREO-4" };
		// Counting down moves away from the previous selection on every click and leaves the
		// window in Stereo. The names array uses the same matrix numbers.
		for (int mode = 8; mode >= 0; mode--)
		{
			assertTrue(buttons[mode].isShowing());
			DecoderWindow.click(buttons[mode]);
			assertEquals(mode, QuadrophonicMatrixDecoder.matrixDecoder);
			assertTrue(DecoderWindow.status().startsWith("Matrix Decoder set to " + names[mode]));
			// The quadro scope uses display 2 for the SQ variants, indices 1 to 3, and 1 for every
			// other mode.
			assertEquals(mode >= 1 && mode <= 3 ? 2 : 1, QuadroScope.display);
			for (JRadioButton button : buttons)
			{
				assertEquals(button == buttons[mode], button.isSelected());
			}
		}
	}

	@Test
	public void sqMixesTheRearChannelsByItsCoefficients() throws Exception
	{
		DecoderWindow.click(QuadrophonicMatrixDecoder.matrixSQBasic);
		short[][] lines = DecoderWindow.decode(() -> null);
		DecoderWindow.click(QuadrophonicMatrixDecoder.matrixStereo);
		// The same input through a decoder of its own gives the expected mix; the first blocks
		// carry the tail of the earlier runs and are left out.
		short[] input = DecoderWindow.samples(DecoderWindow.IN);
		DSPAudio reference = new DSPAudio();
		double[] left = new double[256];
		double[] right = new double[256];
		// Output frame k is compared with input frame k, so the test expects each activation to
		// read AUDIO_IN from its start. 100 blocks of 256 frames span about 0.58 s of the run.
		for (int block = 0; block < 100; block++)
		{
			for (int s = 0; s < 256; s++)
			{
				left[s] = input[2 * (256 * block + s)] / 32768.0;
				right[s] = input[2 * (256 * block + s) + 1] / 32768.0;
			}
			reference.hilbertTransformer(1, left);
			reference.hilbertTransformer(2, right);
			for (int s = 0; block >= 40 && s < 256; s++)
			{
				int frame = 2 * (256 * block + s);
				// Rear left is 0.707 (L imaginary − R real), rear right 0.707 (L real − R
				// imaginary), front left L real. 1e-4 of full scale is about three 16-bit steps.
				assertEquals(0.707 * reference.LImag[s] - 0.707 * reference.RReal[s], lines[1][frame] / 32768.0, 1e-4);
				assertEquals(0.707 * reference.LReal[s] - 0.707 * reference.RImag[s], lines[1][frame + 1] / 32768.0, 1e-4);
				assertEquals(reference.LReal[s], lines[0][frame] / 32768.0, 1e-4);
			}
		}
	}

	@Test
	public void attenuationScalesTheInput() throws Exception
	{
		DecoderWindow.onEventThread(() -> QuadrophonicMatrixDecoder.sliderAttenuation.setValue(60));
		// The slider counts tenths of a decibel, so 60 reads 6.0.
		assertEquals("6.0", QuadrophonicMatrixDecoder.fieldAttenuation.getText());
		short[][] lines = DecoderWindow.decode(() -> null);
		DecoderWindow.onEventThread(() -> QuadrophonicMatrixDecoder.sliderAttenuation.setValue(0));
		// 6 dB halves the level: 0.5 of full scale becomes 0.25.
		assertEquals(0.25, DecoderWindow.peak(lines[0], 0), 0.005);
		assertEquals(0.25, DecoderWindow.peak(lines[0], 1), 0.005);
	}

	@Test
	public void volumeAndBalanceActOnTheOutputLines() throws Exception
	{
		DecoderWindow.click(QuadrophonicMatrixDecoder.matrixSQBasic);
		DecoderWindow.onEventThread(() ->
		{
			QuadrophonicMatrixDecoder.volume.setValue(-20);
			QuadrophonicMatrixDecoder.balance2.setValue(100);
		});
		short[][] lines = DecoderWindow.decode(() ->
		{
			// Slider moves reach the output lines' controls while decoding: volume -20 gives a -20
			// dB gain, and balance2 at 100 gives a rear balance of 1.
			assertEquals(-20, QuadrophonicMatrixDecoder.DSP1.gainControl1.getValue(), 0.01);
			assertEquals(1, QuadrophonicMatrixDecoder.DSP1.balanceControl2.getValue(), 0.01);
			DecoderWindow.onEventThread(() ->
			{
				// These mid-run changes leave the peaks below as they are. Front balance -100
				// keeps the front left full, and -6 dB on the rear only lowers rear right, which
				// needs just 0.2.
				QuadrophonicMatrixDecoder.balance.setValue(-100);
				QuadrophonicMatrixDecoder.volume2.setValue(-6);
			});
			assertEquals(-1, QuadrophonicMatrixDecoder.DSP1.balanceControl1.getValue(), 0.01);
			assertEquals(-6, QuadrophonicMatrixDecoder.DSP1.gainControl2.getValue(), 0.01);
			return null;
		});
		DecoderWindow.setBackMatrixVolumesAndBalances();
		// -20 dB leaves a tenth of the 0.5 full scale; full right balance silences the left.
		assertEquals(0.05, DecoderWindow.peak(lines[0], 0), 0.005);
		assertEquals(0, DecoderWindow.peak(lines[1], 0), 0.001);
		assertTrue(DecoderWindow.peak(lines[1], 1) > 0.2);
	}

	@Test
	public void scopesShowTheDecodedBlocks() throws Exception
	{
		DecoderWindow.decode(() -> null);
		for (int i = 0; i < 256; i++)
		{
			// Each input channel, real against imaginary, circles at its amplitude of 0.5.
			VectorScope left = QuadrophonicMatrixDecoder.VectorScope1;
			VectorScope right = QuadrophonicMatrixDecoder.VectorScope2;
			assertEquals(0.25, left.realVectorScope[i] * left.realVectorScope[i] + left.imagVectorScope[i] * left.imagVectorScope[i], 0.01);
			assertEquals(0.25, right.realVectorScope[i] * right.realVectorScope[i] + right.imagVectorScope[i] * right.imagVectorScope[i], 0.01);
			// In Stereo the back-left scope buffer stays exactly zero.
			assertEquals(0, QuadrophonicMatrixDecoder.QuadroScope1.lbQuadroScope[i], 0);
		}
		assertTrue(QuadrophonicMatrixDecoder.QuadroScope1.lfPeak > 0.2);
	}

	@Test
	public void aLineThatCannotBeHadShowsItsMessageAndBringsTheControlsBack() throws Exception
	{
		File away = new File(DecoderWindow.IN + ".away");
		// Moving AUDIO_IN away keeps the input line from opening. The finally block moves it back
		// even when an assertion fails, since later tests decode that file.
		assertTrue(DecoderWindow.IN.renameTo(away));
		try
		{
			DecoderWindow.click(QuadrophonicMatrixDecoder.activateDeactivateBUTTON);
			DecoderWindow.waitFor(() -> DecoderWindow.status().equals("No Input Audio Line Available!"));
			DecoderWindow.waitFor(() -> QuadrophonicMatrixDecoder.inputMixer.isEnabled());
			assertTrue(QuadrophonicMatrixDecoder.menuItemLoad.isEnabled());
		}
		finally
		{
			away.renameTo(DecoderWindow.IN);
			DecoderWindow.click(QuadrophonicMatrixDecoder.activateDeactivateBUTTON);
		}
	}
}
