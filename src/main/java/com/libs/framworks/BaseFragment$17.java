/*
 * Runnable that asks the fragment held in its field to dismiss dialogs.
 */
package com.libs.framworks;

class BaseFragment$17 implements Runnable {
    BaseFragment fragment;

    @Override
    public void run() {
        fragment.dismissDialog();
    }
}
