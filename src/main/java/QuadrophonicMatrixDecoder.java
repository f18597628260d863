/*
 * Builds a Swing window for a four-channel matrix decoder, lists the system's audio mixers and
 * passes every user choice into public static fields and into the shared DSPAudio object DSP1.
 * DSP1 runs as a Runnable on a new thread for each start. Its flag field stops a run, and its
 * pause, position and gain fields are changed while it plays. actionPerformed handles buttons,
 * radio buttons and menu items, stateChanged handles sliders, and valueChanged handles the
 * playlist. All three start and stop audio through PlayAudio. A configuration is stored as eight
 * text lines, and SaveFile and LoadFile must read and write them in the same order.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

public class QuadrophonicMatrixDecoder extends JFrame implements WindowListener, 
ActionListener, ItemListener, ChangeListener, ListSelectionListener  
{
    
    // Globals
	
	public static int playPositionBlocked = 0;
	/**
	 * Set to 1 while a handler moves the position slider or is inside a position-triggered
	 * restart, so stateChanged does not start playback a second time.
	 */
	public static int playPositionBlocked2= 0;
	/**
	 * Source mode: 1 reads from the audio input device, 2 plays the loaded WAV playlist; set by
	 * the two source radio buttons.
	 */
	public static int inputSelector = 1;
	/**
	 * Only the value 1 is tested, in valueChanged, where it lets a list click restart playback.
	 */
	public static int listSelector = 1;
	/**
	 * numberOfTitles is the playlist length and title is the 0-based index into soundFile of the
	 * track to play; next and previous wrap title inside 0..numberOfTitles-1.
	 */
	public static int numberOfTitles = 0;
	public static int title = 0;
	/**
	 * Indices into aInfos, taken from the first entry of each mapping table in GetMixer.
	 */
	public static int inputMixerNumber = 0;
	public static int outputMixerNumber = 0;
	/**
	 * Decoder code chosen by the matrix radio buttons: 0 Stereo, 1 SQ, 2 SQ-Modified, 3 SQ-CBS, 4
	 * QS, 5 QS-2, 6 DYNAQUAD, 7 COMPATIQUAD, 8 ELECTRO-VOICE; this code is also the first line of
	 * a configuration file.
	 */
	public static int matrixDecoder = 0;
	public static int waitPosition = 0;
	/**
	 * Read once when the class loads, so mixers that appear later are not listed.
	 */
	public static final Mixer.Info[] aInfos = AudioSystem.getMixerInfo();

	// Equalizer Filter
	public static double b1[] = new double[32];
	public static double b2[] = new double[32];
	public static double a0[] = new double[32];
	public static double a1[] = new double[32];
	public static double a2[] = new double[32];
	
	// Maps combo box entries to indices in aInfos
	public static int inputMixerMapping[] = new int[(aInfos.length)+1];
	/**
	 * Sized one larger than aInfos, so a table has room even if every mixer qualifies; entry k
	 * holds the aInfos index of combo box item k.
	 */
	public static int outputMixerMapping[] = new int[(aInfos.length)+1];
	public static Color col; // Backgroundcolor for Pause-Button
	public static File configFile; // Temp. File cfg File
	 // WAV File
	public static File[] soundFile; 
	/**
	 * Display names parallel to soundFile, so list index i names the file soundFile[i].
	 */
	public static String[] soundFileList; // Playlist
	
	// Audio processing
	public static DSPAudio DSP1 = new DSPAudio(); 
	
	// Upper Menubar
	public static JMenuBar menuBar = new JMenuBar(); 
	/**
	 * Enabled only while the WAV source is selected.
	 */
	public static JMenuItem menuItemLoadAudio = new JMenuItem("Load WAV-Audio");
	public static JMenuItem menuItemLoad = new JMenuItem("Load Configuration");
	public static JMenuItem menuItemSave = new JMenuItem("Save Configuration");
	public static JMenuItem menuItemExit = new JMenuItem("Exit");
	public static JMenuItem menuItemAbout = new JMenuItem("Online Info - http://www.quadro-maker.example");
	
	// From here all GUI Elements of the window
	
	public static JTextArea statusTXTArea = new JTextArea(1,55);
	/**
	 * The button's caption stores the live-input run state, and actionPerformed reads the caption
	 * to decide whether to start or stop.
	 */
	public static JButton activateDeactivateBUTTON = new JButton("Activate");
	public static JButton delayDecBUTTON = new JButton("<");
	public static JButton delayIncBUTTON = new JButton(">");
	public static JButton previousBUTTON = new JButton("|<<");
	public static JButton playBUTTON = new JButton("Play");
	public static JButton pauseBUTTON = new JButton("Pause");
	public static JButton nextBUTTON = new JButton(">>|");
	/**
	 * Playback position as a percentage from 0 to 100 of DSP1.audioLength.
	 */
	public static JSlider playPosition = new JSlider(JSlider.HORIZONTAL,0,100,0);
	public static JLabel playPositionLabel = new JLabel("00:00 / 00:00");
	public static JList list  = new JList();
	public static JRadioButton matrixStereo = new JRadioButton("Stereo ",true);
    public static JRadioButton matrixSQBasic = new JRadioButton("SQ",true);
    public static JRadioButton matrixSQModified = new JRadioButton("SQ-Modified ");
    public static JRadioButton matrixSQCBS = new JRadioButton("SQ-CBS ");
    public static JRadioButton matrixQSBasic = new JRadioButton("QS");
    public static JRadioButton matrixQS2 = new JRadioButton("QS-2");
    public static JRadioButton matrixELECTROVOICE = new JRadioButton("ELECTRO-VOICE STEREO-4");
    public static JRadioButton matrixDYNAQUAD = new JRadioButton("DYNAQUAD");
    public static JRadioButton matrixCOMPATIQUAD = new JRadioButton("COMPATIQUAD");
    public static JRadioButton wavAudioRadioButton = new JRadioButton("WAV Audio Player");  
    public static JRadioButton inputDeviceRadioButton = new JRadioButton("Audio Input Device",true);
    /**
     * Volume sliders run from -40 to 0 and their integer values are passed unchanged to DSP1's
     * gain controls; balance sliders run from -100 to 100 and are scaled to -1.0..1.0.
     */
    public static JSlider volume = new JSlider(JSlider.HORIZONTAL, -40, 0, 0);
    public static JSlider volume2 = new JSlider(JSlider.HORIZONTAL, -40, 0, 0);
    public static JSlider balance = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
    public static JSlider balance2 = new JSlider(JSlider.HORIZONTAL, -100, 100, 0);
    /**
     * Attenuation in tenths of a dB, so 0..120 becomes 0.0..12.0 for DSP1.attenuation.
     */
    public static JSlider sliderAttenuation = new JSlider(JSlider.HORIZONTAL, 0, 120, 0);
    public static JTextField fieldAttenuation = new JTextField("0.0", 3);
	public static JFileChooser fileCHOOSER = new JFileChooser(); // Dialog for Loading and Saving the Config
	public static JFileChooser file2CHOOSER = new JFileChooser(); // Dialog for Loading WAV Files
	public static JLabel inputSelectorLABEL = new JLabel("SOURCE SELECTOR:  ");	
	public static JLabel matrixLABEL = new JLabel("MATRIX:  ");
	public static JLabel volumeLABEL = new JLabel("LF/RF    Volume [dB]:");
	public static JLabel volumeLABEL2 = new JLabel("LB/RB    Volume [dB]:");
	public static JLabel balanceLABEL = new JLabel("    Balance:");
	public static JLabel balanceLABEL2 = new JLabel("    Balance:");
	public static JLabel space1LABEL = new JLabel("        ");
	public static JLabel space2LABEL = new JLabel("        ");
	public static JLabel attenuationLABEL = new JLabel("Input Attenuation [dB]:");
	public static JComboBox inputMixer = new JComboBox();
	public static JComboBox outputMixer = new JComboBox();
	public static JComboBox outputMixer2 = new JComboBox();
	public static VectorScope VectorScope1;
	public static VectorScope VectorScope2;
	public static QuadroScope QuadroScope1;

	/**
	 * Builds the menu bar and a vertical stack of row panels from the static components, registers
	 * this instance as the listener for all of them, and returns the panel for the caller to place
	 * in a frame. The controls start in input-device mode: the WAV transport buttons, position
	 * slider and Load WAV item are hidden or disabled until actionPerformed switches the source.
	 */
	public Component CreateComponents() 
	{
		
		JMenu fileMenu = new JMenu("File");
		JMenu infoMenu = new JMenu("Info");
		menuBar.add(fileMenu);
		menuBar.add(infoMenu);
		
		fileMenu.add(menuItemLoadAudio);
		menuItemLoadAudio.setEnabled(false);
		fileMenu.add(menuItemLoad);
		fileMenu.add(menuItemSave);
		fileMenu.add(menuItemExit);
		
		menuItemLoadAudio.addActionListener(this);
		menuItemLoad.addActionListener(this);
		menuItemSave.addActionListener(this);
		menuItemExit.addActionListener(this);
		infoMenu.add(menuItemAbout);
		menuItemAbout.addActionListener(this);
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.PAGE_AXIS));
		JPanel statusPanel = new JPanel();
		JPanel inputSourcePanel = new JPanel();
		JPanel transportPanel = new JPanel();
		JPanel matrixPanel = new JPanel();
		JPanel matrix2Panel = new JPanel();
		JPanel inputMixerPanel = new JPanel();
		JPanel outputPanel = new JPanel();
		JPanel output2Panel = new JPanel();
		JPanel attenuationPanel = new JPanel();
		JPanel volumePanel = new JPanel();
		JPanel volume2Panel = new JPanel();
		JPanel scopePanel = new JPanel();
	    JPanel listPanel = new JPanel();
	    mainPanel.add(statusPanel);
		mainPanel.add(inputSourcePanel);
		mainPanel.add(transportPanel);
		mainPanel.add(matrixPanel);
		mainPanel.add(matrix2Panel);
		mainPanel.add(new JSeparator(JSeparator.HORIZONTAL));
		mainPanel.add(inputMixerPanel);
		mainPanel.add(outputPanel);
		mainPanel.add(output2Panel);
		mainPanel.add(new JSeparator(JSeparator.HORIZONTAL));
		mainPanel.add(attenuationPanel);
		mainPanel.add(volumePanel);
		mainPanel.add(volume2Panel);
		mainPanel.add(new JSeparator(JSeparator.HORIZONTAL));
		mainPanel.add(scopePanel);
		mainPanel.add(new JSeparator(JSeparator.HORIZONTAL));
		mainPanel.add(listPanel);
		
		statusTXTArea.setEditable(false);
		statusTXTArea.setForeground(Color.black);
		statusTXTArea.setBackground(Color.decode("#DDDDDD"));
		statusTXTArea.setText("Please select the input- and output-mixer");
		statusPanel.add(statusTXTArea);
		
		ButtonGroup inputSourceGroup = new ButtonGroup();
		inputSourcePanel.add(inputSelectorLABEL);
		inputSourcePanel.add(inputDeviceRadioButton);
		inputSourceGroup.add(inputDeviceRadioButton);
		inputSourcePanel.add(wavAudioRadioButton);
		inputSourceGroup.add(wavAudioRadioButton);
		wavAudioRadioButton.addActionListener(this);
		inputDeviceRadioButton.addActionListener(this);
		
		activateDeactivateBUTTON.setForeground(Color.black);
		transportPanel.add(activateDeactivateBUTTON);
		activateDeactivateBUTTON.addActionListener(this);
		activateDeactivateBUTTON.setEnabled(true);
		previousBUTTON.setForeground(Color.black);
		transportPanel.add(previousBUTTON);
		previousBUTTON.addActionListener(this);
		previousBUTTON.setEnabled(false);
		previousBUTTON.setVisible(false);
		playBUTTON.setForeground(Color.black);
		transportPanel.add(playBUTTON);
		playBUTTON.addActionListener(this);
		playBUTTON.setEnabled(false);
		playBUTTON.setVisible(false);
		pauseBUTTON.setForeground(Color.black);
		transportPanel.add(pauseBUTTON);
		pauseBUTTON.addActionListener(this);
		pauseBUTTON.setEnabled(false);
		// Keeps the default background so the pause toggle can restore it after showing lightGray.
		col = pauseBUTTON.getBackground(); // we need this color for the Pause-Button
		pauseBUTTON.setVisible(false);
		nextBUTTON.setForeground(Color.black);
		transportPanel.add(nextBUTTON);
		nextBUTTON.addActionListener(this);
		nextBUTTON.setEnabled(false);
		nextBUTTON.setVisible(false);
		playPosition.setForeground(Color.black);
		playPosition.setName("Play Position");
		playPosition.setMajorTickSpacing(50);
		playPosition.setMinorTickSpacing(10);
		playPosition.setPaintTicks(true);
		playPosition.addChangeListener(this);
		playPosition.setPaintLabels(false);
		transportPanel.add(playPositionLabel);
		transportPanel.add(playPosition);
		playPositionLabel.setEnabled(false);
		playPosition.setEnabled(false);
		playPositionLabel.setVisible(false);
		playPosition.setVisible(false);

		matrixPanel.add(matrixLABEL);
		
		ButtonGroup matrixGroup = new ButtonGroup();
		matrixPanel.add(matrixStereo);
		matrixGroup.add(matrixStereo);
		matrixStereo.addActionListener(this);
		matrixPanel.add(matrixSQBasic);
		matrixGroup.add(matrixSQBasic);
		matrixSQBasic.addActionListener(this);
		matrixPanel.add(matrixSQModified);
		matrixGroup.add(matrixSQModified);
		matrixSQModified.addActionListener(this);
		matrixPanel.add(matrixSQCBS);
		matrixGroup.add(matrixSQCBS);
		matrixSQCBS.addActionListener(this);
		matrixPanel.add(matrixQSBasic);
		matrixGroup.add(matrixQSBasic);
		matrixQSBasic.addActionListener(this);
		matrix2Panel.add(matrixQS2);
		matrixGroup.add(matrixQS2);
		matrixQS2.addActionListener(this);
		matrix2Panel.add(matrixELECTROVOICE);
		matrixGroup.add(matrixELECTROVOICE);
		matrixELECTROVOICE.addActionListener(this);
		matrix2Panel.add(matrixDYNAQUAD);
		matrixGroup.add(matrixDYNAQUAD);
		matrixDYNAQUAD.addActionListener(this);
		matrix2Panel.add(matrixCOMPATIQUAD);
		matrixGroup.add(matrixCOMPATIQUAD);
		matrixCOMPATIQUAD.addActionListener(this);

		JLabel inputLABEL = new JLabel("Input L/R:");
		JLabel outputLABEL = new JLabel("Output LF/RF:");
		JLabel outputLABEL2 = new JLabel("Output LB/RB:");
		inputMixerPanel.add(inputLABEL);
		inputMixerPanel.add(inputMixer);
		outputPanel.add(outputLABEL);
		outputPanel.add(outputMixer);
		output2Panel.add(outputLABEL2);
		output2Panel.add(outputMixer2);
		
		fieldAttenuation.setEditable(false);
		fieldAttenuation.setBackground(Color.decode("#DDDDDD"));
		fieldAttenuation.setHorizontalAlignment(JTextField.RIGHT);
		sliderAttenuation.addChangeListener(this);
		sliderAttenuation.setName("Attenuation");
		sliderAttenuation.setMajorTickSpacing(10);
		sliderAttenuation.setMinorTickSpacing(5);
		sliderAttenuation.setPaintTicks(true);
		sliderAttenuation.setPaintLabels(false);
		sliderAttenuation.addChangeListener(this);
 		attenuationPanel.add(attenuationLABEL);
 		attenuationPanel.add(fieldAttenuation);
 		attenuationPanel.add(sliderAttenuation);
		volume.setForeground(Color.black);
		volume.setName("Volume");
		volume.setMajorTickSpacing(10);
		volume.setMinorTickSpacing(2);
		volume.setPaintTicks(true);
		volume.setPaintLabels(true);
		volume.addChangeListener(this);
		volumePanel.add(volumeLABEL);
		volumePanel.add(volume);
		
		balance.setForeground(Color.black);
		balance.setName("Balance");
		balance.setMajorTickSpacing(50);
		balance.setMinorTickSpacing(10);
		balance.setPaintTicks(true);
		balance.setPaintLabels(true);
		balance.setPaintTrack(false);
		balance.addChangeListener(this);
		balance.setSnapToTicks(true);
		volumePanel.add(balanceLABEL);
		volumePanel.add(balance);
		volume2.setForeground(Color.black);
		volume2.setName("Volume");
		volume2.setMajorTickSpacing(10);
		volume2.setMinorTickSpacing(2);
		volume2.setPaintTicks(true);
		volume2.setPaintLabels(true);
		volume2.addChangeListener(this);
		volume2.setEnabled(true);
		volumeLABEL2.setEnabled(true);
		volume2Panel.add(volumeLABEL2);
		volume2Panel.add(volume2);
		
		balance2.setForeground(Color.black);
		balance2.setName("Balance");
		balance2.setMajorTickSpacing(50);
		balance2.setMinorTickSpacing(10);
		balance2.setPaintTicks(true);
		balance2.setPaintLabels(true);
		balance2.setPaintTrack(false);
		balance2.addChangeListener(this);
		balance2.setSnapToTicks(true);
		balance2.setEnabled(true);
		balanceLABEL2.setEnabled(true);
		volume2Panel.add(balanceLABEL2);
		volume2Panel.add(balance2);
		
		VectorScope1 = new VectorScope();
		VectorScope1.setPreferredSize(new Dimension(150, 150));
		scopePanel.add(VectorScope1);
		scopePanel.add(space1LABEL);
		QuadroScope1 = new QuadroScope();
		QuadroScope1.setPreferredSize(new Dimension(151, 151));
		scopePanel.add(QuadroScope1);
		scopePanel.add(space2LABEL);
		VectorScope2 = new VectorScope();
		VectorScope2.setPreferredSize(new Dimension(150, 150));
		scopePanel.add(VectorScope2);
		
        // A scrolling playlist whose selection events go to valueChanged.
        list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        list.setLayoutOrientation(JList.VERTICAL);
        list.setVisibleRowCount(-1);
        list.addListSelectionListener(this);
        list.setBackground(Color.decode("#DDDDDD"));
        JScrollPane listScroller = new JScrollPane(list);
        listScroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        listScroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
        listScroller.setPreferredSize(new Dimension(600, 150));
        listPanel.add(listScroller);
 
		return mainPanel;
	}

	
	/**
	 * Creates the visible frame and puts into it the panel built by a separate
	 * QuadrophonicMatrixDecoder instance, which acts as the listener; that instance is not shown
	 * as a window itself. It also installs the file filters on both choosers. The config chooser
	 * accepts one file, and the WAV chooser accepts several so a playlist can be loaded at once.
	 */
	private static void CreateGUI() 
	{
		
 		JFrame frame = new JFrame("Quadrophonic Matrix Decoder v1.7 - (c) Jane Example (www.quadro-maker.example)");
 		frame.setSize(650, 800);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		QuadrophonicMatrixDecoder app = new QuadrophonicMatrixDecoder();
		Component contents = app.CreateComponents();
		frame.getContentPane().add(contents, BorderLayout.CENTER);
		frame.setJMenuBar(menuBar);
		frame.setVisible(true);   

		FileFilter ff = new FileFilter()
		{
		   public boolean accept(File f) 
		   { return f.getName().toLowerCase().endsWith(".cfg") || f.isDirectory(); }
		   public String getDescription() { return "Config-Files (*.cfg)"; }
		};
		fileCHOOSER.setFileFilter(ff);
		fileCHOOSER.setMultiSelectionEnabled(false);
		
		FileFilter ff2 = new FileFilter()
		{
		   public boolean accept(File f2) 
		   { return f2.getName().toLowerCase().endsWith(".wav") || f2.isDirectory(); }
		   public String getDescription() { return "Audio-Files (*.wav)"; }
		};
		file2CHOOSER.setFileFilter(ff2);
		file2CHOOSER.setMultiSelectionEnabled(true);
		
	}
	

	/**
	 * Controls DSP1 through its flag field: par 0 clears the flag to stop the running thread and
	 * unlocks the source buttons, par 1 starts live-input processing on a new thread, and par 2
	 * restarts WAV playback at titlep. Any other par value does nothing. The source buttons stay
	 * locked while audio runs, so the mode cannot change under a running thread.
	 */
	public void PlayAudio(int par, int titlep)
	{
		
		if (par == 0)
		{
			DSP1.flag = 0;
	    	wavAudioRadioButton.setEnabled(true);
	    	inputDeviceRadioButton.setEnabled(true);
			return;
		}
		
		if (par == 1)
		{
			wavAudioRadioButton.setEnabled(false);
	    	inputDeviceRadioButton.setEnabled(false);
			statusTXTArea.setForeground(Color.black);
			DSP1.flag = 1;
			new Thread(DSP1).start();
		}
			
		// For a restart, the old thread is first told to stop, and the 500 ms pause gives it time
		// to see the cleared flag before the same DSP1 object starts again on a new thread with
		// the new file list, title and count.
		if (par == 2)
		{
			wavAudioRadioButton.setEnabled(false);
	    	inputDeviceRadioButton.setEnabled(false);
			DSP1.flag = 0;
			// give the running playback thread time to stop
			try
			{
				Thread.sleep(500L);
			}
			catch (InterruptedException ie)
			{ }
			DSP1.soundFile = soundFile;
			statusTXTArea.setForeground(Color.black);
			DSP1.title = titlep;
			DSP1.numberOfTitles = numberOfTitles;
			DSP1.flag = 1;
			new Thread(DSP1).start();
		}
		
	}
 
	// Events for all Buttons and Menu Items
	
	public void actionPerformed(ActionEvent e) 
	{
		
		// One handler serves every button and menu item; each source check is a separate if, and a
		// given event matches only one of them.
		if (e.getSource() == activateDeactivateBUTTON)
		{		
			if (activateDeactivateBUTTON.getText().equals("Activate"))
			{
				PlayAudio(1, 0);
				activateDeactivateBUTTON.setText("Deactivate");
			}
				
			else if (activateDeactivateBUTTON.getText().equals("Deactivate"))
			{
				PlayAudio(0,0);
				activateDeactivateBUTTON.setText("Activate");
			}	     	
		}
		
		if (e.getSource() == playBUTTON)
		{		
			if (playBUTTON.getText().equals("Play"))
			{
				PlayAudio(2,title); 
				playBUTTON.setText("Stop");
				pauseBUTTON.setEnabled(true);
			}
				
			else if (playBUTTON.getText().equals("Stop"))
			{
				// Stopping resets the position to the start: the guard flag is raised around
				// setValue(0) so stateChanged does not treat the reset as a seek and restart
				// playback.
				PlayAudio(0,0); 
				playBUTTON.setText("Play");
				pauseBUTTON.setEnabled(false);
				playPositionBlocked = 1;
				playPosition.setValue(0);
				DSP1.audioPosition = 0;
				playPositionBlocked = 0;
				playPositionLabel.setText("00:00 / " + DSP1.audioLengthString);
			}	     	
		}
		
		// Each matrix choice stores its code in matrixDecoder and sets QuadroScope.display: 2 for
		// the three SQ variants and 1 for all others.
		if (e.getSource() == matrixStereo)
		{		
			matrixDecoder = 0;
			QuadroScope.display = 1;
			statusTXTArea.setText("Matrix Decoder set to Stereo");
		}
		
		if (e.getSource() == previousBUTTON)
		{
			// Wraps backwards: with 3 titles, title 0 becomes -1 and then 2.
			title = title - 1;
			if (title < 0)
			{
				title  = numberOfTitles - 1;
			}			
			playPositionBlocked = 1;
			playPosition.setValue(0);
			DSP1.audioPosition = 0;
			playPositionBlocked = 0;
			PlayAudio(2,title);
		}
		
		if (e.getSource() == nextBUTTON)
		{
			// Wraps forwards: with 3 titles, title 2 becomes 3, which equals numberOfTitles, so it
			// becomes 0.
			title = title + 1;
			if (title == numberOfTitles)
			{
				title = 0;
			}	
			playPositionBlocked = 1;
			playPosition.setValue(0);
			DSP1.audioPosition = 0;
			playPositionBlocked = 0;
			PlayAudio(2,title);
		}
				
		if (e.getSource() == matrixSQBasic)
		{	
			matrixDecoder = 1;
			QuadroScope.display = 2;
			statusTXTArea.setText("Matrix Decoder set to SQ");
		}
		
		if (e.getSource() == matrixSQModified)
		{	
			matrixDecoder = 2;
			QuadroScope.display = 2;
			statusTXTArea.setText("Matrix Decoder set to SQ-Modfied (6 dB Front/Back and 12 dB Left/Right Separation)");
		}
		
		if (e.getSource() == matrixSQCBS)
		{	
			matrixDecoder = 3;
			QuadroScope.display = 2;
			statusTXTArea.setText("Matrix Decoder set to SQ-CBS");
		}
		
		if (e.getSource() == matrixQSBasic)
		{	
			matrixDecoder = 4;
			QuadroScope.display = 1;
			statusTXTArea.setText("Matrix Decoder set to QS");
		}
		
		if (e.getSource() == matrixQS2)
		{	
			matrixDecoder = 5;
			QuadroScope.display = 1;
			statusTXTArea.setText("Matrix Decoder set to QS-2");
		}
			

		if (e.getSource() == matrixDYNAQUAD)
		{	
			matrixDecoder = 6;
			QuadroScope.display = 1;
			statusTXTArea.setText("Matrix Decoder set to DYNAQUAD");
		}

		
		if (e.getSource() == matrixCOMPATIQUAD)
		{	
			matrixDecoder = 7;
			QuadroScope.display = 1;
			statusTXTArea.setText("Matrix Decoder set to COMPATIQUAD");
		}
		
		if (e.getSource() == matrixELECTROVOICE)
		{	
			matrixDecoder = 8;
			QuadroScope.display = 1;
			statusTXTArea.setText("Matrix Decoder set to ELECTRO-VOICE STEREO-4");
		}

		// Switching to WAV hides the Activate button and shows the transport controls. The
		// input-device branch below reverses every one of these changes, so both branches must be
		// edited together.
		if (e.getSource() == wavAudioRadioButton)
		{	
			statusTXTArea.setText("WAV-Audio Player as Input");
			inputMixer.setEnabled(false);
			inputSelector = 2;
			activateDeactivateBUTTON.setVisible(false);
			previousBUTTON.setVisible(true);
			nextBUTTON.setVisible(true);
			playBUTTON.setVisible(true);
			pauseBUTTON.setVisible(true);
			playPositionLabel.setVisible(true);
			playPosition.setVisible(true);
			menuItemLoadAudio.setEnabled(true);
			list.setEnabled(true);
		}
		
		if (e.getSource() == inputDeviceRadioButton)
		{	
			statusTXTArea.setText("Audio-Device as Input");
			inputMixer.setEnabled(true);
			inputSelector = 1;
			activateDeactivateBUTTON.setVisible(true);
			previousBUTTON.setVisible(false);
			nextBUTTON.setVisible(false);
			playBUTTON.setVisible(false);
			pauseBUTTON.setVisible(false);
			playPositionLabel.setVisible(false);
			playPosition.setVisible(false);
			menuItemLoadAudio.setEnabled(false);
			list.setEnabled(false);
		}
		
		if (e.getSource() == pauseBUTTON)
		{	
			// Pause toggles DSP1.pause. While paused, play, skip, seek and the list are disabled,
			// so no restart can start during a pause, and the lightGray background shows the
			// state.
			if (DSP1.pause == 0)
			{
				DSP1.pause = 1;
				pauseBUTTON.setBackground(Color.lightGray);
				playBUTTON.setEnabled(false);
				previousBUTTON.setEnabled(false);
				nextBUTTON.setEnabled(false);
				playPositionLabel.setEnabled(false);
				playPosition.setEnabled(false);
				list.setEnabled(false);
			}
		
			else
			{
				DSP1.pause = 0;
				pauseBUTTON.setBackground(col);
				playBUTTON.setEnabled(true);
				previousBUTTON.setEnabled(true);
				nextBUTTON.setEnabled(true);
				playPositionLabel.setEnabled(true);
				playPosition.setEnabled(true);
				list.setEnabled(true);
			}
		}
		
		if (e.getSource() == menuItemLoadAudio)
		{
			LoadAudioFile();
		}
		
		if (e.getSource() == menuItemLoad)
		{
			LoadFile();
		}
		
		if (e.getSource() == menuItemSave)
		{	
			SaveFile();
		}
		
		if (e.getSource() == menuItemExit)
		{	
			dispose();
		    System.exit(0);
		}
		
		// Opens the info page through the Windows command shell; any exception from exec is
		// ignored, so the menu item may do nothing on other systems.
		if (e.getSource() == menuItemAbout)
        {
        	try{
        		Runtime.getRuntime().exec("cmd.exe /c start http://www.quadro-maker.example");
        	 }
                                                                    
        	 catch (Exception ee) 
        	 { }
                
        }
		
	}

	/**
	 * Handles the WindowListener close event by disposing the window and ending the process; the
	 * other window events and item events are ignored.
	 */
	public void windowClosing(WindowEvent e) 
 	{
			dispose();
		    System.exit(0);
 	}
	
	public void windowOpened(WindowEvent e) { }

	public void windowActivated(WindowEvent e) 
	{ }

	public void windowIconified(WindowEvent e) 
	{ }

	public void windowDeiconified(WindowEvent e) 
	{ }

	public void windowDeactivated(WindowEvent e) 
	{ }

	public void windowClosed(WindowEvent e) 
	{ }

	public void itemStateChanged(ItemEvent e) 
	{ }
	
	/**
	 * Sends each slider change to DSP1. A NullPointerException, when a control does not exist yet,
	 * or an IllegalArgumentException, when the control rejects the value, is caught and ignored,
	 * so the slider moves but the audio does not change. Setting a slider from code, as LoadFile
	 * does, also comes through here and is applied the same way.
	 */
	public void stateChanged(ChangeEvent e)
  	{
		
		if (e.getSource() == volume)
		{
			try 
      		{
				DSP1.gainControl1.setValue(volume.getValue());
      		}
			catch (IllegalArgumentException f)
  			{ }
			catch (NullPointerException f)
  			{ }
		}
		
		if (e.getSource() == balance)
  		{
			try 
    		{
				// Integer division is avoided by dividing by 100.0: a slider value of -50 becomes
				// -0.5f.
				DSP1.balanceControl1.setValue((float)(balance.getValue()/100.0));
      		}
			catch (IllegalArgumentException f)
  			{ }
			catch (NullPointerException f)
  			{ }
  		}
		
		if (e.getSource() == volume2)
		{
			try 
      		{
				DSP1.gainControl2.setValue(volume2.getValue());
      		}
			catch (IllegalArgumentException f)
  			{ }
			catch (NullPointerException f)
  			{ }
		}
		
		if (e.getSource() == balance2)
  		{
			try 
    		{
				DSP1.balanceControl2.setValue((float)(balance2.getValue()/100.0));
      		}
			catch (IllegalArgumentException f)
  			{ }
			catch (NullPointerException f)
  			{ }
  		}
		
		if (e.getSource() == playPosition) 
	    {
			// playPositionBlocked is raised around code-driven setValue calls so that resetting
			// the slider does not restart playback. playPositionBlocked2 stops a second restart
			// while this one is still inside PlayAudio. A drag restarts only once, when let go.
			if ((playPositionBlocked == 0) && (playPositionBlocked2 == 0) && !playPosition.getValueIsAdjusting())
			{
				// Seek: slider 50 with audioLength 1000000 gives audioPosition 500000, and
				// playback then restarts at the current title from that position.
				playPositionBlocked2 = 1;
				float playPositionValue = (float)playPosition.getValue();
				DSP1.audioPosition = (int)(playPositionValue/100*DSP1.audioLength);
				PlayAudio(2,title);
		    	playPositionBlocked2 = 0;
			}
	    }
		
		if (e.getSource() == sliderAttenuation) 
	    {
			// Slider value 35 gives 3.5 dB, which is stored in DSP1 and shown in the read-only
			// field.
			DSP1.attenuation = sliderAttenuation.getValue()/10.0;
			fieldAttenuation.setText(String.valueOf(sliderAttenuation.getValue()/10.0));
	    }
  	}
	
	/**
	 * A list selection makes that entry the current title. When listSelector is 1, it rewinds the
	 * position slider under the guard flag and, in WAV mode only, restarts playback at the chosen
	 * file. The Stop caption and enabled Pause button are set in either source mode.
	 */
	public void valueChanged(ListSelectionEvent e) 
	{

        if (e.getSource() == list) 
		{
			int selection = list.getSelectedIndex();
			// Index -1 means nothing is selected, which happens for example when setListData
			// replaces the list contents; empty names are skipped.
			if (selection >= 0 && !soundFileList[selection].equals(""))
			{
				title = selection;
				if (listSelector == 1)
				{
					playPositionBlocked = 1;
					playPosition.setValue(0);
					DSP1.audioPosition = 0;
					playPositionBlocked = 0;
					if (inputSelector == 2)
					{
						PlayAudio(2,title);
					}
					playBUTTON.setText("Stop");
	     			pauseBUTTON.setEnabled(true);
				}
			}
		}
    }

	// Get all Audio-Devices
	
	public static void GetMixer() 
	{
		// Tests each mixer for capture lines (TargetDataLine) and playback lines (SourceDataLine).
		// A mixer can pass both tests and then appear in both lists. The two counters keep the
		// combo box positions packed while the mapping tables record the matching aInfos index.
		Line.Info inputlineInfo = new Line.Info(TargetDataLine.class);
		Line.Info outputlineInfo = new Line.Info(SourceDataLine.class);
		Mixer mixer = null;
		int i = 0;
		int j = 0;
		
		for (int m = 0; m < aInfos.length; m++)
		{ 
			
			mixer = AudioSystem.getMixer(aInfos[m]); 
			if (mixer.isLineSupported(inputlineInfo)) 
			{
				inputMixer.addItem(aInfos[m].getName()); 
				inputMixerMapping[i] = m;
				i++;
			}
			
		    if (mixer.isLineSupported(outputlineInfo)) 
			{
		    	outputMixer.addItem(aInfos[m].getName()); 
		    	outputMixer2.addItem(aInfos[m].getName());
		    	outputMixerMapping[j] = m;
		    	j++;
			}
				
		}
		// Defaults to the first qualifying mixer of each kind; if none qualifies, the table entry
		// is still 0 from array initialisation.
		inputMixerNumber = inputMixerMapping[0];
		outputMixerNumber = outputMixerMapping[0];
		
	}
	
	/**
	 * Writes one value per line in this order: matrix code, input, output and second output combo
	 * indices, then volume, volume2, balance and balance2. LoadFile reads the lines back in this
	 * same order. A cancelled dialog writes nothing, and a failed write is reported in the status
	 * area.
	 */
	public void SaveFile() 
	{
	    int returnVal = fileCHOOSER.showSaveDialog(this);
        if (returnVal != JFileChooser.CANCEL_OPTION) 
        {
        	configFile = fileCHOOSER.getSelectedFile();
        	try 
        	{
        		// The .cfg extension is appended to a name that lacks it.
        		FileWriter writer = new FileWriter(configFile.getName().toLowerCase().endsWith(".cfg") ? configFile.getPath() : configFile+".cfg");
        		// Combo boxes are saved by position, not mixer name, so a saved file selects a
        		// different device if the mixer list changes.
        		writer.write(matrixDecoder + "\n");
        		writer.write(inputMixer.getSelectedIndex() + "\n");
        		writer.write(outputMixer.getSelectedIndex() + "\n");
        		writer.write(outputMixer2.getSelectedIndex() + "\n");
        		writer.write(volume.getValue() + "\n");
        		writer.write(volume2.getValue() + "\n");
        		writer.write(balance.getValue() + "\n");
        		writer.write(balance2.getValue() + "\n");
        		writer.close();
        		statusTXTArea.setText("Configuration saved");
        	}
        	
			catch (IOException ex) 
			{
				statusTXTArea.setText("Unable to save the Configuration!");	
			}
        }

	}
	
	/**
	 * Reads the eight lines written by SaveFile back into the controls. A missing or non-numeric
	 * line makes Integer.valueOf throw NumberFormatException, and an out-of-range combo index
	 * makes setSelectedIndex throw IllegalArgumentException. Both are caught by the
	 * IllegalArgumentException branch. Values applied before the failing line stay in place.
	 */
	public void LoadFile()
	{
		int returnVal = fileCHOOSER.showOpenDialog(this);
		// On cancel, nothing is read.
		if (returnVal != JFileChooser.CANCEL_OPTION) 
		{
		     configFile = fileCHOOSER.getSelectedFile();
		
        try (FileReader fileReader = new FileReader(configFile))
		{ 
			BufferedReader br = new BufferedReader(fileReader);
			// setSelected only moves the radio selection and fires no ActionEvent, so
			// QuadroScope.display and the status text are not updated from here; a code outside
			// 0..8 is stored but selects no button.
			matrixDecoder = Integer.valueOf(br.readLine());
			if (matrixDecoder == 0)
			{
				matrixStereo.setSelected(true);
			}
			if (matrixDecoder == 1)
			{
				matrixSQBasic.setSelected(true);
			}
			if (matrixDecoder == 2)
			{
				matrixSQModified.setSelected(true);
			}
			if (matrixDecoder == 3)
			{
			    matrixSQCBS.setSelected(true);
			}
			if (matrixDecoder == 4)
			{
				matrixQSBasic.setSelected(true);
			}
			if (matrixDecoder == 5)
			{
				matrixQS2.setSelected(true);
			}
			if (matrixDecoder == 6)
			{
			    matrixDYNAQUAD.setSelected(true);
			}
			if (matrixDecoder == 7)
			{
				matrixCOMPATIQUAD.setSelected(true);
			}
			if (matrixDecoder == 8)
			{
			    matrixELECTROVOICE.setSelected(true);
			}
			inputMixer.setSelectedIndex(Integer.valueOf(br.readLine()));
			outputMixer.setSelectedIndex(Integer.valueOf(br.readLine()));
			outputMixer2.setSelectedIndex(Integer.valueOf(br.readLine()));
			// Each setValue fires stateChanged, which pushes the loaded gain and balance into
			// DSP1.
			volume.setValue(Integer.valueOf(br.readLine()));
			volume2.setValue(Integer.valueOf(br.readLine()));
			balance.setValue(Integer.valueOf(br.readLine()));
			balance2.setValue(Integer.valueOf(br.readLine()));
			statusTXTArea.setText("Configuration loaded");
		}
		
		catch (IOException | IllegalArgumentException ex)
		{
			statusTXTArea.setText("Unable to load the Configuration!");
		}
		}
		
	}
	
	/**
	 * Replaces the playlist with the files picked in the chooser, resets title to the first file
	 * and enables the transport controls. Pause stays disabled until playback starts. Playback
	 * does not start here; it starts with Play or a list click.
	 */
	public void LoadAudioFile()
	{
		
		int i = 0;
		int returnVal = file2CHOOSER.showOpenDialog(this);
		if (returnVal != JFileChooser.CANCEL_OPTION) 
		{
			soundFile = file2CHOOSER.getSelectedFiles();
			previousBUTTON.setEnabled(true);
			playBUTTON.setEnabled(true);
			pauseBUTTON.setEnabled(false);
			nextBUTTON.setEnabled(true);
			playPositionLabel.setEnabled(true);
			playPosition.setEnabled(true);
		    statusTXTArea.setForeground(Color.black);
			statusTXTArea.setText("Audio File Loaded");
		    // soundFile, soundFileList and the list model are rebuilt together so that one index
		    // means the same file in all three.
		    numberOfTitles = soundFile.length;
		    title = 0;
		    soundFileList = new String[numberOfTitles];
		    for( i = 0; i < numberOfTitles; i++)
		    {
		    	soundFileList[i] = soundFile[i].getName();
		    }
	    	list.setListData(soundFileList);
		}
		
	}
	

	
	/**
	 * Fills the mixer combo boxes first and then builds and shows the window.
	 */
	public static void main(String[] args) 
	{   
		GetMixer();
		CreateGUI();
	}	
		
}
