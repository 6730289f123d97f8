/*
 * Immutable pair of a shop category and a resource name, read through its getters.
 */
package com.cam001.base;

/**
 * A paid resource that the subscription unlocks: its shop category and name.
 */
public class Product {

    private final int category;
    private final String name;

    public Product(int category, String name) {
        this.category = category;
        this.name = name;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }
}
