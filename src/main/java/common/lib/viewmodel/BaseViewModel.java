/*
 * Wraps one MutableLiveData list so producers on any thread can publish through postValue. If
 * several posts arrive before the main thread runs, observers see only the last one.
 */
package common.lib.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

/**
 * Holds a list in LiveData: setItems may be called from any thread, observers get it on the main
 * thread.
 */
public class BaseViewModel<T> {
    private final MutableLiveData<List<T>> items = new MutableLiveData<>();

    protected void setItems(List<T> list) {
        items.postValue(list);
    }

    public void observe(LifecycleOwner owner, Observer<List<T>> observer) {
        items.observe(owner, observer);
    }
}
