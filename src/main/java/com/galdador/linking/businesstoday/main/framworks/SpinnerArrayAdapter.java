package com.galdador.linking.businesstoday.main.framworks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galdador.linking.businesstoday.main.R;

import java.util.List;

public class SpinnerArrayAdapter extends ArrayAdapter<String> {
    LayoutInflater inflater;

    public SpinnerArrayAdapter(Context context, int i, List<String> list) {
        super(context, i, list);
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    /**
     * Both the dropdown and the closed spinner inflate section_spinner_dropdown anew on every
     * call, ignoring the recycled view, and show the item at that position.
     */
    @Override
    public View getDropDownView(int i, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) this.inflater.inflate(R.layout.section_spinner_dropdown, null);
        textView.setText(getItem(i));
        return textView;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        return getDropDownView(i, view, viewGroup);
    }
}
