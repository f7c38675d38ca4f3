// Stand-in for the lljjcoder city picker's DistrictBean (no registry serves the picker); written from its callers.
package com.lljjcoder.bean;

public class DistrictBean {

    private final String id;
    private final String name;

    public DistrictBean(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Administrative division code, e.g. "530000". */
    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
