/*
 * Gate for an experiment; with no conditions, check always returns true.
 */
package com.ixtafen.lib.config.abtest.config;

/**
 * 实验控制条件；没有条件时总是通过
 */
public class ABCtrl {
    public boolean check() {
        return true;
    }
}
