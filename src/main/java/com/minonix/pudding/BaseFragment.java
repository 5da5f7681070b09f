package com.minonix.pudding;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the fragments that may handle the back key: once started, a fragment tells its
 * activity (a BackHandledInterface) that it is the selected one, and the activity asks it first.
 */
public class BaseFragment extends Fragment {

    public interface BackHandledInterface {
        void setSelectedFragment(BaseFragment selectedFragment);
    }

    protected BackHandledInterface mBackHandledInterface;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getActivity() instanceof BackHandledInterface) {
            mBackHandledInterface = (BackHandledInterface) getActivity();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mBackHandledInterface != null) {
            mBackHandledInterface.setSelectedFragment(this);
        }
    }

    /**
     * True when the fragment handled the back key itself; by default it does not.
     */
    public boolean onBackPressed() {
        return false;
    }
}
