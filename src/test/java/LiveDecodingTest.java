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
		assertEquals(440, DecoderWindow.frequency(lines[0], 0), 5);
		assertEquals(1000, DecoderWindow.frequency(lines[0], 1), 5);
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
		for (int mode = 8; mode >= 0; mode--)
		{
			assertTrue(buttons[mode].isShowing());
			DecoderWindow.click(buttons[mode]);
			assertEquals(mode, QuadrophonicMatrixDecoder.matrixDecoder);
			assertTrue(DecoderWindow.status().startsWith("Matrix Decoder set to " + names[mode]));
			assertEquals(mode >= 1 && mode <= 3 ? 2 : 1, QuadroScope.display);
			for (JRadioButton button : buttons)
			{
				assertEquals(button == buttons[mode], button.isSelected());
			}
		}
	}

	@Test
	public void aLineThatCannotBeHadShowsItsMessageAndBringsTheControlsBack() throws Exception
	{
		File away = new File(DecoderWindow.IN + ".away");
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
