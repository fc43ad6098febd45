/*
 * Adapts a mixed Object array of row models into list views, choosing a layout by each entry's
 * class name: ChkRow, IconRow or ChatRow. Each bind inflates a fresh view, attaches a view holder
 * as its tag and fills the holder from the row model. The activity later reads that tag back to
 * toggle checks or rewrite labels. isEnabled lets GenericRow entries block clicks one row at a
 * time. The array is shared with the caller, so field changes appear on the next redraw.
 */
package com.norvero.Carrom3DFull.Settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvero.Carrom3DFull.R;

public class GenericRowAdapter extends ArrayAdapter<Object> {
   /**
    * Used both to inflate row layouts and to resolve string resources.
    */
   Activity context;
   Object[] rows = null;
   View.OnClickListener clickListener = null;
   
   public GenericRowAdapter(Activity context, Object[] rows, View.OnClickListener l) {
      // ArrayAdapter is given the same array, so the list's item count follows rows.length.
      super(context, R.layout.chkrow, rows);
      this.context = context;
      this.rows = rows;
      clickListener = l;
   }

   @Override
    public boolean isEnabled(int position) {
        // A null array, an out-of-range position or an entry that is not a GenericRow falls back
        // to ArrayAdapter's default of enabled.
        if(rows==null || position >= rows.length)
           return super.isEnabled(position);
        if(rows[position] instanceof GenericRow) {
           return ((GenericRow)rows[position]).enabled;
        }
       return super.isEnabled(position);
    }
   
   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // Dispatch is by exact simple class name, so a subclass with another name matches none of
      // the three branches.
      String clsName = rows[position].getClass().getSimpleName();
      if(clsName.compareTo("ChkRow")==0)
         convertView = getViewChkRow(position, convertView, clickListener);
      if(clsName.compareTo("IconRow")==0)
         convertView = getViewIconRow(position, convertView, clickListener);
      if(clsName.compareTo("ChatRow")==0)
         convertView = getViewChatRow(position, convertView, clickListener);
      return convertView;
   }
      
   public abstract class GenericRowViewHolder {
      /**
       * The list position this holder was built for.
       */
      int position;
   }
   
   public class ChkRowViewHolder extends GenericRowViewHolder {
      ImageView img;
      TextView text;
      TextView text02;
      /**
       * Kept in step with the image by setChecked, so toggle always flips from what is shown.
       */
      boolean checked; 
      
      public void toggle() {
         setChecked(!checked);
      }
      
      public void setChecked(boolean val) {
         checked = val;
         img.setImageResource((val) ? R.drawable.check : R.drawable.uncheck);
      }
   }
   
   // Row views are always inflated fresh; convertView is not reused.
   protected View getViewChkRow(int position, View convertView, View.OnClickListener listener) {
      View view = null;
      ChkRow row = (ChkRow)rows[position];
      ChkRowViewHolder holder = null;
      if(view==null){ 
         LayoutInflater li = context.getLayoutInflater();
         // textID02 equal to -1 selects the one-text layout. Any other value selects the two-text
         // layout and looks up rowText02.
         view = li.inflate((row.textID02 != -1) ? R.layout.chkrow2 : R.layout.chkrow, null, false);
         holder = new ChkRowViewHolder();
         holder.position = position;
         holder.img = (ImageView)view.findViewById(R.id.rowCB);
         holder.text = (TextView)view.findViewById(R.id.rowText);
         if(row.textID02 != -1)
            holder.text02 = (TextView)view.findViewById(R.id.rowText02);
         view.setTag(holder);
      }
      else
         holder = (ChkRowViewHolder) view.getTag();
      holder.setChecked(row.checked);
      // textID is a string resource ID, resolved on every bind.
      holder.text.setText(context.getString(row.textID));
   
      if(!row.enabled)
         holder.text.setTextColor(0x78ffffff);
      
      if(row.textID02 != -1)
         holder.text02.setText(context.getString(row.textID02));
      return view;
   }

   public class IconRowViewHolder extends GenericRowViewHolder {
      ImageView image;
      TextView text;
      TextView text02 = null;
   }
   
   protected View getViewIconRow(int position, View convertView, View.OnClickListener listener) {
      View view = null;
      IconRow row = (IconRow)rows[position];
      IconRowViewHolder holder = null;
      if(view==null){         
         LayoutInflater li = context.getLayoutInflater();
         // A null text02 selects the one-text layout, and holder.text02 then stays null.
         view = li.inflate((row.text02 != null) ? R.layout.iconrow2 : R.layout.iconrow, null, false);
         holder = new IconRowViewHolder();
         holder.image = (ImageView)view.findViewById(R.id.rowIcon);
         holder.text = (TextView)view.findViewById(R.id.rowText);
         if(row.text02 != null)
            holder.text02 = (TextView)view.findViewById(R.id.rowText02);
         view.setTag(holder);
      }
      else
         holder = (IconRowViewHolder) view.getTag();
      
      // An iconID of -1 leaves the image the layout already has.
      if(row.iconID!=-1)
         holder.image.setImageResource(row.iconID);
      holder.text.setText(row.text);
      if(!row.enabled)
         holder.text.setTextColor(0x78ffffff);
      
      if(row.text02 != null)
         holder.text02.setText(row.text02);      
      return view;
   }
   
   public class ChatRowViewHolder extends GenericRowViewHolder {
      TextView fromText;
      TextView msgText;
   }
   
   protected View getViewChatRow(int position, View convertView, View.OnClickListener listener) {
      View view = null;
      ChatRow row = (ChatRow)rows[position];
      ChatRowViewHolder holder = null;
      if(view==null){         
         LayoutInflater li = context.getLayoutInflater();
         view = li.inflate(R.layout.chatrow0, null, false);
         holder = new ChatRowViewHolder();
         holder.position = position;
         holder.fromText = (TextView)view.findViewById(R.id.fromText);
         holder.msgText = (TextView)view.findViewById(R.id.msgText);
         view.setTag(holder);
      }
      else
         holder = (ChatRowViewHolder) view.getTag();
      
      holder.fromText.setText(row.fromText);
      // fromID 0 gets one opaque colour, and any other value gets a second one.
      holder.fromText.setTextColor((row.fromID == 0) ? 0xffee5500 : 0xff339900);
      
      holder.msgText.setText(row.msgText);      
      return view;
   }
}
