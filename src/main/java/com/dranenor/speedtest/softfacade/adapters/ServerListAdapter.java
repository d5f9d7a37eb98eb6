/*
 * Lists servers for selection. loadServers fills the list from ResultsDatabase using the engine's
 * last known location and reads the mile preference. getView reuses a row's ServerRowHolder
 * through the view tag, binds the server, and marks the row selected when its id matches the
 * engine's selected server. Each returned view is also recorded by position for getCachedView.
 */
package com.dranenor.speedtest.softfacade.adapters;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtestengine.GeoFix;
import com.dranenor.speedtestengine.LocationSource;
import com.dranenor.speedtestengine.ResultsDatabase;
import com.dranenor.speedtestengine.Server;
import com.dranenor.speedtestengine.SettingsStore;
import com.dranenor.speedtestengine.SpeedTestEngine;
import com.yuelong.wangsuceshi.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ServerListAdapter extends BaseAdapter {

    static final int COLOR_GREEN = Color.argb(255, 126, 255, 0);
    static final int COLOR_BLUE = Color.argb(255, 0, 213, 255);
    static final int COLOR_WHITE = Color.argb(255, 255, 255, 255);
    private ArrayList<Server> servers = new ArrayList<>();
    private Map<Integer, View> viewCache = new HashMap<>();
    private Context context;
    OnServerClickListener clickListener;

    /**
     * Serves as the default when the UseMiles preference is absent, so the value from the previous
     * load carries over.
     */
    boolean useMiles = true;

    int black = Color.rgb(0, 0, 0);
    int translucentBlack = Color.argb(128, 0, 0, 0);

    public ServerListAdapter(Context context) {
        this.context = context;
    }

    public void loadServers() {
        GeoFix geoFix = null;
        Location lastLocation = SpeedTestEngine.getInstance().getLocation();
        if (lastLocation != null) {
            // The fix is tagged as a GPS source whatever provider produced the Location.
            geoFix = new GeoFix(LocationSource.GPS, lastLocation.getLatitude(),
                    lastLocation.getLongitude());
        }
        servers.clear();
        servers.addAll(ResultsDatabase.updateServersLocation(geoFix));
        useMiles = SettingsStore.getBooleanPref(context, "UseMiles", useMiles);
    }

    @Override
    public int getCount() {
        return servers.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for any position outside 0..getCount()-1, as
        // ArrayList.get does.
        return servers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ServerRowHolder holder;
        if (v != null) {
            // A reused view is expected to carry its ServerRowHolder as its tag.
            holder = (ServerRowHolder)v.getTag();
        } else {
            LayoutInflater inflater = LayoutInflater.from(context);
            v = inflater.inflate(R.layout.server_item, null);
            holder = new ServerRowHolder(this, v);
        }
        holder.setTopSpacing(position != 0);
        holder.setTopSpacing(true);
        // Overwrites the entry for this position on every call, so getCachedView returns the view
        // most recently returned for that position.
        viewCache.put(position, holder.view);
        Server server = (Server)getItem(position);
        holder.bind(server);
        Server selected = SpeedTestApplication.instance.getEngine().getSelectedServer();
        // Rows match by id rather than by object, so a server reloaded by loadServers still shows
        // as selected.
        if (selected != null && server.getId() == selected.getId()) {
            holder.select();
        } else {
            holder.deselect();
        }
        return holder.view;
    }

    public View getCachedView(int position) {
        // Returns null for a position that has not yet passed through getView.
        return viewCache.get(position);
    }

    public void setOnServerClickListener(OnServerClickListener listener) {
        this.clickListener = listener;
    }

}
