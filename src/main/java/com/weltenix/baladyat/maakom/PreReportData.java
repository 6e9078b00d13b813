/*
 * Inflates the activity_pre_report_data layout and does nothing else; it holds no state and makes
 * no requests.
 */
package com.weltenix.baladyat.maakom;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class PreReportData extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_report_data);
    }
}
