/*
 * Feeds an ExpandableListView from two structures: countryNames fixes the group order and text,
 * and countryRates maps each of those names to its rates. Every group has exactly one child, built
 * from the first RateEntry of that country, with the land, mobile and SMS rates each formatted
 * through a label string. Both collections are kept by reference, not copied.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.silverdialer.app.R;

import java.util.HashMap;
import java.util.List;

/** Countries as groups, each with one child showing its RateEntry. */
public class RateListAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final List<String> countryNames;
    /**
     * Each name in countryNames needs a key here with at least one RateEntry; entries after the
     * first are never shown.
     */
    private final HashMap<String, List<RateEntry>> countryRates;

    public RateListAdapter(Context context, List<String> countryNames, HashMap<String, List<RateEntry>> countryRates) {
        this.context = context;
        this.countryNames = countryNames;
        this.countryRates = countryRates;
    }

    @Override
    public int getGroupCount() {
        return countryNames.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public String getGroup(int groupPosition) {
        return countryNames.get(groupPosition);
    }

    @Override
    public RateEntry getChild(int groupPosition, int childPosition) {
        // childPosition plays no part because getChildrenCount is always 1.
        return countryRates.get(getGroup(groupPosition)).get(0);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Ids are plain positions, so they change whenever countryNames is reordered; false tells the
     * list not to rely on them.
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has none to recycle. The platform layout's root is
        // a TextView, which the cast relies on.
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        ((TextView) convertView).setText(getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(R.layout.rate_child_row, parent, false);
        RateEntry entry = getChild(groupPosition, childPosition);
        show(convertView, R.id.land_rate, R.string.rate_land, entry.land);
        show(convertView, R.id.mobile_rate, R.string.rate_mobile, entry.mobile);
        show(convertView, R.id.sms_rate, R.string.rate_sms, entry.sms);
        return convertView;
    }

    /**
     * labelId must take one format argument. A rate of "empty" is replaced by the no_rate text,
     * and any other value is inserted as it stands.
     */
    private void show(View row, int viewId, int labelId, String rate) {
        ((TextView) row.findViewById(viewId)).setText(
                context.getString(labelId, "empty".equals(rate) ? context.getString(R.string.no_rate) : rate));
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
