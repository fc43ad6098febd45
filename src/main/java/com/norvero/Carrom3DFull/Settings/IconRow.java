/*
 * Row model holding an icon resource, main text and optional second text. A null text02 selects
 * the one-text layout.
 */
package com.norvero.Carrom3DFull.Settings;

public class IconRow extends GenericRow {
   public int iconID; 
   public String text;
   public String text02 = null;
  
   public IconRow(int iconID, String text) {
      this.iconID = iconID;
      this.text = text;
   }
   
   public IconRow(int iconID, String text, String text02) {
      this.iconID = iconID;
      this.text = text;
      this.text02 = text02;
   }
}
