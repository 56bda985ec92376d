/*
 * Tests the search and replace panel through the main window. It covers the checkbox that shows
 * the panel, rows of tblReplace applied in table order on Replace, Up, Down and Delete acting on
 * the selected row, rows loaded from JSON with more or fewer than two cells, group references, and
 * invalid search patterns. Rows are added with Add and filled through the table on the event
 * thread.
 */
package jrex.ui;

import static jrex.ui.Ui.choose;
import static jrex.ui.Ui.click;
import static jrex.ui.Ui.clickLater;
import static jrex.ui.Ui.edt;
import static jrex.ui.Ui.find;
import static jrex.ui.Ui.rows;
import static jrex.ui.Ui.run;
import static jrex.ui.Ui.text;
import static jrex.ui.Ui.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import jrex.ui.model.MutableTableModel;

class ReplacePanelTest {

	@TempDir
	Path dir;

	private MainFrame frame;
	private JTable table;

	@BeforeEach
	void open() throws Exception {
		frame = Ui.frame();
		table = find(frame, "tblReplace");
	}

	@AfterEach
	void close() throws Exception {
		run(frame::dispose);
	}

	/**
	 * Add appends one row, so the new row is always the last one.
	 */
	private void addRow(String search, String replace) throws Exception {
		click(frame, "btnAdd");
		run(() -> {
			int row = table.getRowCount() - 1;
			table.setValueAt(search, row, 0);
			table.setValueAt(replace, row, 1);
		});
	}

	private String replace(String input) throws Exception {
		type(frame, "txtInput", input);
		click(frame, "btnReplace");
		return text(frame, "txtOutput");
	}

	private void select(int row) throws Exception {
		run(() -> table.setRowSelectionInterval(row, row));
	}

	@Test
	void checkBoxShowsAndHidesPanel() throws Exception {
		Component panel = find(frame, "pnlReplace");
		assertFalse(panel.isVisible());
		click(frame, "cbReplace");
		assertTrue(panel.isVisible());
		click(frame, "cbReplace");
		assertFalse(panel.isVisible());
	}

	@Test
	void rowsRunInTableOrderAndMoveWithSelection() throws Exception {
		assertEquals(2, table.getColumnCount());
		addRow("a", "b");
		addRow("b", "");
		// The last value is still being typed when Replace is clicked.
		run(() -> {
			table.editCellAt(1, 1);
			((JTextField) table.getEditorComponent()).setText("c");
		});
		// The rows run in order: a to b turns "ab" into "bb", then b to c gives "cc". This also
		// shows that the cell still being edited counts.
		assertEquals("cc", replace("ab"));

		// The selection moves with the row. After Up, b to c runs first, so "ab" becomes "ac" and
		// then "bc".
		select(1);
		click(frame, "btnUp");
		assertEquals(List.of(List.of("b", "c"), List.of("a", "b")), rows(table));
		assertEquals(0, (int) edt(table::getSelectedRow));
		assertEquals("bc", replace("ab"));

		click(frame, "btnDown");
		assertEquals(List.of(List.of("a", "b"), List.of("b", "c")), rows(table));
		assertEquals(1, (int) edt(table::getSelectedRow));
	}

	@Test
	void deleteRemovesSelectedRowAndKeepsOrder() throws Exception {
		addRow("1", "one");
		addRow("2", "two");
		addRow("3", "three");
		select(1);
		click(frame, "btnDelete");
		assertEquals(List.of(List.of("1", "one"), List.of("3", "three")), rows(table));
	}

	@Test
	void loadedRowsMoveAndDeleteWithAllTheirCells() throws Exception {
		// Rows have 3, 1 and 2 cells. The model keeps every cell even though the table shows two
		// columns, and Up, Down and Delete move whole rows.
		File file = Files.writeString(dir.resolve("expr.json"),
				"{\"replacements\":[[\"1\",\"one\",\"uno\"],[\"x\"],[\"2\",\"two\"]]}").toFile();
		clickLater(frame, "btnLoadExpr");
		choose(file);
		MutableTableModel model = ((ReplacePanel) find(frame, "pnlReplace")).getModel();

		select(1);
		click(frame, "btnUp");
		assertEquals(List.of(List.of("x"), List.of("1", "one", "uno"), List.of("2", "two")), edt(model::getRows));
		click(frame, "btnDown");
		assertEquals(List.of(List.of("1", "one", "uno"), List.of("x"), List.of("2", "two")), edt(model::getRows));

		select(2);
		click(frame, "btnDelete");
		assertEquals(List.of(List.of("1", "one", "uno"), List.of("x")), edt(model::getRows));
		// "1" becomes "one" to give "xone", then the row with only "x" removes x, which leaves
		// "one".
		assertEquals("one", replace("x1"));
	}

	@Test
	void replacementUsesGroupsAndInvalidSearchShowsMessage() throws Exception {
		// $2 and $1 insert the groups captured by the search, so "user@host" becomes "host at
		// user".
		addRow("(\\w+)@(\\w+)", "$2 at $1");
		assertEquals("host at user", replace("user@host"));

		// A search that does not compile puts its pattern error text in the output instead of a
		// result.
		run(() -> table.setValueAt("(a", 0, 0));
		assertTrue(replace("user@host").startsWith("Unclosed group"));
	}
}
