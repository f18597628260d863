/*
 * Decodes two-channel audio into four channels in real time. It reads 16-bit little-endian stereo
 * PCM at 44.1 kHz in 1024-byte blocks, from either a capture line or a list of audio files, and
 * scales it. Two branches of cascaded all-pass IIR sections then split each channel into a real
 * and an imaginary part, and the chosen matrix mixes those parts into front (LF, RF) and back (LB,
 * RB) pairs. run drives this whole path on its own thread, writes the front pair to one output
 * line and the back pair to a second, and copies blocks to scope buffers along the way.
 * Non-private fields such as flag, pause and attenuation are read again for every block, so
 * changes made from outside take effect between blocks, and the filter memories are never reset,
 * so they carry over from block to block and from title to title.
 */
import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.SwingUtilities;

/**
 * Runnable whose run method performs one decoding session; the fields below hold its state between
 * blocks and between runs.
 */
public class DSPAudio implements Runnable
{
	/**
	 * Byte offset reached in the current title; it grows by 1024 per block read and is skipped to
	 * when the file is opened.
	 */
	int audioPosition = 0;
	/**
	 * Byte length of the current title, as reported by the stream's available() on opening.
	 */
	int audioLength = 0;
	/**
	 * flag keeps the block loop going while it is 1; sampleSize is the bits per sample of the line
	 * format; iirFilter picks 1 for two all-pass sections per branch or 2 for four.
	 */
	int flag = 0, sampleSize = 16, count1 = 0, count2 = 0, iirFilter = 1;
	/**
	 * title is the index of the first file to play; numberOfTitles bounds the index into
	 * soundFile; pause at 1 holds the block loop in half-second sleeps.
	 */
	int title = 0, numberOfTitles = 0, forwardFlag = 0,pause = 0;
	float sampleRate = 44100;
	/**
	 * Input attenuation in decibels, turned into a linear factor once per block; 0 gives factor
	 * 1.0, 6 gives about 0.501.
	 */
	double attenuation = 0;

	// Volume, Balance controls
	public FloatControl gainControl1, balanceControl1,
						gainControl2, balanceControl2;
	double[] realOut = new double[256];
	double[] imagOut = new double[256];

	/**
	 * Filter memories indexed [channel][k], with k 0 the newest value and 1, 2 the two before; run
	 * passes channels 1 and 2 only. Real arrays hold the first branch, Imag arrays the second, and
	 * the digit is the section's place in the cascade.
	 */
	double[][] yReal1 = new double[32][8],
			   yReal2 = new double[32][8],
			   yReal3 = new double[32][8],
			   yReal4 = new double[32][8],
			   yImag1 = new double[32][8],
			   yImag2 = new double[32][8],
			   yImag3 = new double[32][8],
			   yImag4 = new double[32][8],
			   xReal1 = new double[32][8],
			   xReal2 = new double[32][8],
			   xReal3 = new double[32][8],
			   xReal4 = new double[32][8],
			   xImag1 = new double[32][8],
			   xImag2 = new double[32][8],
			   xImag3 = new double[32][8],
			   xImag4 = new double[32][8];
	// Input audio line
	TargetDataLine lineInput = null;
	// Output audio line (for LF, RF)
	SourceDataLine lineOutput = null;
	// Output audio line (for LB, RB)
	SourceDataLine lineOutput2 = null;

	// Global filter coefficients for IIR filter
	// (Hilbert transformer design)
	double[] a1 = new double[16],
             a2 = new double[16],
             b0 = new double[16],
		     b1 = new double[16],
		     b2 = new double[16];

	// Global filter IO variables for later
	// use as global 'memory' variables
	double[] LImag = new double[256],
			 LReal = new double[256],
			 RImag = new double[256],
		     RReal = new double[256],
		     LF = new double[256],
		     LB = new double[256],
		     RF = new double[256],
		     RB = new double[256],
		     inputSampleMem = new double[4];

	// Array for WAV Files selected in the GUI
	File[] soundFile;
	// Stream of the currently played file
	AudioInputStream audioInputStream = null;

	/**
	 * Play time of the current title as mm:ss, shown after the current position in the label.
	 */
	String audioLengthString = "00:00";

	/**
	 * Loads the section coefficients. Each section has b2 at 1 with b0, b1 equal to minus a2,
	 * minus a1 (or the negated form with b2 at -1), so its numerator is its denominator reversed
	 * and it only shifts phase at unit gain. Indices 1-4 belong to the first branch and 5-8 to the
	 * second; the iirFilter 1 set fills only 1, 2, 5 and 6, the ones hilbertTransformer uses in
	 * that setting.
	 */
	public DSPAudio()
	{
		if(iirFilter == 1)
		{
			// IIR Hilbert Transformer Coefficients - Branch 1 of 2

		    a1[1] = -0.02569;
		    a2[1] = 0.260502;
		    b0[1] = -0.260502;
		    b1[1] = 0.02569;
		    b2[1] = 1;

		    a1[2] = 1.8685;
		    a2[2] = -0.870686;
		    b0[2] = 0.870686;
		    b1[2] = -1.8685;
		    b2[2] = 1;

		    // IIR Hilbert Transformer Coefficients - Branch 2 of 2

		    a1[5] = 1.94632;
		    a2[5] = -0.94657;
		    b0[5] = 0.94657;
		    b1[5] = -1.94632;
		    b2[5] = 1;

		    a1[6] = 0.83774;
		    a2[6] = -0.06338;
		    b0[6] = 0.06338;
		    b1[6] = -0.83774;
		    b2[6] = 1;
		}
		else
		{
		    // IIR Hilbert Transformer Coefficients - Branch 1 of 2

			a1[1] = 0;
			a2[1] = .161758;
			b0[1] = 0.161758;
			b1[1] = 0;
			b2[1] = -1;

			a1[2] = 0;
			a2[2] = 0.7330289;
		    b0[2] = 0.7330289;
		    b1[2] = 0;
		    b2[2] = -1;

		    a1[3] = 0;
		    a2[3] = 0.9453497;
		    b0[3] = 0.9453497;
		    b1[3] = 0;
		    b2[3] = -1;

		    a1[4] = 0;
		    a2[4] = 0.9905992;
		    b0[4] = 0.9905992;
		    b1[4] = 0;
		    b2[4] = -1;

		    // IIR Hilbert Transformer Coefficients - Branch 2 of 2

		    a1[5] = 0;
		    a2[5] = 0.4794009;
		    b0[5] = 0.4794009;
		    b1[5] = 0;
		    b2[5] = -1;

		    a1[6] = 0;
		    a2[6] = 0.8762185;
		    b0[6] = 0.8762185;
		    b1[6] = 0;
		    b2[6] = -1;

		    a1[7] = 0;
		    a2[7] = 0.9765976;
		    b0[7] = 0.9765976;
		    b1[7] = 0;
		    b2[7] = -1;

		    a1[8] = 0;
		    a2[8] = 0.9974993;
		    b0[8] = 0.9974993;
		    b1[8] = 0;
		    b2[8] = -1;
		}
	}

	/**
	 * Runs 256 samples of one channel through both branches, one sample at a time, and stores the
	 * results by channel: 1 writes the L arrays, any other value the R arrays. Each section
	 * computes y0 = b0*x0 + b1*x1 + b2*x2 + a1*y1 + a2*y2, so a1 and a2 enter with a plus sign.
	 * The x/y memories persist across calls, so blocks join without a break as long as each
	 * channel keeps the same index; InputSamples must hold at least 256 values.
	 */
	public void hilbertTransformer(int channel, double[] InputSamples)
	{
		int s = 0;

		for(s=0;s<256;s++)
		{
			// Hilbert Transformer, Branch 1 of 2
			xReal1[channel][2]=xReal1[channel][1];
			xReal1[channel][1]=xReal1[channel][0];
			xReal1[channel][0]=InputSamples[s];

			yReal1[channel][2]=yReal1[channel][1];
			yReal1[channel][1]=yReal1[channel][0];
			yReal1[channel][0]=b0[1]*xReal1[channel][0]+b1[1]*xReal1[channel][1]
				  +b2[1]*xReal1[channel][2]+a1[1]*yReal1[channel][1]+a2[1]*yReal1[channel][2];

			xReal2[channel][2]=xReal2[channel][1];
			xReal2[channel][1]=xReal2[channel][0];
			// The first section's output is the second section's input, so the sections run in
			// cascade.
			xReal2[channel][0]=yReal1[channel][0];

			yReal2[channel][2]=yReal2[channel][1];
			yReal2[channel][1]=yReal2[channel][0];
			yReal2[channel][0]=b0[2]*xReal2[channel][0]+b1[2]*xReal2[channel][1]
				  +b2[2]*xReal2[channel][2]+a1[2]*yReal2[channel][1]+a2[2]*yReal2[channel][2];

			// The third and fourth sections extend the cascade only in the four-section setting.
			if(iirFilter == 2)
			{
				xReal3[channel][2]=xReal3[channel][1];
				xReal3[channel][1]=xReal3[channel][0];
				xReal3[channel][0]=yReal2[channel][0];

				yReal3[channel][2]=yReal3[channel][1];
				yReal3[channel][1]=yReal3[channel][0];
			    yReal3[channel][0]=b0[3]*xReal3[channel][0]+b1[3]*xReal3[channel][1]
			  	  +b2[3]*xReal3[channel][2]+a1[3]*yReal3[channel][1]+a2[3]*yReal3[channel][2];

				xReal4[channel][2]=xReal4[channel][1];
				xReal4[channel][1]=xReal4[channel][0];
				xReal4[channel][0]=yReal3[channel][0];

				yReal4[channel][2]=yReal4[channel][1];
				yReal4[channel][1]=yReal4[channel][0];
				yReal4[channel][0]=b0[4]*xReal4[channel][0]+b1[4]*xReal4[channel][1]
				  +b2[4]*xReal4[channel][2]+a1[4]*yReal4[channel][1]+a2[4]*yReal4[channel][2];
			}

			// Hilbert Transformer, Branch 2 of 2

			xImag1[channel][2]=xImag1[channel][1];
			xImag1[channel][1]=xImag1[channel][0];
			// The second branch starts from the same raw sample, in parallel with the first, not
			// from its output.
			xImag1[channel][0]=InputSamples[s];

			yImag1[channel][2]=yImag1[channel][1];
			yImag1[channel][1]=yImag1[channel][0];
			yImag1[channel][0]=b0[5]*xImag1[channel][0]+b1[5]*xImag1[channel][1]
			  +b2[5]*xImag1[channel][2]+a1[5]*yImag1[channel][1]+a2[5]*yImag1[channel][2];

			xImag2[channel][2]=xImag2[channel][1];
			xImag2[channel][1]=xImag2[channel][0];
			xImag2[channel][0]=yImag1[channel][0];

			yImag2[channel][2]=yImag2[channel][1];
			yImag2[channel][1]=yImag2[channel][0];
			yImag2[channel][0]=b0[6]*xImag2[channel][0]+b1[6]*xImag2[channel][1]
			  +b2[6]*xImag2[channel][2]+a1[6]*yImag2[channel][1]+a2[6]*yImag2[channel][2];

			if(iirFilter == 2)
			{
				xImag3[channel][2]=xImag3[channel][1];
				xImag3[channel][1]=xImag3[channel][0];
				xImag3[channel][0]=yImag2[channel][0];

				yImag3[channel][2]=yImag3[channel][1];
				yImag3[channel][1]=yImag3[channel][0];
			    yImag3[channel][0]=b0[7]*xImag3[channel][0]+b1[7]*xImag3[channel][1]
			  	  +b2[7]*xImag3[channel][2]+a1[7]*yImag3[channel][1]+a2[7]*yImag3[channel][2];

				xImag4[channel][2]=xImag4[channel][1];
				xImag4[channel][1]=xImag4[channel][0];
				xImag4[channel][0]=yImag3[channel][0];

				yImag4[channel][2]=yImag4[channel][1];
				yImag4[channel][1]=yImag4[channel][0];
				yImag4[channel][0]=b0[8]*xImag4[channel][0]+b1[8]*xImag4[channel][1]
				  +b2[8]*xImag4[channel][2]+a1[8]*yImag4[channel][1]+a2[8]*yImag4[channel][2];
			}

			// With two sections per branch, the first branch's result is stored as the imaginary
			// part and the second's as the real part.
			if(iirFilter == 1)
			{
				if(channel == 1)
				{
					LImag[s] = yReal2[channel][0];
					LReal[s] = yImag2[channel][0];
				}
				else
				{
					RImag[s] = yReal2[channel][0];
				    RReal[s] = yImag2[channel][0];
				}
			}

			// With four sections, the real part is the second branch's output from the previous
			// sample, held in inputSampleMem, so it lags by one sample; at s = 0 it is the last
			// value of the prior block, and 0 on the very first call.
			if(iirFilter == 2)

			{
				if(channel == 1)
				{
					LImag[s] = yReal4[channel][0];
					LReal[s] = inputSampleMem[channel];
					inputSampleMem[channel] = yImag4[channel][0];
				}
				else
				{
					RImag[s] = yReal4[channel][0];
				    RReal[s] = inputSampleMem[channel];
				    inputSampleMem[channel] = yImag4[channel][0];
				}
			}
		}
	}

	/**
	 * Restores the idle GUI after a session ends or fails: the load-audio item only in file mode
	 * (inputSelector 2), the input mixer only in line mode (1), the rest in both.
	 */
	public void ResetButtons()
	{
		QuadrophonicMatrixDecoder.statusTXTArea.setText("Quadrophonic Matrix Decoding Deactivated");
		if(QuadrophonicMatrixDecoder.inputSelector == 2)
		{
			QuadrophonicMatrixDecoder.menuItemLoadAudio.setEnabled(true);
		}
		QuadrophonicMatrixDecoder.menuItemLoad.setEnabled(true);
		QuadrophonicMatrixDecoder.menuItemSave.setEnabled(true);
		if(QuadrophonicMatrixDecoder.inputSelector == 1)
		{
			QuadrophonicMatrixDecoder.inputMixer.setEnabled(true);
		}
		QuadrophonicMatrixDecoder.outputMixer.setEnabled(true);
		QuadrophonicMatrixDecoder.outputMixer2.setEnabled(true);
	}

	/**
	 * Locks the GUI controls that choose files, settings and devices while run is processing.
	 */
	public void SetButtons()
	{
		QuadrophonicMatrixDecoder.statusTXTArea.setText("Quadrophonic Matrix Decoding Activated");

		QuadrophonicMatrixDecoder.menuItemLoadAudio.setEnabled(false);
		QuadrophonicMatrixDecoder.menuItemLoad.setEnabled(false);
		QuadrophonicMatrixDecoder.menuItemSave.setEnabled(false);
		QuadrophonicMatrixDecoder.inputMixer.setEnabled(false);
		QuadrophonicMatrixDecoder.outputMixer.setEnabled(false);
		QuadrophonicMatrixDecoder.outputMixer2.setEnabled(false);
	}

	/**
	 * Turns a byte count into mm:ss at 176400 bytes per second; for example 13230000 bytes give
	 * 75.0 s, so 1 minute and 15 seconds, shown as 01:15. Fractions of a second are dropped, and
	 * minutes above 99 print in full.
	 */
	public String calcPlayTime(int audioLength)
	{
		int minutes;
		// 176400 bytes per second (44.1 kHz, 16 bit, stereo)
		double seconds = audioLength/176400.0;
	    minutes = (int) (seconds/60);
	    // Keeps the whole seconds within the current minute.
	    seconds = (int) (seconds - (minutes*60));
	    String secondStr = String.valueOf((int) seconds);
	    String minuteStr = String.valueOf(minutes);

	    if(seconds<10)
	    {
	    	secondStr = "0" + secondStr;
	    }
	    if(minutes<10)
	    {
	    	minuteStr = "0" + minuteStr;
	    }

	    return minuteStr + ":" + secondStr;
	}

	/**
	 * Closes whichever lines exist, the input line only in line mode and after flushing it; the
	 * references stay set, and run reopens the outputs when it next finds them closed.
	 */
	public void cleanLines()
	{
		if(QuadrophonicMatrixDecoder.inputSelector == 1 && lineInput != null)
	    {
			lineInput.flush();lineInput.close();
	    }
	    if(lineOutput != null)
	    {
	    	lineOutput.close();
	    }
	    if(lineOutput2 != null)
	    {
	    	lineOutput2.close();
	    }
	}

	/**
	 * Performs one session on the calling thread. It locks the GUI, then for each title (file
	 * mode) or once (line mode) opens the needed lines and loops over 1024-byte blocks while flag
	 * is 1, and finally closes the lines and unlocks the GUI; each failure path does that cleanup
	 * itself and returns. Being synchronized, a second run on the same object waits until the
	 * first returns.
	 */
	public synchronized void run()
	{
	    int audioPositionMem = 0, i = 0, n = 0, bytesRead = 0, lc = 0, rc = 0;
	    // One block is 1024 bytes, i.e. 256 stereo frames of 4 bytes, matching the 256-sample
	    // arrays.
	    byte[] abData = new byte[1024];
	    // Holds the back pair in the same layout.
	    byte[] abData2 = new byte[1024];
	    int channels = 2, j=0;
	    boolean bigEndian = false, signed = true;

	    Mixer mixer = null;

	    double att = 1.0;

	    SetButtons();

	    // With the field defaults this is 44.1 kHz, 16-bit, two channels, signed, little-endian;
	    // the byte unpacking and packing below depend on exactly this layout.
	    AudioFormat format = new AudioFormat(sampleRate, sampleSize, channels, signed, bigEndian);

	    j = title;

	    // && binds tighter than ||, so file mode needs an index in range and a non-zero flag,
	    // while line mode always enters; the break after the block loop makes line mode leave
	    // after one pass.
	    while(j < numberOfTitles && flag != 0 || QuadrophonicMatrixDecoder.inputSelector == 1)  // Open the first/next sound file
	    {
	    	if(QuadrophonicMatrixDecoder.inputSelector == 2)
	    	{
	    		try
	    		{
	    			// Close the previous title's stream before replacing it.
	    			if(audioInputStream != null)
	    			{
	    				audioInputStream.close();
	    			}
	    			audioInputStream = AudioSystem.getAudioInputStream(soundFile[j]);
	    			// available() is taken as the title's total byte count; it feeds both the play
	    			// time and the percentage on the position slider.
	    			audioLength = audioInputStream.available();
		            audioLengthString = calcPlayTime(audioLength);

		            // Resume point: audioPosition is 0 on a fresh title, or the position kept from
		            // an earlier stop.
		            audioInputStream.skip(audioPosition);

		            QuadrophonicMatrixDecoder.playPositionLabel.setText("00:00 / " + audioLengthString);
		            QuadrophonicMatrixDecoder.statusTXTArea.setText("Playing: " + soundFile[j].getName());
		            // listSelector is lowered to 0 while the list selection is set from here and
		            // raised again after.
		            QuadrophonicMatrixDecoder.listSelector = 0;
		            QuadrophonicMatrixDecoder.list.setSelectedIndex(j);
		            QuadrophonicMatrixDecoder.listSelector = 1;
	    		}
	    		catch(UnsupportedAudioFileException e1)
	    		{
	    			ResetButtons();
	    			QuadrophonicMatrixDecoder.statusTXTArea.setForeground(Color.red);
	    			QuadrophonicMatrixDecoder.statusTXTArea.setText("Wrong Audio Format! - Must be 44.1kHz/16Bit PCM");
	    			// A file the audio system cannot parse also disables the play button.
	    			QuadrophonicMatrixDecoder.playBUTTON.setEnabled(false);
	    			cleanLines();
	    			return;
	        	}
	    		catch(IOException e1)
	    		{
	    			ResetButtons();
	    			QuadrophonicMatrixDecoder.statusTXTArea.setForeground(Color.red);
	    			QuadrophonicMatrixDecoder.statusTXTArea.setText("I/O Failure!");
	    			cleanLines();
	        		return;
	        	}
	    	}

	    	if(QuadrophonicMatrixDecoder.inputSelector == 1)
		    {
		    	// The combo index is mapped to an entry of the mixer info list, and the line is
		    	// taken from that mixer.
		    	mixer = AudioSystem.getMixer(QuadrophonicMatrixDecoder.aInfos[QuadrophonicMatrixDecoder.inputMixerMapping[QuadrophonicMatrixDecoder.inputMixer.getSelectedIndex()]]);
		    	DataLine.Info infoInput = new DataLine.Info(TargetDataLine.class, format);

		    	try
		    	{
		            lineInput = (TargetDataLine) mixer.getLine(infoInput);
		            // The line is opened with the fixed format; a mixer that cannot supply it
		            // fails here and lands in one of the catches below.
		            lineInput.open(format);
		            lineInput.start();
		        }

		        catch(LineUnavailableException e)
		        {
		        	ResetButtons();
		        	QuadrophonicMatrixDecoder.statusTXTArea.setText("No Input Audio Line Available!");
		        	cleanLines();
		            return;
		        }

		        catch(Exception e)
		        {
		        	ResetButtons();
		        	QuadrophonicMatrixDecoder.statusTXTArea.setText("Input Audio Format not Supported!");
		        	cleanLines();
		        	return;
		        }
		    }

		    // The output lines stay open from one title to the next.
		    if(lineOutput == null || !lineOutput.isOpen())
		    {
		    // The front pair goes to the mixer chosen in outputMixer and the back pair to the one
		    // in outputMixer2, both through the same mapping.
		    mixer = AudioSystem.getMixer(QuadrophonicMatrixDecoder.aInfos[QuadrophonicMatrixDecoder.outputMixerMapping[QuadrophonicMatrixDecoder.outputMixer.getSelectedIndex()]]);
		    DataLine.Info infoOutput = new DataLine.Info(SourceDataLine.class, format);

		        try
		        {
		            lineOutput = (SourceDataLine) mixer.getLine(infoOutput);
		            lineOutput.open(format);
		            lineOutput.start();
		        }

		        catch(LineUnavailableException e)
		        {
		        	ResetButtons();
		            QuadrophonicMatrixDecoder.statusTXTArea.setText("No Output Audio Line for LF/RF available!");
		        	cleanLines();
		            return;
		        }

		        catch(Exception e)
		        {
		        	ResetButtons();
		        	QuadrophonicMatrixDecoder.statusTXTArea.setText("Output Audio Format for LF/RF not supported!");
		        	cleanLines();
		        	return;
		        }

		        try
		        {
			       	// getControl throws IllegalArgumentException for a line without master gain,
			       	// and setValue does so for an out-of-range value; either way the volume
			       	// widgets are greyed out instead of failing the session. The slider value is
			       	// applied as decibels.
			       	this.gainControl1 = (FloatControl)lineOutput.getControl(FloatControl.Type.MASTER_GAIN);
		            gainControl1.setValue(QuadrophonicMatrixDecoder.volume.getValue());
		            QuadrophonicMatrixDecoder.volumeLABEL.setEnabled(true);
			        QuadrophonicMatrixDecoder.volume.setEnabled(true);
				}
				catch(IllegalArgumentException e)
				{
			        QuadrophonicMatrixDecoder.volumeLABEL.setEnabled(false);
			        QuadrophonicMatrixDecoder.volume.setEnabled(false);
				}

		        try
		        {
					this.balanceControl1 = (FloatControl)lineOutput.getControl(FloatControl.Type.BALANCE);
		            // The balance control takes -1.0 to 1.0, so the slider value is divided by
		            // 100; e.g. 50 gives 0.5.
		            balanceControl1.setValue((float) (QuadrophonicMatrixDecoder.balance.getValue()/100.0));
		            QuadrophonicMatrixDecoder.balanceLABEL.setEnabled(true);
			        QuadrophonicMatrixDecoder.balance.setEnabled(true);
				}
				catch(IllegalArgumentException e)
				{
			        QuadrophonicMatrixDecoder.balanceLABEL.setEnabled(false);
			        QuadrophonicMatrixDecoder.balance.setEnabled(false);
				}

		        // Second output line, for the back pair, opened the same way as the first.
		        mixer = AudioSystem.getMixer(QuadrophonicMatrixDecoder.aInfos[QuadrophonicMatrixDecoder.outputMixerMapping[QuadrophonicMatrixDecoder.outputMixer2.getSelectedIndex()]]);
			    DataLine.Info infoOutput2 = new DataLine.Info(SourceDataLine.class, format);

			        try
			        {
			            lineOutput2 = (SourceDataLine) mixer.getLine(infoOutput2);
			            lineOutput2.open(format);
			            lineOutput2.start();
			        }

			        catch(LineUnavailableException e)
			        {
			        	ResetButtons();
			           	QuadrophonicMatrixDecoder.statusTXTArea.setText("No Output Audio Line for LB/RB available!");
			        	cleanLines();
			            return;
			        }

			        catch(Exception e)
			        {
			        	ResetButtons();
			           	QuadrophonicMatrixDecoder.statusTXTArea.setText("Output Audio Format for LB/RB not supported!");
			           	cleanLines();
			        	return;
			        }

			        try
			        {
						this.gainControl2 = (FloatControl)lineOutput2.getControl(FloatControl.Type.MASTER_GAIN);
			            gainControl2.setValue(QuadrophonicMatrixDecoder.volume2.getValue());
			            QuadrophonicMatrixDecoder.volumeLABEL2.setEnabled(true);
				        QuadrophonicMatrixDecoder.volume2.setEnabled(true);
			    	}
					catch(IllegalArgumentException e)
					{
				        QuadrophonicMatrixDecoder.volumeLABEL2.setEnabled(false);
				        QuadrophonicMatrixDecoder.volume2.setEnabled(false);
					}

				    try
				    {
						this.balanceControl2 = (FloatControl)lineOutput2.getControl(FloatControl.Type.BALANCE);
			            balanceControl2.setValue((float) (QuadrophonicMatrixDecoder.balance2.getValue()/100.0));
			            QuadrophonicMatrixDecoder.balanceLABEL2.setEnabled(true);
				        QuadrophonicMatrixDecoder.balance2.setEnabled(true);
					}
					catch(IllegalArgumentException e)
					{
				        QuadrophonicMatrixDecoder.balanceLABEL2.setEnabled(false);
				        QuadrophonicMatrixDecoder.balance2.setEnabled(false);
					}
		    }

			        // Block loop: each pass reads, scales, filters, decodes and writes one block;
			        // flag is checked only between blocks.
			        while(flag == 1)
			        {
		            	if(QuadrophonicMatrixDecoder.inputSelector == 1)
		            	{
		                    // A capture read waits until the requested bytes arrive.
		                    bytesRead = lineInput.read(abData, 0, 1024);
		            	}

		            	if(QuadrophonicMatrixDecoder.inputSelector == 2)
		            	{
		            		try
		            		{
				            	bytesRead = audioInputStream.read(abData, 0, 1024);

				            	// Counted as a full block even when fewer bytes came back.
				            	audioPosition += 1024;

				            	// Pause holds the thread here after a read, polling every 500 ms;
				            	// the block already read is processed once pause leaves 1.
				            	while(pause == 1) // check, whether pause flag has been set
				            	{
				            		try
				            		{
				            			Thread.sleep(500);
				            		}
				            		catch(InterruptedException ie)
				            		{
				            			;
				            		}
				            	}

				            	// 176400 bytes are one second; with 1024-byte blocks the update
				            	// comes every 173 blocks (177152 bytes), since 172 blocks make
				            	// only 176128.
				            	if(audioPosition - audioPositionMem > 176400) // Update the position display about once per second
				            	{
				            		audioPositionMem = audioPosition;

				            		QuadrophonicMatrixDecoder.playPositionBlocked = 1;
				            		// Percentage of the title played; e.g. 882000 of 1764000 bytes
				            		// gives 50.
				            		QuadrophonicMatrixDecoder.playPosition.setValue((int) (((double) audioPosition/audioLength)*100));

				            		QuadrophonicMatrixDecoder.playPositionLabel.setText(calcPlayTime(audioPosition) + " / " + audioLengthString);

				            		QuadrophonicMatrixDecoder.playPositionBlocked = 0;
				            	}
				            }
			            	catch (IOException ex)
			            	{
							    // A read failure is treated like end of stream, so the title ends.
							    bytesRead = -1;
							    Logger.getLogger(DSPAudio.class.getName()).log(Level.SEVERE, null, ex);
							}
		            	}

				        // Negative means end of stream or a read error: leave the block loop and
				        // move on to the next title.
				        if(bytesRead < 0)
				        {
				        	break;
				        }

				    	// Decibels to linear amplitude, recomputed each block so a new attenuation
				    	// applies from the next block on.
				    	att = Math.pow(10, -attenuation/20.0);

			        	n = 0;

			        	// Each 4-byte frame is left low, left high, right low, right high; n
			        	// counts frames 0 to 255.
			        	for(i = 0;i < 1024;i += 4)  // Convert the byte data to float format and apply the attenuation
			        	{
			        		// The high byte stays signed and the low byte is masked to 0..255, so
			        		// bytes 0x00, 0x80 give -32768 and thus -1.0, while 0xFF, 0x7F give
			        		// 32767.
			        		lc = abData[i + 1]; lc = (lc<<8) | (abData[i] & 0xff);
			        		rc = abData[i + 3]; rc = (rc<<8) | (abData[i + 2] & 0xff);

			        		LF[n] = ((double) lc/32768.0)*att;
			        		RF[n] = ((double) rc/32768.0)*att;
			        		n++;
			        	}

			        	// Both channels must pass the transformer before the decoder loop, because
			        	// that loop overwrites LF and RF with the decoded front signals.
			        	hilbertTransformer(1, LF);
			        	hilbertTransformer(2, RF);

			        	// Only the branch matching matrixDecoder writes; a value outside 0 to 8
			        	// leaves LF and RF as the scaled input and LB, RB as the previous block's
			        	// values.
			        	for(i=0;i<256;i++)
		            	{
				        	// Mode 0 passes the real parts to the front and silences the back.
				        	if(QuadrophonicMatrixDecoder.matrixDecoder == 0)
				        	{
				                LF[i]=LReal[i];
				                RF[i]=RReal[i];
				                LB[i]= 0;
				                RB[i]= 0;
				        	}
				        	// Modes 1 and 3 compute the same mix, and so do modes 4 and 5.
				        	if(QuadrophonicMatrixDecoder.matrixDecoder == 1)
					        {
							    LF[i]=LReal[i];
							    RF[i]=RReal[i];
							    // Each back output combines the imaginary part of one channel with
							    // the real part of the other, at 0.707 each.
							    LB[i]=0.707*LImag[i]-0.707*RReal[i];
							    RB[i]=0.707*LReal[i]-0.707*RImag[i];
					        }

				        	if(QuadrophonicMatrixDecoder.matrixDecoder == 2)
					        {
							    LF[i]=LReal[i];
							    RF[i]=RReal[i];
							    LB[i]=-0.5*LReal[i]+0.5*LImag[i]-0.5*RReal[i]-0.5*RImag[i];
							    RB[i]=0.5*LReal[i]+0.5*LImag[i]+0.5*RReal[i]-0.5*RImag[i];
					        }

				        	if(QuadrophonicMatrixDecoder.matrixDecoder == 3)
					        {
							    LF[i]=LReal[i];
							    RF[i]=RReal[i];
							    LB[i]=0.707*LImag[i]-0.707*RReal[i];
							    RB[i]=0.707*LReal[i]-0.707*RImag[i];
					        }

				        	// Here all four outputs are mixed: fronts from both real parts, backs
				        	// from both imaginary parts; e.g. LReal 1 and RReal 0 give LF 0.92 and
				        	// RF 0.38.
				        	if(QuadrophonicMatrixDecoder.matrixDecoder == 4)
					        {
							    LF[i]=0.92*LReal[i]+0.38*RReal[i];
							    RF[i]=0.38*LReal[i]+0.92*RReal[i];
							    LB[i]=-0.92*LImag[i]+0.38*RImag[i];
							    RB[i]=-0.38*LImag[i]+0.92*RImag[i];
					        }

				        	if(QuadrophonicMatrixDecoder.matrixDecoder == 5)
					        {
							    LF[i]=0.92*LReal[i]+0.38*RReal[i];
							    RF[i]=0.38*LReal[i]+0.92*RReal[i];
							    LB[i]=-0.92*LImag[i]+0.38*RImag[i];
							    RB[i]=-0.38*LImag[i]+0.92*RImag[i];
					        }

				        	// Modes 6 and 8 build the backs from real parts alone, without the
				        	// imaginary ones.
				        	if(QuadrophonicMatrixDecoder.matrixDecoder == 6)
					        {
							    LF[i]=LReal[i];
							    RF[i]=RReal[i];
							    LB[i]=0.86*LReal[i]-0.5*RReal[i];
							    RB[i]=-0.5*LReal[i]+0.86*RReal[i];
					        }

				        	if(QuadrophonicMatrixDecoder.matrixDecoder == 7)
					        {
							    LF[i]=0.98*LReal[i]+0.20*RReal[i];
							    RF[i]=0.20*LReal[i]+0.98*RReal[i];
							    LB[i]=0.707*LReal[i]+0.5*LImag[i]-0.5*RReal[i];
							    RB[i]=0.707*RReal[i]+0.5*RImag[i]-0.5*LReal[i];
					        }

				        	if(QuadrophonicMatrixDecoder.matrixDecoder == 8)
					        {
							    LF[i]=0.98*LReal[i]+0.20*RReal[i];
							    RF[i]=0.20*LReal[i]+0.98*RReal[i];
							    // E.g. LReal 1 and RReal 0 give LF 0.98, RF 0.20, LB 0.78 and RB
							    // -0.62.
							    LB[i]=0.78*LReal[i]-0.62*RReal[i];
							    RB[i]=-0.62*LReal[i]+0.78*RReal[i];
					        }

				        	// ready is tested per sample; after index 255 it drops to 0 and the
				        	// scope is queued on the Swing event thread, so the scope gets a full
				        	// block only when ready was 1 from the first sample.
				        	if(QuadrophonicMatrixDecoder.QuadroScope1.ready == 1) // Copy one block of the decoded (LF, RF, LB, RB) signals to the quadrophonic scope buffer
				        	{
				        		QuadrophonicMatrixDecoder.QuadroScope1.lfQuadroScope[i] = LF[i];
				        		QuadrophonicMatrixDecoder.QuadroScope1.rfQuadroScope[i] = RF[i];
				        		QuadrophonicMatrixDecoder.QuadroScope1.lbQuadroScope[i] = LB[i];
				        		QuadrophonicMatrixDecoder.QuadroScope1.rbQuadroScope[i] = RB[i];

					        	if(i == 255)
					        	{
						        	QuadrophonicMatrixDecoder.QuadroScope1.ready = 0;
						        	SwingUtilities.invokeLater(QuadrophonicMatrixDecoder.QuadroScope1);
					        	}
				        	}

				        	if(QuadrophonicMatrixDecoder.VectorScope1.ready == 1) // Copy input to vector scope buffer
				        	{
				        		// The left channel's real and imaginary pair goes to the first
				        		// vector scope, the right channel's to the second.
				        		QuadrophonicMatrixDecoder.VectorScope1.realVectorScope[i] = LReal[i];
				        		QuadrophonicMatrixDecoder.VectorScope1.imagVectorScope[i] = LImag[i];

					        	if(i == 255)
					        	{
						        	QuadrophonicMatrixDecoder.VectorScope1.ready = 0;
						        	SwingUtilities.invokeLater(QuadrophonicMatrixDecoder.VectorScope1);
					        	}
				        	}

				        	if(QuadrophonicMatrixDecoder.VectorScope2.ready == 1) // Copy input to vector scope buffer
				        	{
				        		QuadrophonicMatrixDecoder.VectorScope2.realVectorScope[i] = RReal[i];
				        		QuadrophonicMatrixDecoder.VectorScope2.imagVectorScope[i] = RImag[i];

					        	if(i == 255)
					        	{
						        	QuadrophonicMatrixDecoder.VectorScope2.ready = 0;
						        	SwingUtilities.invokeLater(QuadrophonicMatrixDecoder.VectorScope2);
					        	}
				        	}
		            	}

		            	// The front pair is packed back into abData, whose input samples are no
		            	// longer needed.
		            	n = 0;

			        	// (int) truncates toward zero, and samples past full scale clip at
			        	// -32768 and 32767.
			        	for(i = 0;i < 1024;i += 4) // Convert to integer format
			        	{
			                // E.g. LF 0.5 gives 16384, stored as low byte 0x00 then high byte
			                // 0x40; 1.2 would give 39321.6 and is clipped to 32767.
			                lc = (int) Math.max(-32768, Math.min(32767, 32768.0*LF[n])); // LF
			                rc = (int) Math.max(-32768, Math.min(32767, 32768.0*RF[n])); // RF

			                // The cast to byte keeps the low 8 bits; the shift by 8 supplies the
			                // high byte.
			                abData[i] = (byte) lc;
			                abData[i + 1] = (byte) (lc >> 8);
			        	    abData[i + 2] = (byte) rc;
			        	    abData[i + 3] = (byte) (rc >> 8);
			            	n++;
			        	}

			        	n = 0;

			        	for(i = 0;i < 1024;i += 4) // Convert to integer format
			        	{
			                lc = (int) Math.max(-32768, Math.min(32767, 32768.0*LB[n])); // LB
			                rc = (int) Math.max(-32768, Math.min(32767, 32768.0*RB[n])); // RB

			                abData2[i] = (byte) lc;
			                abData2[i + 1] = (byte) (lc >> 8);
			        	    abData2[i + 2] = (byte) rc;
			        	    abData2[i + 3] = (byte) (rc >> 8);
			            	n++;
			        	}

			        	// A zero-byte read writes nothing.
			        	if(bytesRead > 0)
			        	{
			        		// SourceDataLine.write blocks until the line has taken the data, which
			        		// paces file playback to real time. A short last block writes only
			        		// the frames it read.
			        		lineOutput.write(abData, 0, bytesRead);
			        	}

			        	if(bytesRead > 0)
			        	{
			        		// The back pair gets the same byte count as the front, so both lines
			        		// advance together.
			        		lineOutput2.write(abData2, 0, bytesRead);
			        	}
			        }

		            // Line mode plays no list, so the session ends when the block loop stops.
		            if(QuadrophonicMatrixDecoder.inputSelector == 1)
		            {
		            	break;
		            }

		            j++;
		            // Wraps to the first title, so while flag stays non-zero the list repeats.
		            if(j == numberOfTitles)
		            {
		            	j = 0;
		            }

		            // A new title starts at byte 0; when flag is 0 the position is kept for a
		            // later run to skip to.
		            if(flag != 0)
		            {
		            	 audioPosition = 0;
		            	 audioPositionMem = 0;
		            }
	    }

	    // Normal end: release the lines and give the controls back.
	    cleanLines();
	    ResetButtons();
	}
}
