package com.sylerel.medical.app.ui.mainscreen;

import android.os.Bundle;

/**
 * The list screen the splash opens; asks for the privacy policy consent until it is given.
 */
public class ItemsListActivity extends BaseItemListActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPrivacyPolicyDialog();
    }
}
