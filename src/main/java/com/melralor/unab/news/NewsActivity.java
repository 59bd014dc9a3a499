/*
 * Hosts the news screens by placing a news list fragment in the main container, passing the
 * launching intent's extras to it as arguments, and keeps a static reference to itself while
 * alive.
 */
package com.melralor.unab.news;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.news.model.NewsModel;

public class NewsActivity extends FragmentActivityMelralor {

	public static Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);
		// Static so other code can reach the live activity; onDestroy clears it.
		context = this;
		Bundle b = getIntent().getExtras();
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		NewsListFragment list = new NewsListFragment();
		list.setArguments(b);
		fragmentTransaction.replace(R.id.main_container, list);
		fragmentTransaction.commit();
		// Runs the replace at once, so the list fragment exists before onCreate returns.
		fragmentManager.executePendingTransactions();
	}

	@Override
	protected void onDestroy() {
		// Clears the field only if no newer instance has overwritten it since.
		if (context == this) {
			context = null;
		}
		super.onDestroy();
	}

	@Override
	protected void addToRemove() {
		// The contains check keeps this class from being added to the shared activities collection
		// twice.
		if (!activities.contains(getClass())) {
			activities.add(getClass());
		}
	}

	@Override
	public void removeModel() {
		NewsModel.getInstance().removeModel();
	}
}
