/*
 * Feeds a list of district groups, each holding its fires, to an expandable list: districts become
 * header rows and their fires the child rows beneath. addItem files a fire under its district and
 * creates the group if it is missing. getChildView fills each fire row from the fire's alert or
 * status icon, name, report time, location and vehicle count, status colour and distance. It reads
 * the current location and the selected-fire index from the FireGlobalData singleton.
 */
package com.p4g.FiresLibrary;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class GroupFireAdapter extends BaseExpandableListAdapter
{
    /**
     * Backing store shared with the caller: the list given to the constructor is used directly,
     * and addItem changes it in place.
     */
    private ArrayList<DistrictGroup> districts = null;
    private Context context = null;


    public GroupFireAdapter(Context ctxt,ArrayList<DistrictGroup> districts)
    {
        context = ctxt;
        this.districts = districts;
    }

    /**
     * Appends a fire to its district, adding the district at the end first if the list does not
     * already contain it. Whether an existing group matches is decided by DistrictGroup's equals,
     * through contains and indexOf. The list with the fire appended is written back through
     * setFiress.
     */
    public void addItem(Fire fire,DistrictGroup region){
        if(!districts.contains(region)){
            districts.add(region);
        }
        int index = districts.indexOf(region);
        ArrayList<Fire> list = districts.get(index).getFires();
        list.add(fire);
        districts.get(index).setFiress(list);
    }

    public Object getChild(int groupPosition, int childPosition){
        return districts.get(groupPosition).getFires().get(childPosition);
    }


    /**
     * Child ids are positions inside their group, so the same id occurs once in each group.
     */
    public long getChildId(int groupPosition, int childPosition){
        return childPosition;
    }


    /**
     * Binds one fire to a row and inflates the fire layout only when no recycled view is passed
     * in. Most view lookups are null-checked, so a layout lacking one of those fields still binds
     * the rest.
     */
    public View getChildView(int groupPosition, final int childPosition,boolean isLastChild, View convertView, ViewGroup parent){

        Fire fire = (Fire)getChild(groupPosition, childPosition);

        View v = convertView;
        if (v == null)
        {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.fire, null);
        }

        if (fire != null)
        {
            TextView name = (TextView)v.findViewById(R.id.name);
            TextView time = (TextView)v.findViewById(R.id.time);
            TextView location = (TextView)v.findViewById(R.id.location);
            TextView status = (TextView)v.findViewById(R.id.status);
            TextView distance = (TextView)v.findViewById(R.id.distance);
            ImageView image = (ImageView)v.findViewById(R.id.image);

            if(image != null){
                // A fire with an alert shows the alert's icon, and any other fire shows its status
                // icon.
                if(fire.alert == null){
                    image.setImageResource(fire.sortStatus.icon());
                }else{
                    image.setImageResource(fire.sortAlert.icon());
                }
            }
            // Stays true unless the fire has an empty or no name. In that case the name row collapses
            // to 1 pixel and the status colour moves to the location line.
            boolean setText = true;
            if (name != null)
            {
                if(fire.name != null && !fire.name.contentEquals("")){
                    name.setText(fire.name);
                }else{
                    name.setHeight(1);
                    setText = false;
                }

            }

            if (time != null)
            {
                if(fire.reportDate != null){
                    // Date and time use the device's short formats for the user's locale and
                    // 12/24-hour setting.
                    java.text.DateFormat shortDate = android.text.format.DateFormat.getDateFormat(context);
                    java.text.DateFormat shortTime = android.text.format.DateFormat.getTimeFormat(context);
                    time.setText(shortDate.format(fire.reportDate)+" "+shortTime.format(fire.reportDate));
                }else{
                    time.setText(" ");
                }

            }
            if(location != null && fire.fireLocation != null){
                if(fire.vehicles != null){
                    // Only the text "1" takes the singular word; any other text, numeric or not,
                    // the plural.
                    if(fire.vehicles.contentEquals("1")){
                        location.setText(fire.fireLocation + " - " + fire.vehicles +" Vehicle");
                    }else{
                        location.setText(fire.fireLocation + " - " + fire.vehicles +" Vehicles");
                    }
                }else{
                    location.setText(fire.fireLocation);
                }

            }
            if (status != null && fire.status != null)
            {
                status.setText(fire.status);
                status.setTextColor(fire.statusColour());
                // With a name shown, the name takes the status colour and the location line stays
                // black; without one, the location line carries the colour instead.
                if(setText){
                    name.setTextColor(fire.statusColour());
                    location.setTextColor(Color.BLACK);
                }else{
                    location.setTextColor(fire.statusColour());
                }
            }
            FireGlobalData global = FireGlobalData.getInstance();
            // A positive stored distance is shown as it is. Otherwise the distance is computed
            // from the current location and stored on the fire, so later binds of the same fire
            // skip the computation. Dividing by 1000 and keeping one decimal turns 12345 into 12.3
            // km.
            if(fire.distance != null && fire.distance > 0){
                distance.setText(String.format("%1.1f",(fire.distance/1000))+" km");
            }else if(global.currentLocation != null && distance != null && fire.location != null){
                fire.distance =fire.location.distanceTo(global.currentLocation);
                distance.setText(String.format("%1.1f",(fire.distance/1000))+" km");
            }
            else{
                distance.setText(" ");
            }
        }
        FireGlobalData global = FireGlobalData.getInstance();
        // In two-screen mode, the row whose child position equals the selected fire index gets a
        // blue background. Only the child position is compared, not the group.
        if(childPosition == global.fireSelected && FireGlobalData.twoScreens()){
            v.setBackgroundColor(Color.BLUE);
        }
        return v;
    }


    public int getChildrenCount(int groupPosition){
        return districts.get(groupPosition).getFires().size();
    }

    public Object getGroup(int groupPosition){
        return districts.get(groupPosition);
    }


    public int getGroupCount(){
        return districts.size();
    }

    public long getGroupId(int groupPosition){
        return groupPosition;
    }


    /**
     * Group header rows show the district name and reuse a recycled header view when one is passed
     * in.
     */
    public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent)
    {
        DistrictGroup district = (DistrictGroup)getGroup(groupPosition);
        if (convertView == null)
        {
            LayoutInflater inf = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inf.inflate(R.layout.district, null);
        }

        TextView tv = (TextView)convertView.findViewById(R.id.district);
        tv.setText(district.getName());
        return convertView;
    }


    public boolean hasStableIds(){
        return true;
    }


    public boolean isChildSelectable(int groupPosition, int childPosition){
        return true;
    }

}
