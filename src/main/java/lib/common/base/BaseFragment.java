/*
 * Base fragment whose onCreateView inflates getLayoutId without attaching and passes the view to
 * initViews before returning it, so subclasses set up child views there. onResume puts getTitle in
 * the host's action bar each time the fragment comes back to the front.
 */
package lib.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.ads.helper.UiMessages;

/**
 * Inflates getLayoutId, hands the view to initViews, and shows getTitle in the action bar while
 * resumed.
 */
public abstract class BaseFragment extends Fragment {

    protected abstract int getLayoutId();

    protected abstract String getTitle();

    protected void initViews(View view) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host must be an AppCompatActivity or this cast throws, and a host without a support
        // action bar simply keeps its current title.
        ActionBar actionBar = ((AppCompatActivity) getLifecycleActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getTitle());
        }
    }

    public Activity getLifecycleActivity() {
        return getActivity();
    }

    protected void showMessage(String message) {
        UiMessages.showToast(getContext(), message);
    }
}
