package com.dranenor.speedtest.softfacade.view;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;
import android.util.Log;

import com.dranenor.speedtest.SpeedTestApplication;
import com.dranenor.speedtest.softfacade.fragments.PromptFragment;

/**
 * Custom implementation of FragmentTabHost which overrides {@link #onTabChanged(String)} method.
 * The fragment of the tab being left is notified, and the base implementation runs after a short delay.
 */
public class FragmentTabHostCustom extends FragmentTabHost
{
    /**
     * String tag from identifying current tab.
     */
    private String currentTab;

    /**
     * String tag from identifying speedtest tab.
     */
    private String speedTestTab;

    /**
     * String tag from identifying results tab.
     */
    private String resultsTab;

    /**
     * String tag from identifying tools tab.
     */
    private String toolsTab;

    /**
     * String tag from identifying info tab.
     */
    private String infoTab;

    private boolean initialized = false;

    /**
     * Creates the tab host.
     *
     * @param context this fragment tab host context
     */
    public FragmentTabHostCustom(Context context)
    {
        this(context, null);
    }

    /**
     * Creates the tab host.
     *
     * @param context this fragment tab host context
     * @param attrs   tab host view attributes
     */
    public FragmentTabHostCustom(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onTabChanged(final String tabId)
    {
        Log.d("SpeedTestDebug", "FragmentTabHostCustom:onTabChanged: " + tabId);
        // The leaving fragment is notified only when a previous tab is known and the new id
        // differs. The first change and reselecting the same tab skip it.
        if (currentTab != null)
        {
            if (tabId != null && !tabId.equals(currentTab))
            {
                // A tab tag that was never set is null and matches nothing, so its fragment gets
                // no onExit.
                if (currentTab.equals(speedTestTab))
                {
                    //	switching from speedtest
                    if (PromptFragment.getSpeedTestInstance() != null)
                    {
                        PromptFragment.getSpeedTestInstance().onExit();
                    }
                }
                else if (currentTab.equals(resultsTab))
                {
                    //	switching from results
                    if (PromptFragment.getResultsInstance() != null)
                    {
                        PromptFragment.getResultsInstance().onExit();
                    }
                }
                else if (currentTab.equals(toolsTab))
                {
                    if (PromptFragment.getToolsInstance() != null)
                    {
                        PromptFragment.getToolsInstance().onExit();
                    }
                }
                else if (currentTab.equals(infoTab))
                {
                    if (PromptFragment.getInfoInstance() != null)
                    {
                        PromptFragment.getInfoInstance().onExit();
                    }
                }
            }
        }

        // currentTab changes at once, before the base switch runs. A second change within 200 ms
        // is compared against this new id.
        setCurrentTab(tabId);
        // let the base class switch the tab after a short delay
        SpeedTestApplication.getMainHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // The base class swaps the fragments 200 ms after the leaving fragment's onExit
                // has run.
                FragmentTabHostCustom.super.onTabChanged(tabId);
            }
        }, 200);
    }

    /**
     * Setting the tag here notifies no fragment.
     */
    public void setCurrentTab(String currentTab)
    {
        this.currentTab = currentTab;
    }

    public void setSpeedTestTab(String speedTestTab)
    {
        this.speedTestTab = speedTestTab;
    }

    public void setResultsTab(String resultsTab)
    {
        this.resultsTab = resultsTab;
    }

    public void setToolsTab(String toolsTab)
    {
        this.toolsTab = toolsTab;
    }

    public void setInfoTab(String infoTab)
    {
        this.infoTab = infoTab;
    }
}
