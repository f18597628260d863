/*
 * Tests DSPAudio alone: the Hilbert transformer's quadrature outputs for channels 1 and 2, and the
 * formatting of a byte count as play time.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DSPAudioTest
{
	@Test
	public void hilbertTransformerGivesEqualAmplitudesNinetyDegreesApart()
	{
		DSPAudio decoder = new DSPAudio();
		double[] left = new double[256];
		double[] right = new double[256];
		// The sample index runs on across the forty blocks, so they carry one unbroken sine; only
		// the last block's outputs are asserted.
		for (int block = 0; block < 40; block++)
		{
			for (int s = 0; s < 256; s++)
			{
				left[s] = 0.5 * Math.sin(2 * Math.PI * 440 * (256 * block + s) / 44100);
				right[s] = 0.5 * Math.sin(2 * Math.PI * 1000 * (256 * block + s) / 44100);
			}
			decoder.hilbertTransformer(1, left);
			decoder.hilbertTransformer(2, right);
		}
		// Equal amplitudes a quarter period apart add up, squared, to the squared amplitude.
		for (int s = 0; s < 256; s++)
		{
			assertEquals(0.25, decoder.LReal[s] * decoder.LReal[s] + decoder.LImag[s] * decoder.LImag[s], 0.0075);
			assertEquals(0.25, decoder.RReal[s] * decoder.RReal[s] + decoder.RImag[s] * decoder.RImag[s], 0.0075);
		}
	}

	@Test
	public void calcPlayTimeGivesMinutesAndSecondsAt176400BytesASecond()
	{
		DSPAudio decoder = new DSPAudio();
		// A second is 176400 bytes, 44100 frames of 4 bytes. One byte short rounds down to 00:00,
		// 12348000 is 70 s, and 6000 s shows minutes wider than two digits.
		assertEquals("00:00", decoder.calcPlayTime(176399));
		assertEquals("00:09", decoder.calcPlayTime(9 * 176400));
		assertEquals("01:10", decoder.calcPlayTime(12348000));
		assertEquals("100:00", decoder.calcPlayTime(6000 * 176400));
	}
}
