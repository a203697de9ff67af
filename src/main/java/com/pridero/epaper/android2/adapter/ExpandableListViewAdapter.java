/*
 * Feeds an ExpandableListView from a list of group titles and a map from each title to its child
 * titles. A group is found by position in headerItemsList. Its children are then looked up in the
 * map by that title, so a child list belongs to a group only through the exact title string. The
 * adapter stores the caller's list and map references, not copies, so changes the caller makes
 * appear once the view is refreshed.
 */
package com.pridero.epaper.android2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.pridero.epaper.android2.R;

import java.util.HashMap;
import java.util.List;

/**
 * The drawer's groups ("Region", "Settings") and their children. A group whose child list is null,
 * such as Region before any region is loaded, shows no children.
 */
public class ExpandableListViewAdapter extends BaseExpandableListAdapter {

    Context context;
    List<String> headerItemsList;
    HashMap<String, List<String>> childItemsHashMap;

    public ExpandableListViewAdapter(Context context, List<String> headerItemsList, HashMap<String, List<String>> childItemsHashMap) {
        this.context = context;
        this.headerItemsList = headerItemsList;
        this.childItemsHashMap = childItemsHashMap;
    }

    @Override
    public int getGroupCount() {
        return headerItemsList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<String> childItemsList = childItemsHashMap.get(headerItemsList.get(groupPosition));
        // A title with no map entry counts as 0 children, so an unloaded group can still be drawn
        // and expanded.
        return childItemsList == null ? 0 : childItemsList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return headerItemsList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Unlike getChildrenCount this has no null check; it is reached safely only for positions
        // below that count, and a null list counts 0.
        return childItemsHashMap.get(headerItemsList.get(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so child ids repeat across groups; hasStableIds returning false
        // tells the list not to rely on them.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled row is reused and only its text is rebound; a row is inflated only when none
        // is offered.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.groupTitleTextView)).setText((String) getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Same recycling as group rows, with the child layout and its own TextView id.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.expandable_list_child, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.childTitleTextView)).setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets taps on child rows reach the list's child-click handling.
        return true;
    }
}
