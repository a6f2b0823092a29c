/*
 * Shows one news item, with its title, author, formatted date, a department image and the body in
 * a WebView. The item's ID is the last entry of Interface_News.news_show, which works as a back
 * stack: back presses pop it and show the previous item until one entry remains. When the stored
 * item has no web content, a Task_News is started and rendering waits for action_refresh;
 * otherwise action_refresh is called at once. action_refresh renders
 * Interface_News.webview_content when it is set and the item's own content otherwise.
 */
package de.mimetor.campusapp.news;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import de.mimetor.campusapp.Functions;
import de.mimetor.campusapp.MainActivity;
import de.mimetor.campusapp.R;
import de.mimetor.campusapp._item.Item_News;
import de.mimetor.campusapp._util.Interface_Search;

public class Fragment_News_Details extends SherlockFragment implements MainActivity.Callbacks, Interface_Search {

    private View mFragmentView;
    private MenuItem menuItem;

    private Item_News news;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setRetainInstance(true);
        MainActivity.sCallbacks = this;

        //Init
        mFragmentView = inflater.inflate(R.layout.fragment_news_details, container, false);

        Functions.FunctionsGUI.setActionBarTitleMode(this, Functions.FunctionsXML.string(R.string.fragment__news_details));
        setHasOptionsMenu(true);

        // Cleared so a render for this item never picks up the previous item's web content.
        Interface_News.webview_content = null;

        // LAST ITEM ADDED
        if (Interface_News.news_show.size() != 0) {
            // The newest pushed ID is shown; with an empty stack there is nothing to show, so the
            // view switches back to the news list.
            getDetails(Interface_News.news_show.get(Interface_News.news_show.size() - 1));
        } else {
            Functions.FunctionsFragment.switchToNews();
        }

        return mFragmentView;
    }

    /**
     * Loads the item on top of news_show from the database and fills the header views. When
     * content_web is null or empty, a Task_News gets the item's ID and link and the page keeps its
     * progress layout until action_refresh hides it; otherwise the content is copied into
     * webview_content and rendered right away.
     */
    private void getDetails(Integer n_ID) {

        news = Interface_News.getNewsDetails(Interface_News.news_show.get(Interface_News.news_show.size() - 1));

        // INIT VIEW'S
        // ######

        // TITLE
        TextView textView_title = (TextView) mFragmentView.findViewById(R.id.textView_title);
        textView_title.setText(news.getTitle());

        // AUTHOR
        TextView textView_author = (TextView) mFragmentView.findViewById(R.id.textView_author);
        textView_author.setText(news.getAuthor());

        // UPDATED
        TextView textView_updated = (TextView) mFragmentView.findViewById(R.id.textView_updated);
        textView_updated.setText(Interface_News.formatDate(news.getUpdated()));

        // IMAGE
        Drawable image = Functions.FunctionsXML.drawable("department_" + news.getEbene2());

        // FALLBACK IMAGE
        if (image == null) {

            // The lookup falls back from the ebene2 image to the ebene1 image, then to
            // department_none. Items stored by parseNews have an empty ebene2, so their first
            // lookup is for 'department_' alone.
            image = Functions.FunctionsXML.drawable("department_" + news.getEbene1());

            if (image == null) {
                image = Functions.FunctionsXML.drawable(R.drawable.department_none);
            }
        }

        ImageView imageView_image = (ImageView) mFragmentView.findViewById(R.id.imageView_image);
        imageView_image.setImageDrawable(image);

        // CHECKING CONTENT
        if (news.getContent_Web() == null || news.getContent_Web().equals("")) {

            new Task_News(this, news.getN_ID(), news.getLink()).execute();
        } else {

            // SET CONTENT
            Interface_News.webview_content = news.getContent_Web();
            action_refresh();
        }
    }

    //OPTIONS MENU

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        //CUSTOM MENU ITEMS
        inflater.inflate(R.menu.news_details, menu);
        super.onCreateOptionsMenu(menu, inflater);

        //Icons
        menu.findItem(R.id.action_web).setIcon(Functions.FunctionsXML.drawable(R.drawable.ic_action_web_site, R.color.white));

        // IF ACTIVITY OBJECT ISN'T NULL
        // CHECKING MORE BUTTOM'S
        if (news != null) {

            if (!news.getLink().equals("")) {

                menuItem = menu.findItem(R.id.action_web);
                menuItem.setVisible(true);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;

        switch (item.getItemId()) {
            case R.id.action_web:
                Functions.FunctionsIntent.web(news.getLink());

                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    ////////////////
    //MAIN NAVIGATION
    ////////////////

    @Override
    public void onBackPressedCallback() {

        // BACK PRESSED TRUE
        MainActivity.sBackPressed = true;

        // sBackPressed stays true when only one ID is left, so the press is not handled here. With
        // more than one, the top ID is popped, the previous item is shown and the flag is set back
        // to false.
        if (Interface_News.news_show.size() > 1) {

            // REMOVE NEWSID -> GET DETAILS
            Interface_News.news_show.remove(Interface_News.news_show.size() - 1);
            getDetails(Interface_News.news_show.get(Interface_News.news_show.size() - 1));

            // BACK PRESSED FALSE
            MainActivity.sBackPressed = false;
        }
    }

    // F R A G M E N T  T A S K
    // ######

    @Override
    public void action_refresh() {

        // HIDE - PROGRESS
        mFragmentView.findViewById(R.id.relativeLayout_progress).setVisibility(View.GONE);

        // FORMAT
        String mimeType = "text/html; charset=UTF-8";
        String encoding = null;

        // The raw body template has its HTML_BODY placeholder replaced by webview_content when
        // that is non-empty, otherwise by the item's stored content. When both are empty, the
        // empty layout is shown in place of the WebView.
        WebView webView = (WebView) mFragmentView.findViewById(R.id.webView);
        // Set on every render with the current item's link, since a back press can change which
        // item is shown.
        webView.setWebViewClient(new MyWebViewClient(news.getLink()));

        if (Interface_News.webview_content == null || Interface_News.webview_content.equals("")) {

            if (news.getContent().equals("")) {

                // NO CONTENT AVAILABLE
                RelativeLayout relativeLayout_empty = (RelativeLayout) mFragmentView.findViewById(R.id.relativeLayout_empty);
                relativeLayout_empty.setVisibility(View.VISIBLE);
            } else {

                // NORMAL END
                String content = Functions.FunctionsXML.raw(R.raw.body).replace("HTML_BODY", news.getContent());
                webView.loadDataWithBaseURL(null, content, mimeType, encoding, null);
                webView.setVisibility(View.VISIBLE);
            }

        } else {

            // WEB END
            Functions.FunctionsDebug.log(this, "NEWS::CONTENT -> " + Interface_News.webview_content);

            String content = Functions.FunctionsXML.raw(R.raw.body).replace("HTML_BODY", Interface_News.webview_content);

            webView.loadDataWithBaseURL(null, content, mimeType, encoding, null);
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void action_clear() {
        // Offline the task ends before the menu is made, so menuItem may not be set yet.
        if (menuItem != null) {
            menuItem.setVisible(false);
        }
    }
}
