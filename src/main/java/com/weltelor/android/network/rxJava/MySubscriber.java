package com.weltelor.android.network.rxJava;

import android.util.Log;

import com.weltelor.android.network.NetMessage;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Receives one NetMessage per request; the server's error message has already been broadcast by
 * NetMessageConverter, so onError only logs.
 */
public abstract class MySubscriber implements Observer<NetMessage> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public abstract void onNext(NetMessage netMessage);

    @Override
    public void onError(Throwable e) {
        Log.e("MySubscriber", "request failed: " + e.getMessage());
    }

    @Override
    public void onComplete() {
    }
}
