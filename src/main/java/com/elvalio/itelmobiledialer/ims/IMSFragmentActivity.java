package com.elvalio.itelmobiledialer.ims;

import androidx.fragment.app.FragmentActivity;

/**
 * Base activity of the IMS screens.
 */
public class IMSFragmentActivity extends FragmentActivity
{
}
