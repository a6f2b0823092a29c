/*
 * Feeds a ListView with news rows and section header rows kept in one list of Item_old wrappers.
 * addNews and addSection wrap their argument and append it. getView then inflates a different
 * layout depending on what the wrapper holds. News rows show the title, the author, the content as
 * plain text cut to 200 characters, and a department image found through a fallback chain. Section
 * rows are disabled, so only news rows respond to clicks.
 */
package de.mimetor.campusapp.news;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._item.Item_News;
import de.mimetor.campusapp._item.Item_old;

// ##################################################
// ##--------------------------------------------##
// ##        ListAdapter_News
// ##--------------------------------------------##
// ##################################################
/**
 * 
 * Adapter für ListView
 * 
 * @category ListAdapter
 *
 */

public class ListAdapter_News extends ArrayAdapter<Item_old> {
  
  /**
   * ListAdapter
   */
  public ListAdapter_News() {
    // The resource id 0 is passed because getView inflates its own layouts and never uses
    // ArrayAdapter's default row resource.
    super(MainActivity.sActivity.getApplicationContext(), 0);
  }
  
  //Überschreibungen
  
  @Override
  public boolean isEnabled(int position) {
    // Section headers return false, so the ListView treats them as non-clickable separators; news
    // rows stay enabled.
    return !(getItem(position).isSection());
  }
 
  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    LayoutInflater inflater = (LayoutInflater) MainActivity.sActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View rowView = null;
    
    // A new row is inflated on every call and convertView is not reused, so each row gets the
    // layout that matches its item type.
    if(getItem(position).isNews()) {
      
      //News Item
      
      rowView = inflater.inflate(R.layout.list_news_item, parent, false);
     
      //Daten
      
      TextView textView_title = (TextView) rowView.findViewById(R.id.textView_title);
      textView_title.setText(getNews(position).getTitle());

      TextView textView_author = (TextView) rowView.findViewById(R.id.textView_author);
      textView_author.setText(getNews(position).getAuthor());
      
      //HTML Format & Substring
      
      String content = Html.fromHtml(getNews(position).getContent()).toString();
      // The cut applies from 200 characters up: a 250-character text becomes its first 200
      // characters plus "...", and a text of exactly 200 characters also gets "..." appended.
      if(content.length() >= 200) {
        content = content.substring(0,200) + "...";
      }
      
      TextView textView_content = (TextView) rowView.findViewById(R.id.textView_content);
      textView_content.setText(content);
      
      // This checks the raw content, not the stripped text, so content that consists only of tags
      // keeps the content view visible.
      if(getNews(position).getContent().equals("")) {
        textView_content.setVisibility(View.GONE);
      }

      // The image lookup tries department_ plus Ebene2, then department_ plus Ebene1, and uses
      // department_none only when both lookups return null.
      Drawable image = Functions.FunctionsXML.drawable("department_" + getNews(position).getEbene2());
      if (image == null) {
        image = Functions.FunctionsXML.drawable("department_" + getNews(position).getEbene1());
        if (image == null) {
          image = Functions.FunctionsXML.drawable(R.drawable.department_none);
        }
      }
      
      ImageView imageView_image = (ImageView) rowView.findViewById(R.id.imageView_image);
      imageView_image.setImageDrawable(image);
      
    }
    else if(getItem(position).isSection()) {
      
      //Section Item
      
      rowView = inflater.inflate(R.layout.list_news_section, parent, false);
      TextView textView_text = (TextView) rowView.findViewById(R.id.textView_text);
      textView_text.setText(getItem(position).getText());
      
      // Only the section at the very top of the list hides the view with id header inside the
      // section layout.
      if(position == 0) {
        rowView.findViewById(R.id.header).setVisibility(View.GONE);
      }
    }
    
    return rowView;
  }
  
  //Methoden
  
  /**
   * Element hinzufügen
   * @param news News
   * @see Fragment_News 
   */
  public void addNews(Item_News news) {
    add(new Item_old(news));
  }
  
  /**
   * Abschnitt hinzufügen
   * @param text Text
   */
  public void addSection(String text) {
    add(new Item_old(text));
  }
  
  /**
   * Element suchen
   * @param position Position
   * @return News
   */
  public Item_News getNews(int position) {
    // getView calls this only after isNews() has confirmed the row, so it can read the wrapped
    // Item_News directly.
    return getItem(position).getNews();
  }
}
