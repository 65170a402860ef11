/*
 * Backs the navigation drawer's list with category rows, each showing the name and joke count, and
 * passes a row tap to the registered NavigationDrawerCallbacks as the category id and name. Rows
 * are reused through a ViewHolder kept in each view's tag, so the two child lookups run only when
 * a row is inflated. The callback is set after construction, and taps made while none is set are
 * ignored.
 */
package com.elnorix.materialapplication.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorix.materialapplication.R;
import com.elnorix.materialapplication.callback.NavigationDrawerCallbacks;
import com.elnorix.materialapplication.service.CategoryData;

import java.util.List;

public class NavigationDrawerListAdapter extends BaseAdapter {

    /**
     * The list is kept as passed, not copied.
     */
    List<CategoryData> mList;
    Context mContext;
    private NavigationDrawerCallbacks mNavigationDrawerCallbacks;

    public NavigationDrawerListAdapter(Context context, List<CategoryData> list) {
        mList = list;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public CategoryData getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable if the list order changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row is needed; otherwise the holder saved in its tag is
        // reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.drawer_row, null);
            holder = new ViewHolder();
            holder.nameTextView = (TextView) convertView.findViewById(R.id.item_name);
            holder.row = (RelativeLayout) convertView.findViewById(R.id.myRow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final CategoryData category = getItem(position);

        if (category != null) {
            // A category named "Animales" with 12 jokes shows as "Animales (12)".
            holder.nameTextView.setText(category.getName() + " (" + category.getTotalJokes() + ")");
        }

        // The listener is replaced on every bind, so a reused row reports the category it shows
        // now, not the one it showed before.
        holder.row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is read when the row is tapped, not when it is bound, so one set
                // after binding still receives taps.
                if (mNavigationDrawerCallbacks != null) {
                    mNavigationDrawerCallbacks.onNavigationDrawerItemSelected(category.getId(), category.getName());
                }
            }
        });

        return convertView;
    }

    public void setNavigationDrawerCallbacks(NavigationDrawerCallbacks navigationDrawerCallbacks) {
        mNavigationDrawerCallbacks = navigationDrawerCallbacks;
    }

    public NavigationDrawerCallbacks getNavigationDrawerCallbacks() {
        return mNavigationDrawerCallbacks;
    }

    public static class ViewHolder {
        private TextView nameTextView;
        private RelativeLayout row;
    }
}
