// Stand-in for Google Play services' AnnotatedData: loaded data (not the real library).
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
