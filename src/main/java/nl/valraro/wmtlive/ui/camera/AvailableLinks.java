/*
 * Holds a pair of links, one for mobile and one for Wi-Fi, either of which may be null, and
 * compares them by value. Two instances with equal links count as equal and hash alike.
 */
package nl.valraro.wmtlive.ui.camera;

import kotlin.jvm.internal.Intrinsics;
import nl.valraro.wmtlive.ui.camera.bonding.LinkInfo;

public final class AvailableLinks {
    private final LinkInfo mobileLink;
    private final LinkInfo wifiLink;

    public AvailableLinks(LinkInfo mobileLink, LinkInfo wifiLink) {
        this.mobileLink = mobileLink;
        this.wifiLink = wifiLink;
    }

    public final LinkInfo getMobileLink() {
        return mobileLink;
    }

    public final LinkInfo getWifiLink() {
        return wifiLink;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof AvailableLinks) {
                AvailableLinks other = (AvailableLinks) obj;
                // Intrinsics.areEqual is null-safe, so two instances whose links are both null on
                // the same side still match.
                if (Intrinsics.areEqual(mobileLink, other.mobileLink) && Intrinsics.areEqual(wifiLink, other.wifiLink)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        LinkInfo mobileLink = this.mobileLink;
        // A null link hashes as 0. For example, mobile hash 2 and Wi-Fi hash 5 give 2*31+5 = 67,
        // while a null mobile link leaves only the Wi-Fi hash.
        int result = (mobileLink != null ? mobileLink.hashCode() : 0) * 31;
        LinkInfo wifiLink = this.wifiLink;
        return result + (wifiLink != null ? wifiLink.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "AvailableLinks(mobileLink=" + mobileLink + ", wifiLink=" + wifiLink + ")";
    }
}
