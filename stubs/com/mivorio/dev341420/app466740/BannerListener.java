// Stand-in for the ad SDK's banner listener that OverlayBanner holds. No ad SDK is available, so
// it has no members.
package com.mivorio.dev341420.app466740;

interface BannerListener {
}
