/*
 * Tests PivotTableModel's long-to-wide pivot directly, without any window. Rows are built from
 * comma-separated strings, and the result is read back as one "|"-joined string per row so whole
 * tables compare in one assertion.
 */
package jrex.ui.model;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PivotTableModelTest
{
   private static PivotTableModel model(String... rows)
   {
      final PivotTableModel model = new PivotTableModel();

      for (String row : rows)
      {
         // A limit of -1 keeps trailing empty fields, so every row keeps its full width.
         model.addRow(row.split(",", -1));
      }

      return model;
   }

   private static List<String> rows(PivotTableModel model)
   {
      final List<String> rows = new ArrayList<String>();

      for (int r = 0; r < model.getRowCount(); r++)
      {
         final List<String> row = new ArrayList<String>();

         for (int c = 0; c < model.getColumnCount(); c++)
         {
            row.add((String) model.getValueAt(r, c));
         }

         // Joining with "|" makes an empty cell visible, as in "3||50".
         rows.add(String.join("|", row));
      }

      return rows;
   }

   @Test
   void longToWidePutsEachValueUnderItsHeaderAndFillsGaps()
   {
      // The headers a and b come in the order they first appear. Row 2's values land under their
      // own headers even though b comes first, and id 3 has no a, so that cell is empty.
      final PivotTableModel model = model("id,Key,Value", "1,a,10", "1,b,20", "2,b,30", "2,a,40", "3,b,50");

      model.pivotLongToWide(List.of("id"), "Key", "Value");

      assertEquals(List.of("id|a|b", "1|10|20", "2|40|30", "3||50"), rows(model));
   }

   @Test
   void longToWideKeepsGroupsWhoseJoinedValuesAreEqual()
   {
      // Plain string joining would turn both "1"+"12" and "11"+"2" into "112"; the expected output
      // keeps them as two separate groups.
      final PivotTableModel model = model("g,s,Key,Value", "1,12,a,10", "11,2,a,20");

      model.pivotLongToWide(List.of("g", "s"), "Key", "Value");

      assertEquals(List.of("g|s|a", "1|12|10", "11|2|20"), rows(model));
   }
}
