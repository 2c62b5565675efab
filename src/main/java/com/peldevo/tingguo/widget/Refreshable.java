/*
 * Implemented by views that reload their shown content when refresh is called.
 */
package com.peldevo.tingguo.widget;

public interface Refreshable {
    void refresh();
}
