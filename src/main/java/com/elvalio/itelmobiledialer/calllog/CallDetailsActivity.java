/*
 * Shows the header of one call-log entry and hosts a CallDetailsFragment for the rest of the
 * screen. onCreate reads the number and call type from the launching intent and picks an icon for
 * the type. It then resolves the number to a contact name, id and photo through ContactUtils,
 * drawing the photo rounded or a placeholder. The same number is passed on to the fragment in its
 * arguments bundle.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.fragment.app.FragmentTransaction;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.itelmobiledialer.util.ImageLoader;
import com.silverdialer.app.R;

public class CallDetailsActivity extends BaseActivity {
	private TextView contactNameView;
	TextView contactNumberView;
	private ImageView contactImageView;
	ImageView callTypeImageView;
	/**
	 * Starts empty, but after onCreate it holds whatever the intent carried, which is null when
	 * the "contactNumber" extra is absent; the checks below allow for that.
	 */
	private String contactNumber = "";
	int callType = 0;
	private ImageButton backButtonView;

	private CallDetailsFragment detailsFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_details_activity);

		callTypeImageView      = (ImageView) findViewById(R.id.callTypeImage);
		contactImageView       = (ImageView) findViewById(R.id.contactImageCD);
		contactNameView        = (TextView) findViewById(R.id.contactNameCD);
		contactNumberView      = (TextView) findViewById(R.id.contactNumberCD);
		backButtonView         = (ImageButton) findViewById(R.id.back_button);
		ImageView backgroundImageView  = (ImageView)findViewById(R.id.background_image_view);
		ImageLoader.getInstance(this).loadBackgroundImage(this,backgroundImageView,false);

		// The back button only closes this screen, returning to whatever started it.
		backButtonView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CallDetailsActivity.this.finish();
			}
		});
		
		Intent calllogIntent = getIntent();
		contactNumber = calllogIntent.getStringExtra("contactNumber");
		// 0 = outgoing, 1 = incoming, 2 = missed
		callType = calllogIntent.getIntExtra("callType", 0);
		// A missing extra gives 0, so the outgoing icon shows; a value outside 0 to 2 leaves the
		// image set by the layout.
		if (callType==1)
			callTypeImageView.setImageResource(R.drawable.sym_call_incoming);
		else if (callType==0)
			callTypeImageView.setImageResource(R.drawable.sym_call_outgoing);
		else if (callType==2)
			callTypeImageView.setImageResource(R.drawable.sym_call_missed);
		
		String contactName = ContactUtils.getContactName(this, contactNumber);
		// With a known name, the name goes on top and the number below. Otherwise the number takes
		// the top line and the second line is cleared, so the number never appears twice.
		if (contactName!=null && !contactName.equals("")){
			contactNameView.setText(contactName);
			contactNumberView.setText(contactNumber);
		}
		else {
			contactNameView.setText(contactNumber);
			contactNumberView.setText("");
		}
		
		// The id is looked up only for a non-empty number, and the photo only for a non-empty id.
		// A null at either step leaves bitmap null and ends in the placeholder.
		String contactId = null;
		Bitmap bitmap = null;
		if (contactNumber!=null && !contactNumber.equals(""))
			contactId = ContactUtils.getContactId(this, contactNumber);
		
		if (contactId!=null && !contactId.equals("")){
			bitmap = ContactUtils.getContactPhoto(this, Long.parseLong(contactId));
		}

		if (bitmap == null){
			contactImageView.setImageDrawable(getResources(). getDrawable(R.drawable.call_info_unkown_person_icon));
		} else {
			RoundedBitmapDrawable circularBitmapDrawable =
					RoundedBitmapDrawableFactory.create(getResources(), bitmap);
			// A radius equal to the larger side, e.g. 200 for a 200x150 photo, is at least half of
			// each side, so the corners meet and the photo is drawn fully rounded.
			circularBitmapDrawable.setCornerRadius(Math.max(bitmap.getWidth(), bitmap.getHeight()));
			contactImageView.setImageDrawable(circularBitmapDrawable);
		}

		detailsFragment = new CallDetailsFragment();
		FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
		
		Bundle bundle = new Bundle();
		// The fragment gets the number under the same "contactNumber" key that this activity read
		// from its intent.
		bundle.putString("contactNumber", contactNumber);
		detailsFragment.setArguments(bundle);
		
		fragmentTransaction.add(R.id.fragContainer, detailsFragment);
		fragmentTransaction.commit();
	}
}
