/*
 * Wraps an AlertDialog.Builder so dialog options can be chained and then shown with styled
 * buttons. Each setter swaps in the builder the platform returns and hands back this wrapper. show
 * builds and displays a new dialog and keeps it so that dismiss can close it later. Setters called
 * after show affect only the next show.
 */
package com.galdador.baseObjects;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

import com.galdador.logger.Utils.Utils;
import com.galdador.newoner.android.R;

@SuppressLint("NewApi")
public class AlertDialogBuilder {
    private AlertDialog alertDialog;
    private AlertDialog.Builder builder;

    /**
     * The themed constructor exists on the platform from API 11, so it is used only when the
     * level-11 check passes; otherwise the dialog gets the default theme.
     */
    public AlertDialogBuilder(Context context) {
        if (Utils.checkApiLevel(11).booleanValue()) {
            this.builder = new AlertDialog.Builder(context, R.style.CustomDialogTheme);
        } else {
            this.builder = new AlertDialog.Builder(context);
        }
    }

    public void dismiss() {
        // Does nothing before the first show, because no dialog has been built yet.
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
    }

    /**
     * The Boolean is unboxed, so a null argument throws.
     */
    public AlertDialogBuilder setCancelable(Boolean cancelable) {
        this.builder = this.builder.setCancelable(cancelable.booleanValue());
        return this;
    }

    public AlertDialogBuilder setIcon(Drawable icon) {
        this.builder = this.builder.setIcon(icon);
        return this;
    }

    public AlertDialogBuilder setIcon(Integer resId) {
        this.builder = this.builder.setIcon(resId.intValue());
        return this;
    }

    public AlertDialogBuilder setMessage(String message) {
        this.builder = this.builder.setMessage(message);
        return this;
    }

    /**
     * A null listener leaves the builder unchanged, so no negative button is added; the label is
     * fixed rather than passed in.
     */
    public AlertDialogBuilder setNegativeButton(DialogInterface.OnClickListener listener) {
        if (listener != null) {
            this.builder = this.builder.setNegativeButton("取消", listener);
        }
        return this;
    }

    public AlertDialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        if (listener != null) {
            this.builder = this.builder.setOnCancelListener(listener);
        }
        return this;
    }

    /**
     * Same rule as the negative button: a null listener adds no positive button.
     */
    public AlertDialogBuilder setPositiveButton(DialogInterface.OnClickListener listener) {
        if (listener != null) {
            this.builder = this.builder.setPositiveButton("確定", listener);
        }
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        this.builder = this.builder.setTitle(title);
        return this;
    }

    public void show() {
        // Closes a dialog from an earlier show that is still on screen, so repeated calls leave at
        // most one of this wrapper's dialogs visible.
        if (this.alertDialog != null && this.alertDialog.isShowing()) {
            this.alertDialog.dismiss();
        }
        this.alertDialog = this.builder.show();
        // -1 and -2 are the platform's positive and negative button ids; both buttons get the
        // custom background once the dialog is showing.
        this.alertDialog.getButton(-1).setBackgroundResource(R.drawable.btn_alertdialog_button);
        this.alertDialog.getButton(-2).setBackgroundResource(R.drawable.btn_alertdialog_button);
    }
}
