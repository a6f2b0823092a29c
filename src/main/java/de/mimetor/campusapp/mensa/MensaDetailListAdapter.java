/*
 * Feeds a list of meals grouped under category headers. Each header is stored as a placeholder
 * Meal whose category holds the title, in the same list as the real meals. mSectionsPos records
 * the header positions: getView uses it to pick the header or meal layout, and isEnabled uses it
 * to make headers unselectable. Callers must add sections and meals in display order through
 * addSection and addItem.
 */
package de.mimetor.campusapp.mensa;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.mimetor.campusapp.R;

import java.util.ArrayList;

public class MensaDetailListAdapter extends ArrayAdapter<String>
{

	/**
	 * Headers and meals share this one list, so a position can index either kind.
	 */
	private ArrayList<Meal> mSectionAndMeals = new ArrayList<Meal>();
	private ArrayList<Integer> mSectionsPos = new ArrayList<Integer>();
	private Context mContext;

	/**
	 * After each add this equals the list size, so the position addSection records is the index
	 * the header just took.
	 */
	private int mPositionCount;
	
	public MensaDetailListAdapter(Context context)
	{
		super(context, R.layout.list_mensa_item_detail);
		mContext = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;

		// Positions listed in mSectionsPos get the header layout with a background chosen by
		// category; all other positions get the meal layout.
		if (mSectionsPos.contains(position))
		{
			rowView = inflater.inflate(R.layout.list_mensa_day_section, parent, false);
			
			LinearLayout lin = (LinearLayout) rowView.findViewById(R.id.linMensaDaySection);
			
			setSectionBackground(position, lin);
			
			TextView textView = (TextView) rowView.findViewById(R.id.txtSectionTitel);
			textView.setText(mSectionAndMeals.get(position).getCategory());
		} else
		{
			rowView = inflater.inflate(R.layout.list_mensa_item_detail, parent, false);
			TextView textView = (TextView) rowView.findViewById(R.id.txtMealTitel);
			textView.setText(mSectionAndMeals.get(position).getName());
			
			TextView txtPrice = (TextView) rowView.findViewById(R.id.txtPrice);
			txtPrice.setText("für Studenten: "+mSectionAndMeals.get(position).getPriceStudent() +" Euro");
			
			TextView txtLarge = (TextView) rowView.findViewById(R.id.txtLarge);
			// wenn keine Bewertungen vorhanden sind oder Division durch Null
			if ( !Float.isNaN(mSectionAndMeals.get(position).getGesamt())
					&&mSectionAndMeals.get(position).getCount() != 0)
			{ 
				// The shown score is the rounded mean of the overall rating sum: gesamt 17 with
				// count 4 gives 4.25, shown as 4. A count of 0 shows "-" instead of dividing by
				// zero.
				txtLarge.setText(""+Math.round((double) mSectionAndMeals.get(position).getGesamt() / mSectionAndMeals.get(position).getCount()));
			}
			else
			{
				txtLarge.setText("-");
			}
			
			// Sides, when present, go into the additive text view; otherwise the whole additive
			// tag is hidden.
			if(mSectionAndMeals.get(position).hasSides())
			{
				TextView txtAdditive = (TextView) rowView.findViewById(R.id.txtMensaAdditive);
				txtAdditive.setText(mSectionAndMeals.get(position).getSides());
			}
			else
			{
				LinearLayout linAdditiv = (LinearLayout) rowView.findViewById(R.id.tagMensaAdditive);
				linAdditiv.setVisibility(View.GONE);
			}
			
		}

		return rowView;
	}
	
	/**
	 * Exact string matches pick the background; a category matching none of these names keeps the
	 * layout's own background.
	 */
	private void setSectionBackground(int position, LinearLayout lin)
	{		
		if (mSectionAndMeals.get(position).getCategory().equals("Pizza")) 
			lin.setBackgroundResource(R.drawable.mensa_cat_pizza);

		if (mSectionAndMeals.get(position).getCategory().equals("Süß & Salzig")) 
			lin.setBackgroundResource(R.drawable.mensa_cat_salzig);
		
		if (mSectionAndMeals.get(position).getCategory().equals("Salat & Dessert")) 
			lin.setBackgroundResource(R.drawable.mensa_cat_salat);
		
		if (mSectionAndMeals.get(position).getCategory().equals("Pasta")) 
			lin.setBackgroundResource(R.drawable.mensa_cat_pasta);
		
		if (mSectionAndMeals.get(position).getCategory().equals("Bayerisch-Schwäbisch")) 
			lin.setBackgroundResource(R.drawable.mensa_cat_bayerisch);
		
		if (mSectionAndMeals.get(position).getCategory().equals("Asia")) 
			lin.setBackgroundResource(R.drawable.mensa_cat_asia);
		
		if (mSectionAndMeals.get(position).getCategory().equals("Grill")) 
			lin.setBackgroundResource(R.drawable.mensa_cat_grill);
		
		if (mSectionAndMeals.get(position).getCategory().equals("Vegetarisch")) 
			lin.setBackgroundResource(R.drawable.mensa_cat_vegetarisch);
		
		if (mSectionAndMeals.get(position).getCategory().equals("Mediterran")) 
			lin.setBackgroundResource(R.drawable.mensa_cat_mediterran);
		
	}
	
	

	public ArrayList<Integer> getmSectionPos()
	{
		return mSectionsPos;
	}

	public void addItem(Meal m)
	{
		mSectionAndMeals.add(m);
		mPositionCount++;
	}

	public void addSection(String text)
	{
		// The placeholder has a null name and empty additives and sides, so getItem returns null
		// for a header position.
		mSectionAndMeals.add(new Meal(0, null, "empty", 0, text,  "0", "0", "0",  0, 0, 0, 0,  0, "", ""));
		// Records the header's index, then advances the counter.
		mSectionsPos.add(mPositionCount++);
	}

	@Override
	public String getItem(int position)
	{
		return mSectionAndMeals.get(position).getName();
	}
	
	public Meal getMeal(int position)
	{
		return mSectionAndMeals.get(position);
	}

	@Override
	public int getCount()
	{
		return mSectionAndMeals.size();
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Header positions return false, so headers cannot be selected.
		return !mSectionsPos.contains(position);
	}

}
