/*
 * Declares isOpen, a single yes-or-no check for callers to query.
 */
package com.mivorio.dev341420.app466740;

public interface Gate {
    boolean isOpen();
}
