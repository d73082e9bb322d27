/*
 * Hosts AppLinksFragment in its fragment_place container and closes on the Up button.
 */
package com.priveria.allbackup.app;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.priveria.allbackup.restore.BaseActivity;
import com.priveria.allbackup.restore.R;

public class AppLinksActivity extends BaseActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_link_main);
		// After recreation, the fragment manager restores the fragment itself, so adding it again
		// would place a second copy.
		if (savedInstanceState == null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			AppLinksFragment apps = new AppLinksFragment();
			ft.add(R.id.fragment_place, apps);
			ft.commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean handled = false;
	    switch (item.getItemId()) {    
	    // Up finishes this screen and returns to whatever started it.
	    case android.R.id.home:
			finish();
			handled = true;
	        break;
	    default:
	    	handled = super.onOptionsItemSelected(item);
	    	break;
	    }
	    return handled;
	}
}
