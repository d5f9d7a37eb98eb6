package com.dranenor.speedtest.ui.fragments;

import com.dranenor.speedtest.softfacade.fragments.BaseResultsFragment;

public class BaseFragment extends BaseResultsFragment
{
    /**
     * Map clicks do nothing on this screen because the handler is left empty.
     */
    @Override
    protected void onMapClicked()
    {
    }
}
