package jrex;

import java.util.List;

/**
 * The expression set that Save Expressions writes as JSON and Load Expressions reads back.
 * replacements holds one list per Search/Replace row: the search expression, then its replacement.
 */
public class Expressions
{
   /**
    * The property names become the JSON keys, which MainFrameTest compares word for word against a
    * saved file, so renaming one changes the file format.
    */
   private String blanks;
   private boolean blanksEnabled;
   private String capture;
   private String format;
   private String prefix;
   /**
    * Row lengths are not checked here; a loaded file may hold rows with one cell or with more than
    * two.
    */
   private List<List<String>> replacements;

   public String getBlanks()
   {
      return blanks;
   }

   public void setBlanks(String blanks)
   {
      this.blanks = blanks;
   }

   public boolean getBlanksEnabled()
   {
      return blanksEnabled;
   }

   public void setBlanksEnabled(boolean blanksEnabled)
   {
      this.blanksEnabled = blanksEnabled;
   }

   public String getCapture()
   {
      return capture;
   }

   public void setCapture(String capture)
   {
      this.capture = capture;
   }

   public String getFormat()
   {
      return format;
   }

   public void setFormat(String format)
   {
      this.format = format;
   }

   public String getPrefix()
   {
      return prefix;
   }

   public void setPrefix(String prefix)
   {
      this.prefix = prefix;
   }

   public List<List<String>> getReplacements()
   {
      return replacements;
   }

   public void setReplacements(List<List<String>> replacements)
   {
      this.replacements = replacements;
   }
}
