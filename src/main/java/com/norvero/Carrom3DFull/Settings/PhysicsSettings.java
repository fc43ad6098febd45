/*
 * Lists nine physics values from Settings, one row per entry of labels, and edits them in a
 * dialog. A row's position is its only key: GetValue and SetValue map positions 0 to 8 to Settings
 * fields, the dialog writes through SetValue, and UpdateValue copies the result into the row
 * object and the visible row view. Edits go straight into the static Settings fields, and leaving
 * the screen flags them as modified.
 */
package com.norvero.Carrom3DFull.Settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.norvero.Carrom3DFull.R;

/**
 * Physics settings screen. Each row shows one physics value of Settings; tapping it opens a
 * dialog to type a new value. The row order is the order of the labels array below.
 */
public class PhysicsSettings extends ListActivity {
   /**
    * One IconRow per label, built by createRows before the adapter is set; UpdateValue edits these
    * objects in place.
    */
   Object[] rows = null;

   /**
    * Each index here must match the same case in GetValue and SetValue; moving a label without its
    * case shows and edits the wrong field.
    */
   static final int[] labels = {
      R.string.Settings_Phys_StrikerFric, R.string.Settings_Phys_CoinFric, R.string.Settings_Phys_RollingFric,
      R.string.Settings_Phys_CrokFric, R.string.Settings_Phys_StrikerMass, R.string.Settings_Phys_CueMass,
      R.string.Settings_Phys_Restitution, R.string.Settings_Phys_CushRest, R.string.Settings_Phys_SlidingFric
   };

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      createRows();
      setListAdapter(new GenericRowAdapter(this, rows, null));
      ListView lv = getListView();
      if(lv!=null)
         lv.setBackgroundResource(R.drawable.bkgnd1);
   }

   @Override
   protected void onPause() {
      super.onPause();
      // Set on every pause, whether or not any value was changed.
      Settings.settingsModified = true;
   }

   @Override
   protected void onListItemClick(ListView l, View v, int position, long id) {
      ShowEditDialog(position);
   }

   void ShowEditDialog(final int position) {
      final EditText input = new EditText(this);
      // Decimal digits only; without the signed flag the keyboard offers no minus sign.
      input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      input.setText(String.valueOf(GetValue(position)));
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(labels[position]);
      builder.setView(input);
      builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
         public void onClick(DialogInterface dialog, int which) {
            // Text that does not parse, an empty field included, leaves the setting as it was;
            // UpdateValue still runs and shows the unchanged value.
            try {
               SetValue(position, Float.parseFloat(input.getText().toString()));
            }
            catch(NumberFormatException e) {
            }
            UpdateValue(position);
         }
      });
      builder.setNegativeButton("Cancel", null);
      builder.create().show();
   }

   /**
    * Position 8 and anything past it fall to the default, so an out-of-range position reads
    * poolSlidingFric.
    */
   float GetValue(int position) {
      switch(position) {
      case 0: return Settings.strikerFric;
      case 1: return Settings.coinFric;
      case 2: return Settings.rollingFric;
      case 3: return Settings.crokFric;
      case 4: return Settings.strikerCoinMassRatio;
      case 5: return Settings.poolCueMassRatio;
      case 6: return Settings.restitution;
      case 7: return Settings.poolCushRest;
      default: return Settings.poolSlidingFric;
      }
   }

   /**
    * Unlike GetValue, a position outside 0 to 8 changes nothing.
    */
   void SetValue(int position, float value) {
      switch(position) {
      case 0: Settings.strikerFric = value; break;
      case 1: Settings.coinFric = value; break;
      case 2: Settings.rollingFric = value; break;
      case 3: Settings.crokFric = value; break;
      case 4: Settings.strikerCoinMassRatio = value; break;
      case 5: Settings.poolCueMassRatio = value; break;
      case 6: Settings.restitution = value; break;
      case 7: Settings.poolCushRest = value; break;
      case 8: Settings.poolSlidingFric = value; break;
      }
   }

   /**
    * The child index is relative to the first visible row: position 5 with row 3 at the top is
    * child 2.
    */
   void UpdateValue(int position) {
      ((IconRow)rows[position]).text02 = String.valueOf(GetValue(position));
      ListView v = getListView();
      GenericRowAdapter.IconRowViewHolder h = (GenericRowAdapter.IconRowViewHolder)v.getChildAt(position - v.getFirstVisiblePosition()).getTag();
      h.text02.setText(((IconRow)rows[position]).text02);
   }

   /**
    * Each row gets the arrow icon, the label text and the current value read through GetValue, so
    * rows follow the order of labels.
    */
   void createRows() {
      rows = new Object[labels.length];
      for (int i = 0; i < labels.length; i++)
         rows[i] = new IconRow(R.drawable.arrowr, getString(labels[i]), String.valueOf(GetValue(i)));
   }
}
