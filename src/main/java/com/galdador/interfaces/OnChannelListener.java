/*
 * Receives the ChannelObject a display, download or delete action applies to.
 */
package com.galdador.interfaces;

import com.galdador.newone.android.ChannelObject;

public interface OnChannelListener {
    public void onChannelDisplay(final ChannelObject channel);
    public void onChannelDownload(final ChannelObject channel);
    public void onChannelDelete(final ChannelObject channel);
}
