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

	static void choose(int answer, File file, JMenuItem item) throws Exception
	{
		QuadrophonicMatrixDecoder.fileCHOOSER = DecoderWindow.chooser(answer, file);
		DecoderWindow.click(item);
	}

	@Test
	public void anUnreadableFileOrACancelLeavesTheControls() throws Exception
	{
		File file = new File(DecoderWindow.FOLDER, "earlier.cfg");
		Files.write(file.toPath(), Arrays.asList("1", "0", "0", "0", "-10", "0", "0", "0"));
		choose(JFileChooser.APPROVE_OPTION, file, QuadrophonicMatrixDecoder.menuItemLoad);
		DecoderWindow.onEventThread(() -> QuadrophonicMatrixDecoder.volume.setValue(-5));
		choose(JFileChooser.CANCEL_OPTION, file, QuadrophonicMatrixDecoder.menuItemLoad);
		assertEquals(-5, QuadrophonicMatrixDecoder.volume.getValue());
		choose(JFileChooser.APPROVE_OPTION, new File(DecoderWindow.FOLDER, "missing.cfg"), QuadrophonicMatrixDecoder.menuItemLoad);
		assertEquals("Unable to load the Configuration!", DecoderWindow.status());
		assertEquals(-5, QuadrophonicMatrixDecoder.volume.getValue());
	}
}
