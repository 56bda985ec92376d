package jrex.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/** Drives the real Swing components as a user does: finds them by name, clicks, reads. */
final class Ui {

	private Ui() {
	}

	/**
	 * Swing components are read and changed only on the event thread. This waits for the call
	 * there and rethrows its exception on the caller's thread.
	 */
	static <T> T edt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null) {
			throw error.get();
		}
		return result.get();
	}

	static void run(Runnable action) throws Exception {
		edt(() -> {
			action.run();
			return null;
		});
	}

	static MainFrame frame() throws Exception {
		return edt(MainFrame::new);
	}

	@SuppressWarnings("unchecked")
	static <T extends Component> T find(Container root, String name) {
		// The cast is unchecked, so a component of the wrong type fails where the result is
		// assigned.
		return (T) search(root, c -> name.equals(c.getName()));
	}

	static <T extends Component> T find(Container root, Class<T> type) {
		return type.cast(search(root, type::isInstance));
	}

	/**
	 * Depth first: a matching component is returned before its children are searched. Returns null
	 * when nothing matches.
	 */
	private static Component search(Container root, Predicate<Component> test) {
		for (Component c : root.getComponents()) {
			Component found = test.test(c) ? c : c instanceof Container ? search((Container) c, test) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static void click(Container root, String name) throws Exception {
		press(find(root, name));
	}

	/** Clicks the button that shows the given text, such as "Yes" or "No" in a JOptionPane. */
	static void answer(Container root, String text) throws Exception {
		press((AbstractButton) search(root, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())));
	}

	private static void press(AbstractButton button) throws Exception {
		run(button::doClick);
		// When the button closed a modal dialog, the action that opened it finishes before this.
		run(() -> { });
	}

	/** Clicks on the event thread without waiting, for a button that opens a modal dialog. */
	static void clickLater(Container root, String name) {
		AbstractButton button = find(root, name);
		// doClick on a button that opens a modal dialog does not return until the dialog closes,
		// so it is queued and this thread goes on to find the dialog.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits for the modal dialog that a clickLater opened. */
	static Dialog dialog() throws Exception {
		// Polls for up to about 10 seconds (200 × 50 ms).
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows()) {
				// The first showing dialog is returned, so only one dialog should be open at a
				// time.
				if (w instanceof Dialog && w.isShowing()) {
					return (Dialog) w;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog opened");
	}

	/** Picks the file in the file chooser that a clickLater opened. */
	static void choose(File file) throws Exception {
		JFileChooser chooser = find(dialog(), JFileChooser.class);
		run(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
		// The empty task waits until the action behind the chooser has run on after the chooser
		// closed, before the caller checks results.
		run(() -> { });
	}

	static String text(Container root, String name) throws Exception {
		return edt(() -> ((javax.swing.text.JTextComponent) find(root, name)).getText());
	}

	static void type(Container root, String name, String text) throws Exception {
		run(() -> ((javax.swing.text.JTextComponent) find(root, name)).setText(text));
	}

	/**
	 * Values are read through the table view, so only its visible columns are included.
	 */
	static List<List<Object>> rows(JTable table) throws Exception {
		return edt(() -> {
			List<List<Object>> rows = new ArrayList<>();
			for (int r = 0; r < table.getRowCount(); r++) {
				List<Object> row = new ArrayList<>();
				for (int c = 0; c < table.getColumnCount(); c++) {
					row.add(table.getValueAt(r, c));
				}
				rows.add(row);
			}
			return rows;
		});
	}
}
