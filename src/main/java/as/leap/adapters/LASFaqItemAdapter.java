/*
 * Shows FAQ item titles in a list, one text row each. The adapter reads from the list passed to
 * its constructor, not from ArrayAdapter's own storage, which is why getCount and getItem are
 * overridden. notifyDataSetChanged(List) replaces the contents of that same list and then
 * refreshes the view.
 */
package as.leap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import as.leap.LASFaqItem;
import as.leap.utils.ResourcesUtils;

import java.util.List;

public class LASFaqItemAdapter extends ArrayAdapter<LASFaqItem> {
    private Context context;
    private List<LASFaqItem> items;

    public LASFaqItemAdapter(Context context, List<LASFaqItem> items) {
        // No objects are handed to the superclass, so its internal list stays empty and the
        // overrides below are the only data source.
        super(context, 0);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LASFaqItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A new row is inflated only when none is recycled. Its TextView is cached in a ViewHolder
        // tag so recycled rows skip findViewById.
        if (null == convertView) {
            view = LayoutInflater.from(context).inflate(ResourcesUtils.layout("las_hc_simple_list_item_2"), null);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        LASFaqItem faqItem = getItem(position);
        holder.titleView.setText(faqItem.getTitle());
        return view;
    }

    /**
     * A null or empty list is ignored, so the items cannot be cleared through this method.
     * Otherwise the held list, which is the caller's constructor list, is emptied and refilled.
     */
    public void notifyDataSetChanged(List<LASFaqItem> objs) {
        if(null == objs || objs.isEmpty()){
            return;
        }
        items.clear();
        for (LASFaqItem faqItem : objs) {
            items.add(faqItem);
        }

        super.notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView titleView;
    }
}
