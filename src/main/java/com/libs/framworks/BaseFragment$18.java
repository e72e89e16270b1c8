package com.libs.framworks;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

class BaseFragment$18 implements Runnable {
    BaseFragment owner;
    Fragment fragment;
    int containerId;
    String tag;

    @Override
    public void run() {
        FragmentManager fm = owner.getFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();
        // Pops the functionFragment entry and everything above it right away. The transaction
        // begun before the pop then replaces the container and records the new entry under tag.
        fm.popBackStackImmediate("functionFragment", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(containerId, fragment, tag);
        ft.addToBackStack(tag);
        ft.commit();
    }
}
