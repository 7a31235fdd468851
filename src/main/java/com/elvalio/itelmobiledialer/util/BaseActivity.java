package com.elvalio.itelmobiledialer.util;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the dialer screens; AppCompatActivity gives them getSupportFragmentManager(). */
public class BaseActivity extends AppCompatActivity {
}
