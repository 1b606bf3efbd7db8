/*
 * Opens the search results screen by inflating its layout; it has no other logic.
 */
package com.zendania.naadanchords;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class SearchResultActivity extends AppCompatActivity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
    }
}
