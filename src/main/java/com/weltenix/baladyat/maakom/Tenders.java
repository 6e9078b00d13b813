/*
 * Lists the tenders of PublicVariables.selectedMunicipality and fetches them again on every
 * onResume, so returning to the screen refreshes the list. Each answer clears the list and hides
 * the no-data panel, then inflates one row per tender with its title and date. The scroll view
 * appears only when at least one row exists, and the no-data panel appears when the array is empty
 * or the status is "0". Failures show PublicVariables.errorMessage.
 */
package com.weltenix.baladyat.maakom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.weltenix.baladyat.maakom.libs.HttpRequests;
import com.weltenix.baladyat.maakom.libs.PublicVariables;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Tenders extends Activity {

    Context context = this;
    Typeface type;

    /**
     * Built once in onCreate and shown by each getAllTenders call.
     */
    Dialog mySpinnerDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tenders);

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

    /**
     * onResume runs after onCreate, so the first load also happens here, and the dialog already
     * exists by then.
     */
    @Override
    public void onResume(){
        super.onResume();

        getAllTenders();
    }

    public void getAllTenders(){

        HttpRequests request = new HttpRequests();

        RequestParams params = new RequestParams();
        params.put("type", "getTendersList");
        // Only the municipality is sent; this request carries no userKey.
        params.put("municipality_id", PublicVariables.selectedMunicipality);

        mySpinnerDialog.show();

        request.post(PublicVariables.mainUrl, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try {
                    String response = new String(bytes, "UTF-8");
                    mySpinnerDialog.dismiss();
                    JSONObject jsonObjs = new JSONObject(response);
                    String status = jsonObjs.getString("status");

                    if (status.equals("1")) {
                        JSONArray jsonArray = jsonObjs.getJSONArray("tenders");

                        LinearLayout main_ll = (LinearLayout)findViewById(R.id.LinearLayoutListTenders);
                        // Removing the old rows keeps a resume from adding the same tenders twice.
                        main_ll.removeAllViews();
                        // The no-data panel is hidden first, so one left from an earlier empty
                        // answer goes away when tenders arrive.
                        findViewById(R.id.LinearLayoutNoData).setVisibility(View.GONE);

                        for (int j = 0; j < jsonArray.length(); j++){
                            // Set inside the loop, so it runs only when the array holds at least
                            // one tender.
                            findViewById(R.id.scrollViewMainData).setVisibility(View.VISIBLE);

                            JSONObject tender = (JSONObject) jsonArray.get(j);

                            // Inflated without a parent, so the row root's layout attributes are
                            // not applied and addView gives the row the list's default params.
                            View child = LayoutInflater.from(context).inflate(R.layout.layout_tenders_list, null);
                            TextView title_tv = (TextView)child.findViewById(R.id.textViewTenderTitle);
                            TextView date_tv = (TextView)child.findViewById(R.id.textViewTenderDate);

                            title_tv.setTypeface(type);
                            date_tv.setTypeface(type);
                            title_tv.setText(tender.getString("title"));
                            // The date is shown as the server sent it, with no parsing.
                            date_tv.setText(tender.getString("date"));

                            main_ll.addView(child);
                        }

                        // An empty array with status "1" shows the no-data panel, e.g.
                        // {"status":"1","tenders":[]}.
                        if(jsonArray.length() == 0){
                            findViewById(R.id.LinearLayoutNoData).setVisibility(View.VISIBLE);
                        }
                    }
                    if (status.equals("0")) {
                        findViewById(R.id.LinearLayoutNoData).setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // A non-JSON body, a missing "status" or "tenders" key, or a row without a
                    // title or date ends here.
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
     * Finish overload that takes a View, for a close button's click handler.
     */
    public void finish(View V){
        finish();
    }
}
