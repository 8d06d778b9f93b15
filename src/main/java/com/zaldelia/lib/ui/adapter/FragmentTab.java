/*
 * Mutable holder pairing one fragment-type object with its tab title; both fields start null until
 * set.
 */
package com.zaldelia.lib.ui.adapter;

public class FragmentTab<T> {
    private T fragment;
    private String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public T getFragment() {
        return this.fragment;
    }

    public void setFragment(T t) {
        this.fragment = t;
    }
}
