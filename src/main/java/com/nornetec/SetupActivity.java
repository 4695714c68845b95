/*
 * Shows the setup layout and nothing else; it has no fields, state or handlers of its own.
 */
package com.nornetec;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SetupActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setup);
    }
}
