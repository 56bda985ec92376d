/*
 * Drives the wide-to-long and long-to-wide pivot dialogs from the main window. Setup captures a
 * three-column CSV whose header line becomes the first table row. One test converts the table to
 * long form and back to the starting table; the other checks that Cancel in either dialog leaves
 * the table unchanged.
 */
package jrex.ui;

import static jrex.ui.Ui.click;
import static jrex.ui.Ui.clickLater;
import static jrex.ui.Ui.dialog;
import static jrex.ui.Ui.find;
import static jrex.ui.Ui.rows;
import static jrex.ui.Ui.run;
import static jrex.ui.Ui.type;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Dialog;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PivotTest {

	/**
	 * WIDE is the table right after setup, with "id,a,b" as an ordinary first row.
	 */
	private static final List<List<Object>> WIDE = List.of(List.of("id", "a", "b"), List.of("1", "10", "20"),
			List.of("2", "30", "40"));

	/**
	 * Each of the 2 data rows gives one long row per value column, a and b, so there are 4 rows
	 * plus a header. Key holds the column's header name and Value holds the cell.
	 */
	private static final List<List<Object>> LONG = List.of(List.of("id", "Key", "Value"), List.of("1", "a", "10"),
			List.of("1", "b", "20"), List.of("2", "a", "30"), List.of("2", "b", "40"));

	private MainFrame frame;
	private JTable table;

	@BeforeEach
	void open() throws Exception {
		frame = Ui.frame();
		table = find(frame, "jTable");
		// Guessing is on so the CSV click captures straight away.
		click(frame, "cbGuess");
		type(frame, "txtInput", "id,a,b\n1,10,20\n2,30,40");
		click(frame, "btnCsvInput");
	}

	@AfterEach
	void close() throws Exception {
		run(frame::dispose);
	}

	private void wideToLong() throws Exception {
		// The dialog is modal, so it is opened with clickLater. The list choices are made on the
		// event thread before OK: index 0 is id, kept as is, and indices 1 and 2 are the value
		// columns a and b.
		clickLater(frame, "btnPivotWideToLong");
		Dialog d = dialog();
		run(() -> {
			((JList<?>) find(d, "lstPreserved")).setSelectedIndex(0);
			((JList<?>) find(d, "lstValues")).setSelectedIndices(new int[] { 1, 2 });
		});
		click(d, "btnOk");
	}

	@Test
	void wideToLongAndBack() throws Exception {
		wideToLong();
		assertEquals(LONG, rows(table));

		clickLater(frame, "btnPivotLongToWide");
		Dialog d = dialog();
		// id repeats across rows, Key supplies the new column headers, and Value fills the cells.
		run(() -> {
			((JList<?>) find(d, "lstRepeating")).setSelectedIndex(0);
			((JComboBox<?>) find(d, "cmbHeader")).setSelectedItem("Key");
			((JComboBox<?>) find(d, "cmbValue")).setSelectedItem("Value");
		});
		click(d, "btnOk");
		assertEquals(WIDE, rows(table));
	}

	@Test
	void cancelLeavesTableUnchanged() throws Exception {
		// Cancel is checked on both dialogs, the second one after the table is already in long
		// form.
		clickLater(frame, "btnPivotWideToLong");
		click(dialog(), "btnCancel");
		assertEquals(WIDE, rows(table));

		wideToLong();
		clickLater(frame, "btnPivotLongToWide");
		click(dialog(), "btnCancel");
		assertEquals(LONG, rows(table));
	}
}
