package com.mivorio.dev341420.app466740;

import java.util.List;

/**
 * Callback that receives a pair of lists.
 */
public interface ListPairCallback {
	/**
	 * The lists are raw, so callers must agree on element types.
	 */
	void update(List v, List v2);
}
