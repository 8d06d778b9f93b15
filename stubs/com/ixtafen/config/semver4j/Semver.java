// Stand-in for the relocated copy of semver4j that the config code imports: it hands on to the
// served com.vdurmont:semver4j.
package com.ixtafen.config.semver4j;

public class Semver extends com.vdurmont.semver4j.Semver {
    public Semver(String value) {
        super(value);
    }
}
