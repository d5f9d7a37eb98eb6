/*
 * Binds one server entry to a list row view and drives its pressed-state highlight. The
 * constructor caches the row's child views, registers itself as the view's tag and touch listener,
 * and sets the unselected background and name colour. bind fills in the name, the sponsor and a
 * distance in miles or kilometres, chosen by the adapter's useMiles flag. On touch down a delayed
 * TouchResetRunnable highlights the row only if the released flag is still false. Up or cancel
 * sets that flag, restores the colours and, on up only, passes the bound server to the adapter's
 * click listener.
 */
package com.dranenor.speedtest.softfacade.adapters;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtestengine.ResultsDatabase;
import com.dranenor.speedtestengine.Server;
import com.yuelong.wangsuceshi.R;

class ServerRowHolder implements View.OnTouchListener
{
    final ServerListAdapter adapter;
    private Server server;
    View view;
    /**
     * Set false on touch down and true on up or cancel; the delayed runnable reads it to decide
     * whether the highlight still applies.
     */
    boolean released;
    
    private RelativeLayout layout;
    private RelativeLayout.LayoutParams layoutParams;
    private TextView serverName;
    private TextView hostedBy;
    private TextView hostName;
    private TextView miles;
    private TextView milesTitle;
    
    ServerRowHolder(ServerListAdapter adapter, View v)
    {
        this.adapter = adapter;
        view = v;
        // Stores this holder on the view so code holding only the view can get the holder back.
        view.setTag(this);
        layout = (RelativeLayout)v.findViewById(R.id.layout);
        layout.setBackgroundColor(adapter.translucentBlack);
        
        view.setOnTouchListener(this);
        // This is the layout's own params object, so setTopSpacing edits it in place without
        // calling setLayoutParams.
        layoutParams = (RelativeLayout.LayoutParams)layout.getLayoutParams();
        
        this.serverName = ((TextView)view.findViewById(R.id.serverNameText));
        serverName.setTextColor(ServerListAdapter.COLOR_BLUE);
        hostedBy = ((TextView)view.findViewById(R.id.hostedByText));
        hostName = ((TextView)view.findViewById(R.id.hostNameText));
        miles = ((TextView)view.findViewById(R.id.milesText));
        milesTitle = ((TextView)view.findViewById(R.id.milesTitleText));
    }
    
    public void bind(Server server)
    {
        this.server = server;
        this.serverName.setText(server.getName());
        hostName.setText(server.getSponsor());
        
        if(adapter.useMiles) {
            // Dividing by 1.609344 turns kilometres into miles, e.g. 16.09344 becomes 10 before
            // integer formatting.
            miles.setText(String.format("%s", ResultsDatabase.getIntegerFormat().format(server.getDistance()/1.609344)));
            milesTitle.setText(R.string.miles_abbreviation);
        } else {
            miles.setText(String.format("%s", ResultsDatabase.getIntegerFormat().format(server.getDistance())));
            milesTitle.setText(R.string.kilometers_abbreviation);
        }
    }
    
    public void setTopSpacing(boolean top)
    {
        if(top) {
            // Turns 5 dp into pixels so the gap is the same physical size at any screen density.
            layoutParams.topMargin = SpeedTestApplication.dpToPx(5.0F);
        } else {
            layoutParams.topMargin = 0;
        }
    }
    
    public void select()
    {
        layout.setBackgroundColor(adapter.black);
        serverName.setTextColor(ServerListAdapter.COLOR_GREEN);
        hostedBy.setTextColor(ServerListAdapter.COLOR_GREEN);
        hostName.setTextColor(ServerListAdapter.COLOR_GREEN);
        miles.setTextColor(ServerListAdapter.COLOR_GREEN);
        milesTitle.setTextColor(ServerListAdapter.COLOR_GREEN);
    }
    
    public void deselect()
    {
        layout.setBackgroundColor(adapter.translucentBlack);
        serverName.setTextColor(ServerListAdapter.COLOR_BLUE);
        hostedBy.setTextColor(ServerListAdapter.COLOR_WHITE);
        hostName.setTextColor(ServerListAdapter.COLOR_WHITE);
        miles.setTextColor(ServerListAdapter.COLOR_WHITE);
        milesTitle.setTextColor(ServerListAdapter.COLOR_WHITE);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        switch(event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            released = false;
            // Highlight shortly after the press unless it has already ended
            SpeedTestApplication.getMainHandler().postDelayed(new TouchResetRunnable(this), 50L);
            break;
        // Cancel shares the release path so a gesture taken away from the row still clears the
        // highlight, but only a real up counts as a click.
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
            released = true;
            deselect();
            if(adapter.clickListener != null && event.getAction() ==MotionEvent.ACTION_UP)
                adapter.clickListener.onServerClick(server);
            break;
        }
        
        layout.requestLayout();
        // Returning true consumes the down event, which keeps the later up and cancel events of
        // the gesture coming to this listener.
        return true;
    }
}
