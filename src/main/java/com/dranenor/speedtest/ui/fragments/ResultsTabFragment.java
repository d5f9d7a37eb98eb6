/*
 * Uses ResultsFragment unchanged apart from overriding its map-click hook with an empty body.
 */
package com.dranenor.speedtest.ui.fragments;

import com.dranenor.speedtest.softfacade.fragments.ResultsFragment;

public class ResultsTabFragment extends ResultsFragment
{
    /**
     * Map clicks do nothing on this screen because the handler is left empty.
     */
    @Override
    protected void onMapClicked()
    {
    }
}
