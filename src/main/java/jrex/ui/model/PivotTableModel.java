/*
 * Holds a read-only grid of strings for a Swing JTable whose row 0 carries the column names as
 * ordinary data, so the view shows numbered column headings instead. Data comes in through addRow,
 * and transpose, pivotWideToLong and pivotLongToWide each replace the whole table and fire a
 * structure change so the view rebuilds its columns. Both pivots first collect every data column
 * into a list keyed by the header text in row 0, then build a fresh table with a new header row 0.
 */
package jrex.ui.model;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

public class PivotTableModel extends AbstractTableModel
{
   private Table<Integer, Integer, String> table = HashBasedTable.create();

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
      // Headings are 1-based numbers because the real names live in row 0.
      return String.valueOf(columnIndex + 1);
   }

   @Override
   public Class<?> getColumnClass(int columnIndex)
   {
      return Object.class;
   }

   @Override
   public boolean isCellEditable(int rowIndex, int columnIndex)
   {
      return false;
   }

   @Override
   public Object getValueAt(int rowIndex, int columnIndex)
   {
      return table.get(rowIndex, columnIndex);
   }

   @Override
   public void setValueAt(Object aValue, int rowIndex, int columnIndex)
   {
      table.put(rowIndex, columnIndex, aValue.toString());
      fireTableCellUpdated(rowIndex, columnIndex);
   }

   public void addRow(String[] values)
   {
      final int rowCount = getRowCount();

      for (int i = 0; i < values.length; i++)
      {
         table.put(rowCount, i, values[i]);
      }

      fireTableRowsInserted(rowCount, rowCount);
   }

   public Collection<String> getHeaders()
   {
      return table.row(0).values();
   }

   public void transpose()
   {
      // Tables.transpose gives a view of the old table with row and column keys swapped, so the
      // header row becomes column 0.
      table = Tables.transpose(table);
      fireTableStructureChanged();
   }

   public void pivotWideToLong(List<String> preservedColumns, List<String> valueColumns)
   {
      Table<Integer, Integer, String> pivoted = HashBasedTable.create();

      final ListMultimap<String, String> allMap = ArrayListMultimap.create();
      final Map<Integer, String> headers = table.row(0);

      // Values are filed under the header text, so two columns with the same header name share one
      // list.
      for (Map.Entry<Integer, String> col : headers.entrySet())
      {
         for (Integer row : table.rowKeySet())
         {
            if (!row.equals(0))
            {
               allMap.put(col.getValue(), table.get(row, col.getKey()));
            }
         }
      }

      final ListMultimap<String, String> preservedMap = ArrayListMultimap.create();

      for (String preservedColumn : preservedColumns)
      {
         preservedMap.putAll(preservedColumn, allMap.get(preservedColumn));
      }

      final ListMultimap<String, String> valueMap = ArrayListMultimap.create();

      for (String valueColumn : valueColumns)
      {
         valueMap.putAll(valueColumn, allMap.get(valueColumn));
      }

      int col = 0;

      for (String preservedColumn : preservedColumns)
      {
         pivoted.put(0, col, preservedColumn);
         col++;
      }

      // The key and value columns come right after the preserved ones, at indices pColSize and
      // pColSize + 1.
      pivoted.put(0, col, "Key");
      pivoted.put(0, col + 1, "Value");

      int row = 1;
      int pCol = 0;
      final int pColSize = preservedColumns.size();
      int index = 0;

      // Each data row becomes one output row per value column: with preserved [id], value columns
      // [x, y] and a data row id=7, x=a, y=b, output rows 1 and 2 are 7, x, a and 7, y, b. Each
      // further preserved column restarts at row 1 and fills its own column in the same rows,
      // rewriting the key and value cells with the same strings.
      for (String preservedCol : preservedColumns)
      {
         for (String preservedVal : preservedMap.get(preservedCol))
         {
            for (String valueColumn : valueColumns)
            {
               pivoted.put(row, pCol, preservedVal);

               // Assumes the value columns list their values in the same row order as the preserved columns.
               // The index counts input data rows, starting at 0, and is reset for each preserved
               // column.
               final String value = valueMap.get(valueColumn).get(index);

               pivoted.put(row, pColSize, valueColumn);
               pivoted.put(row++, pColSize + 1, value);
            }

            ++index;
         }

         index = 0;
         row = 1;
         ++pCol;
      }

      this.table = pivoted;

      fireTableStructureChanged();
   }

   public void pivotLongToWide(List<String> repeatingColumns, String headerColumn, String valueColumn)
   {
      final ListMultimap<String, String> allMap = ArrayListMultimap.create();
      final Map<Integer, String> headers = table.row(0);

      for (Map.Entry<Integer, String> col : headers.entrySet())
      {
         for (Integer row : table.rowKeySet())
         {
            if (!row.equals(0))
            {
               allMap.put(col.getValue(), table.get(row, col.getKey()));
            }
         }
      }

      final Table<List<String>, String, String> unique = HashBasedTable.create();

      for (Integer rowIdx : table.rowKeySet())
      {
         if (rowIdx == 0)
         {
            continue;
         }

         // The grouping key is the list of repeating values, so "a"+"bc" and "ab"+"c" stay apart.
         final List<String> key = new ArrayList<String>();

         for (String repeatingColumn : repeatingColumns)
         {
            // Row key r is read as position r - 1 in each column list, which lines up while data
            // rows are keyed 1 to n in order.
            key.add(allMap.get(repeatingColumn).get(rowIdx - 1));
         }

         for (String repeatingColumn : repeatingColumns)
         {
            unique.put(key, repeatingColumn, allMap.get(repeatingColumn).get(rowIdx - 1));
         }

         // The header column's value names the cell and the value column's value fills it; a later
         // row of the same group with the same name overwrites the earlier one.
         unique.put(key, allMap.get(headerColumn).get(rowIdx - 1), allMap.get(valueColumn).get(rowIdx - 1));
      }

      final Table<Integer, Integer, String> pivoted = HashBasedTable.create();

      int rowIdx = 0;

      // Output headers are every column of any group, in order of first appearance.
      final List<String> colHeaders = new ArrayList<String>(unique.columnKeySet());

      // Example: with repeating column name, header column k and value column v, rows (a, h, 1),
      // (a, w, 2), (b, h, 3) give groups [a] and [b], headers name, h, w and output rows a, 1, 2
      // and b, 3, "". With no data rows the loop never runs and the table ends up empty, with no
      // header row.
      for (Map.Entry<List<String>, Map<String, String>> row : unique.rowMap().entrySet())
      {
         if (rowIdx == 0)
         {
            int colIdx = 0;

            for (String header : colHeaders)
            {
               pivoted.put(rowIdx, colIdx, header);
               colIdx++;
            }
         }

         int colIdx = 0;

         for (String header : colHeaders)
         {
            // Each cell goes under its own header; a header the group lacks gets "".
            final String value = row.getValue().get(header);
            pivoted.put(rowIdx + 1, colIdx, value == null ? "" : value);
            colIdx++;
         }

         rowIdx++;
      }

      this.table = pivoted;

      fireTableStructureChanged();
   }

   public Table<Integer, Integer, String> getTable()
   {
      return table;
   }
}
