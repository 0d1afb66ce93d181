/*
 * Adapts an RxJava subscription to a ResultCallback: each item is passed to onSuccess and an error
 * becomes an onError message. Ending, by error or completion, removes the subscription from the
 * shared container passed in by the caller, so the container only holds live streams.
 */
package com.cn21.welfare.d;

import com.cn21.welfare.c.ResultCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Bridges an Observer to a ResultCallback, registering each subscription in the shared disposable
 * container until it ends.
 */
public class CallbackObserver<T> implements Observer<T> {
    private CompositeDisposable disposables;
    private ResultCallback<T> callback;
    private Disposable disposable;

    public CallbackObserver(CompositeDisposable disposables, ResultCallback<T> callback){
        this.disposables = disposables;
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
        this.disposable = disposable;
        if(disposables != null){
            disposables.add(disposable);
        }
    }

    @Override
    public void onNext(T t) {
        if(callback != null){
            callback.onSuccess(t);
        }
    }

    /**
     * Releases first, then reports; a null throwable is reported as the literal message "error
     * null" instead of dereferencing it.
     */
    @Override
    public void onError(Throwable t) {
        release();
        if(t != null){
            t.printStackTrace();
        }
        if(callback != null){
            callback.onError(t == null ? "error null" : t.getMessage());
        }
    }

    @Override
    public void onComplete() {
        release();
    }

    /** Takes the ended subscription out of the shared container. */
    private void release() {
        if(disposables != null){
            disposables.delete(disposable);
        }
    }
}
