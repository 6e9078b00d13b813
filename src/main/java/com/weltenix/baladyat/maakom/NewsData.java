/*
 * Shows one news item whose id arrives as the "newsId" int extra, as sent by the News list.
 * onCreate reads the id, builds the loading dialog and applies the custom font to the header,
 * title and date views. Each onResume then calls getNewsData, which posts a getNews request and
 * fills the title, date, HTML body and image from the reply. The id field links onCreate to the
 * request, so the extra must be read before any fetch.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenix.baladyat.maakom.libs.HttpRequests;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewsData extends Activity {

    /**
     * Server id of the news item; Bundle.getInt yields 0 if the extra is absent.
     */
    int id;

    Dialog mySpinnerDialog;

    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_data);

        mySpinnerDialog = new Dialog(context);
        mySpinnerDialog.getWindow().getCurrentFocus();
        mySpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySpinnerDialog.setContentView(R.layout.layout_loading);
        mySpinnerDialog.setCancelable(true);
        mySpinnerDialog.setOwnerActivity((Activity) context);

        /** GET THE NEWS ID **/
        Bundle bundle = getIntent().getExtras();
        // getExtras returns null when the intent carries no extras, so starting this activity
        // without any extra fails here.
        id = bundle.getInt("newsId");

        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/main_font.otf");
        TextView title = (TextView) findViewById(R.id.txtTitle);
        TextView newsTitle = (TextView) findViewById(R.id.textViewNewsTitle);
        TextView newsDate = (TextView) findViewById(R.id.textViewNewsDate);
        title.setTypeface(type);
        newsTitle.setTypeface(type);
        newsDate.setTypeface(type);
    }

    @Override
    public void onResume(){

        super.onResume();

        // Runs on every resume, so the item is reloaded after returning from another screen.
        getNewsData();

    }


    private void getNewsData() {

        HttpRequests request = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "getNews");
        params.put("newsId", id);

        mySpinnerDialog.show();

        request.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    // Dismissed first so parse failures below still close the dialog.
                    mySpinnerDialog.dismiss();
                    String response = new String(bytes, "UTF-8");
                    JSONObject jsonObjs = new JSONObject(response);
                    String status = jsonObjs.getString("status");

                    // Only status "1" updates the views; any other value leaves them as the layout
                    // defines.
                    if (status.equals("1")) {
                        // Each field is read with getString, which throws on a missing key and
                        // sends control to the catch block before any view is updated.
                        final String newsImage = jsonObjs.getJSONObject("news").getString("img");
                        final String newsTitle = jsonObjs.getJSONObject("news").getString("title");
                        final String newsDate = jsonObjs.getJSONObject("news").getString("date");
                        final String newsText = jsonObjs.getJSONObject("news").getString("htmlText");

                        ImageView news_iv = (ImageView) findViewById(R.id.ImageViewNewsImage);
                        TextView title_tv = (TextView) findViewById(R.id.textViewNewsTitle);
                        TextView date_tv = (TextView) findViewById(R.id.textViewNewsDate);
                        WebView text_wv = (WebView) findViewById(R.id.textViewNewsText);

                        title_tv.setText(newsTitle);
                        date_tv.setText(newsDate);

                        // JavaScript and automatic window opening are turned off before the
                        // server-supplied HTML is loaded.
                        text_wv.getSettings().setJavaScriptEnabled(false);
                        text_wv.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
                        // An empty base URL and history URL render the HTML string directly,
                        // decoded as UTF-8.
                        text_wv.loadDataWithBaseURL("", newsText, "text/html", "UTF-8", "");

                        // Picasso rejects an empty path
                        if (!newsImage.equals("")) {
                            Picasso.with(context).load(newsImage).into(news_iv);
                        }
                    }

                } catch (Exception e) {
                    // Any failure, including a missing "news" object, shows the shared error
                    // message and leaves the screen unfilled.
                    e.printStackTrace();
                    Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                mySpinnerDialog.dismiss();
                Toast.makeText(context, PublicVariables.errorMessage, Toast.LENGTH_LONG).show();
            }
        }, context);
    }

    /**
     * Click-handler form of finish that closes the activity.
     */
    public void finish(View V){
        finish();
    }
}
