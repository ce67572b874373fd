package com.ralneza.waller.fragment;

/**
 * Fragment that defers loading its data until it first becomes visible to the user.
 */
public abstract class LazyLoadFragment extends BaseFragment {

    private boolean isFirstTimeToLoad = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Loads only on the first time the fragment becomes visible. Later visibility changes do
        // nothing.
        if (isVisibleToUser && isFirstTimeToLoad) {
            loadData();
            isFirstTimeToLoad = false;
        }
    }

    protected abstract void loadData();
}
