package com.cn21.welfare.d;

import com.cn21.welfare.c.ResultCallback;

import io.reactivex.Observer;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Bridges an Observer to a ResultCallback, registering each subscription in the shared disposable
 * container.
 */
public class CallbackObserver<T> implements Observer<T> {
    private CompositeDisposable disposables;
    private ResultCallback<T> callback;

    public CallbackObserver(CompositeDisposable disposables, ResultCallback<T> callback){
        this.disposables = disposables;
        this.callback = callback;
    }

    @Override
    public void onSubscribe(Disposable disposable) {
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

    @Override
    public void onError(Throwable t) {
        if(t != null){
            t.printStackTrace();
        }
        if(callback != null){
            // A null throwable still yields a non-null message; getMessage itself may return null.
            callback.onError(t == null ? "error null" : t.getMessage());
        }
    }

    /**
     * Completion is not forwarded; callers learn results only through onNext or onError.
     */
    @Override
    public void onComplete() {

    }
}
