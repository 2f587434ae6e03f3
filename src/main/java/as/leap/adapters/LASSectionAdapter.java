/*
 * Shows FAQ section titles in a list, one text row each, using the single-line item layout. The
 * data lives in the list passed to the constructor, not in ArrayAdapter's storage, so getCount and
 * getItem read that field. notifyDataSetChanged(List) refills the list and refreshes the view.
 */
package as.leap.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import as.leap.LASFaqSection;
import as.leap.utils.ResourcesUtils;

import java.util.List;

public class LASSectionAdapter extends ArrayAdapter<LASFaqSection> {
    private Context context;
    private List<LASFaqSection> items;

    public LASSectionAdapter(Context context, List<LASFaqSection> items) {
        // No objects go to the superclass, so the overridden getCount and getItem must stay in
        // place for any rows to appear.
        super(context, 0);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LASFaqSection getItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A row is inflated only when there is nothing to recycle. The title TextView is then kept
        // in the view's tag for reuse.
        if (null == convertView) {
            view = LayoutInflater.from(context).inflate(ResourcesUtils.layout("las_hc_simple_list_item_1"), null);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(android.R.id.text1);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        LASFaqSection section = getItem(position);
        holder.titleView.setText(section.getTitle());
        return view;
    }

    /**
     * A null or empty list leaves the current sections and the view unchanged. Otherwise the held
     * list, which is the one given to the constructor, is cleared and refilled in order before the
     * view refreshes.
     */
    public void notifyDataSetChanged(List<LASFaqSection> objs) {
        if (null == objs || objs.isEmpty()) {
            return;
        }
        items.clear();

        for(LASFaqSection faqSection : objs){
            items.add(faqSection);
        }

        super.notifyDataSetChanged();
    }

    class ViewHolder {
        public TextView titleView;
    }
}
