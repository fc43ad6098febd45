/*
 * Shows a list screen for editing global game settings kept as static fields on Settings.
 * createRows builds nine rows from the current values: four IconRows that show the chosen option's
 * label and five ChkRows for on/off flags. GenericRowAdapter renders these rows. Tapping one of
 * the first four opens a single-choice dialog. Each pick is written to Settings at once, and when
 * the dialog closes the row's label is refreshed from Settings. Tapping a check row flips it and
 * writes the new value to both the row and Settings. Row positions are hard-coded in createRows,
 * onListItemClick, UpdateSetting and UpdateValue, so these must stay in step.
 */
package com.norvero.Carrom3DFull.Settings;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.norvero.Carrom3DFull.R;

public class GeneralSettings extends ListActivity {    
  
   /**
    * Indexed by list position. The same array is handed to the adapter, so changing a row's fields
    * here changes what it shows the next time it is drawn.
    */
   Object[] rows = null;

   // Called when the activity is first created. 
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
    
      // Must run before the adapter is built, because the adapter keeps this array reference.
      createRows();
      setListAdapter(new GenericRowAdapter(this, rows, null));
      
      ListView lv = getListView();
      if(lv!=null)
         lv.setBackgroundResource(R.drawable.bkgnd1);
   }
   
   @Override
   protected void onPause() {
      super.onPause();
      // Set on every pause, whether or not anything was changed, so any reader of the flag sees
      // settings as modified whenever this screen is left.
      Settings.settingsModified = true;
   }
   
   @Override    
   protected void onListItemClick(ListView l, View v, int position, long id) {             
      switch(position) {
      // Each case passes the current enum index as the preselected item and its own position as
      // listPos, which the dialog callbacks use to pick the setting to write.
      case 0: ShowSelectionDialog("선수선택", R.array.skillLevel, Settings.eAPSkillLevel.getSkill(), 0); break;
      case 1: ShowSelectionDialog("책상선택", R.array.boardDesign, Settings.eBoardDesign.getDesign(), 1); break;
      case 2: ShowSelectionDialog("난도선택", R.array.scenery, Settings.eScenery.getScenery(), 2); break;
      case 3: ShowSelectionDialog("복잡한 그물", R.array.meshcomplexity, Settings.eMeshComplexity.getMeshComplexity(), 3); break;
      case 4:
        // The tag is the ChkRowViewHolder that getViewChkRow attached. With no tag, the tap is
        // ignored.
        GenericRowAdapter.ChkRowViewHolder holder = (GenericRowAdapter.ChkRowViewHolder)v.getTag();
        if(holder!=null) {
           // For example, if enableSounds was true, toggle makes holder.checked false, and the
           // chained assignment sets both rows[4].checked and Settings.enableSounds to false.
           holder.toggle();
           ((ChkRow)rows[4]).checked = Settings.enableSounds = holder.checked;
        }
        break;
      case 5:
         holder = (GenericRowAdapter.ChkRowViewHolder)v.getTag();
         if(holder!=null) {
            holder.toggle();
            ((ChkRow)rows[5]).checked = Settings.useSphericalCoins = holder.checked;
         }
         break;
      case 6:
         holder = (GenericRowAdapter.ChkRowViewHolder)v.getTag();
         if(holder!=null) {
            holder.toggle();
            ((ChkRow)rows[6]).checked = Settings.useVBOs = holder.checked;
         }
         break;
      case 7:
         holder = (GenericRowAdapter.ChkRowViewHolder)v.getTag();
         if(holder!=null) {
            holder.toggle();
            ((ChkRow)rows[7]).checked = Settings.preventSleep = holder.checked;
         }         
         break;
      case 8:
         holder = (GenericRowAdapter.ChkRowViewHolder)v.getTag();
         if(holder!=null) {
            holder.toggle();
            ((ChkRow)rows[8]).checked = Settings.useGlFinish = holder.checked;
         }        
         break;
      }
   }
   
   void ShowSelectionDialog(String title, final int arrayID, int selectedIdx, final int listPos) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle(title);
      // Tapping an item does not close this dialog, and each tap writes Settings at once, so the
      // last item tapped is the one in effect at dismissal.
      builder.setSingleChoiceItems(arrayID, selectedIdx, new DialogInterface.OnClickListener() {
             public void onClick(DialogInterface dialog, int item) {
                 UpdateSetting(listPos, item);
             }
      });
      AlertDialog alert = builder.create();
      // Runs however the dialog is closed, including back, and shows whatever value Settings holds
      // at that moment.
      alert.setOnDismissListener(new DialogInterface.OnDismissListener(){
         public void onDismiss(DialogInterface dialog) {
            UpdateValue(listPos, arrayID);
         } 
      });
      alert.show();     
   }
   
   void UpdateSetting(int position, int item) {
      switch(position){
      // item is the index into the resource array, so each array's order must match what the fromX
      // mapping expects.
      case 0: Settings.eAPSkillLevel = Settings.APSkill.fromSkill(item); break;
      case 1: Settings.eBoardDesign = Settings.BoardDesign.fromDesign(item); break;
      case 2: Settings.eScenery = Settings.Scenery.fromScenery(item); break;
      case 3: Settings.eMeshComplexity = Settings.MeshComplexity.fromMeshComplexity(item); break;
      }
   }
   
   void UpdateValue(int position, int arrayID) {
      // Stays -1 for positions outside 0 to 3, which skips the refresh.
      int arrayIdx = -1;
      switch(position){
      case 0: arrayIdx = Settings.eAPSkillLevel.getSkill(); break;
      case 1: arrayIdx = Settings.eBoardDesign.getDesign(); break;
      case 2: arrayIdx = Settings.eScenery.getScenery(); break;
      case 3: arrayIdx = Settings.eMeshComplexity.getMeshComplexity(); break;
      }
      
      if(arrayIdx!=-1) {
         ListView v = getListView();
         // getChildAt counts only visible children. For example, position 3 with first visible
         // position 1 reads child 2.
         GenericRowAdapter.IconRowViewHolder h = (GenericRowAdapter.IconRowViewHolder)v.getChildAt(position - v.getFirstVisiblePosition()).getTag();
         String arr[] = getResources().getStringArray(arrayID);
         // Stores the label in the row model as well as the view, so a later redraw keeps the new
         // text.
         h.text02.setText(((IconRow)rows[position]).text02 = arr[arrayIdx]);
      }
   }
   
   void createRows() {
      Resources res = getResources();
       
      // The order here fixes the positions that onListItemClick and UpdateSetting switch on.
      rows = new Object[9];
      // Each label is looked up by the enum's current index, which must fall inside the array.
      rows[0] = new IconRow(
         R.drawable.arrowr, 
         getString(R.string.Settings_Gen_Skill), 
         res.getStringArray(R.array.skillLevel)[Settings.eAPSkillLevel.getSkill()]
      );
      rows[1] = new IconRow(
         R.drawable.arrowr, 
         getString(R.string.Settings_Gen_BrdDsgn), 
         res.getStringArray(R.array.boardDesign)[Settings.eBoardDesign.getDesign()]
      );
      rows[2] = new IconRow(
         R.drawable.arrowr, 
         getString(R.string.Settings_Gen_Scenery), 
         res.getStringArray(R.array.scenery)[Settings.eScenery.getScenery()]
      );
      rows[3] = new IconRow(
         R.drawable.arrowr, 
         getString(R.string.Settings_Gen_MeshComplexity), 
         res.getStringArray(R.array.meshcomplexity)[Settings.eMeshComplexity.getMeshComplexity()]
      );
      rows[4] = new ChkRow(Settings.enableSounds, R.string.Settings_Gen_Sounds);
      rows[5] = new ChkRow(Settings.useSphericalCoins, R.string.Settings_Gen_Spher);
      rows[6] = new ChkRow(Settings.useVBOs, R.string.Settings_Gen_UseVBOs);
      rows[7] = new ChkRow(Settings.preventSleep, R.string.Settings_Gen_Sleep);
      rows[8] = new ChkRow(Settings.useGlFinish, R.string.Settings_Gen_GlFinish);
   }
}
