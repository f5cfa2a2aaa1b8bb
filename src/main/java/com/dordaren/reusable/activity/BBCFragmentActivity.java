package com.dordaren.reusable.activity;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

/**
 * The base of the editor screens: a FragmentActivity (so a ComponentActivity) whose activity
 * results are public for the editors that override them.
 */
public class BBCFragmentActivity extends FragmentActivity {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
