// Stand-in for the panorama library's cube faces, in the library's order.
package com.tortelio.enumerations;

public enum PLCubeFaceOrientation {
	PLCubeFaceOrientationFront, PLCubeFaceOrientationRight, PLCubeFaceOrientationBack,
	PLCubeFaceOrientationLeft, PLCubeFaceOrientationUp, PLCubeFaceOrientationDown
}
