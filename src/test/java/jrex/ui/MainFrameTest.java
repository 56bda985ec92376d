/*
 * Tests the main window end to end through the Ui helpers. Each test builds a fresh MainFrame on
 * the event thread, finds components by name, types into text fields, clicks buttons, and reads
 * back text or table rows. The behaviours covered are capture into jTable, CSV and TSV input
 * guessing, formatting with ?n placeholders, CSV and TSV output, swap and clear, opening and
 * saving files, saving and loading expressions, and transpose. Buttons that open a modal dialog
 * are pressed with clickLater and then answered with choose, dialog or answer, because a blocking
 * click would wait on the dialog forever.
 */
package jrex.ui;

import static jrex.ui.Ui.answer;
import static jrex.ui.Ui.choose;
import static jrex.ui.Ui.click;
import static jrex.ui.Ui.clickLater;
import static jrex.ui.Ui.dialog;
import static jrex.ui.Ui.edt;
import static jrex.ui.Ui.find;
import static jrex.ui.Ui.rows;
import static jrex.ui.Ui.run;
import static jrex.ui.Ui.text;
import static jrex.ui.Ui.type;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainFrameTest {

	/**
	 * Loaded input ends every line with the platform separator, so expected text is built with SEP
	 * rather than "\n".
	 */
	private static final String SEP = System.lineSeparator();

	/**
	 * JUnit gives each test its own empty directory, so files written by one test never reach
	 * another.
	 */
	@TempDir
	Path dir;

	private MainFrame frame;
	private JTable table;

	@BeforeEach
	void open() throws Exception {
		// jTable is the capture result table that most assertions read.
		frame = Ui.frame();
		table = find(frame, "jTable");
	}

	@AfterEach
	void close() throws Exception {
		// Disposing on the event thread closes this test's window before the next test builds a
		// new one.
		run(frame::dispose);
	}

	/**
	 * The order is input, then regex, then Match, so the table and output always show the latest
	 * pair.
	 */
	private void capture(String input, String regex) throws Exception {
		type(frame, "txtInput", input);
		type(frame, "txtRegex", regex);
		click(frame, "btnMatch");
	}

	@Test
	void captureFillsTableWithWholeLineMatchesAndShowsErrors() throws Exception {
		// Only "a1" and "b2" match as whole lines, because "c3x" has a trailing character and "zz"
		// has no digit. That gives 2 of 4, and the output lists the matched lines, a blank line,
		// then the count.
		capture("a1\nb2\nc3x\nzz", "(\\w)(\\d)");

		assertEquals(List.of(List.of("a", "1"), List.of("b", "2")), rows(table));
		assertEquals("a1\nb2\n\nMatched 2 line(s) out of 4 line(s) of input.", text(frame, "txtOutput"));

		// An optional group that did not take part in the match shows as "" in the table, not as
		// null.
		capture("a=1\nb", "(\\w)(?:=(\\d))?");
		assertEquals(List.of(List.of("a", "1"), List.of("b", "")), rows(table));

		JTextField regex = find(frame, "txtRegex");
		Color normal = regex.getBackground();
		// "(a" does not compile, so the output starts with the pattern error text and the regex
		// field's background changes.
		capture("a1", "(a");

		assertTrue(text(frame, "txtOutput").startsWith("Unclosed group"), text(frame, "txtOutput"));
		assertNotEquals(normal, regex.getBackground());

		// Calling the key listeners directly on the event thread simulates a key press without
		// needing real keyboard focus; any key restores the normal background.
		run(() -> {
			KeyEvent key = new KeyEvent(regex, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a');
			for (KeyListener l : regex.getKeyListeners()) {
				l.keyPressed(key);
			}
		});
		assertEquals(normal, regex.getBackground());
	}

	@Test
	void csvAndTsvInputGuessColumnsAndCaptureAtOnce() throws Exception {
		// With guessing on, one CSV click sets the column count from the first line, builds the
		// regex and captures. For "x,y,z" that is 3 columns: two lazy groups and a greedy last
		// group.
		click(frame, "cbGuess");
		type(frame, "txtInput", "x,y,z\n1,2,3");
		click(frame, "btnCsvInput");

		assertEquals(3, edt(() -> ((JSpinner) find(frame, "spnColumns")).getValue()));
		assertEquals("(.*?),(.*?),(.*)", text(frame, "txtRegex"));
		assertEquals(List.of(List.of("x", "y", "z"), List.of("1", "2", "3")), rows(table));

		// With single-quoted input, each group sits inside quotes and the quotes are kept out of
		// the cells; TSV uses \t between fields.
		click(frame, "cbQuotedIn");
		click(frame, "rbSingleIn");
		type(frame, "txtInput", "'a'\t'b c'");
		click(frame, "btnTsvInput");

		assertEquals("'(.*?)'\\t'(.*?)'", text(frame, "txtRegex"));
		assertEquals(List.of(List.of("a", "b c")), rows(table));
	}

	@Test
	void formatWritesColumnsByPrefixAndAppliesOptions() throws Exception {
		// "x, y" splits into "x" and " y", and ",Z" into "" and "Z". "?2-?1" therefore gives "
		// y-x" and "Z-", with the empty cell left empty while blanks is off.
		capture("x, y\n,Z", "(.*),(.*)");
		type(frame, "txtFormat", "?2-?1");
		click(frame, "btnFormat");
		assertEquals(" y-x\nZ-\n", text(frame, "txtOutput"));

		// Blanks turns the empty cell into NULL, trim drops the leading space of " y", and case
		// uppercases by default.
		click(frame, "cbBlanks");
		click(frame, "cbTrim");
		click(frame, "cbCase");
		click(frame, "btnFormat");
		assertEquals("Y-X\nZ-NULL\n", text(frame, "txtOutput"));

		click(frame, "rbLower");
		click(frame, "btnFormat");
		assertEquals("y-x\nz-null\n", text(frame, "txtOutput"));

		// The earlier options still apply, so the empty first cell of row two becomes "null". The
		// "%" and the trailing "?" with no digit after it are copied literally.
		type(frame, "txtFormat", "?1 is 100%?");
		click(frame, "btnFormat");
		assertEquals("x is 100%?\nnull is 100%?\n", text(frame, "txtOutput"));

		// There are only two columns, so ?3 has no value and the output shows the message for the
		// missing '%3$s' argument.
		type(frame, "txtFormat", "?3");
		click(frame, "btnFormat");
		assertEquals("Format specifier '%3$s'", text(frame, "txtOutput"));
	}

	@Test
	void csvAndTsvOutputBuildFormatFromColumnCount() throws Exception {
		// Two captured columns give the format "?1,?2", which is written to txtFormat and applied
		// immediately.
		capture("a,b", "(.*),(.*)");

		click(frame, "btnCsvOutput");
		assertEquals("?1,?2", text(frame, "txtFormat"));
		assertEquals("a,b\n", text(frame, "txtOutput"));

		// Single-quoted output wraps each placeholder in quotes, and TSV joins them with a tab.
		click(frame, "cbQuotedOut");
		click(frame, "rbSingleOut");
		click(frame, "btnTsvOutput");
		assertEquals("'?1'\t'?2'", text(frame, "txtFormat"));
		assertEquals("'a'\t'b'\n", text(frame, "txtOutput"));
	}

	@Test
	void outputToInputAndClear() throws Exception {
		// Swap copies the output into the input; Clear then empties the input.
		type(frame, "txtOutput", "result");
		click(frame, "btnSwap");
		assertEquals("result", text(frame, "txtInput"));

		click(frame, "btnClear");
		assertEquals("", text(frame, "txtInput"));
	}

	@Test
	void openReadsInputAndSaveAsksBeforeOverwriting() throws Exception {
		// The file uses "\n" and has no final newline, yet the loaded text ends each line with
		// SEP.
		File in = Files.writeString(dir.resolve("in.txt"), "l1\nl2").toFile();
		// The file chooser is modal, so the click must not block; choose picks the file and waits
		// for the action to finish.
		clickLater(frame, "btnLoad");
		choose(in);
		assertEquals("l1" + SEP + "l2" + SEP, text(frame, "txtInput"));

		File out = dir.resolve("out.txt").toFile();
		type(frame, "txtOutput", "first");
		clickLater(frame, "btnSave");
		choose(out);
		assertEquals("first", Files.readString(out.toPath()));

		// Saving over an existing file asks first: "No" keeps the old content, "Yes" overwrites
		// it. The saved text gets no added separator.
		type(frame, "txtOutput", "second");
		clickLater(frame, "btnSave");
		choose(out);
		answer(dialog(), "No");
		assertEquals("first", Files.readString(out.toPath()));

		clickLater(frame, "btnSave");
		choose(out);
		answer(dialog(), "Yes");
		assertEquals("second", Files.readString(out.toPath()));
	}

	@Test
	void saveAndLoadExpressionsRoundTrip() throws Exception {
		// These fields fill every property of Expressions; txtMarker supplies the prefix.
		type(frame, "txtRegex", "(.*)");
		type(frame, "txtFormat", "#1");
		type(frame, "txtMarker", "#");
		type(frame, "txtBlanks", "-");
		click(frame, "cbBlanks");
		JTable replace = find(frame, "tblReplace");
		click(frame, "btnAdd");
		click(frame, "btnAdd");
		// Cells are set through the table on the event thread, without going through the cell
		// editor.
		run(() -> {
			replace.setValueAt("a", 0, 0);
			replace.setValueAt("b", 0, 1);
			replace.setValueAt("c", 1, 0);
			replace.setValueAt("d", 1, 1);
		});

		File file = dir.resolve("expr.json").toFile();
		clickLater(frame, "btnSaveExpr");
		choose(file);
		// Keys are written in alphabetical order, and each replacement row is a [search,
		// replacement] array.
		assertEquals("{\"blanks\":\"-\",\"blanksEnabled\":true,\"capture\":\"(.*)\",\"format\":\"#1\",\"prefix\":\"#\","
				+ "\"replacements\":[[\"a\",\"b\"],[\"c\",\"d\"]]}", Files.readString(file.toPath()));

		// A new frame shows that the loaded values come from the file, not from state left in the
		// first window. It is disposed in finally so a failed assertion does not leave it open.
		MainFrame fresh = Ui.frame();
		try {
			clickLater(fresh, "btnLoadExpr");
			choose(file);

			assertEquals("(.*)", text(fresh, "txtRegex"));
			assertEquals("#1", text(fresh, "txtFormat"));
			assertEquals("#", text(fresh, "txtMarker"));
			assertEquals("-", text(fresh, "txtBlanks"));
			assertTrue(edt(() -> ((javax.swing.JCheckBox) find(fresh, "cbBlanks")).isSelected()));
			assertEquals(List.of(List.of("a", "b"), List.of("c", "d")), rows(find(fresh, "tblReplace")));
		} finally {
			run(fresh::dispose);
		}
	}

	@Test
	void transposeTurnsRowsIntoColumns() throws Exception {
		// Transposing the 2x2 capture puts the cell at row i, column j into row j, column i.
		capture("a,b\nc,d", "(.*),(.*)");
		click(frame, "btnTranspose");
		assertEquals(List.of(List.of("a", "c"), List.of("b", "d")), rows(table));
	}
}
