/*
 * Builds the debugger tab of a GDB and OpenOCD launch configuration and keeps its widgets, the
 * launch attributes and the OpenOCD script in step. initializeFrom copies attributes into the
 * widgets, performApply writes them back, and each widget listener ends in
 * doUpdateLaunchConfigurationDialog so the dialog refreshes its buttons and messages. The
 * scripting-mode radio buttons choose between a script generated per configuration and a user file
 * that is checked and run through OpenOCDScriptInterpreter; the resulting flags drive the on-tab
 * messages, isValid and canSave. createControl must run before initializeFrom, whose widgets it
 * creates. A launch manager listener, removed in dispose, deletes the generated script of a
 * removed configuration.
 */
package fr.ac6.mcu.debug.ui;

import fr.ac6.mcu.debug.launching.MCUGDBJtagDSFLaunchConfigurationDelegate;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants;
import fr.ac6.mcu.debug.openocd.IOPENOCDLaunchConfigurationConstants.ResetMode;
import fr.ac6.mcu.debug.openocd.engine.generator.OpenOCDScriptGenerator;
import fr.ac6.mcu.debug.openocd.engine.interpreter.OpenOCDScriptInterpreter;
import fr.ac6.mcu.debug.openocd.setup.MCUDebugOpenOCDCommonSetupManager.OpenOCDScriptingMode;
import fr.ac6.mcu.debug.openocd.setup.MCUDebugOpenOCDSetupManagerFactory;
import fr.ac6.mcu.debug.openocd.variables.OpenOCDEnvironmentVariableResolver;
import fr.ac6.mcu.debug.stlinkclient.ManagerSTLinkClient;
import fr.ac6.mcu.debug.stlinkclient.STLinkTcpClient;
import fr.ac6.mcu.debug.stlinkclient.ui.tableviewer.ManagerSTLinkCheckboxTableViewer;
import fr.ac6.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModel;
import fr.ac6.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModelProvider;
import fr.ac6.mcu.ide.MCUIdePlugin;
import fr.ac6.mcu.ide.MCUIdeResources;
import fr.ac6.mcu.ide.core.Board;
import fr.ac6.mcu.ide.core.ITargetPart;
import fr.ac6.mcu.ide.core.ITargetPart.DebugDevice;
import fr.ac6.mcu.ide.core.ITargetPart.DebugDeviceLegacy;
import fr.ac6.mcu.ide.core.ITargetPart.DebugInterface;
import fr.ac6.mcu.ide.core.MCUIdeProjectTargetPartsManager;
import fr.ac6.mcu.ide.core.Mcu;
import fr.ac6.mcu.utils.MCUUtilsActivator;
import fr.ac6.mcu.utils.files.FileUtils;

import java.io.File;
import java.io.IOException;

import org.eclipse.cdt.debug.gdbjtag.ui.GDBJtagImages;
import org.eclipse.cdt.debug.gdbjtag.ui.Messages;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationListener;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.AbstractLaunchConfigurationTab;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

import tcl.lang.TclException;

/**
 * MCU Setup tab for the GDBServer debugger view.
 */
public class MCUDebuggerTab extends AbstractLaunchConfigurationTab  {
	

	/**
	 * Returned by getId and also used as the prefix of STLINK_SELECTED, so the board attribute key
	 * stays specific to this tab.
	 */
	private static final String TAB_ID = "fr.ac6.mcu.debug.launch.debuggerTab"; //$NON-NLS-1$
	/**
	 * Attribute holding the ID of the board checked in the STLink table; performApply writes it
	 * only when exactly one board is checked, and refreshManager passes the stored value to the
	 * table viewer's refresh.
	 */
	private static final String STLINK_SELECTED = TAB_ID+".STLINK";//$NON-NLS-1$
	private final static String EMPTY_STRING = ""; //$NON-NLS-1$
	/**
	 * Wrapped around a browsed path that contains a space, so the command field holds that path as
	 * one quoted token.
	 */
	private final static String DOUBLE_QUOTE = "\""; //$NON-NLS-1$

	/**
	 * Set in createControl; its minimum size is recomputed each time a group is shown, hidden or
	 * resized, so the scroll range follows the tab's real content.
	 */
	private ScrolledComposite parentComposite;
	/**
	 * Root of every widget in the tab and the control handed to setControl; its computed size
	 * feeds parentComposite.setMinSize.
	 */
	private Composite tabComposite;
	private Group generatorOptionGroup;
	/**
	 * Kept so setGeneratorOptionGroupVisible can set exclude, which takes the hidden group out of
	 * the grid instead of leaving an empty gap.
	 */
	private GridData generatorOptionGroupGridData;
	private Composite generatorShowOptionComposite;
	private Button generatorShowOptionGroupBtn;
	/**
	 * The user's show or hide choice for the generator options. End-user mode hides the group
	 * without clearing this flag, so switching back to automated mode restores the earlier choice;
	 * performApply stores it as OPENOCD_GENERATOR_OPTION in automated mode only.
	 */
	private boolean isGeneratorShowOptionGroup;
	/**
	 * Width hint in pixels shared by the browse, variables and reload buttons so they line up.
	 */
	private int defaultButtonWidth = 75;
	
	private Composite invalidConfigurationScriptFileErrorComposite;
	/**
	 * Grid data of the error row and the warning row; doUpdateOpenOcdScriptCheckMessages sets
	 * exclude together with visibility, so a hidden message takes no room.
	 */
	private GridData invalidConfigurationScriptFileErrorGridData;
	private Composite nonInterpretableConfigurationScriptFileWarningComposite;
	private GridData nonInterpretableConfigurationScriptFileWarningGridData;
	@SuppressWarnings("unused")
	private Button enableShareableDeviceOptionNonInterpretableRescueButton;
	
	/**
	 * Project of the configuration last passed to initializeFrom. The script browse dialog starts
	 * in its folder, and doRemoveOpenOcdScript deletes scripts only while it is set and exists.
	 */
	IProject project;
	/**
	 * Configuration last given to initializeFrom or performApply, so after an apply it is the
	 * working copy. The script checks resolve paths against it and do nothing while it is null, as
	 * before the first initializeFrom.
	 */
	private ILaunchConfiguration launchConfig;

	// Widgets
	private Text gdbCommand;
	private Text openOCDCommand;
	private Text portNumber;
	/**
	 * Multi-line free text stored as typed in OPENOCD_OTHER_OPTIONS; this tab does not parse it.
	 */
	private Text textOptionsDbg;
	
	/**
	 * Both radio buttons share a parent, so SWT keeps them exclusive on clicks;
	 * doOnScriptingModeSelection still derives the end-user button from the automated one so the
	 * pair agrees after programmatic changes.
	 */
	private Button endUserProvidedScriptingModeBtn;
	private Button automatedScriptingModeBtn;
	/**
	 * Script path field. In automated mode it is read-only and shows the generated script's path;
	 * in end-user mode it is editable and each edit rechecks the file unless
	 * isInitializationOnGoing is set.
	 */
	private Text configurationFileText;
	private ComboViewer comboResetMode;
	private Button enableLowPowerModeDebugButton;
	private Button enableWatchdogStopWhenHaltedButton;
	private Button enableShareableDeviceOptionButton;
	private Label enableShareableDeviceOptionLabel;
	/**
	 * Effective shareable-device state, which may differ from the check box: in end-user mode it
	 * comes from the interpreted script, and it is forced back to false when no STLink server is
	 * installed. updateStateSTLinkClientSetup copies it onto the check box.
	 */
	private boolean isShareableDeviceEnabled = false;
	private ComboViewer comboDbgIF;
	/**
	 * Lists the Double frequencies of the selected interface; its input is replaced whenever
	 * comboDbgIF's selection changes.
	 */
	private ComboViewer comboDbgIFFrequency;
	
	/**
	 * Raised around programmatic setText calls on configurationFileText. Without it the modify
	 * listener would start doOnEndUserProvidedScriptUpdate, which itself sets the text and would
	 * start again.
	 */
	private boolean isInitializationOnGoing;

	/**
	 * False when end-user mode names a script file that does not exist. It is what isValid returns
	 * last and what canSave returns, so such a file blocks both launching and saving.
	 */
	private boolean isOpenOcdScriptFileValid = true;
	/**
	 * False when OpenOCDScriptInterpreter threw on the end-user script. It only shows the warning
	 * row and does not block saving.
	 */
	private boolean isOpenOcdScriptFileInterpretable = true;
	
	private Button browseConfigurationScriptFileBtn;
	private Button scanConfigurationScriptFileBtn;
	private Group openOcdScriptGroup;
	private Group stlinkClientSetupGroup;
	private Composite managerSTLinkClientTableComposite;
	/**
	 * Created on first need by updateManagerStlinkTableViewer, so no table exists until the
	 * shareable-device option is turned on with a server installed.
	 */
	private ManagerSTLinkCheckboxTableViewer managerStlinkTableViewer = null; 
	/**
	 * Kept so dispose unregisters the same instance initialize registered; it stays null when the
	 * tab only wrote defaults and createControl never ran.
	 */
	private ILaunchConfigurationListener launchConfigurationListener;


	@Override
	public String getName() {
		return LaunchMessages.LaunchConfigurationDebuggerTab_Label;
	}

	@Override
	public Image getImage() {
		return GDBJtagImages.getDebuggerTabImage();
	}

	@Override
	public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
		// Delegates to the static doSetDebuggerDefaults, which touches no widget and so works
		// before createControl.
		doSetDebuggerDefaults(configuration);
	}

	@Override
	public void dispose() {
		// A tab that only set defaults has no control, and so no listener.
		if (launchConfigurationListener != null) {
			MCUGDBJtagDSFLaunchConfigurationDelegate.getLaunchManager().removeLaunchConfigurationListener(launchConfigurationListener);
		}
		super.dispose();
	}

	@Override
	public void createControl(Composite parent) {
		// The cast throws ClassCastException unless the dialog hosts the tab in a
		// ScrolledComposite; every setMinSize call in this class depends on that parent.
		parentComposite = (ScrolledComposite) parent;
		tabComposite = new Composite(parentComposite, SWT.NONE);
		tabComposite.setLayout(new GridLayout());
		createGdbSetupGroup(tabComposite);
		createOpenOcdSetupGroup(tabComposite);
		createSTLinkClientSetupGroup(tabComposite);
		// initialize comes after the groups because it fills combos created inside
		// createOpenOcdSetupGroup.
		initialize();
		// setControl is last: doUpdateLaunchConfigurationDialog checks getControl(), so events
		// raised while the widgets are built schedule no dialog update.
		setControl(tabComposite);
	}

	/**
	 * Starts each combo with its full value set and registers the removal listener; initializeFrom
	 * may later narrow the interface list to the MCU's own set. Runs once per tab, from
	 * createControl.
	 */
	private void initialize() {
		// Initialize specific OpenOCD comboboxes content
		comboResetMode.setInput(ResetMode.values());
		
		comboDbgIF.setInput(DebugInterface.values());
		// The frequency combo starts with the default interface's frequencies, so it already holds
		// values before any interface is selected.
		comboDbgIFFrequency.setInput(
				DebugInterface.fromXmlKey(
						IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE)
						.getSupportedFrequencySet());
		
		// Every tab instance registers this listener, and removes it when the tab is disposed.
		// When a launch configuration is deleted, the OpenOCD script generated for it in the
		// project is deleted as well.
		launchConfigurationListener = new ILaunchConfigurationListener() {
			@Override
			public void launchConfigurationRemoved(ILaunchConfiguration configuration) {
				doOnLaunchConfigurationRemoval(configuration);				
			}
			@Override
			public void launchConfigurationChanged(ILaunchConfiguration configuration) {}
			@Override
			public void launchConfigurationAdded(ILaunchConfiguration configuration) {}
		};
		// One listener per tab instance; each tab created adds its own and removes it again in
		// dispose.
		MCUGDBJtagDSFLaunchConfigurationDelegate.getLaunchManager().addLaunchConfigurationListener(launchConfigurationListener);
	}

	/**
	 * Create the GDB setup group.
	 *
	 * @param parent
	 */
	private void createGdbSetupGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(Messages.getString("GDBJtagDebuggerTab.gdbSetupGroup_Text")); //$NON-NLS-1$

		createGdbCommandSetupControl(group);
	}

	/**
	 * Create the gdb command setup dialog.
	 * @param parent
	 */
	private void createGdbCommandSetupControl(Composite parent) {
		// project specific options
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Three columns: the command field with its browse and variables buttons; the label spans
		// all three so it sits on a row of its own above them.
		layout.numColumns = 3;
		comp.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		comp.setLayoutData(gd);

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandLabel")); //$NON-NLS-1$
		gd = new GridData();
		gd.horizontalSpan = 3;
		label.setLayoutData(gd);

		gdbCommand = new Text(comp, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gdbCommand.setLayoutData(gd);
		// Each keystroke schedules a dialog refresh, which re-runs isValid and updates the
		// dialog's buttons and messages.
		gdbCommand.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				doUpdateLaunchConfigurationDialog();
			}
		});

		Button gdbCommandBrowseBtn = new Button(comp, SWT.NONE);
		gdbCommandBrowseBtn.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse")); //$NON-NLS-1$
		GridData gdbCommandBrowseBtnGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gdbCommandBrowseBtnGridData.widthHint = defaultButtonWidth;
		gdbCommandBrowseBtn.setLayoutData(gdbCommandBrowseBtnGridData);
		gdbCommandBrowseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Opens a file dialog starting in the folder of the current command and writes the
				// chosen path, quoted if it contains a space, into gdbCommand.
				doOnBrowseButtonSelection(Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse_Title"), gdbCommand); //$NON-NLS-1$
			}
		});
		
		Button gdbCommandVariableBtn = new Button(comp, SWT.NONE);
		gdbCommandVariableBtn.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandVariable")); //$NON-NLS-1$
		GridData gdbCommandVariableBtnGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		gdbCommandVariableBtnGridData.widthHint = defaultButtonWidth;
		gdbCommandVariableBtn.setLayoutData(gdbCommandVariableBtnGridData);
		gdbCommandVariableBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Appends the chosen variable expression to the end of gdbCommand, keeping the
				// text already there.
				doOnVariablesButtonSelection(gdbCommand);
			}
		});
	}

	/**
	 * Create the OpenOcd setup group.
	 *
	 * @param parent
	 */
	private void createOpenOcdSetupGroup(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setLayout(new GridLayout());
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcd_Group_Label);

		// Rows from top to bottom: OpenOCD command, extra options, port, then the scripting group
		// with its generator options.
		createOpenOCDCommandSetupControl(group);
		createExtraOptionSetupControl(group);
		createPortSetupControl(group);
		createScriptControl(group);
	}

	/**
	 * Create the openOcd command setup dialog.
	 * @param parent
	 */
	private void createOpenOCDCommandSetupControl(Composite parent) {
		// project specific options
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		comp.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		comp.setLayoutData(gd);

		Label label = new Label(comp, SWT.NONE);
		label.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcd_Command_Label);
		gd = new GridData();
		gd.horizontalSpan = 3;
		label.setLayoutData(gd);

		openOCDCommand = new Text(comp, SWT.SINGLE | SWT.BORDER);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		openOCDCommand.setLayoutData(gd);
		openOCDCommand.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				doUpdateLaunchConfigurationDialog();
			}
		});

		Button openOcdCommandBrowseBtn = new Button(comp, SWT.NONE);
		// Reuses the GDB browse label and dialog title, so both command fields show the same
		// browse dialog.
		openOcdCommandBrowseBtn.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse")); //$NON-NLS-1$
		GridData openOcdCommandBrowseBtnGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		openOcdCommandBrowseBtnGridData.widthHint = defaultButtonWidth;
		openOcdCommandBrowseBtn.setLayoutData(openOcdCommandBrowseBtnGridData);
		openOcdCommandBrowseBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doOnBrowseButtonSelection(Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse_Title"), openOCDCommand); //$NON-NLS-1$
			}
		});

		Button openOcdCommandVariableBtn = new Button(comp, SWT.NONE);
		openOcdCommandVariableBtn.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandVariable")); //$NON-NLS-1$
		GridData openOcdCommandVariableBtnGridData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		openOcdCommandVariableBtnGridData.widthHint = defaultButtonWidth;
		openOcdCommandVariableBtn.setLayoutData(openOcdCommandVariableBtnGridData);
		openOcdCommandVariableBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doOnVariablesButtonSelection(openOCDCommand);
			}
		});
	}
	
	/**
	 * Create extra options for OpenOCD setup
	 */
	private void createExtraOptionSetupControl(Composite parent) {
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		comp.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 1;
		comp.setLayoutData(gd);

		Label lDbgOptions = new Label(comp, SWT.NONE);
		lDbgOptions.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcd_Options_Label);
		// The label spans two of the three columns and the text takes the third; FILL_BOTH lets
		// the multi-line field grow.
		lDbgOptions.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));

		textOptionsDbg = new Text(comp, SWT.BORDER | SWT.V_SCROLL | SWT.MULTI);
		textOptionsDbg.setLayoutData(new GridData(GridData.FILL_BOTH));
		textOptionsDbg.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				doUpdateLaunchConfigurationDialog();
			}
		});
	}

	/**
	 * Create the port setup dialog.
	 * @param parent
	 */
	private void createPortSetupControl(Composite parent) {
		// project specific options
		Composite comp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		comp.setLayout(layout);

		Label label = new Label(comp, SWT.NONE);
		label.setText(Messages.getString("GDBJtagDebuggerTab.portNumberLabel")); //$NON-NLS-1$

		portNumber = new Text(comp, SWT.BORDER);
		// Empty label filling the third column of the grid after the port label and field.
		new Label(comp, SWT.NONE);
		portNumber.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Any text, valid or not, schedules a refresh; isValid then rejects text that
				// Integer.parseInt cannot read.
				doUpdateLaunchConfigurationDialog();
			}
		});		
	}
	
	private void createScriptControl(Composite parent) {
		createScriptSetupGroup(parent);
	}
	
	private void createScriptSetupGroup(Composite parent) {
		openOcdScriptGroup = new Group(parent, SWT.NONE);
		openOcdScriptGroup.setLayout(new GridLayout());
		openOcdScriptGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		openOcdScriptGroup.setText(LaunchMessages.LaunchConfigurationOpenOCDSetupTab_OpenOcdConfigurationScript_SriptingMode_Group_Label);

		createScriptingModeSetupControl(openOcdScriptGroup);
		// The generator option group sits below the mode controls in the same group and is shown
		// or hidden by setGeneratorOptionGroupVisible.
		createScriptGeneratorOptionGroup(openOcdScriptGroup);
	}
	
	/**
	 * Builds a two-column grid: radio buttons beside the show-options button, then the error and
	 * warning rows spanning both columns, then the script path field beside the browse and reload
	 * buttons. Child creation order sets these positions, so adding a child shifts the rest.
	 */
	private void createScriptingModeSetupControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout());
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// Composites of this part
		Composite scriptingModeComposite = new Composite(composite, SWT.NONE);
		
		// Setup the composite container
		scriptingModeComposite.setLayout(new GridLayout(2, false));
		scriptingModeComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		// OpenOCD Scripting Mode choice part
		Composite scriptingModeChoiceComposite = new Composite(scriptingModeComposite, SWT.NONE);
		scriptingModeChoiceComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		scriptingModeChoiceComposite.setLayout(new GridLayout(2, false));
		
		automatedScriptingModeBtn = new Button(scriptingModeChoiceComposite, SWT.RADIO);
		automatedScriptingModeBtn.setText(LaunchMessages.LaunchConfigurationOpenOCDSetupTab_AutomatedScriptingMode_RadioBtn_Text);
		// SWT notifies both the newly selected and the deselected radio button, so one click may
		// run doOnScriptingModeSelection twice; each run works from the current selection and
		// repeats the same result.
		automatedScriptingModeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				doOnScriptingModeSelection();
			}
		});
		
		endUserProvidedScriptingModeBtn = new Button(scriptingModeChoiceComposite, SWT.RADIO);
		endUserProvidedScriptingModeBtn.setText(LaunchMessages.LaunchConfigurationOpenOCDSetupTab_EndUserProvidedScriptingMode_RadioBtn_Text);
		endUserProvidedScriptingModeBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent evt) {
				doOnScriptingModeSelection();
			}
		});
		// Add a composite for the show option button for automatedScriptingModeBtn scripting choice mode
		generatorShowOptionComposite = new Composite(scriptingModeComposite, SWT.NONE);
		generatorShowOptionComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, false, false));
		generatorShowOptionComposite.setLayout(new GridLayout());
		
		generatorShowOptionGroupBtn = new Button(generatorShowOptionComposite, SWT.PUSH);
		generatorShowOptionGroupBtn.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Flips the remembered choice and applies it; the button is disabled in end-user mode, so
		// this runs only in automated mode.
		generatorShowOptionGroupBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				isGeneratorShowOptionGroup = !isGeneratorShowOptionGroup;
				setGeneratorOptionGroupVisible(isGeneratorShowOptionGroup);
			}
		});
		
		// Script warning/error mesages part
		createOpenOcdScriptCheckMessagesControl(scriptingModeComposite);
		
		// OpenOCD Configuration Script part
		Composite configurationScriptFileComposite = new Composite(scriptingModeComposite, SWT.NONE);
		configurationScriptFileComposite.setLayout(new GridLayout(2, false));
		configurationScriptFileComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		Label configurationScriptFileLabel = new Label(configurationScriptFileComposite, SWT.NONE);
		configurationScriptFileLabel.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_File_Label);
		
		configurationFileText = new Text(configurationScriptFileComposite, SWT.SINGLE | SWT.BORDER);
		configurationFileText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// Skips programmatic updates flagged by isInitializationOnGoing; user typing resolves and
		// rechecks the script on every change.
		configurationFileText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if(!isInitializationOnGoing) {
					doOnEndUserProvidedScriptUpdate();
				}
			}
		});		
		// OpenOCD Configuration script file browsing part
		Composite providedConfigurationScriptBtnComposite = new Composite(scriptingModeComposite, SWT.NONE);
		providedConfigurationScriptBtnComposite.setLayout(new GridLayout(2, false));
		providedConfigurationScriptBtnComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		
		browseConfigurationScriptFileBtn = new Button(providedConfigurationScriptBtnComposite, SWT.PUSH); 
		browseConfigurationScriptFileBtn.setText(Messages.getString("GDBJtagDebuggerTab.gdbCommandBrowse")); //$NON-NLS-1$
		GridData browseConfigurationScriptFileBtnGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		browseConfigurationScriptFileBtnGridData.widthHint = defaultButtonWidth;
		browseConfigurationScriptFileBtn.setLayoutData(browseConfigurationScriptFileBtnGridData);
		browseConfigurationScriptFileBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Picks an end-user script file, starting in the project folder when the project
				// exists, otherwise in the dialog's default folder.
				FileDialog dialog = new FileDialog(parentComposite.getShell(), SWT.NONE);
				dialog.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_FileSelectionDialog_Title_Label);
	      
				if (project != null && project.exists()) {
					dialog.setFilterPath(project.getLocation().toOSString());
				}
	      
				// Configuration scripts are offered first, then any file.
				String[] filterExt = { "*.cfg", "*.*" }; //$NON-NLS-1$ //$NON-NLS-2$
				dialog.setFilterExtensions(filterExt);
			    
				String scriptFilename = dialog.open();
				if (scriptFilename != null) {
					File scriptFile = new File(scriptFilename);
					// A cancelled dialog returns null and a path that does not exist is ignored,
					// leaving the field unchanged in both cases.
					if (scriptFile.exists()) {
						// setText already fires the modify listener, which runs
						// doOnEndUserProvidedScriptUpdate once; the next call runs the same
						// resolution and check again on the rewritten text.
						configurationFileText.setText(scriptFile.getAbsolutePath());
						doOnEndUserProvidedScriptUpdate();
					}
				}
				
				// Refreshes the dialog even when nothing was chosen.
				doUpdateLaunchConfigurationDialog();
			}
		});
		// OpenOCD Configuration script file re-loading part
		scanConfigurationScriptFileBtn = new Button(providedConfigurationScriptBtnComposite, SWT.PUSH);
		scanConfigurationScriptFileBtn.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ReLoad_Button_Label);
		scanConfigurationScriptFileBtn.setToolTipText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ReLoad_Button_Tooltip);
		GridData scanConfigurationScriptFileBtnGridData = new GridData(SWT.FILL, SWT.CENTER, false, false);
		scanConfigurationScriptFileBtnGridData.widthHint = defaultButtonWidth;
		scanConfigurationScriptFileBtn.setLayoutData(scanConfigurationScriptFileBtnGridData);
		// Reload re-reads the current path; in end-user mode with an existing file this reruns the
		// interpreter, so changes made to the script file outside the tab are taken into account.
		scanConfigurationScriptFileBtn.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				doOnEndUserProvidedScriptUpdate();
			}
		});		
	}
	
	/**
	 * Builds the error row, for a script file that does not exist, and the warning row, for a
	 * script the interpreter could not run; both are created visible and
	 * doUpdateOpenOcdScriptCheckMessages decides what shows.
	 */
	private void createOpenOcdScriptCheckMessagesControl(Composite parent) {
		// ERROR message part
		invalidConfigurationScriptFileErrorComposite = new Composite(parent, SWT.NONE);
		invalidConfigurationScriptFileErrorComposite.setLayout(new GridLayout(2, false));
		invalidConfigurationScriptFileErrorGridData = new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1);				
		invalidConfigurationScriptFileErrorComposite.setLayoutData(invalidConfigurationScriptFileErrorGridData);	
				
		// Error Icon
		Label invalidConfigurationScriptFileErrorIcon = new Label(invalidConfigurationScriptFileErrorComposite, SWT.NONE);
		// Each Image is created here and disposed with the label that shows it, so closing the tab
		// frees the icon handles.
		Image errorImage = MCUIdePlugin.getImageDescriptor("icons/error_icon.png").createImage(); //$NON-NLS-1$
		invalidConfigurationScriptFileErrorIcon.setImage(errorImage);
		invalidConfigurationScriptFileErrorIcon.addDisposeListener(e -> errorImage.dispose());
		// Error message
		Label invalidConfigurationScriptFileErrorMsg = new Label(invalidConfigurationScriptFileErrorComposite, SWT.NONE);
		invalidConfigurationScriptFileErrorMsg.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Text);
		invalidConfigurationScriptFileErrorMsg.setForeground(parentComposite.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
		
		// WARNING message part
		nonInterpretableConfigurationScriptFileWarningComposite = new Composite(parent, SWT.NONE);
		// Three columns: icon, warning text and a right-aligned advice label.
		nonInterpretableConfigurationScriptFileWarningComposite.setLayout(new GridLayout(3, false));
		nonInterpretableConfigurationScriptFileWarningGridData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
		nonInterpretableConfigurationScriptFileWarningComposite.setLayoutData(nonInterpretableConfigurationScriptFileWarningGridData);
		
		// Warning Icon
		Label nonInterpretableConfigurationScriptFileWarningIcon = new Label(nonInterpretableConfigurationScriptFileWarningComposite, SWT.NONE);
		Image warningImage = MCUIdePlugin.getImageDescriptor("icons/warning_icon.png").createImage(); //$NON-NLS-1$
		nonInterpretableConfigurationScriptFileWarningIcon.setImage(warningImage);
		nonInterpretableConfigurationScriptFileWarningIcon.addDisposeListener(e -> warningImage.dispose());
		nonInterpretableConfigurationScriptFileWarningIcon.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		// Warning message
		Label nonInterpretableConfigurationScriptFileWarningMsg = new Label(nonInterpretableConfigurationScriptFileWarningComposite, SWT.NONE);
		nonInterpretableConfigurationScriptFileWarningMsg.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_nonInterpretableFile_Warning_Text);
		nonInterpretableConfigurationScriptFileWarningMsg.setForeground(parentComposite.getShell().getDisplay().getSystemColor(SWT.COLOR_DARK_RED));
		nonInterpretableConfigurationScriptFileWarningMsg.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));

		// Rescue advice message
		Composite nonInterpretableRescueIntentAdvisorConfigurationScriptFileWarningComposite = new Composite(nonInterpretableConfigurationScriptFileWarningComposite, SWT.NONE);
		nonInterpretableRescueIntentAdvisorConfigurationScriptFileWarningComposite.setLayout(new GridLayout(2, false));
		nonInterpretableRescueIntentAdvisorConfigurationScriptFileWarningComposite.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		Label nonInterpretableRescueIntentAdvisorConfigurationScriptFileMsg = new Label(nonInterpretableRescueIntentAdvisorConfigurationScriptFileWarningComposite, SWT.NONE);
		nonInterpretableRescueIntentAdvisorConfigurationScriptFileMsg.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_nonInterpretableFile_RescueIntentAdvisor_Text);
		nonInterpretableRescueIntentAdvisorConfigurationScriptFileMsg.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
	}
	
	/**
	 * Applies the selected scripting mode to the rest of the tab. The default script path is set
	 * before the check because the check reads that path, and the STLink state is updated last
	 * because the check can change isShareableDeviceEnabled.
	 */
	private void doOnScriptingModeSelection() {
		// The end-user button is always the inverse of the automated one, so exactly one mode is
		// selected afterwards.
		endUserProvidedScriptingModeBtn.setSelection(!automatedScriptingModeBtn.getSelection());
		automatedScriptingModeBtn.setSelection(automatedScriptingModeBtn.getSelection());

		// Path field, browse and reload are usable only in end-user mode; in automated mode the
		// field shows the generated script's path.
		configurationFileText.setEditable(!automatedScriptingModeBtn.getSelection());
		browseConfigurationScriptFileBtn.setEnabled(!automatedScriptingModeBtn.getSelection());
		scanConfigurationScriptFileBtn.setEnabled(!automatedScriptingModeBtn.getSelection());

		// Automated mode restores the user's last show or hide choice; end-user mode always hides
		// the generator options but keeps that choice.
		if (automatedScriptingModeBtn.getSelection())
			setGeneratorOptionGroupVisible(isGeneratorShowOptionGroup);
		else
			setGeneratorOptionGroupVisible(false);
		generatorShowOptionGroupBtn.setEnabled(automatedScriptingModeBtn.getSelection());

		doSetDefaultLocalOpenOcdScriptFile();
		doCheckConfigurationScript();

		updateStateSTLinkClientSetup();
	}
	
	
	/**
	 * The group's grid data is kept in a field so it can be excluded from the layout while hidden.
	 */
	private void createScriptGeneratorOptionGroup(Composite parent) {
		// Generator option group
		generatorOptionGroup = new Group(parent, SWT.NONE);
		generatorOptionGroup.setLayout(new GridLayout());
		generatorOptionGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		generatorOptionGroup.setLayoutData(generatorOptionGroupGridData);
		generatorOptionGroup.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_Group_Label);
		
		// Contains all the other group of the generator 
		createScriptGeneratorOptionControl(generatorOptionGroup);
	}
	
	private void createScriptGeneratorOptionControl(Composite parent) {
		Composite generatorOptionComposite = new Composite(parent, SWT.NONE);
		generatorOptionComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Two equal columns put the connection group and the mode group side by side.
		generatorOptionComposite.setLayout(new GridLayout(2, true));

		createConnectionSetupGroup(generatorOptionComposite);
		createModeGroup(generatorOptionComposite);		
	}

	/**
	 * Changes the toggle label, visibility and layout exclusion together; changing only visibility
	 * would leave an empty gap the size of the group.
	 */
	private void setGeneratorOptionGroupVisible(boolean isVisible) {
		generatorShowOptionGroupBtn.setText(isVisible?
				LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_HideGeneratorOption_Button_Label:
					LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ShowGeneratorOption_Button_Label);
		generatorOptionGroup.setVisible(isVisible);
		generatorOptionGroupGridData.exclude = !isVisible;

		// The minimum size is recomputed so the scrolled parent's scroll range matches the new
		// content; layout(true, true) then re-lays out every descendant so an excluded group gives
		// up its space.
		parentComposite.setMinSize(tabComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		tabComposite.layout(true, true);

		doUpdateLaunchConfigurationDialog();
	}
	
	private void createConnectionSetupGroup(Composite parent) {
		// Group
		Group group = new Group(parent, SWT.NONE);
		GridLayout gd = new GridLayout(1, true);
		gd.horizontalSpacing = 20;
		group.setLayout(gd);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_ConnectionGroup_Label);

		createConnectionSetupControl(group);
	}

	private void createConnectionSetupControl(Composite parent) {
		Composite composite1 = new Composite(parent, SWT.NONE);
		composite1.setLayout(new GridLayout(2, false));
		composite1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));		
		{// Debug Interface
			Label lDbgIF = new Label(composite1, SWT.NONE);
			lDbgIF.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Interface_Label);
			lDbgIF.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			// Read-only, so only DebugInterface values from the input can be chosen;
			// initializeFrom may replace that input with the MCU's own interface set.
			comboDbgIF = new ComboViewer(composite1, SWT.BORDER | SWT.READ_ONLY);
			comboDbgIF.setContentProvider(ArrayContentProvider.getInstance());			
			comboDbgIF.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					// Elements other than DebugInterface get a null label.
					if (element instanceof ITargetPart.DebugInterface) {
						ITargetPart.DebugInterface dbgIf = (ITargetPart.DebugInterface)element;
						return dbgIf.getDecorationLabel();
					}
					return null;						
				}
			});			
			// Sorts by enum order through compareTo, so the list order does not depend on the
			// order of the input collection.
			comboDbgIF.setComparator(new ViewerComparator() {
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					DebugInterface dbgIf1 = (DebugInterface)e1;	    		
					DebugInterface dbgIf2 = (DebugInterface)e2;	    		
					return dbgIf1.compareTo(dbgIf2);
				}
			});				    	
			comboDbgIF.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			// Changing the interface replaces the frequency list with that interface's supported
			// set and selects its highest frequency. JFace also fires this on programmatic
			// setSelection, which is why initializeFrom restores the stored frequency only after
			// selecting the interface.
			comboDbgIF.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					comboDbgIFFrequency.setInput(((DebugInterface)((StructuredSelection)comboDbgIF.getSelection()).getFirstElement()).getSupportedFrequencySet());
					comboDbgIFFrequency.setSelection(new StructuredSelection(((DebugInterface)((StructuredSelection)comboDbgIF.getSelection()).getFirstElement()).getMaxSupportedFrequency()));				
					doUpdateLaunchConfigurationDialog();
				}
			});
		}
		{
			//Debug interface frequency
			Label lDbgIFFrequency = new Label(composite1, SWT.NONE);
			lDbgIFFrequency.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InterfaceFrequency_Label);
			lDbgIFFrequency.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			comboDbgIFFrequency = new ComboViewer(composite1, SWT.BORDER | SWT.READ_ONLY);
			comboDbgIFFrequency.setContentProvider(ArrayContentProvider.getInstance());
			comboDbgIFFrequency.setLabelProvider(new LabelProvider() {	    	
				@Override
				public String getText(Object element) {
					if (element instanceof Double) {
						Double dbgIfFrequency = (Double)element;
						// Each Double frequency is shown through
						// DebugInterface.getReadableFrequency instead of as a raw number.
						return DebugInterface.getReadableFrequency(dbgIfFrequency);
					}
					return null;						
				}
			});
			comboDbgIFFrequency.setComparator(new ViewerComparator() {
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					Double dbgIfFrequency1 = (Double)e1;	    		
					Double dbgIfFrequency2 = (Double)e2;	    		
					// Ascending numeric order, so the lowest frequency is listed first.
					return Double.compare(dbgIfFrequency1, dbgIfFrequency2);
				}
			});
			comboDbgIFFrequency.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			comboDbgIFFrequency.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {
					doUpdateLaunchConfigurationDialog();
				}
			});
		}
	}
	
	private void createModeGroup(Composite parent) {
		// Group
		Group group = new Group(parent, SWT.NONE);
		GridLayout gd = new GridLayout(1, true);
		gd.horizontalSpacing = 20;
		group.setLayout(gd);
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		group.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_GeneratorOption_ModeGroup_Label);

		createModeControl(group);
	}

	private void createModeControl(Composite parent) {
		Composite composite1 = new Composite(parent, SWT.NONE);
		composite1.setLayout(new GridLayout(2, false));
		composite1.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		{// Reset mode
			Label resetModeLabel = new Label(composite1, SWT.NONE);
			resetModeLabel.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_ResetMode_Label);

			// Lists every ResetMode; performApply stores the selection through
			// getConfigurationAttributeKey.
			comboResetMode = new ComboViewer(composite1, SWT.BORDER | SWT.READ_ONLY);
			comboResetMode.setContentProvider(ArrayContentProvider.getInstance());
			comboResetMode.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(Object element) {
					if (element instanceof ResetMode) {
						ResetMode mode = (ResetMode)element;
						return mode.getDecorationLabel();
					}

					return null;
				}
			});

			comboResetMode.setComparator(new ViewerComparator() {
				@Override
				public int compare(Viewer viewer, Object e1, Object e2) {
					ResetMode mode1 = (ResetMode)e1;    		
					ResetMode mode2 = (ResetMode)e2;	    		
					// Enum declaration order, as for the interface combo.
					return mode1.compareTo(mode2);
				}
			});
			comboResetMode.getCombo().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
			comboResetMode.addSelectionChangedListener(new ISelectionChangedListener() {
				@Override
				public void selectionChanged(SelectionChangedEvent event) {				
					doUpdateLaunchConfigurationDialog();
				}
			});
		}

		{ // Enable Debug In Low Powers Modes
			// Added to the group rather than composite1, so each check box gets its own row below
			// the reset-mode row.
			Composite composite2 = new Composite(parent, SWT.NONE);
			composite2.setLayout(new GridLayout(1, false));
			composite2.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			enableLowPowerModeDebugButton = new Button(composite2, SWT.CHECK);
			enableLowPowerModeDebugButton.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Mode_EnableDebugInLowPower_Text);
			enableLowPowerModeDebugButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
			// Only refreshes the dialog; performApply reads the check state back.
			enableLowPowerModeDebugButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					doUpdateLaunchConfigurationDialog();
				}
			});

		}

		{ // Enable Watchdog stop when halted
			Composite composite3 = new Composite(parent, SWT.NONE);
			composite3.setLayout(new GridLayout(1, false));
			composite3.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));

			enableWatchdogStopWhenHaltedButton = new Button(composite3, SWT.CHECK);
			enableWatchdogStopWhenHaltedButton.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_Mode_EnableWatchdogStopWhenHalted_Text);
			enableWatchdogStopWhenHaltedButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
			enableWatchdogStopWhenHaltedButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					doUpdateLaunchConfigurationDialog();
				}
			});
		}
	}

	private void createSTLinkClientSetupGroup(Composite parent) {
		stlinkClientSetupGroup = new Group(parent, SWT.NONE);
		stlinkClientSetupGroup.setLayout(new GridLayout());
	    GridData stlinkClientSetupGroupGridData = new GridData(GridData.FILL_HORIZONTAL);
		stlinkClientSetupGroup.setLayoutData(stlinkClientSetupGroupGridData);
		stlinkClientSetupGroup.setText("STLink Client Setup");

		createSTLinkClientSetupControl(stlinkClientSetupGroup);
		
	    // The group is built either way but shown only when MCUUtilsActivator reports an STLink
	    // server runtime; being hidden without exclude, it keeps its place in the layout.
	    stlinkClientSetupGroup.setVisible(MCUUtilsActivator.isSTLinkServerRuntime());
	}

	/**
	 * Two columns: the shareable-device check box beside the red not-installed label, then the
	 * board table composite on the next row.
	 */
	private void createSTLinkClientSetupControl(Composite parent) {		
		Composite comp = new Composite(parent, SWT.NONE);

		comp.setLayout(new GridLayout(2, false));
	    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		comp.setLayoutData(gd);
			
		{   // Shareable device option
			Composite comp2 = new Composite(comp, SWT.NONE);
			comp2.setLayout(new GridLayout());
			comp2.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
			
			enableShareableDeviceOptionButton = new Button(comp2, SWT.CHECK);
			enableShareableDeviceOptionButton.setText(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_EnableShareableDevice_CheckBtn_Text);
			enableShareableDeviceOptionButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
			enableShareableDeviceOptionButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// In automated mode the check box drives the effective state directly; in
					// end-user mode the interpreted script decides, so a click there only
					// refreshes the dialog.
					if(automatedScriptingModeBtn.getSelection()) {
						setShareableDeviceEnabled(enableShareableDeviceOptionButton.getSelection());
					}
					
					doUpdateLaunchConfigurationDialog();
				}
			});
		}
		
		{	//shareable device label help
	    	// Made visible by updateStateSTLinkClientSetup only when STLinkTcpClient reports no
	    	// server location.
	    	enableShareableDeviceOptionLabel = new Label(comp, SWT.NONE);
	    	enableShareableDeviceOptionLabel.setForeground(comp.getDisplay().getSystemColor(SWT.COLOR_RED));
	    	enableShareableDeviceOptionLabel.setText("STLink server not installed on this machine");
	    	enableShareableDeviceOptionLabel.setLayoutData(new GridData());
			
		}
		
		// Empty until initializeSTLinkTableViewer fills it; shown and kept in the layout only
		// while the check box is selected.
		managerSTLinkClientTableComposite = new Composite(comp, SWT.NONE);
	    managerSTLinkClientTableComposite.setLayout(new GridLayout());
		managerSTLinkClientTableComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
	}
	
	/**
	 * Creates the table on the first call, then lets refreshManager reload the board list.
	 */
	private void updateManagerStlinkTableViewer() {
		if (managerStlinkTableViewer == null)
			initializeSTLinkTableViewer();
		refreshManager();
	}
	
	/**
	 * Reloads the table only when STLinkModelProvider.updateSTLinks returns true. The stored
	 * STLINK_SELECTED value is passed to the viewer's refresh, or an empty string when the
	 * attribute cannot be read, and the dialog is updated at once rather than scheduled.
	 */
	private void refreshManager() {
		if (STLinkModelProvider.INSTANCE.updateSTLinks()) {
			try {
				managerStlinkTableViewer.refresh(launchConfig.getAttribute(STLINK_SELECTED, ""));//$NON-NLS-1$
			} catch (CoreException e) {
				managerStlinkTableViewer.refresh("");//$NON-NLS-1$
			}
			// The table may have changed height, so the scroll range and layout are recomputed.
			parentComposite.setMinSize(tabComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
			parentComposite.layout();
			updateLaunchConfigurationDialog();
		}
	}

	/**
	 * Adds the caption and the viewer to the table composite. The viewer's appear events refresh
	 * the dialog, and its refresh button reloads the boards through refreshManager.
	 */
	private void initializeSTLinkTableViewer() {
	    
		Label label = new Label(managerSTLinkClientTableComposite, SWT.NONE);
		label.setText("Boards detected by the stlink server:");
		label.setLayoutData(new GridData());
		managerStlinkTableViewer = new ManagerSTLinkCheckboxTableViewer(managerSTLinkClientTableComposite);
	
		managerStlinkTableViewer.addEventListener(new ManagerSTLinkCheckboxTableViewer.STLinkEventListener() {
			@Override
			public void eventAppear() {
				updateLaunchConfigurationDialog();
			}
		});
		
		managerStlinkTableViewer.getRefreshButton().addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				refreshManager();
			}
		});	
	}
	
	/**
	 * Counts as installed whenever STLinkTcpClient returns a server location; the location itself
	 * is not checked further.
	 */
	private boolean isSTLinkServerInstalled() {
		final String stLinkServerLocation = STLinkTcpClient.getSTLinkServerLocation();
		return (stLinkServerLocation != null);
	}
	
	/**
	 * Syncs the STLink widgets with the mode and the effective shareable state: the check box is
	 * usable only in automated mode with a server installed, and the board table is shown and laid
	 * out only while the box is checked.
	 */
	private void updateStateSTLinkClientSetup() {
		enableShareableDeviceOptionButton.setEnabled(automatedScriptingModeBtn.getSelection() && isSTLinkServerInstalled());
		// Overwrites the user's click with the effective state, so a request that
		// doOnShareableDeviceOptionUpdate turned down for lack of a server is unchecked here.
		enableShareableDeviceOptionButton.setSelection(isShareableDeviceEnabled);
		enableShareableDeviceOptionLabel.setVisible(!isSTLinkServerInstalled());
		managerSTLinkClientTableComposite.setVisible(enableShareableDeviceOptionButton.getSelection());
		
		// While the viewer is null no table has been built, so there is nothing to refresh.
		if (managerStlinkTableViewer != null)
			refreshManager();
		((GridData)managerSTLinkClientTableComposite.getLayoutData()).exclude = !enableShareableDeviceOptionButton.getSelection();
		// Recomputed after the table's visibility and exclusion change, so the scroll range
		// follows.
		parentComposite.setMinSize(tabComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		parentComposite.layout();
	}
	
	/**
	 * Shows a file dialog and writes the chosen path into text. The dialog starts in the folder
	 * part of the current text: for /opt/tools/bin/gdb it starts in /opt/tools/bin; text with no
	 * separator leaves the dialog's own default folder.
	 */
	private void doOnBrowseButtonSelection(String dialogTitle, Text text) {
		FileDialog dialog = new FileDialog(getShell(), SWT.NONE);
		dialog.setText(dialogTitle);

		String selectedPath = text.getText().trim();
		int lastSeparatorIndex = selectedPath.lastIndexOf(File.separator);
		if (lastSeparatorIndex != -1) {
			dialog.setFilterPath(selectedPath.substring(0, lastSeparatorIndex));
		}

		// A cancelled dialog returns null and leaves text untouched.
		selectedPath = dialog.open();
		if (selectedPath != null) {
			// Add double quotes if needed (contains a space)
			if (selectedPath.contains(" ")) { //$NON-NLS-1$
				// A chosen path with a space, such as C:\Program Files\t\gdb.exe, is stored with a
				// double quote at each end; paths without a space are stored as chosen.
				selectedPath = DOUBLE_QUOTE+selectedPath+DOUBLE_QUOTE;
			}
			text.setText(selectedPath);
		}
	}
	
	/**
	 * Appends the chosen variable expression to the end of the text whatever the caret position; a
	 * cancelled dialog changes nothing.
	 */
	private void doOnVariablesButtonSelection(Text text) {
		StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(getShell());
		if (dialog.open() == Window.OK) {
			text.append(dialog.getVariableExpression());
		}
	}
		
	/**
	 * Single funnel for widget changes. Updates are scheduled rather than run at once, and nothing
	 * is scheduled while getControl() is still null, before setControl.
	 */
	private void doUpdateLaunchConfigurationDialog() {
		// Schedule the dialog update once the tab control exists
		if (getControl() != null) {
			scheduleUpdateJob();
		}		
	}
	
	/**
	 * Called through the launch manager listener for each removed configuration, whichever
	 * configuration the tab currently shows.
	 */
	private void doOnLaunchConfigurationRemoval(ILaunchConfiguration configuration) {
		doRemoveOpenOcdScript(configuration);
	}
	
	/**
	 * Deletes the generated script named after the given configuration in the tab's current
	 * project, then refreshes the project one level deep so the workspace sees the file is gone.
	 * Returns true only when the file existed and was deleted; no project, no file or an
	 * IOException give false.
	 */
	private boolean doRemoveOpenOcdScript(ILaunchConfiguration configuration) {
		// Remove the current generated OpenOCD script file
		if (project != null && project.exists()) {
			File openOcdScriptFile = OpenOCDScriptGenerator.getLocalScriptFile(project, configuration.getName());
			if (openOcdScriptFile != null && openOcdScriptFile.exists()) {
				try {
					FileUtils.delete(openOcdScriptFile.toPath());
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
				if (project != null) {
					try {
						// A failed refresh is ignored; the file is already deleted, so true is
						// still returned.
						project.refreshLocal(IResource.DEPTH_ONE, new NullProgressMonitor());
					} catch (CoreException e) {}
				}
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Keeps the generated script in step with a working copy; a null configuration does nothing.
	 * In end-user mode the saved configuration's generated script is deleted when the path field
	 * no longer points to it; in automated mode a rename deletes the script under the old name,
	 * then the current widgets are applied and a fresh script is generated.
	 */
	public void updateDefaultLocalOpenOcdScript(ILaunchConfigurationWorkingCopy configuration) {
		if (configuration == null)
			return;

		if (endUserProvidedScriptingModeBtn.getSelection()) {
			// Compares the field with the path, as formatted by getOpenOCDScriptFilePath, of the
			// script generated for the saved configuration; any other path means the generated
			// script is no longer the one in use.
			if (!configurationFileText.getText().equals(OpenOCDEnvironmentVariableResolver.getOpenOCDScriptFilePath(configuration, OpenOCDScriptGenerator.getLocalScriptFile(configuration.getOriginal())))) {
				doRemoveOpenOcdScript(configuration.getOriginal());
			}
		}
		else {
			// The generated script's file name follows the configuration name, so after a rename
			// the file under the saved name is removed first.
			if (!configuration.getName().equals(configuration.getOriginal().getName()))
				doRemoveOpenOcdScript(configuration.getOriginal());
			
			// Update the launch configuration with the current UI settings
			performApply(configuration);
			// performApply runs first so the configuration given to the generator holds the
			// settings now shown in the widgets.
			new OpenOCDScriptGenerator(configuration).generate();
		}
	}
	
	/**
	 * Fills the script path field without triggering its modify listener. In end-user mode the
	 * saved OPENOCD_SCRIPT is used, read from getOriginal() when launchConfig is a working copy;
	 * an empty value or a read error falls through to the generated script's path, which automated
	 * mode always uses.
	 */
	private void doSetDefaultLocalOpenOcdScriptFile() {
		// Skipped before the first initializeFrom and once the widgets are disposed.
		if (launchConfig != null && !configurationFileText.isDisposed()) {
			if (endUserProvidedScriptingModeBtn.getSelection()) {
				// End user provided mode
				try {
					String scriptFilename = null;
					if (launchConfig instanceof ILaunchConfigurationWorkingCopy) {
						scriptFilename = ((ILaunchConfigurationWorkingCopy)launchConfig).getOriginal().getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT", EMPTY_STRING); //$NON-NLS-1$
					}
					else {
						scriptFilename = launchConfig.getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT", EMPTY_STRING); //$NON-NLS-1$
					}
					if (!scriptFilename.equals(EMPTY_STRING)) {
						isInitializationOnGoing = true;
						configurationFileText.setText(scriptFilename);	
						isInitializationOnGoing = false;
						return;
					}
				} catch (CoreException e) {
					e.printStackTrace();
				}				
			}

			// Path of the script generated for launchConfig, formatted by
			// getOpenOCDScriptFilePath; a null result leaves the field as it is.
			String scriptFilename = OpenOCDEnvironmentVariableResolver.getOpenOCDScriptFilePath(launchConfig, OpenOCDScriptGenerator.getLocalScriptFile(launchConfig));
			if (scriptFilename != null) {
				isInitializationOnGoing = true;
				configurationFileText.setText(scriptFilename);
				isInitializationOnGoing = false;
			}
		}
	}
	
	/**
	 * Normalizes a user-entered path, then rechecks the script. The path is resolved against
	 * launchConfig and, when the file exists, the field is rewritten in the form
	 * getOpenOCDScriptFilePath gives, under isInitializationOnGoing so the rewrite does not
	 * re-enter. An empty field, a null configuration or a running initialization skip the rewrite
	 * but still run the check.
	 */
	private void doOnEndUserProvidedScriptUpdate() {
		// Check the end user provided script file path
		if (launchConfig != null && configurationFileText.getText() != null && !configurationFileText.getText().isEmpty() && !isInitializationOnGoing) {
			isInitializationOnGoing = true;
			File endUserFile = OpenOCDEnvironmentVariableResolver.resolveScriptPath(launchConfig, configurationFileText.getText());
			if (endUserFile.exists()) {
				 configurationFileText.setText(OpenOCDEnvironmentVariableResolver.getOpenOCDScriptFilePath(launchConfig, endUserFile));						
			}
			isInitializationOnGoing = false;
		}
		
		doCheckConfigurationScript();		
	}
	
	/**
	 * Runs the end-user script through OpenOCDScriptInterpreter and returns whether the script
	 * turns on the shareable-device option. isOpenOcdScriptFileInterpretable is reset first; a
	 * Tcl, IO or Core exception sets it to false and returns false, so a script that cannot be run
	 * counts as not shareable.
	 */
	private boolean isEndUserProvidedScriptEnablingShareableDeviceOption() {
		isOpenOcdScriptFileInterpretable = true;
		
		File openOCDScriptFile = OpenOCDEnvironmentVariableResolver.resolveScriptPath(launchConfig, configurationFileText.getText());
		// The third argument is isOpenOcdScriptLegacy's answer for launchConfig, which is false
		// once the working copy's script setup differs from a legacy saved configuration.
		OpenOCDScriptInterpreter openOcdScriptInterpreter = new OpenOCDScriptInterpreter(launchConfig, openOCDScriptFile, isOpenOcdScriptLegacy(launchConfig));

		try {
			openOcdScriptInterpreter.run();
		} catch (TclException | IOException | CoreException e) {
			isOpenOcdScriptFileInterpretable = false;
			return false;
		}
		
		return openOcdScriptInterpreter.isShareableDeviceEnabled();
	}
	
	/**
	 * Acts only on a change: true over false, or false over true, runs
	 * doOnShareableDeviceOptionUpdate; setting the same value again does nothing, so the board
	 * table is not rebuilt or refreshed.
	 */
	private void setShareableDeviceEnabled(boolean enabled) {
		boolean oldShareableDeviceEnabledState = isShareableDeviceEnabled;
		
		this.isShareableDeviceEnabled = enabled;

		if(oldShareableDeviceEnabledState!=this.isShareableDeviceEnabled) {
			doOnShareableDeviceOptionUpdate();
		}
	}
	
	/**
	 * Turning on with a server installed builds or refreshes the board table; turning on without a
	 * server is reverted to false. Either way the STLink widgets are then resynced with the
	 * resulting state.
	 */
	private void doOnShareableDeviceOptionUpdate() {
		if(isShareableDeviceEnabled) {		
			if (isSTLinkServerInstalled()) {
				updateManagerStlinkTableViewer();
			} else {
				isShareableDeviceEnabled = false;
			}
		}
		
		this.updateStateSTLinkClientSetup();
	}
	
	/**
	 * Recomputes both script flags and the shareable state, then shows the result. Both flags
	 * start true, so with no launchConfig no message appears. Only end-user mode can make the file
	 * invalid; a valid setup then takes the shareable state from the check box in automated mode,
	 * or from the interpreted script in end-user mode.
	 */
	private void doCheckConfigurationScript() {		
		isOpenOcdScriptFileValid = true;
		isOpenOcdScriptFileInterpretable = true;
		
		if (launchConfig != null) {
			// Resolved in both modes but checked only in end-user mode, where a null result counts
			// as an absent file.
			File scriptFile = OpenOCDEnvironmentVariableResolver.resolveScriptPath(launchConfig, configurationFileText.getText());
			if (endUserProvidedScriptingModeBtn.getSelection()) {
				// Test for local script file absence
				if(scriptFile == null || !scriptFile.exists()) {
					isOpenOcdScriptFileValid = false;
				}
			}
			
			// An invalid file skips the interpreter and leaves isShareableDeviceEnabled unchanged.
			if (isOpenOcdScriptFileValid) {
				if (automatedScriptingModeBtn.getSelection()) {
					// Force to use of the shareable device option button in automatedScriptingModeBtn scripting mode
					setShareableDeviceEnabled(enableShareableDeviceOptionButton.getSelection());
				} else {
					if(endUserProvidedScriptingModeBtn.getSelection()) {
						// In the endUserProvidedScriptingModeBtn mode the script is necessary to check the option management 
						setShareableDeviceEnabled(isEndUserProvidedScriptEnablingShareableDeviceOption());
					}
				}
			}
		}
		
		doUpdateOpenOcdScriptCheckMessages();
	}
	
	/**
	 * Shows the error row and the dialog error exactly when the file is invalid, and the warning
	 * row exactly when the script could not be interpreted; exclude follows visibility so hidden
	 * rows take no space.
	 */
	private void doUpdateOpenOcdScriptCheckMessages() {				
		// Report error and warning if any
		invalidConfigurationScriptFileErrorComposite.setVisible(!isOpenOcdScriptFileValid);
		invalidConfigurationScriptFileErrorGridData.exclude = isOpenOcdScriptFileValid;	
		if(!isOpenOcdScriptFileValid) {
			setErrorMessage(LaunchMessages.LaunchConfigurationDebuggerTab_OpenOcdConfigurationScript_InvalidFile_Error_Msg);
		} else {
			setErrorMessage(null);
		}
		
		nonInterpretableConfigurationScriptFileWarningComposite.setVisible(!isOpenOcdScriptFileInterpretable);
		nonInterpretableConfigurationScriptFileWarningGridData.exclude = isOpenOcdScriptFileInterpretable;
		parentComposite.setMinSize(tabComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		// Recomputes the scroll range and re-lays out all descendants after rows appear or vanish.
		tabComposite.layout(true, true);
		
		// In the end user provided mode, the scan button is enabled only if the script file is valid
		if (endUserProvidedScriptingModeBtn.getSelection())
			scanConfigurationScriptFileBtn.setEnabled(isOpenOcdScriptFileValid);
	
		doUpdateLaunchConfigurationDialog();
	}
	
	/**
	 * Reports whether a working copy, whose saved configuration is flagged legacy, now has a
	 * different script choice or script path from the saved one. Non-working copies, saved
	 * configurations not flagged legacy and read errors give false. Example: legacy flag true,
	 * same choice, path changed from a.cfg to b.cfg gives true.
	 */
	private boolean isOpenOcdScriptUpdated(ILaunchConfiguration configuration) {
		boolean isScriptUpdated = false;
		
		if (configuration instanceof ILaunchConfigurationWorkingCopy) {
			try {
				// An absent attribute defaults to the string false, and parseBoolean reads any
				// text other than true, ignoring case, as false.
				if (Boolean.parseBoolean(((ILaunchConfigurationWorkingCopy)configuration).getOriginal().getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_IS_LEGACY", new Boolean(false).toString()))) { //$NON-NLS-1$
					// Check Script setup info update
					if(!((ILaunchConfigurationWorkingCopy)configuration).getOriginal().getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE", EMPTY_STRING).equals( //$NON-NLS-1$
							configuration.getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE", EMPTY_STRING))) { //$NON-NLS-1$
						isScriptUpdated = true;
					}
					if(!((ILaunchConfigurationWorkingCopy)configuration).getOriginal().getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT", EMPTY_STRING).equals( //$NON-NLS-1$
							configuration.getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT", EMPTY_STRING))) { //$NON-NLS-1$
						isScriptUpdated = true;
					}
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}			
		}
		
		return isScriptUpdated;
	}
	
	/**
	 * True only when the configuration is flagged legacy and its script setup has not changed from
	 * a legacy saved configuration. Changed setup gives false, flag false gives false, a read
	 * error gives false, and only the remaining case gives true.
	 */
	private boolean isOpenOcdScriptLegacy(ILaunchConfiguration configuration) {
		if(isOpenOcdScriptUpdated(configuration)) {
			// The launch configuration has been updated, then it is a migrated legacy.
			return false;
		}
		
		try {
			final boolean isScriptLegacy = Boolean.parseBoolean(configuration.getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_IS_LEGACY", new Boolean(false).toString())); //$NON-NLS-1$
			if (!isScriptLegacy) {
				// Not flagged as a legacy script
				return false;
			}
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}

		return true;
	}

	/**
	 * Copies a configuration into the widgets. launchConfig and project are set first, since the
	 * script checks and the removal listener read them. The steps keep a required order: interface
	 * before frequency, and doOnScriptingModeSelection last, after both radio buttons are set.
	 */
	@Override
	public void initializeFrom(ILaunchConfiguration configuration) {
		launchConfig = configuration;
		
		project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
		
		// Without an OpenOCD setup manager for this configuration the method stops, and the
		// widgets keep whatever they showed before.
		if (MCUDebugOpenOCDSetupManagerFactory.createOpenOCDSetupManager(configuration) == null)
			return;
		
		isInitializationOnGoing = true;

		try {
			// The stored MCU name decides which interfaces the combo offers; when getMcu returns
			// null the full list from initialize stays.
			Mcu mcu = MCUIdeResources.getInstance().getMcu(configuration.getAttribute("DEBBUGER_MCU_NAME", "")); //$NON-NLS-1$
			if (mcu != null) {
				// Initialize specific OpenOCD comboboxes content
				comboDbgIF.setInput(mcu.getDbgIFSet());		
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}
		
		DebugDevice dbgDEV = null;
		try {
			// Map a legacy debug device key to its common device
			DebugDeviceLegacy debugDEVLegacy = DebugDeviceLegacy.fromXmlKey(configuration.getAttribute("fr.ac6.mcu.ide.DBG_DEVICE", EMPTY_STRING)); //$NON-NLS-1$
			if(debugDEVLegacy!=null) {
				// Use common
				dbgDEV = debugDEVLegacy.getCommon();
			} 			
			else {
				dbgDEV = DebugDevice.fromXmlKey(configuration.getAttribute("fr.ac6.mcu.ide.DBG_DEVICE", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE)); //$NON-NLS-1$
			}
		} catch (CoreException e) {
			e.printStackTrace();
		}

		// Cleared before the fields are filled, so setting the script path below does fire the
		// modify listener and its check while the radio buttons still hold their previous state;
		// doOnScriptingModeSelection at the end runs the check again in the restored mode.
		isInitializationOnGoing = false;
		
		try {
			// Each field falls back, when its attribute is absent, to the constant
			// doSetDebuggerDefaults also writes.
			gdbCommand.setText(configuration.getAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", IOPENOCDLaunchConfigurationConstants.defaultGdbCommand)); //$NON-NLS-1$
			// The default port is used when the configuration stores none. The same value is written
			// by doSetDebuggerDefaults.
			portNumber.setText(new Integer(configuration.getAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT)).toString()); //$NON-NLS-1$
			openOCDCommand.setText(configuration.getAttribute("fr.ac6.mcu.ide.OPENOCD_NAME", IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand)); //$NON-NLS-1$
			textOptionsDbg.setText(configuration.getAttribute("fr.ac6.mcu.ide.OPENOCD_OTHER_OPTIONS", EMPTY_STRING)); //$NON-NLS-1$
			// Parsed here but acted on only after all fields are filled, in the branch below.
			OpenOCDScriptingMode scriptingMode = OpenOCDScriptingMode.fromConfigurationAttributeKey(configuration.getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPTING_MODE)); //$NON-NLS-1$
			// Selecting the interface fires its listener, which replaces the frequency list and
			// selects the highest frequency; the next statement overrides that with the stored
			// frequency, so the two must stay in this order.
			comboDbgIF.setSelection(new StructuredSelection(DebugInterface.fromXmlKey(configuration.getAttribute("fr.ac6.mcu.ide.DBG_INTERFACE", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE)))); //$NON-NLS-1$
			// The stored string is parsed to a Double so it can equal one of the combo's Double
			// elements; the string 1000.0 becomes 1000.0 and is matched by equals against the
			// list.
			comboDbgIFFrequency.setSelection(new StructuredSelection(Double.parseDouble(configuration.getAttribute("fr.ac6.mcu.ide.DBG_INTERFACE_FREQUENCY", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE_FREQUENCY)))); //$NON-NLS-1$
			// Stored as the string true or false; any other text reads as false.
			enableShareableDeviceOptionButton.setSelection(Boolean.parseBoolean(configuration.getAttribute("fr.ac6.mcu.ide.DBG_DEVICE_SHAREABLE_ALLOWED", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE_SHAREABLE_ALLOWED))); //$NON-NLS-1$
			comboResetMode.setSelection(new StructuredSelection(ResetMode.fromConfigurationAttributeKey(configuration.getAttribute("fr.ac6.mcu.ide.DBG_RESET_MODE", ResetMode.getDefault().getConfigurationAttributeKey())))); //$NON-NLS-1$
			enableLowPowerModeDebugButton.setSelection(Boolean.parseBoolean(configuration.getAttribute("fr.ac6.mcu.ide.DBG_LOW_POWER_MODE_ALLOWED", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED))); //$NON-NLS-1$
			enableWatchdogStopWhenHaltedButton.setSelection(Boolean.parseBoolean(configuration.getAttribute("fr.ac6.mcu.ide.DBG_STOP_WATCHDOG_THEN_HALTED_ALLOWED", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED))); //$NON-NLS-1$
			// Fires the modify listener, since isInitializationOnGoing is already false.
			configurationFileText.setText(configuration.getAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT", EMPTY_STRING)); //$NON-NLS-1$

			// End-user mode: the check box is disabled and the shareable state comes from
			// interpreting the script just placed in the path field.
			if (OpenOCDScriptingMode.END_USER_PROVIDED.equals(scriptingMode)) {
				endUserProvidedScriptingModeBtn.setSelection(true);
				
				enableShareableDeviceOptionButton.setEnabled(false);
				automatedScriptingModeBtn.setSelection(!endUserProvidedScriptingModeBtn.getSelection());				
				
				setShareableDeviceEnabled(isEndUserProvidedScriptEnablingShareableDeviceOption());
			}
			else { // Automated build
				// Automated mode: the stored show-options choice is restored, the check box
				// decides the shareable state, and the script is regenerated each time the
				// configuration is loaded into the tab.
				automatedScriptingModeBtn.setSelection(true);
				endUserProvidedScriptingModeBtn.setSelection(!automatedScriptingModeBtn.getSelection());
				isGeneratorShowOptionGroup = configuration.getAttribute("fr.ac6.mcu.ide.OPENOCD_GENERATOR_OPTION", false); //$NON-NLS-1$
				setShareableDeviceEnabled(enableShareableDeviceOptionButton.getSelection());

				// Re-Generate the OpenOCD Script when in automated mode
				new OpenOCDScriptGenerator(configuration).generate();
			}

			// Applies the restored mode to editability, the option group, the default script path,
			// the script check and the STLink widgets.
			doOnScriptingModeSelection();
		} catch (CoreException e) {
			e.printStackTrace();
		}
	}

	/* Callback to save changes in the passed in launch config when user presses 'Apply'.
	 */
	@Override
	public void performApply(ILaunchConfigurationWorkingCopy configuration) {		
		// From here on launchConfig is the working copy, so later path resolution and checks use
		// its unsaved values.
		launchConfig = configuration;
		
		// Computed before this method writes the script choice and path, so it compares the saved
		// configuration with what the working copy held on entry. When true, the legacy flag below
		// is cleared; it is never set to true here.
		boolean isScriptUpdated = isOpenOcdScriptUpdated(configuration);
		
		configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", gdbCommand.getText().trim()); //$NON-NLS-1$
		// These three are written on every apply: a generic TCP/IP device, remote target on and
		// host localhost; only the port comes from the widgets.
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", "Generic TCP/IP"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", true); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		// The port field must contain a decimal integer. Otherwise the stored port is kept, isValid
		// reports the field, and the other attributes are still applied.
		try {
			configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", Integer.parseInt(portNumber.getText())); //$NON-NLS-1$
		} catch (NumberFormatException e) {}

		configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_NAME", openOCDCommand.getText()); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_OTHER_OPTIONS", textOptionsDbg.getText()); //$NON-NLS-1$
		// Stores the interface's XML key and the frequency in Double.toString form, such as
		// 1000.0, which initializeFrom parses back with Double.parseDouble.
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_INTERFACE", ((DebugInterface)((StructuredSelection)comboDbgIF.getSelection()).getFirstElement()).getXmlKey()); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_INTERFACE_FREQUENCY", ((Double)((StructuredSelection)comboDbgIFFrequency.getSelection()).getFirstElement()).toString()); //$NON-NLS-1$
		// Check boxes are stored as the strings true or false, matching the parseBoolean reads in
		// initializeFrom.
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_DEVICE_SHAREABLE_ALLOWED", new Boolean(enableShareableDeviceOptionButton.getSelection()).toString()); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_RESET_MODE", ((ResetMode)((StructuredSelection)comboResetMode.getSelection()).getFirstElement()).getConfigurationAttributeKey()); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_LOW_POWER_MODE_ALLOWED", new Boolean(enableLowPowerModeDebugButton.getSelection()).toString()); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_STOP_WATCHDOG_THEN_HALTED_ALLOWED", new Boolean(enableWatchdogStopWhenHaltedButton.getSelection()).toString()); //$NON-NLS-1$

		// Update Script setup info only if necessary (e.g.: changed or updated)
		if (isScriptUpdated)
			configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_IS_LEGACY", new Boolean(false).toString()); //$NON-NLS-1$
		if (endUserProvidedScriptingModeBtn.getSelection()) {
			// End-user mode leaves OPENOCD_GENERATOR_OPTION as it was stored before.
			configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE", OpenOCDScriptingMode.END_USER_PROVIDED.getConfigurationAttributeKey()); //$NON-NLS-1$
		} else {
			configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE", OpenOCDScriptingMode.AUTOMATED_BUILD.getConfigurationAttributeKey()); //$NON-NLS-1$
			configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_GENERATOR_OPTION", isGeneratorShowOptionGroup); //$NON-NLS-1$
			
			// Rewrites the path field with the generated script's path for this working copy
			// before the field is stored just below.
			doSetDefaultLocalOpenOcdScriptFile();
		}
		// In end-user mode the field is stored as typed, or as normalized by
		// doOnEndUserProvidedScriptUpdate.
		configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT", configurationFileText.getText()); //$NON-NLS-1$

		
		// The board choice is sent only when the shareable option is checked and the provider
		// knows at least one board.
		if (enableShareableDeviceOptionButton.getSelection() && STLinkModelProvider.INSTANCE.getSTLinks().size() > 0) { 
			CheckboxTableViewer stlinkTableViewer = managerStlinkTableViewer.getSTlinkTableViewer();
			if (stlinkTableViewer != null && !stlinkTableViewer.getTable().isDisposed()) {
				Object[] checked = stlinkTableViewer.getCheckedElements();

	            // A client is opened for this apply and closed once the choice is sent.
	            STLinkTcpClient stlinkclient = ManagerSTLinkClient.openClient();

				// Exactly one checked board is stored by ID and chosen by USB key; none or several
				// checked send an empty choice and leave STLINK_SELECTED as it was.
				if (checked.length == 1 && checked[0] instanceof STLinkModel) {
					configuration.setAttribute(STLINK_SELECTED, ((STLinkModel)checked[0]).getID());
		            stlinkclient.choose_stlink(((STLinkModel)checked[0]).getUsb_key());
				} else {
					stlinkclient.choose_stlink(""); //$NON-NLS-1$
				}
				ManagerSTLinkClient.closeClient(stlinkclient);            
			}
		}
	}

	@Override
	public String getId() {
		return TAB_ID;
	}
	
	/**
	 * Checks in order: the port text must parse as an int; with the shareable option checked, at
	 * least one board must exist and, when the table is present, at least one must be checked;
	 * last comes the script file's validity.
	 */
	@Override
	public boolean isValid(ILaunchConfiguration launchConfig) {
		// Clear warning or error message
		setErrorMessage(null);
		setMessage(null);
		try {
			Integer.parseInt(portNumber.getText());
		} catch (NumberFormatException e) {
			// Example: 3333 passes, while an empty field or 33a fails with this message.
			setErrorMessage(LaunchMessages.LaunchConfigurationDebuggerTab_PortNumber_Invalid_Error_Text);
			return false;
		}
		if(enableShareableDeviceOptionButton.getSelection()) {
			if(STLinkModelProvider.INSTANCE.getSTLinks().size()==0) {
				setErrorMessage("No boards connected");
				return false;
			}			
			// Check STLINK selection
			CheckboxTableViewer stlinkTableViewer = managerStlinkTableViewer.getSTlinkTableViewer();
			if (stlinkTableViewer != null && !stlinkTableViewer.getTable().isDisposed()) {
				Object[] stlinkSelected = managerStlinkTableViewer.getSTlinkTableViewer().getCheckedElements();

				if(stlinkSelected!=null && stlinkSelected.length==0) {
					setErrorMessage(LaunchMessages.LaunchConfigurationDebuggerTab_STLinkClient_No_STLink_Selected_Text);
					return false;				
				}
			}
		}
				
		return isOpenOcdScriptFileValid;
	}

    @Override
    public boolean canSave() {
    	// Only an end-user script file that does not exist blocks saving; port and board problems
    	// are left to isValid.
    	return isOpenOcdScriptFileValid;
    }

	/**
	 * Writes default attributes without any widget, then refines them from the project: the build
	 * configuration is resolved and stored, a default board is applied when that configuration has
	 * none, and for two recognized cross toolchains the prefix and path options shape the GDB
	 * command. With a board, the MCU and board names, interface, device and generated script path
	 * replace the generic values. A CoreException stops refinement, keeping what was written until
	 * then.
	 */
	public static void doSetDebuggerDefaults(ILaunchConfigurationWorkingCopy configuration) {
		configuration.setAttribute("DEBBUGER_MCU_NAME", ""); //$NON-NLS-1$
		configuration.setAttribute("DEBBUGER_BOARD_NAME", ""); //$NON-NLS-1$

		// Replaced below by the composed command unless a CoreException is thrown first.
		configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", IOPENOCDLaunchConfigurationConstants.defaultGdbCommand.trim()); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.jtagDevice", "Generic TCP/IP"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.useRemoteTarget", true); //$NON-NLS-1$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.ipAddress", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		configuration.setAttribute("org.eclipse.cdt.debug.gdbjtag.core.portNumber", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_PORT); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_NAME", IOPENOCDLaunchConfigurationConstants.defaultOpenOcdCommand); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_OTHER_OPTIONS", EMPTY_STRING); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_CHOICE", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPTING_MODE); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT_IS_LEGACY", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_SCRIPT_IS_LEGACY); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_INTERFACE", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_INTERFACE_FREQUENCY", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_INTERFACE_FREQUENCY); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_DEVICE", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_DEVICE_SHAREABLE_ALLOWED", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_DEVICE_SHAREABLE_ALLOWED); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_RESET_MODE", ResetMode.getDefault().getConfigurationAttributeKey()); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_LOW_POWER_MODE_ALLOWED", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_LOW_POWER_MODE_ALLOWED); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.DBG_STOP_WATCHDOG_THEN_HALTED_ALLOWED", IOPENOCDLaunchConfigurationConstants.DEFAULT_OPENOCD_STOP_WATCHDOG_WHEN_HALTED_ALLOWED); //$NON-NLS-1$
		configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT", EMPTY_STRING); //$NON-NLS-1$
		try {
			// Active configuration
			String configurationId = configuration.getAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", EMPTY_STRING); //$NON-NLS-1$
			
			Board board = null;
			String prefix = EMPTY_STRING;
			String path = EMPTY_STRING;
			IProject project = MCUGDBJtagDSFLaunchConfigurationDelegate.getProject(configuration);
			if (project != null) {
				IManagedBuildInfo buildInfo = ManagedBuildManager.getBuildInfo(project);
				if (buildInfo != null) {
					IConfiguration curConfig = null;
					// A stored ID selects that build configuration; a null or empty one falls back
					// to the project's default configuration.
					if (configurationId == null || configurationId.isEmpty())
						curConfig = buildInfo.getDefaultConfiguration();
					else
						curConfig = buildInfo.getManagedProject().getConfiguration(configurationId);
					
					if (curConfig != null) {
						// The resolved ID is written back so the configuration names a build
						// configuration even when it started with none.
						configuration.setAttribute("org.eclipse.cdt.launch.PROJECT_BUILD_CONFIG_ID_ATTR", curConfig.getId()); //$NON-NLS-1$
					
						MCUIdeProjectTargetPartsManager buildProjectTargetPartsManager = new MCUIdeProjectTargetPartsManager(project, MCUIdeProjectTargetPartsManager.BoardUsageType.PRJ_DEBUG);
						// A temporary Shell exists only for applyBoard and is disposed in finally,
						// even if applying the default board throws.
						if (buildProjectTargetPartsManager.getBoard(curConfig) == null) {
							Shell shell = new Shell();
							try {
								buildProjectTargetPartsManager.applyBoard(shell, true); //Apply default board
							} finally {
								shell.dispose();
							}
						}
						
						// Read again after a possible applyBoard, so it is the newly applied board
						// or still null.
						board = buildProjectTargetPartsManager.getBoard(curConfig);					
						
						IToolChain toolchain = curConfig.getToolChain();
						// Only these two toolchain base IDs supply a prefix and a path; matching
						// is by substring, so IDs containing them match too. Other toolchains
						// leave both empty.
						if(toolchain.getBaseId().contains("fr.ac6.managedbuild.toolchain.gnu.cross.exe") || toolchain.getBaseId().contains("fr.ac6.managedbuild.toolchain.gnu.cross.base")) {
							prefix = (String)toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.prefix").getValue();
							path = (String)toolchain.getOptionBySuperClassId("fr.ac6.managedbuild.option.gnu.cross.path").getValue();
						}
					}
				}
			}
			
			// Retrieve selected board from the MCU parts manager
			if (board != null) {
				configuration.setAttribute("DEBBUGER_MCU_NAME", board.getMcu().getName()); //$NON-NLS-1$
				configuration.setAttribute("DEBBUGER_BOARD_NAME", board.getName()); //$NON-NLS-1$
		
				// Set the debugger interface and device
				configuration.setAttribute("fr.ac6.mcu.ide.DBG_INTERFACE", board.getDbgIF().getXmlKey()); //$NON-NLS-1$
				// Interface and device come from the board, replacing the generic defaults written
				// above.
				configuration.setAttribute("fr.ac6.mcu.ide.DBG_DEVICE", board.getDbgDEV().getXmlKey()); //$NON-NLS-1$
				
				// Set the default script
				configuration.setAttribute("fr.ac6.mcu.ide.OPENOCD_SCRIPT", OpenOCDEnvironmentVariableResolver.getOpenOCDScriptFilePath(configuration, OpenOCDScriptGenerator.getLocalScriptFile(configuration))); //$NON-NLS-1$
			}
			
			// Composes the GDB command. Example with command gdb, prefix pre- and path /tools/bin:
			// gdb does not contain pre-, giving pre-gdb; the path is non-empty and pre-gdb has no
			// separator, giving /tools/bin/pre-gdb. An empty prefix is contained in every string,
			// so nothing is prepended.
			String gdbCommand = IOPENOCDLaunchConfigurationConstants.defaultGdbCommand;
			if(!containsPrefix(gdbCommand, prefix))
				gdbCommand = prefix + gdbCommand;
			if(!path.isEmpty() && !containsPath(gdbCommand))
				gdbCommand = path + File.separatorChar + gdbCommand;	
			
			// Overrides the trimmed default written at the start of this method.
			configuration.setAttribute("org.eclipse.cdt.dsf.gdb.DEBUG_NAME", gdbCommand); //$NON-NLS-1$

			
		} catch (CoreException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * @param gdbCmd
	 * @param prefix
	 * @return true if prefix is contained into the gdbCmd, otherwise false
	 */
	private static boolean containsPrefix(String gdbCmd, String prefix) {
		// Substring test anywhere in the command, not only at its start: pre-gdb and x-pre-gdb
		// both contain pre-.
		return gdbCmd.contains(prefix);
	}

	/**
	 * @param gdbCmd
	 * @return true if a file separator is contained into the gdbCmd, otherwise false
	 */
	private static boolean containsPath(String gdbCmd) {
		// Concatenating the char with EMPTY_STRING turns it into a String for contains; a
		// separator anywhere counts, as in bin/gdb where the separator is /.
		return gdbCmd.contains(File.separatorChar+EMPTY_STRING);
	}

}
