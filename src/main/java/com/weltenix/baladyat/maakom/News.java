/*
 * Shows the news list for the municipality held in PublicVariables.selectedMunicipality. onCreate
 * builds a loading dialog and loads the custom font. Every onResume then calls getAllNews, so the
 * list is fetched again whenever the screen returns to the foreground, including after coming back
 * from a news item. getAllNews posts a getNewsList request, rebuilds the rows from the JSON reply
 * and wires each row to open NewsData with its id. The dialog and typeface fields are shared
 * between onCreate and the request callbacks.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenix.baladyat.maakom.libs.HttpRequests;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class News extends Activity {

    /**
     * Keeps the activity as a Context so the anonymous callbacks and listeners below can reach it
     * directly.
     */
    Context context = this;
    /**
     * Loaded once in onCreate and reused for every row title built in the response callback, so it
     * must be set before getAllNews runs, which the onCreate-then-onResume order ensures.
     */
    Typeface type;

    Dialog mySpinnerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // Cancelable loading dialog shown while a request is pending; both response callbacks
        // dismiss it.
        mySpinnerDialog = new Dialog(context);
        mySpinnerDialog.getWindow().getCurrentFocus();
        mySpinnerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mySpinnerDialog.setContentView(R.layout.layout_loading);
        mySpinnerDialog.setCancelable(true);
        mySpinnerDialog.setOwnerActivity((Activity) context);
        type = Typeface.createFromAsset(getAssets(), "fonts/main_font.otf");
        TextView title = (TextView) findViewById(R.id.txtTitle);
        title.setTypeface(type);
    }

    @Override
    public void onResume(){
        super.onResume();

        // Fetching here rather than in onCreate refreshes the list each time the activity is
        // resumed.
        getAllNews();

    }

    public void getAllNews(){

        HttpRequests request = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "getNewsList");
        params.put("municipality_id", PublicVariables.selectedMunicipality);

        mySpinnerDialog.show();

        request.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String response = new String(bytes, "UTF-8");
                    // Dismissed before parsing so a malformed reply, which jumps to the catch
                    // block, does not leave the dialog on screen.
                    mySpinnerDialog.dismiss();
                    JSONObject jsonObjs = new JSONObject(response);
                    String status = jsonObjs.getString("status");

                    // Status "1" means news data is present and "0" shows the empty-state view;
                    // any other value changes nothing beyond closing the dialog.
                    if (status.equals("1")) {
                        final JSONArray jsonArray = jsonObjs.getJSONArray("news");

                        LinearLayout main_ll = (LinearLayout)findViewById(R.id.LinearLayoutListNews);
                        // Clearing first keeps repeated onResume loads from appending duplicate
                        // rows.
                        main_ll.removeAllViews();
                        findViewById(R.id.LinearLayoutNoData).setVisibility(View.GONE);

                        int count = 0;

                        // The scroll view is made visible inside the loop, so it appears only when
                        // the array has at least one entry.
                        for (int j = 0; j < jsonArray.length(); j++){
                            /** SHOW THE MAIN LAYOUT **/
                            findViewById(R.id.scrollViewMainData).setVisibility(View.VISIBLE);

                            /** GET ALL NEWS INFO **/
                            final int newsId = ((JSONObject)jsonArray.get(j)).getInt("id");
                            String newsImage = ((JSONObject)jsonArray.get(j)).getString("img");
                            String newsTitle = ((JSONObject)jsonArray.get(j)).getString("title");

                            // Construct List of News
                            View child = LayoutInflater.from(context).inflate(R.layout.layout_news_list, null);
                            // newsId is final so the click listener below can capture it; the row
                            // view also takes the same server id as its view id.
                            child.setId(newsId);
                            ImageView news_iv = (ImageView)child.findViewById(R.id.imageViewNews);
                            TextView title_tv = (TextView)child.findViewById(R.id.textViewNewsTitle);

                            title_tv.setTypeface(type);

                            // An empty img string skips loading, leaving the image view with
                            // whatever the layout defines.
                            if (!newsImage.equals("")){
                                Picasso.with(context).load(newsImage).into(news_iv);
                            }

                            title_tv.setText(newsTitle);

                            child.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(context, NewsData.class);
                                    // NewsData reads this int under the key "newsId" and cannot
                                    // load an item without it.
                                    intent.putExtra("newsId", newsId);
                                    startActivity(intent);
                                }
                            });

                            main_ll.addView(child);

                            count++;
                        }

                        // count ends equal to the array length, so an empty "news" array with
                        // status "1" still shows the empty-state view.
                        if(count == 0){
                            findViewById(R.id.LinearLayoutNoData).setVisibility(View.VISIBLE);
                        }
                    }
                    if (status.equals("0")) {
                        findViewById(R.id.LinearLayoutNoData).setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Any exception, such as a missing JSON key, lands here; rows added before the
                    // failure stay on screen and the shared error message is shown.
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
     * Takes a View so it fits the signature that layout onClick attributes need; it just closes
     * the activity.
     */
    public void finish(View V){
        finish();
    }
}
