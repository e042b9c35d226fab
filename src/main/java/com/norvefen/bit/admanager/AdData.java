package com.norvefen.bit.admanager;

/**
 * One app of the publisher's list: its name and package.
 */
public class AdData {

    private final String name;
    private final String packageName;

    public AdData(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }
}
