/*
 * Uses the same header-and-item scheme as MensaDetailListAdapter, but with plain strings. Header
 * titles and meal names share mValues, and mSectionsPos marks the header indices. getView picks
 * the section or item layout from mSectionsPos, and isEnabled disables the headers.
 */
package de.mimetor.campusapp.mensa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.mimetor.campusapp.R;

import java.util.ArrayList;

public class MensaListAdapter extends ArrayAdapter<String>
{

	private ArrayList<String> mValues = new ArrayList<String>();
	private ArrayList<Integer> mSectionsPos = new ArrayList<Integer>();
	private Context mContext;

	/**
	 * Holds the next index to be filled; addSection stores it as the header's position before
	 * incrementing it.
	 */
	private int mPositionCount;
	
	public MensaListAdapter(Context context)
	{
		super(context, R.layout.list_mensa_item);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;

		// Both layouts show the same string from mValues; only the layout differs.
		if (mSectionsPos.contains(position))
		{
			rowView = inflater.inflate(R.layout.list_mensa_section, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.txtSectionTitel);
			textView.setText(mValues.get(position));
		} else
		{
			rowView = inflater.inflate(R.layout.list_mensa_item, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.txtMealTitel);
			textView.setText(mValues.get(position));
		}

		return rowView;
	}

	public ArrayList<Integer> getSectionsPos()
	{
		return mSectionsPos;
	}

	public void addItem(String value)
	{
		mValues.add(value);
		mPositionCount++;
	}

	public void addSection(String text)
	{
		mValues.add(text);
		mSectionsPos.add(mPositionCount++);
	}

	@Override
	public String getItem(int position)
	{
		return mValues.get(position);
	}

	@Override
	public int getCount()
	{
		return mValues.size();
	}

	@Override
	public boolean isEnabled(int position)
	{
		return !mSectionsPos.contains(position);
	}

}
