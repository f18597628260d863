/*
 * Drives the File menu's save and load with a file chooser that answers at once, so no dialog
 * opens. Every test shares the one window DecoderWindow starts, so @After returns matrix, volumes
 * and balances to Stereo and zero. A configuration file holds eight lines: matrix index, three
 * zeros, then volume, volume2, balance and balance2.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigurationTest
{
	@BeforeClass
	public static void startWindow()
	{
		DecoderWindow.start();
	}

	@After
	public void setBack() throws Exception
	{
		DecoderWindow.setBackMatrixVolumesAndBalances();
	}

	/**
	 * The chooser goes into the static field before the click. click waits on the event thread, so
	 * the menu action has run by the time choose returns and the caller can read the status.
	 */
	static void choose(int answer, File file, JMenuItem item) throws Exception
	{
		QuadrophonicMatrixDecoder.fileCHOOSER = DecoderWindow.chooser(answer, file);
		DecoderWindow.click(item);
	}

	@Test
	public void saveWritesEightLines() throws Exception
	{
		DecoderWindow.click(QuadrophonicMatrixDecoder.matrixSQCBS);
		DecoderWindow.onEventThread(() ->
		{
			QuadrophonicMatrixDecoder.volume.setValue(-12);
			QuadrophonicMatrixDecoder.volume2.setValue(-24);
			QuadrophonicMatrixDecoder.balance.setValue(50);
			QuadrophonicMatrixDecoder.balance2.setValue(-50);
		});
		// The chosen name has no extension, yet the file is read back as saved.cfg. The first line
		// is 3 because SQ-CBS is matrix index 3.
		choose(JFileChooser.APPROVE_OPTION, new File(DecoderWindow.FOLDER, "saved"), QuadrophonicMatrixDecoder.menuItemSave);
		assertEquals("Configuration saved", DecoderWindow.status());
		assertEquals(Arrays.asList("3", "0", "0", "0", "-12", "-24", "50", "-50"),
				Files.readAllLines(new File(DecoderWindow.FOLDER, "saved.cfg").toPath()));
	}

	@Test
	public void loadSetsTheControls() throws Exception
	{
		File file = new File(DecoderWindow.FOLDER, "load.cfg");
		Files.write(file.toPath(), Arrays.asList("7", "0", "0", "0", "-10", "-30", "100", "-100"));
		// Index 7 is COMPATIQUAD, so loading must also select that radio button.
		choose(JFileChooser.APPROVE_OPTION, file, QuadrophonicMatrixDecoder.menuItemLoad);
		assertEquals("Configuration loaded", DecoderWindow.status());
		assertEquals(7, QuadrophonicMatrixDecoder.matrixDecoder);
		assertTrue(QuadrophonicMatrixDecoder.matrixCOMPATIQUAD.isSelected());
		assertEquals(-10, QuadrophonicMatrixDecoder.volume.getValue());
		assertEquals(-30, QuadrophonicMatrixDecoder.volume2.getValue());
		assertEquals(100, QuadrophonicMatrixDecoder.balance.getValue());
		assertEquals(-100, QuadrophonicMatrixDecoder.balance2.getValue());
	}

	@Test
	public void anUnreadableFileOrACancelLeavesTheControls() throws Exception
	{
		File file = new File(DecoderWindow.FOLDER, "earlier.cfg");
		Files.write(file.toPath(), Arrays.asList("1", "0", "0", "0", "-10", "0", "0", "0"));
		// A readable load followed by setting volume to -5 gives a known value that neither the
		// cancelled nor the failed load may change.
		choose(JFileChooser.APPROVE_OPTION, file, QuadrophonicMatrixDecoder.menuItemLoad);
		DecoderWindow.onEventThread(() -> QuadrophonicMatrixDecoder.volume.setValue(-5));
		choose(JFileChooser.CANCEL_OPTION, file, QuadrophonicMatrixDecoder.menuItemLoad);
		assertEquals(-5, QuadrophonicMatrixDecoder.volume.getValue());
		choose(JFileChooser.APPROVE_OPTION, new File(DecoderWindow.FOLDER, "missing.cfg"), QuadrophonicMatrixDecoder.menuItemLoad);
		assertEquals("Unable to load the Configuration!", DecoderWindow.status());
		assertEquals(-5, QuadrophonicMatrixDecoder.volume.getValue());
	}
}
