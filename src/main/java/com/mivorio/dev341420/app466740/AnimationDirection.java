package com.mivorio.dev341420.app466740;

/** The way OverlayBanner slides a banner out. */
enum AnimationDirection {
	UP,
	DOWN
}
