/*
 * Shows a read-only glossary of incident terms as a list, with the entry set chosen by the running
 * state variant. onCreate calls createData, which switches on App.AppType.appType() to one of
 * three builders, each returning a fresh list of Definition entries. That list goes to the inner
 * DefinitionAdapter, which binds each entry to a row showing its icon and text. A grey heading
 * with the entry's type appears only on the first row of each run of equal types, so each builder
 * must keep entries of the same type next to each other. Tapping a row does nothing.
 */
package com.p4g.FiresLibrary;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.ListFragment;

import java.util.ArrayList;

public class DefinitionFragment extends ListFragment implements
		AdapterView.OnItemClickListener {

	private OnFragmentInteractionListener mListener;
	private DefinitionAdapter mAdapter;

	/**
	 * The list built in onCreate; the adapter holds this same list as its items, so both see the
	 * same entries.
	 */
	ArrayList<Definition> data;

	/**
	 * Factory method to create a new instance of this fragment.
	 *
	 * @return A new instance of fragment DefinitionFragment.
	 */
	public static DefinitionFragment newInstance() {
		// Takes no arguments, so it is equivalent to calling the public constructor directly.
		return new DefinitionFragment();
	}
	public DefinitionFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu below to be called at all.
		setHasOptionsMenu(true);

		// The data must exist before the adapter is created, since the adapter keeps this list as
		// its items.
		data = createData();
		mAdapter = new DefinitionAdapter(this.getActivity(), R.layout.definition, data);
		// After the adapter is set, the action bar title is changed; that cast requires the host
		// activity to be an AppCompatActivity with a support action bar, or it throws.
		setListAdapter(mAdapter);

		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Definitions");
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Removes every item already in the menu, including ones the host activity added, so the
		// action bar shows no options while the glossary is on screen.
		menu.clear();
		super.onCreateOptionsMenu(menu, inflater);
	}


	/**
	 * Binds Definition entries to rows of R.layout.definition, reusing recycled rows, so every
	 * visible property is set again on each call.
	 */
	private class DefinitionAdapter extends ArrayAdapter<Definition> {
		public DefinitionAdapter(Context context, int textViewResourceId,
								 ArrayList<Definition> objects) {
			super(context, textViewResourceId, objects);
			// Kept so getView can look at the previous entry's type when deciding on the heading.
			items = objects;

		}

		private ArrayList<Definition> items;
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// A new row is inflated only when there is no recycled view to reuse.
			if (v == null) {
				LayoutInflater vi = getActivity()
						.getLayoutInflater();
				v = vi.inflate(R.layout.definition, null);
			}
			Definition d = items.get(position);

			if (d != null) {
				TextView td = (TextView) v.findViewById(R.id.separator);
                // Hidden first because a recycled row may still show the heading of an earlier
                // entry; it is made visible again below only where needed.
                td.setVisibility(View.GONE);

				td.setText(d.type);
				td.setTextColor(Color.BLACK);
				td.setBackgroundColor(Color.LTGRAY);

				// show the heading only where the type changes
				if( position == 0 )
				{
					// The first row always starts a group.
					td.setVisibility(View.VISIBLE);
					Log.d("DEBUG","make type visible");
				}
				else if ( !items.get(position).type.contentEquals(items.get(position-1).type))
				{
					// Worked example for the NSW list: types run Alert Level three times, Type
					// four times and Status four times, so headings show at positions 0, 3 and 7
					// and stay hidden elsewhere.
					td.setVisibility(View.VISIBLE);
					Log.d("DEBUG","make type visible");
				}


				ImageView image = (ImageView) v.findViewById(R.id.image);
				TextView tt = (TextView) v.findViewById(R.id.text);

                // imageName holds a drawable resource id; a positive id is decoded into a bitmap
                // on every bind, while zero or negative, such as the -1 of the Incident entry,
                // clears the image so a recycled row does not keep an old icon.
                if( image != null )
				if( items.get(position).imageName > 0 )
				image.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                        items.get(position).imageName));
				else
					image.setImageBitmap(null);

				if (tt != null) {
					tt.setText(items.get(position).text);
				}
			}
			return v;
		}
	}


    /**
     * Picks the entry set for the current state variant; QLD, NSW and VIC each have a builder, and
     * any other value falls out of the switch to the VIC list.
     */
    public ArrayList<Definition> createData()
	{
		switch (App.AppType.appType()) {
			case QLD:
				return createQldData();
			case NSW:
				return createNSWData();
			case VIC:
				return createVicData();
		}

		// Reached for values the switch does not list.
		return createVicData();
	}

	/**
	 * Builds the VIC list: one Incident entry, four Type entries and five Status entries, in that
	 * order, giving headings at positions 0, 1 and 5.
	 */
	public ArrayList<Definition> createVicData()
	{
		ArrayList<Definition> data = new ArrayList<Definition>();

		// The same variable is reassigned to a new Definition before each add, so every list
		// element is a distinct object.
		Definition def = new Definition();
		def.type = "Incident";
		def.text = "Each incident is given a name by the Incident Controller to assist in management of multiple incidents. The name does not always reflect the exact location of an incident but rather, serves as a marker for the Incident Management Teams.";
		// A negative value makes getView show no icon for this entry.
		def.imageName = -1;
		data.add(def);

		def = new Definition();
		def.type = "Type";
		def.text = "Wildfire: A freely burning, uncontrolled and unplanned fire, which needs to be extinguished. It includes fires in woods or forest; mixtures of scrub, bush and grass; or plantation or nursery stock.";

		// Uses the icon that Fire.Status.GOING supplies, so this wildfire type and the Going
		// status below share one image.
		def.imageName = Fire.Status.GOING.icon();
		data.add(def);

		def = new Definition();
		def.type = "Type";
		def.imageName = (R.drawable.hazardous);
		def.text = "Hazmat Incident: An incident involving chemicals but no fire, ranging from a petrol wash away as a result of a leak from an overfilled container to a large scale industrial chemical incident.";
		data.add(def);

        def = new Definition();
        def.type = "Type";
        def.imageName = (R.drawable.rescue);
        def.text = "Rescue: The reported location of a person trapped as a result of a industrial or recreational accident, trench or structure collapse, or a similar incident.";
        data.add(def);

        def = new Definition();
        def.type = "Type";
        def.imageName = (R.drawable.medical);
        def.text = "Medical Emergency: The reported location of a medical emergency requiring CFA support.";
        data.add(def);


		// Contained and Controlled below both take Fire.Status.OTHER's icon, so those two rows
		// show the same image.
		def = new Definition();
		def.type = "Status";
		def.text = "Going: Any fire expanding in a certain direction or directions. (Spreading at the perimeter of the fire).";
		def.imageName = Fire.Status.GOING.icon();
		data.add(def);

		def = new Definition();
		def.type = "Status";
		def.imageName = (Fire.Status.OTHER.icon());
		def.text = "Contained: A fire is contained when its spread has been halted but may be still burning freely within the perimeter. Further work is required to bring the fire under control.";
		data.add(def);

        def = new Definition();
        def.type = "Status";
        def.imageName = (Fire.Status.OTHER.icon());
        def.text = "Controlled (or Under Control): The time at which the complete perimeter of a fire is secured and no breakaway is expected. The fire only requires patrolling.";
        data.add(def);

        def = new Definition();
        def.type = "Status";
        def.imageName = (Fire.Status.SAFE.icon());
        def.text = "Safe: A fire is safe when it can be left without further patrol.";
        data.add(def);

		def = new Definition();
		def.type = "Status";
		def.imageName = Fire.Status.PLANNED.icon();

		def.text = "Planned Burn: The general location of a planned burn that is currently underway on public land. Firefighters are managing the burn but flames and smoke may be visible.";
		data.add(def);

		return data;
	}

    /**
     * Builds the NSW list: three Alert Level entries, four Type entries and four Status entries,
     * grouped in that order.
     */
    public ArrayList<Definition> createNSWData()
    {
		ArrayList<Definition> data = new ArrayList<Definition>();

		Definition def = new Definition();
		// Alert levels are listed from the highest, Emergency Warning, down to Advice, each with
		// its own Fire.AlertStatus icon.
		def.type = "Alert Level";
		def.text = "Emergency Warning: An Emergency Warning is the highest level of Bush Fire Alert. You may be in danger and need to take action immediately. Any delay now puts your life at risk.";
		def.imageName = Fire.AlertStatus.EMERGENCY.icon();
		data.add(def);

		def = new Definition();
		def.type = "Alert Level";
		def.text = "Watch and Act: There is a heightened level of threat. Conditions are changing and you need to start taking action now to protect you and your family.";
		def.imageName = Fire.AlertStatus.WATCHACT.icon();
		data.add(def);

		def = new Definition();
		def.type = "Alert Level";
		def.text = "Advice: A fire has started. There is no immediate danger. Stay up to date in case the situation changes.";
		def.imageName = Fire.AlertStatus.ADVICE.icon();
		data.add(def);

		def = new Definition();
		def.type = "Type";
		def.text = "Wildfire: A freely burning, uncontrolled and unplanned fire, which needs to be extinguished. It includes fires in woods or forest; mixtures of scrub, bush and grass; or plantation or nursery stock.";
		def.imageName = Fire.Status.GOING.icon();
		data.add(def);

		def = new Definition();
		def.type = "Type";
		def.imageName = (R.drawable.hazardous);
		def.text = "Hazmat Incident: An incident involving chemicals but no fire, ranging from a petrol wash away as a result of a leak from an overfilled container to a large scale industrial chemical incident.";
		data.add(def);

		def = new Definition();
		def.type = "Type";
		def.imageName = (R.drawable.rescue);
		def.text = "Rescue: The reported location of a person trapped as a result of a industrial or recreational accident, trench or structure collapse, or a similar incident.";
		data.add(def);

		def = new Definition();
		def.type = "Type";
		def.imageName = (R.drawable.medical);
		def.text = "Medical Emergency: The reported location of a medical emergency requiring CFA support.";
		data.add(def);

		// The NSW status wording differs from VIC, but icons map the same way: GOING for Out of
		// Control, OTHER for Being Controlled, SAFE for Under Control and PLANNED for Hazard
		// Reduction.
		def = new Definition();
		def.type = "Status";
		def.imageName = Fire.Status.GOING.icon();
		def.text = "Out of Control: A fire which is spreading on one or more fronts. Effective containment strategies are not in place for the entire perimeter.).";
		data.add(def);

		def = new Definition();
		def.type = "Status";
		def.imageName = (Fire.Status.OTHER.icon());
		def.text = "Being Controlled: Effective strategies are in operation or planned for the entire perimeter.";
		data.add(def);

		def = new Definition();
		def.type = "Status";
		def.imageName = (Fire.Status.SAFE.icon());
		def.text = "Under Control: The fire is at a stage where fire fighting resources are only required for patrol purposes and major re-ignition is unlikely.";
		data.add(def);

		def = new Definition();
		def.type = "Status";
		def.imageName = Fire.Status.PLANNED.icon();

		def.text = "Hazard Reduction: The general location of a planned burn that is currently underway on public land. Firefighters are managing the burn but flames and smoke may be visible.";
		data.add(def);

		return data;
    }


    /**
     * Builds the QLD list: four Warning entries followed by four Status entries, giving headings
     * at positions 0 and 4.
     */
    public ArrayList<Definition> createQldData()
    {
		ArrayList<Definition> data = new ArrayList<Definition>();

		Definition def = new Definition();
		def.type = "Warning";
		// The icon comes from Fire.AlertIcon with an argument that falls by one per entry, 3 for
		// Emergency Warning down to 0 for Notification.
		def.imageName = Fire.AlertIcon(3);

		// Emergency, watch and act and advice

		def.text = "Emergency Warning: You are in danger and need to take immediate action recommended by the fire service.";
		data.add(def);

		def = new Definition();
		def.type = "Warning";
		def.imageName = Fire.AlertIcon(2);

		def.text = "Watch and Act: There is a heightened level of threat, you need to be aware of your situation and take action to be prepared and protect yourself and your family.";

		data.add(def);

		def = new Definition();
		def.type = "Warning";
		def.imageName = Fire.AlertIcon(1);

		def.text = "Advice: A fire or other emergency has started in the area however there is no immediate threat.";
		data.add(def);

		def = new Definition();
		def.type = "Warning";
		def.imageName = Fire.AlertIcon(0);

		def.text = "Notification: A fire or other emergency has started in the area however it has not reached the level required for an official warning.";
		data.add(def);

		def = new Definition();
		def.type = "Status";
		def.imageName = Fire.Status.GOING.icon();

		def.text = "Going: Firefighting resources are deployed.";
		data.add(def);

		def = new Definition();
		def.type = "Status";
		def.imageName = (Fire.Status.OTHER.icon());
		def.text = "Contained: No additional firefighting resources are currently required at the incident.";
		data.add(def);

		def = new Definition();
		def.type = "Status";
		def.imageName = (Fire.Status.SAFE.icon());
		def.text = "Patrolled: Fire is at a stage where firefighting resources are only required for patrol purposes to ensure the fire is safe.";
		data.add(def);

		def = new Definition();
		def.type = "Status";
		def.imageName = Fire.Status.PLANNED.icon();

		def.text = "Planned Burn: The general location of a planned burn that is currently underway on public land. Firefighters are managing the burn but flames and smoke may be visible.";
		data.add(def);

		return data;
    }


	/**
	 * Required by AdapterView.OnItemClickListener; glossary rows have no action, so the body is
	 * empty.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,
							long id) {
		// do nothing
	}

	/**
	 * This interface must be implemented by activities that contain this
	 * fragment to allow an interaction in this fragment to be communicated
	 * to the activity and potentially other fragments contained in that
	 * activity.
	 */
	public interface OnFragmentInteractionListener {
		/**
		 * Implemented by the host to receive a String id from the fragment.
		 */
		public void onFragmentInteraction(String id);
	}
}
