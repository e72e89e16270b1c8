/*
 * Groups the text and image views of one item layout with a string key and the BaseDao-typed item
 * they show; it has no behavior, and callers set and read every field.
 */
package com.libs.userInterfaces;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.logger.Utils.BaseDao;
import com.libs.framworks.ManagedImageView;

public class BaseViewHolder<T extends BaseDao> {
	public TextView tvTitle;
	public TextView tvType;
	public TextView tvDate;
	public TextView tvDescription;
	public TextView tvSubTitle;
	public ManagedImageView image;
	public FrameLayout ll_imageFrame;
	public ImageView iv_backview;
	public String key;
	public T target;
}
