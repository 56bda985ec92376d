/*
 * Keeps an editable grid of strings for a Swing JTable in a Guava table keyed by row index and
 * column index, with optional column headers held in a separate list. Row and column counts are
 * the numbers of distinct keys that hold at least one cell, so rows work as expected only while
 * they are keyed 0 to n-1 without gaps. addRow appends at key n, deleteRow renumbers the rows that
 * remain, and moveUp and moveDown swap the cells of two neighbouring rows. Each then fires the
 * matching model event so the view refreshes.
 */
package jrex.ui.model;

import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

public final class MutableTableModel extends AbstractTableModel
{
   /**
    * Cells by row key, then column key; a cell that was never put reads as null.
    */
   private Table<Integer, Integer, String> table = HashBasedTable.create();
   private List<String> headers;

   public MutableTableModel()
   {
      this.headers = null;
   }

   public MutableTableModel(List<String> headers)
   {
      this.headers = headers;
   }

   @Override
   public int getRowCount()
   {
      return table.rowKeySet().size();
   }

   @Override
   public int getColumnCount()
   {
      return table.columnKeySet().size();
   }

   @Override
   public String getColumnName(int columnIndex)
   {
      return headers.get(columnIndex);
   }

   @Override
   public Class<?> getColumnClass(int columnIndex)
   {
      return String.class;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      return true;
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      return table.get(rowIndex, columnIndex);
   }

   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      // The value is stored as its toString text, so any object becomes a string cell.
      table.put(rowIndex, columnIndex, aValue.toString());
      fireTableCellUpdated(rowIndex, columnIndex);
   }

   public void addRow(List<String> values)
   {
      // The new row's key is the current row count, e.g. 3 when rows 0 to 2 exist.
      final int rowCount = getRowCount();

      for (int i = 0; i < values.size(); i++)
      {
         table.put(rowCount, i, values.get(i));
      }

      fireTableRowsInserted(rowCount, rowCount);
   }

   public void addRow(String[] values)
   {
      addRow(Arrays.asList(values));
   }

   public void deleteRow(int rowIndex)
   {
      // Clearing the row view removes its key from the row key set, which leaves a gap that the
      // copy below closes.
      table.row(rowIndex).clear();

      final Set<Integer> rowKeySet = table.rowKeySet();

      final Table<Integer, Integer, String> newTable = HashBasedTable.create();

      int idx = 0;

      // The remaining rows get keys 0, 1, 2 and so on in row key set order, so deleting row 1 of
      // rows 0 to 3 moves row 2 to key 1 and row 3 to key 2.
      for (Integer key : rowKeySet)
      {
         Map<Integer, String> row = table.row(key);

         // Every cell of the row is copied, whatever its columns.
         newTable.row(idx).putAll(row);

         ++idx;
      }

      this.table = newTable;

      fireTableDataChanged();
   }

   public Table<Integer, Integer, String> getTable()
   {
      // Returns the live table, so changes made through it fire no model events.
      return table;
   }

   public void moveUp(int rowIndex)
   {
      if (rowIndex <= 0) return;

      // Both are live row views, so putAll and retainAll on them change the table directly; the
      // copy keeps the selected row's old cells.
      final Map<Integer, String> selected = table.row(rowIndex);
      final Map<Integer, String> previous = table.row(rowIndex - 1);

      Map<Integer, String> clone = new HashMap<Integer, String>(selected);

      // The rows swap all their cells; a cell the other row lacks is removed, not put as null.
      selected.putAll(previous);
      selected.keySet().retainAll(previous.keySet());

      previous.putAll(clone);
      previous.keySet().retainAll(clone.keySet());

      fireTableDataChanged();
   }

   public void moveDown(int rowIndex)
   {
      if (rowIndex < 0 || rowIndex == getRowCount() - 1) return;

      final Map<Integer, String> selected = table.row(rowIndex);
      final Map<Integer, String> next = table.row(rowIndex + 1);

      Map<Integer, String> clone = new HashMap<Integer, String>(selected);

      // The rows swap all their cells; a cell the other row lacks is removed, not put as null.
      selected.putAll(next);
      selected.keySet().retainAll(next.keySet());

      next.putAll(clone);
      next.keySet().retainAll(clone.keySet());

      fireTableDataChanged();
   }

   public List<String> getHeaders()
   {
      return headers;
   }

   public void setHeaders(List<String> headers)
   {
      this.headers = headers;
   }

   public List<List<String>> getRows()
   {
      final List<List<String>> rows = new ArrayList<List<String>>();
      final Map<Integer, Map<Integer, String>> rowMap = table.rowMap();

      for (Map.Entry<Integer, Map<Integer, String>> entry : rowMap.entrySet())
      {
         rows.add(new ArrayList<String>(entry.getValue().values()));
      }

      return rows;
   }
}
