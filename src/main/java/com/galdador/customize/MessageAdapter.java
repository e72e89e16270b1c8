/*
 * List adapter for ROMessage items built on BaseViewAdapter. Its ViewHolder keeps the bound
 * message and the row's delete button, date, message, title and type views, alongside the image
 * holder state it inherits.
 */
package com.galdador.customize;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.baseObjects.LoadImageTask;
import com.libs.framworks.BaseViewAdapter;
import com.libs.userInterfaces.BaseListViewFragment;

import org.pribeno.rodata.ROMessage;

public class MessageAdapter extends BaseViewAdapter<ROMessage> {

	public static class ViewHolder extends LoadImageTask.ImageViewHolder {
		public ROMessage target;
		public LinearLayout btnDeleteBtn;
		public TextView tvDate;
		public TextView tvMessage;
		public TextView tvTitle;
		public TextView tvType;
	}

	public MessageAdapter(BaseListViewFragment<ROMessage> fragment) {
		super(fragment);
	}

}
