package com.cyrotix.view;

/**
 * Implementations return true only when a downward pull may begin.
 */
public interface Pullable {

    /**
     * get if can pull down
     */
    public boolean canPullDown();

}
