package com.dalrorio.mintubeapp.CustomViews;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import golden.ktv.tube.video.song.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the recommended apps: the icon named by "pic" (a raw resource, ".png" dropped), the
 * names "c_name" and "e_name", and whether the app is installed ("install" "1"). The row id is
 * the position, as the list's click handler indexes the items by it.
 */
public class ItemAdapter extends BaseAdapter {
    private final Activity activity;
    private final ArrayList<HashMap<String, Object>> items;
    private final int nameLines;

    /** nameLines: how many lines an app's name may take in its row. */
    public ItemAdapter(Activity activity, ArrayList<HashMap<String, Object>> items, int nameLines) {
        this.activity = activity;
        this.items = items;
        this.nameLines = nameLines;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : activity.getLayoutInflater().inflate(R.layout.recommend_item, parent, false);
        HashMap<String, Object> item = items.get(position);
        TextView cName = row.findViewById(R.id.app_c_name);
        cName.setMaxLines(nameLines);
        cName.setText((String) item.get("c_name"));
        ((TextView) row.findViewById(R.id.app_e_name)).setText((String) item.get("e_name"));
        ((TextView) row.findViewById(R.id.app_install)).setText(
                "1".equals(item.get("install")) ? R.string.e_word_installed : R.string.e_word_install);
        ImageView icon = row.findViewById(R.id.app_icon);
        icon.setImageBitmap(null);
        String pic = (String) item.get("pic");
        int picId = pic == null ? 0 : activity.getResources().getIdentifier(pic.replace(".png", ""), "raw", activity.getPackageName());
        if (picId != 0) {
            try {
                InputStream in = activity.getResources().openRawResource(picId);
                icon.setImageBitmap(BitmapFactory.decodeStream(in));
                in.close();
            } catch (Exception e) {
                icon.setImageBitmap(null);
            }
        }
        return row;
    }
}
