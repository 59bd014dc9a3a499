/*
 * Hosts the file list screen: it hands its intent extras to a FileListFragment placed in the main
 * container, and it publishes itself through the static context field while it is alive.
 */
package com.melralor.unab.file;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.melralor.unab.R;
import com.melralor.unab.app.FragmentActivityMelralor;
import com.melralor.unab.file.model.FileModel;

public class FileActivity extends FragmentActivityMelralor {
    public static Context context = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Display the fragment as the main content.
        setContentView(R.layout.main_activity);

        context = this;
        Bundle extras = getIntent().getExtras();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        FileListFragment fragment = new FileListFragment();
        fragment.setArguments(extras);
        fragmentTransaction.replace(R.id.main_container, fragment);
        fragmentTransaction.commit();

        // Applies the committed replace immediately instead of waiting for the next main-loop
        // pass.
        fragmentManager.executePendingTransactions();
    }

    @Override
    protected void addToRemove() {
        // Registers the class once; the contains check keeps repeated creations from adding
        // duplicates.
        if (!activities.contains(this.getClass())) {
            activities.add(this.getClass());
        }
    }

    @Override
    public void removeModel() {
        FileModel.getInstance().removeModel();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this instance, so a newer
        // FileActivity that has already set it keeps its value.
        if (context == this) {
            context = null;
        }
        super.onDestroy();
    }
}
