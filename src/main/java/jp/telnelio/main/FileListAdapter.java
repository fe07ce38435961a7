/*
 * Shows FileEntry rows as text views built in code, which is why no layout resource is passed (the
 * -1). Folders show in red with a trailing slash, files in black.
 */
package jp.telnelio.main;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public final class FileListAdapter extends ArrayAdapter {
    private List entries;
    
    public FileListAdapter(Context context, List entries) {
        super(context, -1, entries);
        this.entries = entries;
    }
    
    /**
     * Entries are read from the list given to the constructor, the scan task's results, so a
     * clicked position maps straight to its FileEntry.
     */
    public final FileEntry getEntry(int index) {
        return (FileEntry)entries.get(index);
    }
    
    @Override
    public final Object getItem(int position) {
        return getEntry(position);
    }
    
    // Viewの定義
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        float scaledDensity;

        View view = convertView;
        if (view == null) {
            Context context = getContext();
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            scaledDensity = dm.scaledDensity;
            // Padding scales with font density but never drops below its unscaled size. At
            // scaledDensity 2.0 the left padding is 20 px and the others 16 px; at 0.75 they stay
            // 10 and 8.
            if(scaledDensity <=1.0F)
            	scaledDensity = 1.0F;
            
            LinearLayout linearlayout = new LinearLayout(context);
            linearlayout.setPadding((int)(10F * scaledDensity),
            		(int)(8F * scaledDensity),
            		(int)(8F * scaledDensity),
            		(int)(8F * scaledDensity));
            linearlayout.setBackgroundColor(Color.WHITE);
            TextView textview = new TextView(context);
            // The tag lets findViewWithTag find the text view again when Android hands back a
            // recycled row.
            textview.setTag("text");
            textview.setTextColor(Color.BLACK);
            textview.setPadding(
            		(int)(10.0F * scaledDensity),
            		(int)(8F * scaledDensity),
            		(int)(8F * scaledDensity),
            		(int)(8F * scaledDensity));
            linearlayout.addView(textview);
            view = linearlayout;
        }

        FileEntry entry = (FileEntry)entries.get(position);
        TextView textview = (TextView)view.findViewWithTag("text");
        // Folders get red text and a trailing "/". The colour is set on every call because views
        // are reused.
        if (entry.getFile().isDirectory()) {
        	textview.setTextColor(Color.RED);
        	textview.setText(entry.getName() + "/");
        } else {
        	textview.setTextColor(Color.BLACK);
        	textview.setText(entry.getName());
        }

        return view;
    }
}
