/*
 * Builds a probe table and a Refresh button side by side in a new two-column composite. The table
 * has ID and Description columns and a checkbox per row. Rows come from STLinkModelProvider's
 * current list only when refresh is called. The button is only created here; callers wire its
 * action through the getter. Any check change made by the user notifies every registered listener.
 * Checking a row unchecks the others, so user clicks leave at most one probe checked.
 */
package fr.ac6.mcu.debug.stlinkclient.ui.tableviewer;

import fr.ac6.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModel;
import fr.ac6.mcu.debug.stlinkclient.ui.tableviewer.model.STLinkModelProvider;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * A checkbox table of the probes seen by the ST-LINK server, one checked at a time, with a
 * Refresh button.
 */
public class ManagerSTLinkCheckboxTableViewer {

	/** Told when a probe is checked or unchecked. */
	public interface STLinkEventListener {
		void eventAppear();
	}

	private final CheckboxTableViewer stlinkTableViewer;
	private final Button refreshButton;
	/**
	 * Copy-on-write lets a listener be added while the loop below is notifying, without a
	 * concurrent modification error.
	 */
	private final List<STLinkEventListener> listeners = new CopyOnWriteArrayList<>();

	public ManagerSTLinkCheckboxTableViewer(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		composite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

		stlinkTableViewer = CheckboxTableViewer.newCheckList(composite, SWT.BORDER | SWT.FULL_SELECTION);
		stlinkTableViewer.getTable().setHeaderVisible(true);
		stlinkTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		stlinkTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		addColumn("ID", 200, m -> m.getID()); //$NON-NLS-1$
		addColumn("Description", 250, m -> m.getDescription()); //$NON-NLS-1$
		stlinkTableViewer.addCheckStateListener(event -> {
			if (event.getChecked()) {
				// Replaces all checks with just this row; an uncheck skips this, leaving no row
				// checked.
				stlinkTableViewer.setCheckedElements(new Object[] { event.getElement() });
			}
			for (STLinkEventListener listener : listeners) {
				listener.eventAppear();
			}
		});

		refreshButton = new Button(composite, SWT.PUSH);
		refreshButton.setText("Refresh"); //$NON-NLS-1$
		refreshButton.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));
	}

	/**
	 * The label provider casts each row to STLinkModel, so the viewer input must hold only
	 * STLinkModel items, as refresh supplies.
	 */
	private void addColumn(String title, int width, java.util.function.Function<STLinkModel, String> text) {
		TableViewerColumn column = new TableViewerColumn(stlinkTableViewer, SWT.NONE);
		column.getColumn().setText(title);
		column.getColumn().setWidth(width);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return text.apply((STLinkModel) element);
			}
		});
	}

	public void addEventListener(STLinkEventListener listener) {
		listeners.add(listener);
	}

	public Button getRefreshButton() {
		return refreshButton;
	}

	public CheckboxTableViewer getSTlinkTableViewer() {
		return stlinkTableViewer;
	}

	/**
	 * Shows the probes last read from the server and checks the one of this ID.
	 */
	public void refresh(String selectedStlinkId) {
		stlinkTableViewer.setInput(STLinkModelProvider.INSTANCE.getSTLinks());
		for (STLinkModel stlink : STLinkModelProvider.INSTANCE.getSTLinks()) {
			// A row is checked only when its ID equals the given one, so an unknown or null ID
			// leaves all rows unchecked; setChecked fires no check event, so listeners are not
			// told.
			stlinkTableViewer.setChecked(stlink, stlink.getID().equals(selectedStlinkId));
		}
	}
}
