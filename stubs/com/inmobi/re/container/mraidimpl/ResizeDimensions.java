/*
 * Stand-in for the ad service's rendering engine (com.inmobi.re), which is not served: the size a
 * page asks to resize to.
 */
package com.inmobi.re.container.mraidimpl;

public class ResizeDimensions {
}
