/*
 * Base for activities that also sets a Toolbar as the action bar and shows error text as a toast.
 */
package app.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ads.helper.UiMessages;

/**
 * Sets getLayoutId as the content view before subclasses run their own onCreate steps.
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs right after super.onCreate, so subclass code that follows its own super call
        // can already find views.
        setContentView(getLayoutId());
    }

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    protected void showError(String message) {
        UiMessages.showToast(this, message);
    }
}
