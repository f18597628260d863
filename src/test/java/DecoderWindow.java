import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.BooleanSupplier;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The window, started once as main starts it, on the stand-in sound device: AUDIO_IN holds 440 Hz
 * on the left and 1000 Hz on the right at half scale, and each output line lands in AUDIO_OUT.
 */
public class DecoderWindow
{
	static final File IN = new File(System.getenv("AUDIO_IN"));
	static final File OUT = new File(System.getenv("AUDIO_OUT"));
	static final File FOLDER = IN.getParentFile();

	static
	{
		try
		{
			Files.write(IN.toPath(), tones(20, 440, 1000, 16384));
		}
		catch (IOException e)
		{
			throw new RuntimeException(e);
		}
		OUT.mkdirs();
		QuadrophonicMatrixDecoder.main(new String[0]);
	}

	static void start()
	{ }

	/**
	 * 16-bit little-endian stereo at 44.1 kHz, amplitude 16384 being half scale.
	 */
	static byte[] tones(double seconds, double left, double right, int amplitude)
	{
		byte[] data = new byte[(int) (seconds * 44100) * 4];
		for (int n = 0; n < data.length / 4; n++)
		{
			int l = (int) (amplitude * Math.sin(2 * Math.PI * left * n / 44100));
			int r = (int) (amplitude * Math.sin(2 * Math.PI * right * n / 44100));
			data[4 * n] = (byte) l;
			data[4 * n + 1] = (byte) (l >> 8);
			data[4 * n + 2] = (byte) r;
			data[4 * n + 3] = (byte) (r >> 8);
		}
		return data;
	}

	static File wav(File file, double seconds, double frequency, int amplitude) throws IOException
	{
		byte[] data = tones(seconds, frequency, frequency, amplitude);
		AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), format, data.length / 4),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}

	static void onEventThread(Runnable action) throws Exception
	{
		SwingUtilities.invokeAndWait(action);
	}

	static void click(AbstractButton button) throws Exception
	{
		onEventThread(button::doClick);
	}

	/**
	 * Puts a file chooser in place of the dialog that answers at once, with these files chosen.
	 */
	static JFileChooser chooser(int answer, File... files)
	{
		JFileChooser chooser = new JFileChooser()
		{
			public int showDialog(Component parent, String approveButtonText)
			{
				return answer;
			}
		};
		chooser.setSelectedFiles(files);
		return chooser;
	}

	static void setBackMatrixVolumesAndBalances() throws Exception
	{
		click(QuadrophonicMatrixDecoder.matrixStereo);
		onEventThread(() ->
		{
			QuadrophonicMatrixDecoder.volume.setValue(0);
			QuadrophonicMatrixDecoder.volume2.setValue(0);
			QuadrophonicMatrixDecoder.balance.setValue(0);
			QuadrophonicMatrixDecoder.balance2.setValue(0);
		});
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException
	{
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(condition.getAsBoolean());
	}

	static String status()
	{
		return QuadrophonicMatrixDecoder.statusTXTArea.getText();
	}

	static short[][] decode(Callable<?> whileRunning) throws Exception
	{
		return decode(QuadrophonicMatrixDecoder.activateDeactivateBUTTON, whileRunning);
	}

	/**
	 * Starts decoding with the button (Activate or Play) for a second, runs whileRunning, stops it
	 * and returns what the two lines wrote: LF/RF first, then LB/RB, as 16-bit samples, left and
	 * right interleaved.
	 */
	static short[][] decode(AbstractButton button, Callable<?> whileRunning) throws Exception
	{
		List<File> before = Arrays.asList(OUT.listFiles());
		click(button);
		Thread.sleep(1000);
		whileRunning.call();
		click(button);
		waitFor(() -> status().endsWith("Deactivated"));
		List<File> lines = new ArrayList<>(Arrays.asList(OUT.listFiles()));
		lines.removeAll(before);
		lines.sort((a, b) -> Integer.compare(pid(a), pid(b)));
		assertEquals(2, lines.size());
		return new short[][] { samples(lines.get(0)), samples(lines.get(1)) };
	}

	static int pid(File line)
	{
		return Integer.parseInt(line.getName().replaceAll("\\D", ""));
	}

	static short[] samples(File line) throws IOException
	{
		byte[] data = Files.readAllBytes(line.toPath());
		short[] samples = new short[data.length / 2];
		for (int i = 0; i < samples.length; i++)
		{
			samples[i] = (short) ((data[2 * i + 1] << 8) | (data[2 * i] & 0xff));
		}
		return samples;
	}

	/**
	 * Peak of one channel (0 left, 1 right) from the tenth of a second on, as a fraction of full scale.
	 */
	static double peak(short[] samples, int channel)
	{
		double peak = 0;
		for (int i = 8820 + channel; i < samples.length; i += 2)
		{
			peak = Math.max(peak, Math.abs(samples[i]) / 32768.0);
		}
		return peak;
	}

	/**
	 * Frequency of one channel, from its rising zero crossings.
	 */
	static double frequency(short[] samples, int channel)
	{
		int crossings = 0;
		for (int i = 8820 + channel; i + 2 < samples.length; i += 2)
		{
			if (samples[i] < 0 && samples[i + 2] >= 0)
			{
				crossings++;
			}
		}
		return crossings * 44100.0 / ((samples.length - 8820) / 2);
	}
}
