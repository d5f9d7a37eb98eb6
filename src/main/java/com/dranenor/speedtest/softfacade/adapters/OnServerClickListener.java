/*
 * Callback receiving a Server; ServerListAdapter stores it as clickListener.
 */
package com.dranenor.speedtest.softfacade.adapters;

import com.dranenor.speedtestengine.Server;

public interface OnServerClickListener {
    void onServerClick(Server server);
}
