/*
 * Keeps a stack of subtitles in step with the fragment back stack. push adds a fragment to
 * fragment_container with slide animations, records it on the back stack and pushes its title. A
 * back press pops the title before the base class pops the fragment, and both the back-stack
 * listener and onResume show the top title as the subtitle. The stack is saved and restored under
 * "titles". With one back-stack entry or fewer, back finishes the activity, and the home button
 * always finishes it.
 */
package com.jalrafen.audiobible.activity;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jalrafen.audiobible.R;

import java.util.List;
import java.util.Stack;

/**
 * This class is a wrapper to the standard {@link android.app.Activity} class.
 * The primary purpose is to add custom animations for fragment transitions
 */
public abstract class BaseFragmentActivity
        extends BaseActivity
        implements FragmentManager.OnBackStackChangedListener {
    /**
     * Holds one title per pushed fragment, in back-stack order, so index entryCount - 1 holds the
     * title of the top entry.
     */
    private Stack<String> _titles;

    public BaseFragmentActivity() {
        super();

        _titles = new Stack<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!isFinishing()) {
            getSupportFragmentManager().addOnBackStackChangedListener(this);

            if(savedInstanceState != null) {
                // Replaces the empty stack made in the constructor with the saved one, so the
                // titles survive recreation.
                _titles = (Stack<String>) savedInstanceState.getSerializable("titles");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Ensure the displayed title matches the stack when returning from a push/pop of a fragment
        if(_titles.size() > 0) {
            setSubTitle(_titles.peek());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("titles", _titles);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackStackChanged() {
        int entryCount = getSupportFragmentManager().getBackStackEntryCount();

        // Check to see if there was a popped back stack event and if so, reset the activity title.
        if (entryCount != 0 && entryCount <= _titles.size()) {
            setSubTitle(_titles.get(entryCount - 1));
        }
    }

    @Override
    public void onBackPressed() {
        // Popping the last entry would leave the container empty, so the activity finishes
        // instead. The title is popped first so the listener sees matching sizes.
        if(getSupportFragmentManager().getBackStackEntryCount() > 1) {
            _titles.pop();

            super.onBackPressed();
        }
        else {
            finish();
        }
    }

    public void push(Fragment fragment, String newTitle) {
        push(fragment, newTitle, true);
    }

    public void push(Fragment fragment, String newTitle, boolean animate) {
        if(fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();

            // When animate is false, only the enter animations are zeroed; the exit animations
            // still slide out.
            int in = (animate ? R.anim.slide_in_right : 0);
            int out = R.anim.slide_out_right;
            int popIn = (animate ? R.anim.slide_in_right : 0);
            int popOut = R.anim.slide_out_right;

            transaction.setCustomAnimations(in, out, popIn, popOut);
            transaction.add(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();

            // The title is pushed right after commit, which is not yet applied. A null title is
            // stored as "" so setSubTitle gets a string.
            _titles.push(newTitle == null ? "" : newTitle);
        }
    }

    protected List<Fragment> getFragments() {
        return getSupportFragmentManager().getFragments();
    }
}
